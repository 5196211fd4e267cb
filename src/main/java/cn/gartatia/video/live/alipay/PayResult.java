/*
 * Splits the payment result string on semicolons and picks out the three fields by their prefix.
 * Each field keeps the text between key={ and the closing brace.
 */
package cn.gartatia.video.live.alipay;

import android.text.TextUtils;

/**
 * Reads the string PayTask.pay answers: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public PayResult(String resultInfo) {
		// An empty or null string leaves all three fields null.
		if (TextUtils.isEmpty(resultInfo)) {
			return;
		}
		for (String part : resultInfo.split(";")) {
			// resultStatus is tested before result because "resultStatus..." also starts with
			// "result"; swapping the tests would send it to the wrong field.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// A part without the key={ prefix or without the closing brace gives null: "memo=abc"
		// gives null.
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return null;
		}
		// For example, "memo={done}" gives "done".
		return content.substring(prefix.length(), content.length() - 1);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
