/*
 * A Volley request that POSTs a form map and parses the reply body into a fastjson JSONObject.
 * ApiCaller builds one per call with a success listener, an error listener and the map. Volley
 * then calls getHeaders and getParams to build the request, runs parseNetworkResponse off the main
 * thread, and passes the parsed object to deliverResponse.
 */
package com.raltelin.park.network;

import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.raltelin.park.utils.LogUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	/**
	 * Stays empty, because nothing in the class adds to it, so requests carry only Volley's own
	 * headers.
	 */
	private Map<String, String> sendHeader = new HashMap<String, String>();
	private Map<String,String> mMap;
	
	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String,String> map,Context context) {
		super(Method.POST, url, errorListener);
		this.mListener = listener;
		this.mMap = map;
	}
	

	
	@Override
    protected Map<String, String> getParams() throws AuthFailureError {
		
		if(mMap==null||mMap.isEmpty()){
			LogUtils.e("mMap", "empty mMap");
		}else{
			LogUtils.e("mMap", "entity mMap");
		}
		
		// Volley form-encodes these entries as the body; a null or empty map sends no body.
		return mMap;
    }

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when none is given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			
			JSONObject  jsonResponse = JSONObject.parseObject(jsonString);
			
			return Response.success(jsonResponse,HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both decoding failures and JSON syntax failures become a ParseError, so they reach
			// the error listener rather than the success listener.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		if(sendHeader==null||sendHeader.isEmpty()){
			LogUtils.e("sendHeader", "empty sendHeader");
		}else{
			LogUtils.e("sendHeader", "entity sendHeader");
		}
		
		return sendHeader;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

}
