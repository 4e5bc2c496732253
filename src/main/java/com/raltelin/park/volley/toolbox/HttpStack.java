/*
 * Executes a Volley request together with a map of additional headers and returns the Apache
 * HttpResponse, failing with IOException or AuthFailureError.
 */
package com.raltelin.park.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

public interface HttpStack {

    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError;
}
