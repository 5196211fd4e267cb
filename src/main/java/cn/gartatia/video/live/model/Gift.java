/*
 * A gift that serves both as a parsed server record and, for time-limited gifts, as a counter of
 * sends still allowed. giveGift posts a send request. initGiftHandler attaches a GiftCountHandler,
 * and minusGift, startCountDown and delayAddLimit then drive it with messages. The handler lowers
 * limit_Number on each send and raises it one step per period. Once the count reaches zero, a
 * one-second Timer counts count_down down. Each change is mirrored in shared preferences under
 * keys built from the gift id.
 */
package cn.gartatia.video.live.model;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.room.gift.GiftListAdapter;
import cn.gartatia.video.live.util.SharedPrefsUtil;
import cn.gartatia.video.live.util.SoundUtil;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Gift extends BaseResponseUserResult implements Serializable{
	private static final long serialVersionUID = 1536084246L;

	public static final int MSG_UPDATE_COUNT_DOWN = 1111;
	public static final int MSG_UPDATE_GIFT_NUMBER = 1112;
	public static final int MSG_UPDATE_GIFT_GRID1 = 1113;
	public static final int MSG_UPDATE_GIFT_GRID2 = 1114;

	public String abbr;
	public String count;
	public String effects;
	public String id;

	public String image;
	public String name;
	public String price;
	public String sound;
	public String time;
	public String timestamp;

	public String timestr;
	public User giver = new User();
	public boolean isClick = false;

	public long playtime;
	public int ontime;
	public int ifprecious;
	public int withsound;
	// 这个t必须是同步的
	private volatile int limit_Number = 3;
	public boolean isSelected;
	public int width;
	public int height;
	public int period;

	public SoundUtil.SoundType getSoundType() {
		return null;
	}

	/**
	 * transient keeps the handler, timer and task out of Java serialization of this Serializable
	 * gift, and Gson skips transient fields by default.
	 */
	@Expose
	private transient Handler handler;
	@Expose
	private transient Timer timer;
	@Expose
	private transient TimerTask task;
	@Expose
	private transient volatile boolean isWaitingEvent = false;// 是否在等待eventHander处理连接点礼物显示
	@Expose
	private transient volatile boolean isCountFinished = false;// 计时器是否已经结束

	public volatile int count_down;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Builds the request from its arguments only, not from this gift's fields; count goes out as
	 * decimal text, and the reply is parsed into a new Gift.
	 */
	public void giveGift(SimpleRequestListener listener, String touid, String roomid, String gid, int count, String context, String msgtag) {
		Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Give_Gift)).buildUpon();
		builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		builder.appendQueryParameter("touid", touid);
		builder.appendQueryParameter("roomid", roomid);
		builder.appendQueryParameter("gid", gid);
		builder.appendQueryParameter("count", count + "");
		builder.appendQueryParameter("context", context);
		builder.appendQueryParameter("msgtag", msgtag);
		GsonRequest<Gift> request = new GsonRequest<Gift>(1, UrlBuilder.encodeUri(builder), Gift.class, null, listener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return UrlBuilder.getBaseParameters();
			}

		};

		VideoApplication.getInstance().addToRequestQueue(request);

	}

	/**
	 * The implicit super() uses the no-argument Handler constructor, so this handler runs on the
	 * Looper of whichever thread calls initGiftHandler; Timer ticks reach it as messages.
	 */
	private static class GiftCountHandler extends Handler {
		private Activity activity;
		private GiftListAdapter adapter;
		private Gift gift;
		private PagerAdapter pageAdapter;
		private long lastUpdateTime = 0;

		public GiftCountHandler(Activity activity, GiftListAdapter adapter, Gift gift, PagerAdapter pageAdapter) {
			this.activity = activity;
			this.adapter = adapter;
			this.gift = gift;
			this.pageAdapter = pageAdapter;
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (msg) {
				switch (msg.what) {
				// Counts down only while the gift is time-limited and none are left. At zero it
				// restores one send, stops the timer and queues the next step one period later.
				// For example, with period 30 one send returns after 30 ticks and a second 30 s
				// after that.
				case MSG_UPDATE_COUNT_DOWN:
					if (gift.ontime == 1 && gift.limit_Number <= 0) {
						gift.count_down--;
						if (gift.count_down <= 0) {

							gift.setLimit_Number(1);
							gift.isClick = true;
							SharedPrefsUtil.putSharedValue(activity, "time_limit_gift" + gift.id, System.currentTimeMillis());
							SharedPrefsUtil.putSharedValue(activity, "time_limit_gift_number" + gift.id, 1);
							gift.timer.cancel();
							// 倒计时结束
							gift.isCountFinished = true;
							gift.delayAddLimit(gift.period * 1000);
						}
						System.currentTimeMillis();
						adapter.notifyDataSetChanged();
					
					}
					break;
				// Handles one send: lowers the count, clamping it at 0, and drops any pending
				// refill or tick messages. Going from 3 to 2 queues a GRID2 step period seconds
				// later; going to 0 restarts the countdown from period instead.
				case MSG_UPDATE_GIFT_NUMBER:
					synchronized (this) {
						int limit_number = gift.getLimit_Number();
						limit_number--;
						if (limit_number < 0)
							limit_number = 0;
						removeMessages(MSG_UPDATE_GIFT_GRID1);
						removeMessages(MSG_UPDATE_GIFT_GRID2);
						removeMessages(MSG_UPDATE_COUNT_DOWN);

						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift" + gift.id, System.currentTimeMillis());
						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift_number" + gift.id, limit_number);
						gift.setLimit_Number(limit_number);
						if (gift.limit_Number <= 0) {
							gift.setLimit_Number(0);
							gift.count_down = gift.period;
							gift.startTimer();
						} else {
							gift.delayAddLimit(gift.period * 1000);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case MSG_UPDATE_GIFT_GRID1:
					removeMessages(MSG_UPDATE_GIFT_GRID1);
					// Steps from 1 to 2 only if the stored count is still 1 and the countdown has
					// ended, so a later send cancels this step; it then queues the step to 3.
					if ((Integer) SharedPrefsUtil.getSharedValue(activity, "time_limit_gift_number" + gift.id, 0) == 1 && gift.count_down == 0) {
						gift.setLimit_Number(2);
						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift_number" + gift.id, 2);
						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift" + gift.id, System.currentTimeMillis());
						// 还有grid3
						if (gift.getLimit_Number() < 3) {
							gift.delayAddLimit(gift.period * 1000);
						}
						gift.isWaitingEvent = false;
						adapter.notifyDataSetChanged();
					}
					break;
				case MSG_UPDATE_GIFT_GRID2:
					removeMessages(MSG_UPDATE_GIFT_GRID2);
					// The final step, from 2 to 3, needs the stored count to still be 2; nothing
					// further is queued, so the chain stops at 3.
					if ((Integer) SharedPrefsUtil.getSharedValue(activity, "time_limit_gift_number" + gift.id, 0) == 2) {
						gift.setLimit_Number(3);
						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift_number" + gift.id, 3);
						SharedPrefsUtil.putSharedValue(activity, "time_limit_gift" + gift.id, System.currentTimeMillis());
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * Does nothing when ontime is 0, and keeps any existing handler, so repeated calls leave its
	 * pending messages in place.
	 */
	public void initGiftHandler(Activity activity, GiftListAdapter giftListAdapter, PagerAdapter adapter) {
		if (ontime == 0) {
			return;
		}
		if (handler == null) {
			handler = new GiftCountHandler(activity, giftListAdapter, this, adapter);
		}
	}

	/**
	 * The handler must already exist, because the task uses it without a check. The task runs
	 * every 1000 ms on a daemon Timer thread, starting at once. It replaces any pending tick and
	 * cancels its own timer once limit_Number reaches 3.
	 */
	public void startTimer() {
		if (ontime == 0) {
			return;
		}
		task = new TimerTask() {
			public void run() {

				if (limit_Number >= 3) { // 已经领取完三个,就不再travel了
					timer.cancel();
				}
				handler.removeMessages(MSG_UPDATE_COUNT_DOWN);
				Message msg = handler.obtainMessage(MSG_UPDATE_COUNT_DOWN);
				handler.sendMessage(msg);
			}
		};
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);

		if (count_down <= 0) {
			count_down = period;
		}

		isCountFinished = false;
		timer.schedule(task, 0, 1000);
	}

	/**
	 * removeCallbacksAndMessages(null) clears every pending message and callback, including the
	 * specific codes removed just before it.
	 */
	public void finishGift() {
		if (timer != null) {
		}
		if (handler != null) {
			
			Handler handler2 = handler;
			handler2.removeMessages(MSG_UPDATE_GIFT_GRID2);
			handler2.removeMessages(MSG_UPDATE_GIFT_GRID1);
			handler2.removeMessages(MSG_UPDATE_GIFT_NUMBER);
			handler2.removeMessages(0);
			handler2.removeCallbacksAndMessages(null);
			
		}
		
	}

	/**
	 * Queues the refill step for the current count: 1 queues GRID1, while 2 queues GRID2 and sets
	 * isWaitingEvent; any other count queues nothing. A pending message with the same code is
	 * removed first, so calling again restarts the delay.
	 */
	public void delayAddLimit(long time) {
		if (handler == null) {
			return;
		}
		if (getLimit_Number() > 0) {
			int what = -1; // 不能为0
			if (getLimit_Number() == 1) {
				what = MSG_UPDATE_GIFT_GRID1;
			} else if (getLimit_Number() == 2) {
				what = MSG_UPDATE_GIFT_GRID2;
				isWaitingEvent = true;
			} else {
				return;
			}
			if (what > 0) {
				// 使grid显示
				handler.removeMessages(what);
				if (!handler.hasMessages(what)) {
					Message msg = handler.obtainMessage(what);
					handler.sendMessageDelayed(msg, time);
				}
			}
		}
	}

	public void startCountDown(int time) {
		count_down = time;
		if (handler != null) {
			startTimer();
		} else {
			// 等待handler生成之后才startTimer
		}
	}

	/**
	 * Posts MSG_UPDATE_GIFT_NUMBER, replacing one that has not yet been handled; without a
	 * handler, the send is not counted.
	 */
	public void minusGift() {
		if (handler != null) {
			handler.removeMessages(MSG_UPDATE_GIFT_NUMBER);
			Message msg = handler.obtainMessage(MSG_UPDATE_GIFT_NUMBER);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends still allowed, starting at 3; the handler lowers the count per send and raises it one
	 * step per period, back up to 3.
	 */
	public synchronized int getLimit_Number() {
		return limit_Number;
	}

	public synchronized void setLimit_Number(int limit_Number) {
		this.limit_Number = limit_Number;
	}

}
