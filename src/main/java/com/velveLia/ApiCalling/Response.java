package com.velveLia.ApiCalling;

/**
 * Common reply of the backend: status "1" for success, otherwise a message to show.
 */
public class Response<T> {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
