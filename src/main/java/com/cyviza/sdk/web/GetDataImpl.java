/*
 * A singleton wrapper over HttpHelper for form-encoded requests; the Context given to getInstance
 * is not kept.
 */
package com.cyviza.sdk.web;

import android.content.Context;

import com.cyviza.sdk.utils.HttpHelper;

/**
 * Form POSTs to the union servers. Blocking: call them off the main thread.
 */
public class GetDataImpl {
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static GetDataImpl instance;

    public static GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl();
        }
        return instance;
    }

    /**
     * POSTs the form to the url; the answer's body, or "" when the request fails.
     */
    public String login(String url, String params) {
        // params must already be URL-encoded form text such as "a=1&b=2"; a null params turns the
        // call into a GET.
        String result = HttpHelper.request(url, params, FORM);
        return result == null ? "" : result;
    }

    public String pay(String url, String params) {
        // Sends the same request as login; only the name differs.
        return login(url, params);
    }
}
