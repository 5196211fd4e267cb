/*
 * Builds a multipart/form-data POST for Volley and parses the JSON reply. The constructors collect
 * pairs of part name and data. getBody writes every text field, then every part, each opened by
 * the shared boundary and ended with CRLF, and finishes with the closing boundary. Files are read
 * fully into memory when the body is built. The parsed object goes to the listener, and errors
 * reach Volley only when an error listener exists.
 */
package cn.gartatia.video.live.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Volley POST of a multipart/form-data body: the given text fields, then each file part (a byte array, or files
 * paired with part names by index); the reply is parsed by Gson into the given class.
 */
public class MultipartRequest<T> extends Request<T> {
    /**
     * Computed once when the class loads, so every request in the process shares it;
     * getBodyContentType and getBody both read this one field, so header and body always agree.
     */
    private static final String BOUNDARY = "----LiveFormBoundary" + System.currentTimeMillis();
    private final Class<T> mJavaClass;
    private final Response.Listener<T> mListener;
    private final List<String> partNames = new ArrayList<String>();
    private final List<Object> partData = new ArrayList<Object>();
    private final Map<String, String> mParams;

    public MultipartRequest(String url, Class<T> javaClass, Response.Listener<T> listener, Response.ErrorListener errorListener,
                            String partName, byte[] data, Map<String, String> params) {
        // The single byte array becomes a one-element list, so both single-part constructors go
        // through the list constructor.
        this(url, javaClass, listener, errorListener, new String[]{partName}, Arrays.<Object>asList(data), params);
    }

    public MultipartRequest(String url, Class<T> javaClass, Response.Listener<T> listener, Response.ErrorListener errorListener,
                            String partName, File file, Map<String, String> params) {
        this(url, javaClass, listener, errorListener, new String[]{partName}, Arrays.<Object>asList(file), params);
    }

    public MultipartRequest(String url, Class<T> javaClass, Response.Listener<T> listener, Response.ErrorListener errorListener,
                            String[] partNames, List<? extends Object> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mJavaClass = javaClass;
        mListener = listener;
        mParams = params;
        // Names and data are paired by index up to the shorter of the two; three names and two
        // files give two parts, and the third name is dropped.
        for (int i = 0; i < partNames.length && i < files.size(); i++) {
            this.partNames.add(partNames[i]);
            this.partData.add(files.get(i));
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Text fields come first, each as its own part with no filename; a null map adds none.
            if (mParams != null) {
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            for (int i = 0; i < partNames.size(); i++) {
                Object data = partData.get(i);
                // A File keeps its own name, while a byte array is named after its part, so part
                // "logo" becomes "logo.jpg".
                String fileName = data instanceof File ? ((File) data).getName() : partNames.get(i) + ".jpg";
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + partNames.get(i)
                        + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                // Any element other than a File is cast to byte[], so the list must hold only
                // those two kinds.
                out.write(data instanceof File ? readFile((File) data) : (byte[]) data);
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The trailing "--" makes this the closing delimiter that multipart requires after the
            // last part.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static byte[] readFile(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream, collecting the whole
        // file in one array.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8 whatever charset the response declares; any exception,
            // including a Gson syntax error, becomes a ParseError.
            String json = new String(response.data, "UTF-8");
            // The reply's cache headers are parsed and attached as Volley's cache entry.
            return Response.success(new Gson().fromJson(json, mJavaClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener discards the parsed result.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        // Without an error listener the error stops here instead of going on to
        // Request.deliverError.
        if (getErrorListener() != null) {
            super.deliverError(error);
        }
    }
}
