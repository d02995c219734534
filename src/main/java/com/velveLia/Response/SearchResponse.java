/*
 * Gson model of a sound list reply, used by FavoriteActivity for the favourites; each item carries
 * an id, a name, an audio file value and a category id.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

import java.util.List;

public class SearchResponse extends Response<Object> {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * Gson fills these from JSON keys of the same names, so catid must be spelled exactly that
         * way in the reply.
         */
        private String id, name, audiofile, catid;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAudiofile() {
            return audiofile;
        }

        public String getCatid() {
            return catid;
        }
    }
}
