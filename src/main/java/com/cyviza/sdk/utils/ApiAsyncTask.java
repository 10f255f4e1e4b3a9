/*
 * A one-shot background request: construct it with an action id, a listener and a parameter, then
 * execute it once, since an AsyncTask instance runs only one time. doInBackground builds the body
 * and sends it through HttpHelper. onPostExecute sends a null result to onError with the stored
 * code and any text to onSuccess.
 */
package com.cyviza.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Sends one SDK server request: the body for the action's kind (ApiRequestFactory) to
 * MarketAPI.API_URLS[action], as a GET query for the ids in S_GET_REQUESTS and as a POST body for
 * the others. The answer or the error reaches the listener on the main thread.
 */
public class ApiAsyncTask extends AsyncTask<Void, Void, String> {

    public static final int BUSINESS_ERROR = -1;
    public static final int TIMEOUT_ERROR = -2;

    public interface ApiRequestListener {
        void onSuccess(int method, Object obj);

        void onError(int method, int statusCode);
    }

    private int mAction;
    private ApiRequestListener mListener;
    private Object mParameter;
    /**
     * Any null result that is not a body failure is reported with this code, including HTTP error
     * statuses and refused connections, because HttpHelper returns null for all of them.
     */
    private int mErrorCode = TIMEOUT_ERROR;

    /**
     * The context is not kept; only the action, the listener and the parameter are.
     */
    public ApiAsyncTask(Context context, int action, ApiRequestListener listener, Object param) {
        this.mAction = action;
        this.mListener = listener;
        this.mParameter = param;
    }

    @Override
    protected String doInBackground(Void... params) {
        // mAction must be a valid index into MarketAPI.API_URLS, or this throws on the background
        // thread.
        String url = MarketAPI.API_URLS[mAction];
        String body;
        try {
            body = ApiRequestFactory.getRequestEntity(mAction, mParameter);
        } catch (Exception e) {
            body = null;
        }
        // A null body means the factory has no form for this action's kind, so no request is sent
        // and BUSINESS_ERROR is reported.
        if (body == null) {
            mErrorCode = BUSINESS_ERROR;
            return null;
        }
        if (ApiRequestFactory.S_GET_REQUESTS.contains(mAction)) {
            // Example: the url "…?sdkversion=5.2" with the body "ac=getyue" becomes
            // "…?sdkversion=5.2&ac=getyue".
            return HttpHelper.request(url + (url.contains("?") ? "&" : "?") + body, null, null);
        }
        // XML is chosen over JSON when an id is in both sets; an id in neither set is sent as
        // form-encoded.
        String type = ApiRequestFactory.S_XML_REQUESTS.contains(mAction) ? "text/xml"
                : ApiRequestFactory.S_JSON_REQUESTS.contains(mAction) ? "application/json"
                : "application/x-www-form-urlencoded";
        return HttpHelper.request(url, body, type + "; charset=UTF-8");
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener the result is dropped.
        if (mListener == null) {
            return;
        }
        if (result == null) {
            mListener.onError(mAction, mErrorCode);
        } else {
            mListener.onSuccess(mAction, result);
        }
    }
}
