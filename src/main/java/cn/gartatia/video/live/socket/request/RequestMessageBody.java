/*
 * Builds the payload for one long-connection request. The constructor puts the command key plus
 * account, device and time fields into a map, and addParam adds more. encode then URL-encodes the
 * map as UTF-8 and passes the result through ACkey.encode. Call addParam before encode, since
 * encode reads the map as it stands at that moment.
 */
package cn.gartatia.video.live.socket.request;

import android.text.TextUtils;

import cn.symetix.aichang.aichangkey.ACkey;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.http.RequestParamBuilder;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.util.SystemDevice;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 长链请求消息体
 */
public class RequestMessageBody {

	private static final String Encoding = "UTF-8";

	private HashMap<String, String> param = new HashMap<String, String>();

	public RequestMessageBody(MessageKey key,String room_id) {
		this.param.put("cmd", key.getKey());
		addCommonParam(room_id);
	}

	/**
	 * timestamp is the current time in milliseconds, and tag is a random integer from 0 to 999.
	 * txuid and room are included only when the account has txargs and the room id is non-empty.
	 */
	private void addCommonParam(String room_id) {
		this.param.put("uid", AccountManager.getAccount().uid);
		if(AccountManager.getAccount().txargs != null) {
			this.param.put("txuid", AccountManager.getAccount().txargs.getUser_identifier());
		}
		if(!TextUtils.isEmpty(room_id)) {
			this.param.put("room", room_id);
		}
		this.param.put("newtxsdk", "1");
		this.param.put("ver",SystemDevice.getInstance().appVersion);
		this.param.put("os", "android" + SystemDevice.getInstance().osVersion);
		this.param.put("cpunum", String.valueOf(SystemDevice.getInstance().cpuNum));
		this.param.put("cpufqc", SystemDevice.getInstance().cpuFrequency);
		this.param.put("timestamp", String.valueOf(new Date().getTime()));
		this.param.put("tag", "" + (int) (Math.random() * 1000));
	}

	/**
	 * Null or empty keys are ignored. An existing key, including a common one such as cmd, is
	 * overwritten.
	 */
	public void addParam(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			this.param.put(key, value);
		}
	}

	public String encode() {
		String buffer = "1";
		if (param.size() > 0) {
			List<NameValuePair> params = RequestParamBuilder.toNameValuePairs(this.param);
			buffer = URLEncodedUtils.format(params, Encoding);
			// If ACkey.encode throws, the exception is swallowed and the plain URL-encoded string
			// is returned.
			try {
				buffer = ACkey.encode(buffer);
			} catch (Exception e) {
			}
		}
		return buffer;
	}

}
