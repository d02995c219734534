/*
 * Gson model of replies that carry only a point total next to status and message, used by
 * FavoriteActivity's press request and VIPActivity's buy request.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

public class PressSoundResponse extends Response<Object> {
    private String point;

    public String getPoint() {
        return point;
    }
}
