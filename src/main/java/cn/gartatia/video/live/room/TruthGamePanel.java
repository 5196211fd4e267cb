/*
 * Drives the truth game panel in a room. bindViews wires the views, refreshButtons works out from
 * room.onmic_clients whether the current account is on mic, and socket responses feed onTruthStart
 * with the scrolling content and onTruthStatus with the chosen player's question. Only the host or
 * an on-mic user can press start, which runs the scrolling list, posts Message_PlayTruth on
 * EventBus and locks start. When the chosen player is the current account, a Timer posts to
 * countdownHandler every second to count down and unlock start when the count reaches zero.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.game.SocketTruthStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStatusResponse;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.widget.AutoScrollTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 真心话
 */
public class TruthGamePanel implements View.OnClickListener{
	private Activity activity;
	private Room room;
	private RelativeLayout panelLayout;
	private RelativeLayout truthLayout;
	private TextView startTimeText;			// 准备开始倒计时
	/**
	 * A new Timer is made for each qualifying status message; the handler cancels it when
	 * countdown reaches zero.
	 */
	private Timer mCountdownTimer;
	/**
	 * Starts at 3. At zero the handler sets it to 4 and then decrements, so each later round also
	 * starts at 3.
	 */
	private int countdown = 3;
	private ImageView startButton;
	private TextView cancelButton;
	private TextView detailsText;
	private AutoScrollTextView scrollText;
	public boolean onMic = false;
	private boolean animate;
	private boolean isHost;

	// 更新倒计时
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 5:
					if (countdown == 0) {
						mCountdownTimer.cancel();
						startButton.setClickable(true);
						startTimeText.setVisibility(View.GONE);
						// Set to 4 so that the decrement below leaves 3 for the next round.
						countdown = 4;
					} else {
						startTimeText.setVisibility(View.VISIBLE);
						startTimeText.setText(countdown + "");
					}
					--countdown;
					break;
			}
		}
	};

	/**
	 * Leaves room null, so bindViews, refreshButtons and the start and cancel clicks need the
	 * constructor that takes a room.
	 */
	public TruthGamePanel(Activity activity) {
		this.activity = activity;
	}

	public TruthGamePanel(Activity activity, Room room) {
		this.activity = activity;
		this.room = room;
	}

	public void bindViews(RelativeLayout truthLayout, RelativeLayout panelLayout, boolean animate, boolean isHost) {
		this.truthLayout = truthLayout;
		this.panelLayout = panelLayout;
		this.animate = animate;
		this.isHost = isHost;

		// panelLayout is always hidden. truthLayout is animated in and made visible only when
		// animate is false; otherwise its visibility is left unchanged.
		panelLayout.setVisibility(View.GONE);
		if (!animate) {
			truthLayout.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.game_from_buttom_to_center));
			truthLayout.setVisibility(View.VISIBLE);
		}

		detailsText = (TextView) truthLayout.findViewById(R.id.tv_game_truth_details);
		detailsText.setVisibility(View.VISIBLE);
		scrollText = (AutoScrollTextView) truthLayout.findViewById(R.id.tv_game_truth_scroll_text);
		scrollText.setVisibility(View.GONE);
		scrollText.setMode(AutoScrollTextView.Mode.UP);
		startButton = (ImageView) truthLayout.findViewById(R.id.iv_game_truth_start);
		startButton.setOnClickListener(this);
		startTimeText = (TextView) truthLayout.findViewById(R.id.tv_game_truth_start_time);
		startTimeText.setVisibility(View.GONE);
		cancelButton = (TextView) truthLayout.findViewById(R.id.tv_game_truth_cancel);
		cancelButton.setOnClickListener(this);

		refreshButtons(isHost);
	}

	public void refreshButtons(boolean isHost) {
		// Searches the on-mic clients for the account's user uid and breaks on a match, so onMic
		// ends true only if one exists.
		if(room.onmic_clients.size() != 0) {
			for (int i = 0; i < room.onmic_clients.size(); i++) {
				if (AccountManager.getAccount().user.uid.equals(room.onmic_clients.get(i).uid)) {
					onMic = true;
					break;
				} else {
					onMic = false;
				}
			}
		} else {
			onMic = false;
		}
		// Host: draw button and cancel. On-mic user: draw button and no cancel. Others: the
		// no-draw button with the countdown hidden. The null checks let this run before bindViews,
		// but room must still be set.
		if (isHost) {
			if (startButton != null) {
				startButton.setBackgroundResource(R.drawable.game_truth_start_chou);
			}
			if (cancelButton != null) {
				cancelButton.setVisibility(View.VISIBLE);
			}
		} else if (onMic) {
			if (startButton != null) {
				startButton.setBackgroundResource(R.drawable.game_truth_start_chou);
			}
			if (cancelButton != null) {
				cancelButton.setVisibility(View.GONE);
			}
		} else {
			if (startTimeText != null) {
				startTimeText.setVisibility(View.GONE);
			}
			if (startButton != null) {
				startButton.setBackgroundResource(R.drawable.game_truth_start_no_chou);
			}
			if (cancelButton != null) {
				cancelButton.setVisibility(View.GONE);
			}

		}
	}

	public void onTruthStart(SocketTruthStartResponse response) {
		detailsText.setText("摸着良心说话哦~");
		if (response.runloop != null) {
			for (int i = 0; i < 3; i++) {
				scrollText.setContentList(response.runloop);
			}
		}
	}

	public void onTruthStatus(SocketTruthStatusResponse statusResponse) {
		// The nickname is followed directly by the question. The first nickname.length()
		// characters get one colour and the rest white; for example a 4-character name colours
		// characters 0 to 4.
		String str = statusResponse.player.nickname + "" + statusResponse.question;
		// The countdown starts only when the chosen player is the current account and that account
		// is the host or on mic. The first tick fires at once, then one every 1000 ms, on a daemon
		// Timer.
		if ((onMic || isHost) && statusResponse.player.uid.equals(AccountManager.getAccount().uid)) {
			TimerTask task= new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					countdownHandler.sendMessage(message);
				}
			};
			mCountdownTimer = new Timer(true);
			mCountdownTimer.schedule(task, 0, 1000);
		}
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#efd9b6")), 0, statusResponse.player.nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);			// 设置指定位置textview的颜色
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), statusResponse.player.nickname.length(), str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);	// 设置指定位置textview的颜色
		detailsText.setText(style);
		detailsText.setTag(statusResponse.player);
		detailsText.setOnClickListener(this);
		// Stops the scroll and swaps it for the result text, and scrolling stays off until start
		// is pressed again.
		scrollText.reset();
		if (statusResponse.runloop != null) {
			for (int i = 0; i < 3; i++) {
				scrollText.setContentList(statusResponse.runloop);
			}
		}
		detailsText.setVisibility(View.VISIBLE);
		scrollText.setVisibility(View.GONE);
		scrollText.setIsAllowRuning(false);
	}

	/**
	 * Uses the slide-out animation only when animate is false, matching the slide-in in bindViews.
	 */
	public void hideTruthLayout() {
		if (!animate) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.game_from_center_to_top);
			truthLayout.setAnimation(animation);
		}
		truthLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_game_truth_start:  			//开始键
				// Spectators get only a toast. The host or an on-mic user scrolls from item 0
				// toward the list size, posts the draw request and locks start; here only a
				// countdown reaching zero makes it clickable again.
				if (!onMic && !isHost) {
					// 弹出连麦列表
					ToastHelper.showToast(activity, "弹出连麦列表");
				} else {
					detailsText.setVisibility(View.GONE);
					scrollText.setVisibility(View.VISIBLE);
					scrollText.setIsAllowRuning(true);
					scrollText.setNumber(0);
					scrollText.setTargetNumber(scrollText.contentList.size());
					RequestMessageBody body = new RequestMessageBody(MessageKey.Message_PlayTruth, room.room);
					org.greenrobot.eventbus.EventBus.getDefault().post(body);
					startButton.setClickable(false);
				}
				break;
			case R.id.tv_game_truth_cancel :  // 关闭
				hideTruthLayout();
				// Cancel hides the panel and posts Message_StopTruth for this room.
				RequestMessageBody body = new RequestMessageBody(MessageKey.Message_StopTruth, room.room);
				org.greenrobot.eventbus.EventBus.getDefault().post(body);
				break;
		}
	}
}
