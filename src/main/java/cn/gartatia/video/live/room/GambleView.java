/*
 * Runs the dice betting panel of a live room, using one layout for the room's publisher and
 * another for a player, chosen by show(). show() stores the layouts and flags, then calls
 * initPlayerView or initPublisherView, which look up child views, reset selections and prepare a
 * dice GIF. Round messages then come in order: onGameStart resets counters and stores the round,
 * onStatusUpdate fills per-option stakes and player counts, onResult shows the dice face and
 * winning options, and onClose hides the panel. Clicks all go through onClick. Players place a bet
 * through a Volley request, while the publisher opens, restarts or ends the round by posting
 * RequestMessageBody events on EventBus.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.SimpleResponse;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.presenter.ZoneContract;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.game.SocketGambleResultResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStatusResponse;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener: the bet icons and the start, hide, open, restart and cancel
 * views all route to the one onClick switch, keyed by view id. Both modes share the same fields,
 * and it creates Handlers with no arguments, so its methods belong on the thread that owns the
 * views and has a Looper.
 */
public class GambleView implements View.OnClickListener {

	/**
	 * Set true by onResult and false when the publisher taps open. The restart click refuses to go
	 * on while it is false, so no restart can be sent between opening and the result arriving.
	 */
	public boolean resultDisplayed = false;

	/**
	 * Holds the latest round result. show() and every status update clear it, so it is non-null
	 * only after onResult and before the next status message.
	 */
	public SocketGambleResultResponse resultResponse;

	public GifImageView playerGifView;
	private GifDrawable playerDiceDrawable;

	public GifImageView publisherGifView;
	private GifDrawable publisherDiceDrawable;

	private Activity activity;
	private Room room;

	/**
	 * 房主开奖图标
	 */
	private ImageView openGameIcon;

	/**
	 * 海报顶部赢的项目
	 */
	private ImageView publisherResultIcon1, publisherResultIcon2,
			publisherResultIcon3, publisherResultIcon4;

	/**
	 * 主播页面加载层
	 */
	private RelativeLayout loadingView;

	/**
	 * True once a result is known or the publisher has tapped open. onClose uses it to decide
	 * whether a joined player gets the stake-returned toast, and the cancel click uses it to skip
	 * the confirmation dialog.
	 */
	private boolean resultReceived = false;

	/**
	 * Sum of player counts across all options. Every status update adds to it, and only onClose
	 * resets it. Example: two status updates, each with counts 1, 0, 2, 0, leave it at 6. The open
	 * click refuses to draw while it is zero.
	 */
	private int totalPlayerCount = 0;

	/**
	 * Sum of the four option stakes from the latest status update, reset to 0 by onGameStart. A
	 * value above 0 with no result makes the cancel click ask for confirmation.
	 */
	private int totalStake = 0;

	private TextView publisherResultText;

	private SocketGambleStatusResponse statusResponse;

	/**
	 * Set on each show() call and decides which set of view fields is initialised. The other
	 * mode's fields stay null or hold an earlier show's views, so the methods branch on this flag
	 * before touching them.
	 */
	private boolean publisherMode;

	private ZoneContract.ZoneToggle presenter;

	/**
	 * 玩家页面:参与人数
	 */
	private TextView playerPeopleNumber1, playerPeopleNumber2,
			playerPeopleNumber3, playerPeopleNumber4;

	/**
	 * 玩家页面:下注筹码数
	 */
	private TextView playerChipNumber1, playerChipNumber2, playerChipNumber3,
			playerChipNumber4;

	/**
	 * 主播页面:参与人数
	 */
	private TextView publisherPeopleNumber1, publisherPeopleNumber2,
			publisherPeopleNumber3, publisherPeopleNumber4;

	/**
	 * 主播页面:下注筹码数
	 */
	private TextView publisherChipNumber1, publisherChipNumber2,
			publisherChipNumber3, publisherChipNumber4;

	/**
	 * 玩家赢结果 图标
	 */
	private ImageView playerResultIcon1, playerResultIcon2, playerResultIcon3,
			playerResultIcon4;

	/**
	 * Holds "10", "50" or "100" as set by onStakeChanged. It is sent with the bet request and must
	 * be non-empty for the start click to go on.
	 */
	private String selectedStake = null;

	private SocketGambleStartResponse startResponse;

	/**
	 * Option code "0" to "3", taken from the selected bet icon when start is clicked;
	 * initPlayerView resets it to null.
	 */
	private String selectedOption = null;

	/**
	 * True after this player's bet is accepted, or when the round reports played == 1. It decides
	 * whether the result centre icon pops and whether onClose shows the stake-returned toast.
	 */
	private boolean joined = false;

	/**
	 * Reset to true by show() and set false by onResult. The delayed runnable in animateHide
	 * starts the spinning dice only while it is true, so a hide after the result leaves the
	 * floating dice on the result face.
	 */
	private boolean animateDice = true;

	private RelativeLayout diceLayout;
	private GifImageView diceGifView;
	private GifDrawable diceDrawable;
	private RelativeLayout containerLayout;
	/**
	 * When true, init and hide skip the slide animations. In player mode, init then also leaves
	 * both the player layout and the dice layer untouched, so showing them is left to the caller.
	 */
	private boolean skipAnimation;
	private RelativeLayout playerLayout;
	private RelativeLayout publisherLayout;

	/**
	 * 玩家下注选项图标
	 */
	private ImageView betShuangIcon, betDanIcon, betLiuIcon, betYaoIcon;

	/**
	 * 筹码单选按钮
	 */
	private RadioButton stake10Radio, stake50Radio, stake100Radio;

	/**
	 * 开始下注按钮
	 */
	private TextView startButton;
	private ImageView hideButton;

	private TextView playerResultText;

	/**
	 * Set true by the restart click and false by the cancel click. In publisher mode, onClose
	 * hides the panel only while it is true.
	 */
	private boolean restarting;

	private ImageView resultCenterIcon;

	/**
	 * Sets no fields, so activity, presenter and room stay null; the init, hide and click paths
	 * read them, and only the three-argument constructor provides them.
	 */
	public GambleView(FragmentActivity activity) {
	}

	public GambleView(Activity activity, ZoneContract.ZoneToggle presenter, Room room) {
		this.activity = activity;
		this.presenter = presenter;
		this.room = room;
	}

	/**
	 * Starts each round's panel. It stores the layouts and GIF resources, clears any earlier
	 * result, resets resultReceived and animateDice, hides containerLayout, then builds the views
	 * for the chosen mode. Call it before onGameStart, onStatusUpdate or onResult, because those
	 * dereference the view fields set during init.
	 */
	public void show(RelativeLayout playerLayout,
			RelativeLayout publisherLayout, RelativeLayout diceLayout,
			GifImageView diceGifView, GifDrawable diceDrawable,
			RelativeLayout containerLayout, boolean skipAnimation,
			boolean publisherMode) {
		this.playerLayout = playerLayout;
		this.publisherLayout = publisherLayout;
		this.diceLayout = diceLayout;
		this.diceGifView = diceGifView;
		this.diceDrawable = diceDrawable;
		this.containerLayout = containerLayout;
		this.skipAnimation = skipAnimation;
		this.publisherMode = publisherMode;
		this.resultResponse = null;
		resultReceived = false;
		animateDice = true;

		containerLayout.setVisibility(View.GONE);

		if (publisherMode) {
			initPublisherView();
		} else {
			initPlayerView();
		}
	}

	/**
	 * 玩家页面
	 */
	public void initPlayerView() {

		// With animation on, the panel appears in one of two ways. If the presenter reports the
		// zone visible, only the floating dice layer is shown and its GIF spins; otherwise the
		// full player layout slides in.
		if (!skipAnimation) {
			if (!presenter.isZoneVisible()) {
				Animation anim = AnimationUtils.loadAnimation(
						activity,
						cn.gartatia.video.live.R.anim.game_from_buttom_to_center);
				playerLayout.setAnimation(anim);
				playerLayout.setVisibility(View.VISIBLE);
			} else {
				diceLayout.setVisibility(View.VISIBLE);
				diceGifView.setImageDrawable(diceDrawable);
				diceDrawable.start();
			}
		}

		// Clears the last round's choices so the start click checks a fresh selection.
		selectedStake = null;
		selectedOption = null;
		joined = false;

		// 隐藏Ｘ
		hideButton = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.game_gamble_hide);
		hideButton.setOnClickListener(this);

		// 玩家页面:下注筹码数
		playerChipNumber1 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number1);
		playerChipNumber2 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number2);
		playerChipNumber3 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number3);
		playerChipNumber4 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number4);
		// 玩家页面:参与人数
		playerPeopleNumber1 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number1);
		playerPeopleNumber2 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number2);
		playerPeopleNumber3 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number3);
		playerPeopleNumber4 = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number4);

		// 下注选项
		betShuangIcon = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.game_gamble_people_bet_shuang);
		// Until the start click turns it into selectedOption, each icon's selected state is the
		// only record of the chosen option. All four start unselected.
		betShuangIcon.setOnClickListener(this);
		betShuangIcon.setSelected(false);

		betDanIcon = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.game_gamble_people_bet_dan);
		betDanIcon.setOnClickListener(this);
		betDanIcon.setSelected(false);

		betLiuIcon = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.game_gamble_people_bet_liu);
		betLiuIcon.setOnClickListener(this);
		betLiuIcon.setSelected(false);

		betYaoIcon = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.game_gamble_people_bet_yao);
		betYaoIcon.setOnClickListener(this);
		betYaoIcon.setSelected(false);

		// 玩家赢结果图标,默认隐藏
		playerResultIcon1 = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_people_sheng1);
		playerResultIcon2 = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_people_sheng2);
		playerResultIcon3 = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_people_sheng3);
		playerResultIcon4 = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_people_sheng4);

		playerResultIcon1.setVisibility(View.GONE);
		playerResultIcon2.setVisibility(View.GONE);
		playerResultIcon3.setVisibility(View.GONE);
		playerResultIcon4.setVisibility(View.GONE);

		playerResultText = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_people_result);
		playerResultText.setVisibility(View.GONE);

		// 单选按钮
		stake10Radio = (RadioButton) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.rb_game_gamble_people_dice_brn1);
		// The check is set before the group listener is attached, so it fires no listener; the
		// explicit onStakeChanged call puts "10" into selectedStake. Keep this after stake10Radio
		// is looked up: its id matches onStakeChanged's first branch, so stake50Radio and
		// stake100Radio, which are assigned just below, are not read.
		stake10Radio.setChecked(true);
		onStakeChanged(cn.gartatia.video.live.R.id.rb_game_gamble_people_dice_brn1);
		stake50Radio = (RadioButton) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.rb_game_gamble_people_dice_brn2);
		stake100Radio = (RadioButton) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.rb_game_gamble_people_dice_brn3);
		RadioGroup stakeRadioGroup = (RadioGroup) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.rg_game_gamble_chip_list);

		stakeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						onStakeChanged(checkId);
					}
				});

		// 开始下注按钮
		startButton = (TextView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_people_start);
		// Restores the normal bet background, which onResult swaps for the game-over image.
		// Unselected means no bet is in flight.
		startButton
				.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_xiazhu_btn_bg);
		startButton.setSelected(false);
		startButton.setOnClickListener(this);

		resultCenterIcon = (ImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_result_center_icon);
		resultCenterIcon.setVisibility(View.GONE);

		// 允许下注操作
		setBetEnabled(true);

		playerGifView = (GifImageView) playerLayout
				.findViewById(cn.gartatia.video.live.R.id.gif_game_gamble_people);

		// Loads a fresh dice GIF on every show. If loading fails, the exception is only printed
		// and playerDiceDrawable keeps its earlier value.
		try {
			playerDiceDrawable = new GifDrawable(
					activity.getResources(),
					cn.gartatia.video.live.R.drawable.game_dice);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Puts an empty image drawable over the background that showDice uses for a score of 1, so
		// the spinning GIF shows only once it is set as the image.
		if (playerGifView != null) {
			playerDiceDrawable.stop();
			playerGifView.setImageDrawable(new ColorDrawable());
			playerGifView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_1);
		}
	}

	/**
	 * 主播页面
	 */
	public void initPublisherView() {
		// Unlike the player panel, the publisher layout has no floating dice variant and always
		// slides in when animation is on.
		if (!skipAnimation) {
			Animation anim = AnimationUtils
					.loadAnimation(activity,
							cn.gartatia.video.live.R.anim.game_from_buttom_to_center);
			publisherLayout.setAnimation(anim);
			publisherLayout.setVisibility(View.VISIBLE);
		}

		// The restart click shows this loading layer; it is hidden here and in onClose.
		loadingView = (RelativeLayout) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.rl_game_gamble_loadingView);
		loadingView.setVisibility(View.GONE);

		// 主播页面:下注筹码数
		publisherChipNumber1 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number1_publisher);
		publisherChipNumber2 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number2_publisher);
		publisherChipNumber3 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number3_publisher);
		publisherChipNumber4 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_chip_number4_publisher);
		// 主播页面:参与人数
		publisherPeopleNumber1 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number1_publisher);
		publisherPeopleNumber2 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number2_publisher);
		publisherPeopleNumber3 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number3_publisher);
		publisherPeopleNumber4 = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_list_people_number4_publisher);

		// 海报顶部赢的项目
		publisherResultIcon1 = (ImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_publisher_sheng1);
		publisherResultIcon2 = (ImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_publisher_sheng2);
		publisherResultIcon3 = (ImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_publisher_sheng3);
		publisherResultIcon4 = (ImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_publisher_sheng4);

		publisherResultIcon1.setVisibility(View.GONE);
		publisherResultIcon2.setVisibility(View.GONE);
		publisherResultIcon3.setVisibility(View.GONE);
		publisherResultIcon4.setVisibility(View.GONE);

		// 开奖结果文字,默认隐藏
		publisherResultText = (TextView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.tv_game_gamble_publisher_result);
		publisherResultText.setVisibility(View.GONE);

		// 结束、重开按钮
		publisherLayout.findViewById(
				cn.gartatia.video.live.R.id.tv_cancel_game_gamble).setOnClickListener(
				this);
		publisherLayout.findViewById(
				cn.gartatia.video.live.R.id.tv_restart_game_gamble).setOnClickListener(
				this);

		// A restart or cancel click makes both buttons unclickable, and every show re-enables
		// them.
		publisherLayout.findViewById(
				cn.gartatia.video.live.R.id.tv_cancel_game_gamble).setClickable(true);
		publisherLayout.findViewById(
				cn.gartatia.video.live.R.id.tv_restart_game_gamble).setClickable(true);

		// 房主页面开奖button
		openGameIcon = (ImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.iv_game_gamble_open_game);
		// While this icon is visible the round has not been drawn; the restart click checks that
		// visibility.
		openGameIcon.setVisibility(View.VISIBLE);
		openGameIcon.setOnClickListener(this);

		publisherGifView = (GifImageView) publisherLayout
				.findViewById(cn.gartatia.video.live.R.id.gif_game_gamble_publisher);

		try {
			publisherDiceDrawable = new GifDrawable(
					activity.getResources(),
					cn.gartatia.video.live.R.drawable.game_dice);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Uses the same static first face and empty image as the player panel, so the GIF appears
		// only when the open click sets it.
		if (publisherGifView != null) {
			publisherDiceDrawable.stop();
			publisherGifView.setImageDrawable(new ColorDrawable());
			publisherGifView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_1);
		}
	}

	/**
	 * 游戏开始时重置下注数据
	 * 
	 * @param response
	 *            ：游戏开始消息
	 */
	public void onGameStart(SocketGambleStartResponse response) {
		// Clears totalStake and stores the round; totalPlayerCount is not reset here. In player
		// mode, startResponse must be set before onStatusUpdate or onResult, because both read
		// startResponse.played.
		totalStake = 0;
		startResponse = response;
		if (publisherMode) {
			// 下注筹码数
			publisherChipNumber1.setText("0");
			publisherChipNumber2.setText("0");
			publisherChipNumber3.setText("0");
			publisherChipNumber4.setText("0");

			// 参与人数
			publisherPeopleNumber1.setText("0");
			publisherPeopleNumber2.setText("0");
			publisherPeopleNumber3.setText("0");
			publisherPeopleNumber4.setText("0");

		} else {
			// 下注筹码数
			playerChipNumber1.setText("0");
			playerChipNumber2.setText("0");
			playerChipNumber3.setText("0");
			playerChipNumber4.setText("0");

			// 参与人数
			playerPeopleNumber1.setText("0");
			playerPeopleNumber2.setText("0");
			playerPeopleNumber3.setText("0");
			playerPeopleNumber4.setText("0");

		}
	}

	/**
	 * 游戏状态变化时更新下注数据
	 * 
	 * @param response
	 *            ：游戏状态消息
	 */
	public void onStatusUpdate(SocketGambleStatusResponse response) {
		this.resultResponse = null;
		statusResponse = response;
		// Needs at least four options whose stake and player fields are integer strings; a shorter
		// list or non-numeric text throws. Example: stakes "10", "50", "0", "100" give sum 60 and
		// totalStake 160.
		String opeSheng = response.options.get(0).stake;
		String opeDan = response.options.get(1).stake;
		String opeLiu = response.options.get(2).stake;
		String opeYao = response.options.get(3).stake;
		int sum = Integer.parseInt(opeSheng) + Integer.parseInt(opeDan)
				+ Integer.parseInt(opeLiu);
		// 总下注数额
		totalStake = Integer.parseInt(opeYao) + sum;

		// 总人数
		for (int i = 0; i < response.options.size(); i++) {
			totalPlayerCount += Integer.parseInt(response.options.get(i).player);
		}

		if (publisherMode) {
			// 下注筹码数
			publisherChipNumber1.setText(response.options.get(0).stake);
			publisherChipNumber2.setText(response.options.get(1).stake);
			publisherChipNumber3.setText(response.options.get(2).stake);
			publisherChipNumber4.setText(response.options.get(3).stake);

			// 参与人数
			publisherPeopleNumber1.setText(response.options.get(0).player);
			publisherPeopleNumber2.setText(response.options.get(1).player);
			publisherPeopleNumber3.setText(response.options.get(2).player);
			publisherPeopleNumber4.setText(response.options.get(3).player);
		} else {
			// 下注筹码数
			playerChipNumber1.setText(response.options.get(0).stake);
			playerChipNumber2.setText(response.options.get(1).stake);
			playerChipNumber3.setText(response.options.get(2).stake);
			playerChipNumber4.setText(response.options.get(3).stake);

			// 参与人数
			playerPeopleNumber1.setText(response.options.get(0).player);
			playerPeopleNumber2.setText(response.options.get(1).player);
			playerPeopleNumber3.setText(response.options.get(2).player);
			playerPeopleNumber4.setText(response.options.get(3).player);

			// When the round reports this account already played, it restores the stored option
			// and stake, locks the controls and spins the panel dice again.
			if (startResponse.played == 1) {
				joined = true;
				startButton.setSelected(true);
				restoreSelection();
				setBetEnabled(false);

				// 如果已经下过注 显示旋转动画
				if (playerDiceDrawable != null && startButton != null) {
					playerGifView.setImageDrawable(playerDiceDrawable);
					playerDiceDrawable.start();
				}
			}
		}

	}

	/**
	 * 显示游戏结果
	 * 
	 * @param result
	 *            ：游戏结果消息
	 */
	public void onResult(SocketGambleResultResponse result) {
		// Stores the result and marks it received before drawing anything, so a later onClose
		// skips the stake-returned toast.
		resultResponse = result;
		resultReceived = true;

		if (publisherMode) {
			if (publisherDiceDrawable != null) {
				publisherDiceDrawable.stop();
				// result.score must parse as an integer; showDice draws a face only for 1 to 6.
				int score = Integer.parseInt(result.score);
				showDice(score, publisherGifView);
			}
			publisherResultText.setText("本局开奖结果:"+result.score + "点");
			popView(publisherResultText, false);
		} else {
			// Player mode updates two dice, the floating dice layer and the panel's own GIF.
			// Clearing animateDice stops a later hide from restarting the floating dice.
			if (diceDrawable != null) {
				diceDrawable.stop();
			}

			int score = Integer.parseInt(result.score);
			showDice(score, diceGifView);

			animateDice = false;

			if (playerDiceDrawable != null) {
				playerDiceDrawable.stop();
			}
			showDice(score, playerGifView);
			setBetEnabled(false);

			// 已下注则恢复选中状态
			if (startResponse.played == 1) {
				joined = true;
				restoreSelection();
			}

			if (!TextUtils.isEmpty(result.message)) {
				ToastHelper.showToast(activity, result.message);
			}
			// The game-over background stays until initPlayerView restores the bet background on
			// the next show.
			startButton
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_people_game_over);

			playerResultText.setText("本局开奖结果:"+result.score + "点");
			popView(playerResultText, false);
		}

		// Runs in both modes; resultDisplayed turns true only after the winning options are shown.
		showWinOptions(result);

		resultDisplayed = true;
	}

	/**
	 * 关闭游戏面板
	 */
	public void onClose() {
		// Resetting here on every close means the next round's status updates start counting from
		// zero.
		totalPlayerCount = 0;
		// A player panel always hides on close. A publisher panel hides only while a restart is
		// pending, because the cancel path hides it itself through hideView.
		if (!publisherMode || restarting) {
			// 隐藏主播loading层
			if (loadingView != null && loadingView.getVisibility() != View.GONE) {
				loadingView.setVisibility(View.GONE);
			}
			hideView();

		}

		// Shown only to a player who joined but has no result recorded, telling them the staked
		// chips will be returned.
		if (!resultReceived && joined) {
			ToastHelper.showToast(activity, "游戏被关闭，已下注的筹码会被全部返回!");
		}
	}

	/**
	 * @param checkId  
	 *            单选点击响应
	 */
	private void onStakeChanged(int checkId) {
		// Maps the checked radio id to a stake string; an unknown id leaves selectedStake as it
		// was.
		if (checkId == stake10Radio.getId()) {
			selectedStake = "10";
		} else if (checkId == stake50Radio.getId()) {
			selectedStake = "50";
		} else if (checkId == stake100Radio.getId()) {
			selectedStake = "100";
		}
	}

	/**
	 * 
	 * @param result
	 *            ： 获奖的状态
	 */
	private void showWinOptions(SocketGambleResultResponse result) {
		// Publisher mode shows one icon per winning option code "0" to "3" and ignores other
		// codes. Icons already visible stay on, because only initPublisherView hides them.
		if (publisherMode) {
			for (int i = 0; i < result.win_option.length; i++) {
				if("0".equals(result.win_option[i])){
					publisherResultIcon1.setVisibility(View.VISIBLE);
				}else if("1".equals(result.win_option[i])){
					publisherResultIcon2.setVisibility(View.VISIBLE);
				}else if("2".equals(result.win_option[i])){
					publisherResultIcon3.setVisibility(View.VISIBLE);
				}else if("3".equals(result.win_option[i])){
					publisherResultIcon4.setVisibility(View.VISIBLE);
				}
			}

		} else {
			// Player mode picks the centre image by award amount. Any award outside the listed
			// values leaves the icon's earlier background in place.
			switch (result.award) {
			case 0:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_0);
				break;
			case 20:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_20);
				break;
			case 60:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_60);
				break;
			case 100:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_100);
				break;
			case 200:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_200);
				break;
			case 300:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_300);
				break;
			case 600:
				resultCenterIcon
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_gamble_result_600);
				break;
			}
			// The centre icon pops only for a player who joined this round; otherwise it stays
			// hidden, as initPlayerView left it.
			if (joined) {
				popView(resultCenterIcon, false);
			}
		}

	}

	private void restoreSelection() {
		// Selects the bet icon and stake radio from the round's stored choice, using the same
		// codes as the start click, so "2" maps to the yao icon and "3" to the liu icon. Icons are
		// only ever set, never cleared, so this relies on initPlayerView having cleared them.
		if ("0".equals(startResponse.option)) {
			betShuangIcon.setSelected(true);
		}
		if ("1".equals(startResponse.option)) {
			betDanIcon.setSelected(true);
		}
		if ("2".equals(startResponse.option)) {
			betYaoIcon.setSelected(true);
		}
		if ("3".equals(startResponse.option)) {
			betLiuIcon.setSelected(true);
		}
		if ("10".equals(startResponse.stake)) {
			stake10Radio.setChecked(true);
		}
		if ("50".equals(startResponse.stake)) {
			stake50Radio.setChecked(true);
		}
		if ("100".equals(startResponse.stake)) {
			stake100Radio.setChecked(true);
		}
	}

	/**
	 * 隐藏游戏面板
	 */
	public void hideView() {
		// Publisher mode always hides its layout, animating the exit unless skipAnimation is set.
		// Player mode hides the full layout when the presenter reports the zone not visible;
		// otherwise it hides the floating dice layer instead, stops its GIF and resets it to the
		// first face.
		if (publisherMode) {
			if (!skipAnimation) {
				Animation anim = AnimationUtils
						.loadAnimation(activity,
								cn.gartatia.video.live.R.anim.game_from_center_to_top);
				publisherLayout.setAnimation(anim);

			}
			publisherLayout.setVisibility(View.GONE);
		} else {
			if (!presenter.isZoneVisible()) {
				if (!skipAnimation) {
					Animation anim = AnimationUtils
							.loadAnimation(activity,
									cn.gartatia.video.live.R.anim.game_from_center_to_top);
					playerLayout.setAnimation(anim);
				}
				playerLayout.setVisibility(View.GONE);
			} else {
				diceLayout.setVisibility(View.GONE);
				diceDrawable.stop();
				diceGifView.setImageDrawable(new ColorDrawable());
				diceGifView
						.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_1);
			}
		}

	}

	/**
	 * 选择下注选项
	 */
	private void selectOption(View view) {
		// Clears all four icons, then selects the clicked one, so at most one option is ever
		// selected when the start click reads them; a null view leaves all four cleared.
		betShuangIcon.setSelected(false);
		betDanIcon.setSelected(false);
		betLiuIcon.setSelected(false);
		betYaoIcon.setSelected(false);
		if (view != null) {
			view.setSelected(true);
		}
	}

	/**
	 * 游戏结果骰子显示
	 *
	 * @param dice
	 *            ：骰子结果
	 */
	public void showDice(int dice, GifImageView gifImageView) {
		// Clears the image so the background face shows through. A value outside 1 to 6 keeps the
		// previous background.
		gifImageView.setImageDrawable(new ColorDrawable());

		switch (dice) {
		case 1:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_1);
			break;
		case 2:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_2);
			break;
		case 3:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_3);
			break;
		case 4:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_4);
			break;
		case 5:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_5);
			break;
		case 6:
			gifImageView
					.setBackgroundResource(cn.gartatia.video.live.R.drawable.game_dice_6);
			break;
		default:
			break;
		}
	}

	/**
	 * 参加游戏
	 */
	private void joinGame() {

		// Treats a uid of "0" as logged out and sends nothing. Otherwise it sends the room, option
		// and stake, and the listener below settles the joined flag and the controls from the
		// reply.
		if ("0".equals(AccountManager.getAccount().uid)) {
			ToastHelper.showToast(activity, "请先登录,再参加游戏");
			return;

		} else {
			new SimpleResponse().getGamePlayGamble(room, selectedOption,
					selectedStake, new SimpleRequestListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							startButton.setSelected(false);
							// The start click does not lock the controls before the request, so
							// the error path only needs to undo the start button's selection and
							// the spinning dice.
							playerDiceDrawable.stop();
							playerGifView.setImageDrawable(new ColorDrawable());
						}

						@Override
						public void onResponse(Object obj) {
							super.onResponse(obj);
							SimpleResponse response = (SimpleResponse) obj;
							// payed == 0 shows the balance toast and hands the controls back to
							// the player; any other value marks the player joined and locks the
							// controls.
							if (response.result.payed==0) {
								ToastHelper.showToast(activity,
										"余额不足,不能参与该游戏");
								joined = false;
								startButton.setSelected(false);
								setBetEnabled(true);
							} else {
								joined = true;
								startButton.setSelected(true);
								setBetEnabled(false);
							}
							// Error codes 34 and 35 only add a toast; the joined flag and button
							// state set above still follow payed.
							if ("34".equals(response.error)) {
								ToastHelper.showToast(activity,
										"该游戏已经结束");
							}
							if ("35".equals(response.error)) {
								ToastHelper.showToast(activity,
										"用户已参与过该游戏");
							}

						}
					});
		}
	}

	/**
	 * 设置下注控件是否可点击
	 * 
	 * @param enabled
	 *            :控制参数
	 */
	private void setBetEnabled(boolean enabled) {
		// Changes clickability only, so the views keep their normal look. A radio's checked state
		// can still change from code, as restoreSelection does.
		betShuangIcon.setClickable(enabled);
		betDanIcon.setClickable(enabled);
		betLiuIcon.setClickable(enabled);
		betYaoIcon.setClickable(enabled);

		stake10Radio.setClickable(enabled);
		stake50Radio.setClickable(enabled);
		stake100Radio.setClickable(enabled);

		startButton.setClickable(enabled);
	}

	/**
	 * 隐藏玩家主面板,显示骰子层
	 */
	private void animateHide() {

		// Moves the panel right and up while it shrinks. Example: width 600 on a 1080-wide screen
		// gives 600 + (540 - 300) = 840 to the right. With top 900 and dpToPx(100) returning 300,
		// translationY is -600, so the moved top sits at 300 within its parent.
		float translationX = (playerLayout.getWidth() + (UiUtil
				.getScreenWidth() / 2 - playerLayout.getWidth() / 2));
		float translationY = -(playerLayout.getTop() - UiUtil.dpToPx(100));

		// The translation jumps at once; only the scale animates, over 500 ms.
		ViewHelper.setTranslationX(playerLayout, translationX);
		ViewHelper.setTranslationY(playerLayout, translationY);
		ObjectAnimator.ofFloat(playerLayout, "scaleX", 1, 0).setDuration(500).start();
		ObjectAnimator.ofFloat(playerLayout, "scaleY", 1, 0).setDuration(500).start();

		// After the 500 ms shrink the floating dice layer appears, and its GIF spins only if no
		// result has arrived yet.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				diceLayout.setVisibility(View.VISIBLE);
				if (animateDice) {
					diceGifView.setImageDrawable(diceDrawable);
					diceDrawable.start();
				}
			}
		}, 500);
	}

	private void popView(final View view, boolean autoHide) {
		// Shows the view and pulses it. CycleInterpolator(2) maps time t to sin(4πt), so the scale
		// swings up to 0.8 above and below its start twice and ends where it began. With autoHide
		// set, the view is hidden again after 3 s.
		view.setVisibility(View.VISIBLE);
		ViewPropertyAnimator.animate(view).scaleXBy(0.8f).scaleYBy(0.8f).setDuration(500)
				.setInterpolator(new CycleInterpolator(2)).start();

		if (autoHide) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			}, 3000);
		}
	}

	@Override
	public void onClick(View v) {
		// The four bet icons only change the selection; each of the other ids runs its own path
		// below.
		switch (v.getId()) {
		case cn.gartatia.video.live.R.id.game_gamble_people_bet_shuang: {
			selectOption(v);
			break;
		}

		case cn.gartatia.video.live.R.id.game_gamble_people_bet_dan: {
			selectOption(v);
			break;
		}
		case cn.gartatia.video.live.R.id.game_gamble_people_bet_liu: {
			selectOption(v);
			break;
		}
		case cn.gartatia.video.live.R.id.game_gamble_people_bet_yao: {
			selectOption(v);
			break;
		}
		case cn.gartatia.video.live.R.id.tv_game_gamble_people_start: {
			// Rejects a logged-out account and a round already played before touching any state.
			if ("0".equals(AccountManager.getAccount().uid)) {
				ToastHelper.showToast(activity, "请先登录,再参加游戏");
				return;
			}
			if (startResponse.played == 1) {
				ToastHelper.showToast(activity, "您已参与过该轮游戏,请勿重复参加");
				return;
			}

			// Turns the selected icon into an option code. Because selectOption keeps a single
			// icon selected, at most one of these matches.
			if (betShuangIcon.isSelected()) {
				selectedOption = "0";
			}
			if (betDanIcon.isSelected()) {
				selectedOption = "1";
			}
			if (betYaoIcon.isSelected()) {
				selectedOption = "2";
			}
			if (betLiuIcon.isSelected()) {
				selectedOption = "3";
			}

			if (TextUtils.isEmpty(selectedOption)
					|| TextUtils.isEmpty(selectedStake)) {

				ToastHelper.showToast(activity, " 请先选择下注的类型!");
				return;
			}

			// A selected start button means a bet is in flight or placed, so a second tap does
			// nothing; the request's error path clears it.
			if (startButton.isSelected()) {
				return;
			}
			startButton.setSelected(true);
			// 开始转动游戏
			playerGifView.setImageDrawable(playerDiceDrawable);
			playerDiceDrawable.start();
			// 参与下注请求
			joinGame();
			break;
		}

		case cn.gartatia.video.live.R.id.game_gamble_hide: {
			// Calls presenter.setVisible(true) before shrinking the panel. hideView and
			// initPlayerView later read presenter.isZoneVisible() to choose between the panel and
			// the floating dice.
			presenter.setVisible(true);
			animateHide();
			break;

		}

		case cn.gartatia.video.live.R.id.iv_game_gamble_open_game: {
			// Opening needs at least one counted player. resultReceived is set at once so a cancel
			// while the draw is pending skips the confirmation, and resultDisplayed is cleared so
			// restart waits for onResult.
			if (totalPlayerCount == 0) {
				ToastHelper.showToast(activity, "还没有人下注，不能开奖哦~");
				return;
			}
			resultReceived = true;

			openGameIcon.setVisibility(View.GONE);
			publisherGifView.setImageDrawable(publisherDiceDrawable);
			publisherDiceDrawable.start();
			resultDisplayed = false;

			// Posts the open message 2 s later so the dice spin first; the result comes back
			// through onResult.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					RequestMessageBody body = new RequestMessageBody(
							MessageKey.Message_OpenGamble, room.room);
					EventBus.getDefault().post(body);
				}
			}, 2000);
			break;
		}

		case cn.gartatia.video.live.R.id.tv_restart_game_gamble: {
			// Restart needs a finished draw: the open icon hidden and the result already shown.
			if (openGameIcon.getVisibility() == View.VISIBLE) {
				ToastHelper.showToast(activity, "您还没有开奖，不能重开一局");
				return;
			}
			if (!resultDisplayed) {
				ToastHelper.showToast(activity, "正在开奖中,请等待~");
				return;
			}
			// restarting makes onClose hide the publisher panel when the round closes. This path
			// sends startnew "1", while the cancel path sends the same stop message with "0".
			restarting = true;
			RequestMessageBody body = new RequestMessageBody(
					MessageKey.Message_StopGamble, room.room);
			body.addParam("startnew", "1");
			EventBus.getDefault().post(body);
			// The loading layer and the two locked buttons stay that way until onClose hides the
			// loading layer or the next initPublisherView resets them.
			loadingView.setVisibility(View.VISIBLE);

			publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_cancel_game_gamble)
					.setClickable(false);
			publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_restart_game_gamble)
					.setClickable(false);
			break;
		}

		case cn.gartatia.video.live.R.id.tv_cancel_game_gamble: {

			// Both buttons are locked first, so repeated taps cannot post twice while the dialog
			// is open.
			publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_cancel_game_gamble)
					.setClickable(false);
			publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_restart_game_gamble)
					.setClickable(false);
			restarting = false;

			// Asks for confirmation only while stakes exist and no open or result is recorded;
			// otherwise it posts the stop and hides the panel at once.
			if (!resultReceived && totalStake > 0) {
				MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment
						.a(activity, ((FragmentActivity) activity)
								.getSupportFragmentManager())
						.a((CharSequence) ("已经有人下注，尚未开奖，确定要结束吗？"))
						.c(cn.gartatia.video.live.R.string.cancel).b("确认")
						.d();

				// On the negative button the buttons are made clickable again.
				dialog.a(new ISimpleDialogListener() {
					@Override
					public void onNegativeButtonClicked(int i) {
						publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_cancel_game_gamble)
								.setClickable(true);
						publisherLayout.findViewById(cn.gartatia.video.live.R.id.tv_restart_game_gamble)
								.setClickable(true);
					}

					@Override
					public void onPositiveButtonClicked(int i) {
						// Confirming sends the same stop message and hide as the no-stake path
						// below; the buttons stay locked until the next show.
						RequestMessageBody body = new RequestMessageBody(
								MessageKey.Message_StopGamble, room.room);
						body.addParam("startnew", "0");
						EventBus.getDefault().post(body);
						hideView();
					}
				});
			}

			else {
				RequestMessageBody body = new RequestMessageBody(
						MessageKey.Message_StopGamble, room.room);
				body.addParam("startnew", "0");
				EventBus.getDefault().post(body);
				hideView();
			}

			break;

		}
		}
	}
}
