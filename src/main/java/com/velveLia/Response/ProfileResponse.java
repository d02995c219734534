/*
 * Gson model of the profile reply: name, picture, point total, advertising setting, VIP flag,
 * remaining daily check-ins and a list of achievement icons, with every scalar held as a string.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

import java.util.List;

public class ProfileResponse extends Response<Object> {
    /**
     * In AdsTest, advertise is sent as "Enabled" or "Disabled" and isvip as "0", so callers
     * compare these as strings rather than as booleans.
     */
    private String name, profile, point, advertise, isvip, remaindailycheeckin;
    private List<Achievement> achievements;

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getPoint() {
        return point;
    }

    public String getAdvertise() {
        return advertise;
    }

    public String getIsvip() {
        return isvip;
    }

    public String getRemaindailycheeckin() {
        return remaindailycheeckin;
    }

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public static class Achievement {
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
