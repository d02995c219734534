/*
 * Gson model of the login reply, with session values (user id, auth token, player id) and profile
 * values (points, picture, email, name), all as strings.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

public class LoginResponse extends Response<Object> {
    /**
     * Gson matches fields to JSON keys exactly, so the reply must use the lower-case keys
     * "userid", "authtoken" and "emailid".
     */
    private String userid, authtoken, playerId, point, profile, emailid, name;

    public String getUserid() {
        return userid;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPoint() {
        return point;
    }

    public String getProfile() {
        return profile;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getName() {
        return name;
    }
}
