/*
 * Volley request that sends an optional string body as UTF-8 JSON and uses Gson to turn the UTF-8
 * response body into an instance of the given class. While sending, Volley calls getBody and
 * getBodyContentType; it then calls parseNetworkResponse on the raw bytes. A successful result
 * carries cache entries taken from the response headers and is passed to the listener through
 * deliverResponse. Decoding or syntax failures become a ParseError for the error listener.
 */
package cn.gartatia.video.live.http;

import cn.gartatia.video.live.util.LogUtil2;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private Gson mGson;
    private Class<T> mJavaClass;
    private final Response.Listener<T> mListener;

    private final String mRequestBody;
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Evaluates to "application/json; charset=utf-8", the content type reported for the body.
     */
    private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    private Map<String, String> headers = new HashMap<String, String>();

    public GsonRequest(int method,String url, Class<T> javaClass, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        LogUtil2.logDebug("url", "url = " + url);
        this.mGson = new Gson();
        this.mJavaClass = javaClass;
        this.mListener = listener;
        this.mRequestBody = requestBody;
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> runRequest = null;
        try {
            // Decodes with UTF-8 whatever charset the response headers declare.
            String json = new String(response.data, "UTF-8");
            // Gson maps the JSON onto mJavaClass; a malformed document throws JsonSyntaxException,
            // which is caught below.
            runRequest = Response.success(mGson.fromJson(json, mJavaClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            runRequest = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            runRequest = Response.error(new ParseError(e));
        }
        return runRequest;
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        // With no string body, Volley's default body handling applies instead of the JSON bytes.
        if (this.mRequestBody == null) {
            body = super.getBody();
        } else {
            try {
                if (mRequestBody != null) {
                    body = mRequestBody.getBytes(PROTOCOL_CHARSET);
                }

            } catch (UnsupportedEncodingException uee) {
                // After logging, body stays null, so the request is sent without a body.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{this.mRequestBody, PROTOCOL_CHARSET});
            }
        }
        return body;
    }
}
