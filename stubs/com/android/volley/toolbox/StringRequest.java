package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for Volley's StringRequest, which lacks the constructor with a charset that the app
 * calls: a request whose answer is the response body as text, decoded in the given charset (or
 * the one the response headers name). The rest of Volley is the real package.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final String mCharset;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    public StringRequest(int method, String url, String charset, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mCharset = charset;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = mCharset != null ? mCharset : HttpHeaderParser.parseCharset(response.headers);
        String parsed;
        try {
            parsed = new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
