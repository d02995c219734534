/*
 * Gson model of a reply carrying one FAQ text next to status and message.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

public class FAQResponse extends Response<Object> {
    private String achivementfaq;

    public String getAchivementfaq() {
        return achivementfaq;
    }
}
