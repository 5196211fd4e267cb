/*
 * Recharge screen: loads price options, the balance and a promotion text from the server into a
 * grid, lets the user pick an option and a payment method, then pays and checks the order. One
 * listener serves both request objects. payOrderList loads the price list, and payOrder creates
 * the prepay order and then checks its status, with the listener dispatching on each object's tag.
 * The path is startPay, getOrderInfo, handlePrepayResult, then the Alipay SDK or the WeChat
 * helper. The Alipay result comes back through the handler and the WeChat result through a
 * broadcast, and both lead to getOrderStatus. Its reply updates the balance and shows the outcome,
 * and its errors are retried.
 */
package cn.gartatia.video.live.zone;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.ChargeOptionAdapter;
import cn.gartatia.video.live.alipay.PayDialogHelper;
import cn.gartatia.video.live.alipay.PayResult;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.GetPrepayIdResult;
import cn.gartatia.video.live.model.PayOderInfo;
import cn.gartatia.video.live.model.PayOderInfoList;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.wxapi.WXPayHelper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;

import java.util.List;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class ChargeCrashActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// These two tokens are compared with payOrder.payType in handlePrepayResult to choose the
	// payment path.
	private static String wechatPayType = "wechat";
	private static String aliPayType = "";

	private TextView balanceText;
	private Account account;
	private PayOderInfoList payOrderList;
	private PayOderInfo payOrder;
	private View headerView;
	private GridViewWithHeaderAndFooter gridView;
	private ChargeOptionAdapter adapter;
	private View footerView;
	private WeixinPayReceiver payReceiver;
	// Starts as the Alipay type, matching the Alipay button that initViews marks selected.
	private String payType = aliPayType;
	private String tag = ChargeCrashActivity.class.getName();

	private ProgressDialog progressDialog = null;
	// Reset to 1 by startPay. The check-order error branch retries while it is below 4: 1→2, 2→3
	// and 3→4 each retry, and the next error shows the exception dialog. That is at most four
	// status requests in all.
	private int checkRetryCount = 1;
	private TextView promotionText;

	public static void start2(Context context) {
		Intent intent = new Intent(context, ChargeCrashActivity.class);
		context.startActivity(intent);
	}

	// Both switches run for every response, so a reply is handled by whichever object's current
	// tag matches. The instanceof checks keep a reply of the other type from being read in the
	// wrong branch.
	private SimpleRequestListener requestListener = new SimpleRequestListener() {
		@Override
		public void onResponse(Object response) {
			// Replies that arrive after finishing has begun are dropped, so a closing screen's
			// views are not touched.
			if (isFinishing()) {
				return;
			}
			switch (payOrderList.getTag()) {
			case APIKey_GetPrice_List:
				if (response instanceof PayOderInfoList) {
					List<PayOderInfo> list = ((PayOderInfoList) response).result.exchange;
					// An empty list returns before the balance and promotion are updated, so the
					// header keeps its earlier values.
					if (list.size() == 0) {
						return;
					}
					payOrder.balance = ((PayOderInfoList) response).result.treasure;
					if (TextUtils.isEmpty(((PayOderInfoList) response).result.promotion)) {
						promotionText.setVisibility(View.GONE);
					} else {
						promotionText.setVisibility(View.VISIBLE);
						promotionText.setText(((PayOderInfoList) response).result.promotion);
					}

					updateBalance(payOrder.balance);
					// The item at selectedIndex, 0 on first load, is marked before the list goes
					// to the adapter so the grid shows it highlighted.
					PayOderInfo selectedItem = list.get(selectedIndex);
					if (selectedItem != null) {
						selectedItem.isSelected = true;
					}
					adapter.setData(list);
				}
				break;
			default:
				break;
			}

			switch (payOrder.getTag()) {
			case APIKey_GetPay_Order:
				if (response instanceof PayOderInfo) {
					handlePrepayResult(((PayOderInfo) response).result);
				}
				break;
			case APIKey_GetCheck_Order:
				dismissProgress();
				if (response != null) {
					if (response instanceof PayOderInfo) {
						// Only a positive balance replaces the stored one. The status is copied
						// either way.
						if (((PayOderInfo) response).result.balance > 0) {
							payOrder.balance = ((PayOderInfo) response).result.balance;
						}
						payOrder.payStatus = ((PayOderInfo) response).result.status;
					}
					updateBalance(payOrder.balance);

					// The shown outcome depends on payStatus: 1 uses the not-paid text, 2 the
					// success path and 3 the exception text. Any other value shows nothing.
					String message = getString(R.string.pay_statu_succuss);

					switch (payOrder.payStatus) {
					case 1:
						message = getString(R.string.pay_statu_no_pay);
						PayDialogHelper.showMessageDialog(ChargeCrashActivity.this,
								getString(R.string.alert), message, R.drawable.app_icon);
						ToastUtil.showReusableToast(ChargeCrashActivity.this, message);
						break;
					case 2:
						if (promotionText != null) {
							promotionText.setVisibility(View.GONE);
						}
						// A positive promotion shows the reward popup with that amount plus a
						// success toast, instead of the message dialog.
						if (((PayOderInfo) response).result.promotion > 0) {
							showRewardPopup(((PayOderInfo) response).result.promotion);// 显示返现窗口
							ToastUtil.showToast(ChargeCrashActivity.this, R.string.pay_statu_succuss);
						} else {
							message = getString(R.string.pay_statu_succuss);
							PayDialogHelper.showMessageDialog(ChargeCrashActivity.this,
									getString(R.string.alert), message, R.drawable.app_icon);
							ToastUtil.showReusableToast(ChargeCrashActivity.this, message);
						}
						break;
					case 3:
						message = getString(R.string.pay_statu_exception);
						PayDialogHelper.showMessageDialog(ChargeCrashActivity.this,
								getString(R.string.alert), message, R.drawable.app_icon);
						ToastUtil.showReusableToast(ChargeCrashActivity.this, message);
						break;
					}
				}
				break;
			default:
				break;
			}
		}

		// Values of -1 or lower are ignored, but 0 is accepted. The balance is written both to
		// AccountManager.getAccount() and to the account field before the header text is set.
		private void updateBalance(int balance) {
			if (balance > -1 && balanceText != null) {
				AccountManager.getAccount().user.treasure = balance;
				account.user.treasure = balance;
				balanceText.setText(account.user.treasure + "");
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);

			// Only payOrder's tag is inspected, so price-list errors get nothing beyond the base
			// handler.
			switch (payOrder.getTag()) {
			case APIKey_GetPay_Order:
				dismissProgress();
				break;
			case APIKey_GetCheck_Order:
				if (checkRetryCount < 4) {
					checkRetryCount++;
					payOrder.getOrderStatus();
				} else {
					dismissProgress();
					PayDialogHelper.showMessageDialog(ChargeCrashActivity.this,
							getString(R.string.alert), getString(R.string.pay_statu_exception),
							R.drawable.app_icon);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge);
		account = AccountManager.getAccount();
		initViews();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Message 1 carries the Alipay result string from the pay thread, and message 2 shows a
	// check-result toast. Any exception is caught and printed, so a malformed result string does
	// not end the activity.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String resultInfo = (String) msg.obj;
				LogUtil2.logError(tag, resultInfo);
				switch (msg.what) {
				case 1:
					// 支付宝
					PayResult payResult = new PayResult(resultInfo);
					String resultStatus = payResult.resultStatus;
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						if (payOrder != null) {
							// Reads the trade number from the raw result between `out_trade_no="`
							// and `"&subject`. For …out_trade_no="A1"&subject…, begin is the match
							// index plus 14 and end is the quote before &subject, giving "A1". If
							// a marker is absent, substring throws, the catch swallows it and no
							// status check is sent.
							int indexOfOutTradeNo = resultInfo.indexOf("out_trade_no=");
							int beginIndexOfOutTradeNo = indexOfOutTradeNo
									+ "out_trade_no=\"".length();
							int endIndexOfOutTradeNo = resultInfo.indexOf("\"&subject");
							payOrder.out_trade_no = resultInfo.substring(beginIndexOfOutTradeNo,
									endIndexOfOutTradeNo);
							payOrder.getOrderStatus();
						}

					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(ChargeCrashActivity.this, "支付结果确认中", Toast.LENGTH_SHORT)
									.show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(ChargeCrashActivity.this, "", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				case 2:
					Toast.makeText(ChargeCrashActivity.this, "检查结果为：" + msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// The header holds the balance and promotion, and the footer holds the payment-method choice.
	// Both are added to the grid here, before loadData sets the adapter.
	private void initViews() {
		headerView = getLayoutInflater().inflate(R.layout.charge_listview_head, null);
		balanceText = (TextView) headerView.findViewById(R.id.user_balance);
		promotionText = (TextView) headerView.findViewById(R.id.tv_promotion);
		promotionText.setVisibility(View.GONE);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.charge_btn).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.head_right)).setText("");
		((Button) findViewById(R.id.head_right)).setPadding(5, 0, 5, 0);
		findViewById(R.id.head_right).setOnClickListener(this);
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.public_items_gridview);
		gridView.addHeaderView(headerView);
		footerView = getLayoutInflater().inflate(R.layout.charge_listview_foot, null);
		gridView.addFooterView(footerView);
		footerView.findViewById(R.id.charge_alipay_layout).setOnClickListener(this);
		footerView.findViewById(R.id.charge_weixin_layout).setOnClickListener(this);
		footerView.findViewById(R.id.charge_alipay_btn).setSelected(true);

	}

	// Index into the adapter of the chosen option. It starts at 0 to match the item marked in the
	// price-list reply.
	private int selectedIndex = 0;

	private void loadData() {
		((TextView) findViewById(R.id.head_title)).setText("");
		balanceText.setText(account.user.treasure + "");
		adapter = new ChargeOptionAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// payOrder lives for the whole activity and is reused by every payment. Its fields carry
		// the id, type and trade number between steps.
		payOrder = new PayOderInfo();
		payOrder.setListener(requestListener);
		payOrderList = new PayOderInfoList();
		payOrderList.setListener(requestListener);
		payOrderList.getTradePriceList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.charge_btn:
			// The adapter is empty until the price list arrives, so the bounds check keeps the
			// charge button from acting on a missing item.
			if (selectedIndex < 0 || selectedIndex >= adapter.getCount()) {
				return;
			}
			PayOderInfo ex = (PayOderInfo) adapter.getItem(selectedIndex);
			if (ex != null) {
				startPay(ex);
			}
			break;
		case R.id.head_right:
			PayRecordActivity.start(this);
			break;
		case R.id.charge_alipay_layout:
			payType = aliPayType;
			footerView.findViewById(R.id.charge_alipay_btn).setSelected(true);
			footerView.findViewById(R.id.charge_weixin_btn).setSelected(false);
			break;
		case R.id.charge_weixin_layout:
			payType = wechatPayType;
			footerView.findViewById(R.id.charge_alipay_btn).setSelected(false);
			footerView.findViewById(R.id.charge_weixin_btn).setSelected(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the current option does nothing. Otherwise the new item is marked, the old one
		// unmarked, and the grid redrawn.
		if (selectedIndex == position) {
			return;
		}

		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		// 设置选中充值项点选中状态
		PayOderInfo selectedItem = (PayOderInfo) adapter.getItem(position);
		if (selectedItem != null) {
			selectedItem.isSelected = true;
		}
		// 反选原来选中充值项
		selectedItem = (PayOderInfo) adapter.getItem(selectedIndex);
		if (selectedItem != null) {
			selectedItem.isSelected = false;
		}

		selectedIndex = position;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 处理服务器的预订单处理结果
	 */
	public void handlePrepayResult(GetPrepayIdResult result) {
		// Stored on payOrder, the object whose getOrderStatus runs after either payment path.
		payOrder.out_trade_no = result.out_trade_no;

		// The receiver is registered before the WeChat helper is called so its result broadcast
		// can be caught. A payType matching neither token does nothing further.
		if (wechatPayType.equals(payOrder.payType)) {
			registerPayReceiver(this);
			WXPayHelper.pay(this, result);

		} else if (aliPayType.equals(payOrder.payType)) {
			LogUtil2.logDebug(tag, "payOderInfo.orderStr = " + result.info);
			startAlipay(result.info);
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void startAlipay(final String orderInfo) {
		// Empty order info returns before any SDK call.
		if (TextUtils.isEmpty(orderInfo)) {
			return;
		}

		// The progress dialog closes before the SDK shows its own payment UI.
		dismissProgress();

		// PayTask.pay runs on a new thread. Its result string is posted to the handler as message
		// 1 and read on the thread that created the handler.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ChargeCrashActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo);
				LogUtil2.logDebug(tag, result);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// Nulling the field after dismissing turns later calls, from replies, errors or onDestroy,
	// into no-ops. Exceptions from dismiss are caught and printed.
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Copies the chosen option id and the current payType into the shared payOrder and resets the
	// retry count. It then shows progress and requests the prepay order, whose reply reaches the
	// listener under APIKey_GetPay_Order.
	private void startPay(PayOderInfo ex) {
		this.payOrder.id = ex.id;
		this.payOrder.payType = this.payType;

		checkRetryCount = 1;
		progressDialog = PayDialogHelper.showProgressDialog(this, null, "", false, true);
		payOrder.getOrderInfo();
	}

	@Override
	public void onBackPressed() {
		clearPendingState();
		super.onBackPressed();
	}

	private void clearPendingState() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here so it does not outlive the activity.
		dismissProgress();
		unregisterPayReceiver(this);
	}

	// A success broadcast starts the order status check and hides the promotion text. A failure
	// broadcast only closes the progress dialog, and other actions are ignored.
	private class WeixinPayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			LogUtil2.logDebug(tag, "intent.getAction()=" + intent.getAction());
			if (!TextUtils.isEmpty(actionName) && actionName.equals("weixin_pay_succeed_broadcast")) {
				if (payOrder != null) {
					payOrder.getOrderStatus();
				}
				if (promotionText != null) {
					promotionText.setVisibility(View.GONE);
				}
			} else if (!TextUtils.isEmpty(actionName) && actionName.equals("weixin_pay_fail_broadcast")) {
				dismissProgress();
			}
		}
	}

	// Any earlier receiver is removed first, so repeated WeChat payments never leave two
	// registered.
	public void registerPayReceiver(Context context) {
		if (payReceiver != null) {
			unregisterPayReceiver(context);
		}

		payReceiver = new WeixinPayReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin_pay_succeed_broadcast");
		filter.addAction("weixin_pay_fail_broadcast");
		context.registerReceiver(payReceiver, filter);
	}

	public void unregisterPayReceiver(Context context) {
		if (payReceiver != null) {
			context.unregisterReceiver(payReceiver);
			payReceiver = null;
		}
	}



	// The popup is 3/4 of the screen width with height at a 674/770 ratio. For a 1080-pixel-wide
	// screen that is 810 by 709. While it shows, the window is dimmed to alpha 0.5, and a tap on
	// its content dismisses it.
	private void showRewardPopup(int giveNumber) {

        View contentView = View.inflate(this, R.layout.popup_window_chongzhi_fanxian, null);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        RelativeLayout rlParent = (RelativeLayout) contentView.findViewById(R.id.rl_parent);
		ViewGroup.LayoutParams rlParentLayoutParams = rlParent.getLayoutParams();
		float width = UiUtil.getScreenWidth();
		float maxWidth = width *1.0f/4*3;
		rlParentLayoutParams.width = (int) maxWidth;
		rlParentLayoutParams.height = (int) (maxWidth/770*674);
		rlParent.setLayoutParams(rlParentLayoutParams);
		rlParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
        TextView number= (TextView) contentView.findViewById(R.id.tv_number);
        number.setText(giveNumber+"");
        popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.take_photo_anim);
		popupWindow.showAtLocation((View) findViewById(R.id.rl_main), Gravity.CENTER,0,0);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);

		//添加pop窗口关闭事件
		popupWindow.setOnDismissListener(new poponDismissListener());
	}

	// Restores full window alpha when the reward popup closes, undoing the dimming from
	// showRewardPopup.
	class poponDismissListener implements android.widget.PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
	}


}
