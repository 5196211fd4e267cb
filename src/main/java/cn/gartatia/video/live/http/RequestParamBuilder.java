/*
 * Copies each map entry into a BasicNameValuePair in the map's iteration order, so a LinkedHashMap
 * keeps its insertion order; a null map throws NullPointerException.
 */
package cn.gartatia.video.live.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A parameter map as the name/value pairs that URLEncodedUtils formats. */
public class RequestParamBuilder {

    public static List<NameValuePair> toNameValuePairs(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return pairs;
    }
}
