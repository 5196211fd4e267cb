/*
 * Represents one message exchanged with SocketClient. For output, pushCommend collects named
 * parameters that messageEncode turns into a URL-encoded string passed through ACkey.encode. For
 * input, parseResult keeps the raw reply, reads its tag, sdat and error fields, and hands the JSON
 * to both LiveMessage.parseResult and LiveSixinMessage.parseResult. createMessage builds an
 * incoming message from a result and an error string, and the listener field carries the
 * RoomListener attached to it.
 */
package cn.gartatia.video.live.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.http.RequestParamBuilder;
import cn.gartatia.video.live.room.SocketClient;
import cn.gartatia.video.live.sixin.LiveSixinMessage;
import cn.gartatia.video.live.util.LogUtil2;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage {
    public final static String MSG_ACK_SDAT = "sdat";

    public final static String MSG_RESULE_KEY = "result";
    public final static String MSG_ERROR_KEY = "error";
    public final static String MSG_FINGER_KEY = "tag";

    public SocketClient.RoomListener mListener = null;

    public MessageCommend mCommend;
    public MessageError mError;
    public MessageResult mResult;
    public String mFinger;
    public String mSdat;

    public SocketClient.RoomListener getListener() {
        return mListener;
    }

    public void setListener(SocketClient.RoomListener mListener) {
        this.mListener = mListener;
    }

    public static class MessageCommend {
        public static final String Encoding = "UTF-8";
        /**
         * A LinkedHashMap keeps insertion order, so the encoded string lists keys in push order;
         * putting a key again replaces its value but keeps its first position.
         */
        public Map<String, String> parameter = new LinkedHashMap<String, String>();

        public MessageCommend() {

        }

        /**
         * Encodes the parameters as UTF-8 in order, then passes them through ACkey.encode. If that
         * throws, the plain URL-encoded string is returned. An empty map yields "1".
         */
        public String messageEncode() {
            String result = "";
            if (parameter.size() > 0) {
                result = URLEncodedUtils.format(RequestParamBuilder.toNameValuePairs(parameter), Encoding);
                try {
                    result = ACkey.encode(result);
                } catch (Exception e) {
                }
            } else {
                result = "1";
            }
            return result;
        }
    }

    public void pushCommend(String commend, int value) {
        // The int is sent as its decimal string, for example 1 becomes "1".
        pushCommend(commend, "" + value);
    }

    public void pushCommend(String commend, String value) {
        // The command map is created on the first push, so mCommend stays null for a message that
        // never pushes a parameter.
        if (mCommend == null) {
            mCommend = new MessageCommend();
        }
        mCommend.parameter.put(commend, value);
    }

    public static class MessageError implements Serializable {
        private static final long serialVersionUID = 1L;

        private int mError = 0;
        private String mErrorString = "";

        public int getError() {
            return mError;
        }

        public void setError(int mError) {
            this.mError = mError;
        }

        public String getErrorString() {
            // An empty error string falls back to the ContextError text for the numeric code.
            return TextUtils.isEmpty(mErrorString) ? ContextError.getErrorString(mError) : mErrorString;
        }

        public void setErrorString(String errorString) {
            this.mErrorString = errorString;
        }
    }

    /**
     * A null or empty input leaves any earlier error in place. A numeric string sets the code, for
     * example "403" gives code 403; any other text becomes the error string with code 0.
     */
    public void parseError(String error) {
        if (!TextUtils.isEmpty(error)) {
            mError = null;
            mError = new MessageError();
            try {
                int value = Integer.parseInt(error);
                mError.setError(value);
            } catch (Exception e) {
                mError.setErrorString(error);
            }
        }
    }

    public static class MessageResult {
        public String mResult = null;
        public LiveMessage mParseResult = null;
        public LiveSixinMessage mSixinResult = null; // 私信解析使用自己的数据结构

        public String getResultValue() {
            return mResult;
        }
    }

    public void parseResult(String message) {
        if (!TextUtils.isEmpty(message)) {
            // An existing result is reused. The raw text is stored before parsing, so
            // getSocketMessageValue returns it even when the JSON is invalid.
            if (mResult == null) {
                mResult = new MessageResult();
            }
            mResult.mResult = message;
            try {
                JSONObject json = new JSONObject(message);

                LogUtil2.logDebug("SocketRouter", json.toString());
                // The null default means an absent tag or sdat stays null instead of becoming an
                // empty string.
                mFinger = json.optString(MSG_FINGER_KEY, null);
                mSdat = json.optString(MSG_ACK_SDAT, null);

                // optString returns an empty string when there is no error key, so parseError then
                // changes nothing.
                parseError(json.optString(MSG_ERROR_KEY));
                mResult.mParseResult = LiveMessage.parseResult(json);
                mResult.mSixinResult = LiveSixinMessage.parseResult(json);
                LogUtil2.logDebug("SocketRouter", "parseResult end: " + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // On invalid JSON the error text becomes "error", which is not numeric and so gets
                // code 0, and both parse results are cleared.
                parseError(MSG_ERROR_KEY);
                mResult.mParseResult = null;
                mResult.mSixinResult = null;
            }
        }
    }

    public String getSocketMessageValue() {
        return mResult != null ? mResult.getResultValue() : null;
    }

    public static SocketMessage createMessage(String result, String error) {
        SocketMessage msg = new SocketMessage();
        // The error is parsed after the result, so a non-empty error argument replaces any error
        // read from the result JSON.
        msg.parseResult(result);
        msg.parseError(error);
        return msg;
    }
}
