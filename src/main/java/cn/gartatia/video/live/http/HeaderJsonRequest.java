/*
 * JSON object request whose headers are added one at a time through setHeader and whose queue
 * priority can be overridden, defaulting to NORMAL. Response bytes are always decoded as UTF-8
 * into a JSONObject, with cache headers parsed for Volley. Decoding or JSON errors come back as a
 * ParseError.
 */
package cn.gartatia.video.live.http;

import cn.gartatia.video.live.util.LogUtil2;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderJsonRequest extends JsonObjectRequest {

    private Map<String, String> headers = new HashMap<String, String>();
    private Priority priority = null;

    public HeaderJsonRequest(int method,
                             String url,
                             JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        LogUtil2.logDebug("url", "url = " + url);
    }

    /**
     * Leaves the method choice to JsonObjectRequest, which uses GET for a null jsonRequest and
     * POST otherwise; unlike the other constructor, it logs no url.
     */
    public HeaderJsonRequest(String url,
                             JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Headers must be set before the request is sent, since getHeaders returns this same map; a
     * repeated key replaces the earlier value.
     */
    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority != null ? priority : Priority.NORMAL;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> finalResponse = null;
        try {
            String json = new String(response.data, "UTF-8");
            // Throws JSONException for text that is not a JSON object, such as an array or an
            // empty body.
            JSONObject jsonObj = new JSONObject(json);
            finalResponse = Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            finalResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            finalResponse = Response.error(new ParseError(je));
        }
        return finalResponse;
    }
}
