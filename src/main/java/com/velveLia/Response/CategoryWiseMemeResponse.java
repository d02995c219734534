/*
 * Gson model of one category's sounds: status and message, two page-level string flags, and a list
 * of sounds, each with an id, a name and an audio file value.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

import java.util.List;

public class CategoryWiseMemeResponse extends Response<Object> {
    /**
     * Both flags arrive as strings; the replies in AdsTest send "No" for each.
     */
    private String pagelock, downloadandshareall;
    private List<Result> result;

    public String getPagelock() {
        return pagelock;
    }

    public String getDownloadandshareall() {
        return downloadandshareall;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * The audio file value is what a player would load; in AdsTest it is a URL on the test
         * server.
         */
        private String id, name, audiofile;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAudiofile() {
            return audiofile;
        }
    }
}
