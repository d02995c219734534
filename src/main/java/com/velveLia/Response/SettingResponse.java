/*
 * Gson model of a reply carrying three text blocks, about-us, disclaimer and policy, next to
 * status and message.
 */
package com.velveLia.Response;

import com.velveLia.ApiCalling.Response;

public class SettingResponse extends Response<Object> {
    private String aboutus, disclamer, policy;

    public String getAboutus() {
        return aboutus;
    }

    public String getDisclamer() {
        return disclamer;
    }

    public String getPolicy() {
        return policy;
    }
}
