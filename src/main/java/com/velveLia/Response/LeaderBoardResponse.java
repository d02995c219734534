/*
 * Gson model of the leaderboard reply: a list of entries, each with a name, a profile picture
 * value, a total press count and a nested list of achievements.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

import java.util.List;

public class LeaderBoardResponse extends Response<Object> {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * The total press count arrives as a string, so it must be parsed before any ranking or
         * arithmetic.
         */
        private String name, profile, totalpress;
        /**
         * Each entry carries its own achievement list, and only the icon is read from each
         * achievement.
         */
        private List<Achievement> achievement;

        public String getName() {
            return name;
        }

        public String getProfile() {
            return profile;
        }

        public String getTotalpress() {
            return totalpress;
        }

        public List<Achievement> getAchievement() {
            return achievement;
        }

        public static class Achievement {
            private String icon;

            public String getIcon() {
                return icon;
            }
        }
    }
}
