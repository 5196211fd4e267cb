/*
 * Sets up the WeChat API with the app's WeChat id, shows a toast when WeChat is not installed, and
 * then sends the pay-fail broadcast.
 */
package cn.gartatia.video.live.wxapi;

import android.app.Activity;
import android.content.Intent;

import cn.gartatia.video.live.login.SnsService;
import cn.gartatia.video.live.model.GetPrepayIdResult;
import cn.gartatia.video.live.util.ToastUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay of a prepaid order. The WeChat SDK here has no pay request, so the pay screen is never
 * reached and the order ends unpaid: the fail broadcast is sent as the pay entry screen would.
 */
public class WXPayHelper {
	public static final String ACTION_PAY_SUCCEED = "weixin_pay_succeed_broadcast";
	public static final String ACTION_PAY_FAIL = "weixin_pay_fail_broadcast";

	public static void pay(Activity activity, GetPrepayIdResult result) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, SnsService.wxAppId, true);
		api.registerApp(SnsService.wxAppId);
		if (!api.isWXAppInstalled()) {
			ToastUtil.showReusableToast(activity, "请安装微信，再支付");
		}
		// Sent on every call, whether or not WeChat is installed, so receivers of ACTION_PAY_FAIL
		// always hear an outcome. ACTION_PAY_SUCCEED is never sent from here.
		activity.sendBroadcast(new Intent(ACTION_PAY_FAIL));
	}
}
