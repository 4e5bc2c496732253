/*
 * Requests a URL and parses the reply body as a JSON array. The constructor fixes the method and
 * the empty body; parseNetworkResponse turns the raw bytes into a successful Response holding a
 * JSONArray plus cache metadata, or into a ParseError.
 */
package com.raltelin.park.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Method 0 is Volley's GET, and the null body means nothing is sent.
        super(0, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> retval = null;
        try {
            // Bytes are decoded with the charset HttpHeaderParser reads from the response headers,
            // so an unknown charset ends in UnsupportedEncodingException.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache metadata comes from the same response headers; both failure kinds are wrapped
            // in ParseError, so callers see one error type.
            retval = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            retval = Response.error(new ParseError(e));
        } catch (JSONException je) {
            retval = Response.error(new ParseError(je));
        }
        return retval;
    }
}
