/*
 * Receives a request's outcome: either the parsed fastjson result or the VolleyError.
 */
package com.raltelin.park.network.callback;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;

public interface HandlerCallback {

    void onHandlerCallback(JSONObject result);

    void onErrorResponse(VolleyError error);

}
