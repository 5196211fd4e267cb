/*
 * Drives the dice-game panel inside a live room: it binds views in a layout it is handed, animates
 * two dice, sends the play request and shows server-pushed totals and up to three winners.
 * showPanel must run first, since it stores the layout and binds every view the other methods use.
 * showStart should follow before anyone presses start, because the delayed reveal after a start
 * click reads the final dice values it stores. The start button's selected state is the shared
 * "already joined this round" flag: it blocks a second start and decides whether winners' dice
 * points are shown or covered by icons. The gameRunning flag lets finishGame stop a pending
 * reveal, and the restart and cancel buttons post a stop-dice message on EventBus.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.SimpleResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.presenter.ZoneContract;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.game.SocketDiceStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStatusResponse;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 掷骰子游戏界面
 */
public class DiceGamePanel implements View.OnClickListener {
    /**
     * Used for loading animations and GIF resources and as the context for toasts.
     */
    private Activity activity;

    /**
     * Its isZoneOpen result decides whether showing or hiding acts on the full game layout or only
     * on the collapsed background image; the hide button calls setEnabled(true) on it.
     */
    private ZoneContract.ZoneToggle presenter;

    /**
     * Passed with the play request, and its room field goes into the stop-dice message.
     */
    private Room room;// 当前直播间

    private RelativeLayout gameLayout;
    private RelativeLayout loadingView;
    private TextView position1Text, position2Text, position3Text;
    private TextView username1Text, username2Text, username3Text;
    private LinearLayout result1Layout, result2Layout, result3Layout;
    private TextView score11Text, score12Text;// 第一位用户的点数
    private TextView score21Text, score22Text;// 第二位用户的点数
    private TextView score31Text, score32Text;// 第三位用户的点数
    private ImageView hideIcon11, hideIcon21, hideIcon31;// 各用户第一个骰子的隐藏点数图标
    private ImageView hideIcon12, hideIcon22, hideIcon32;// 各用户第二个骰子的隐藏点数图标
    private TextView chipNumber1Text, chipNumber2Text, chipNumber3Text;// 中奖金额
    private TextView userNumberText, diceMoneyText, presenterMoneyText, chipNumberText;
    private TextView startButton;
    private GifImageView dice1View, dice2View;
    /**
     * Both GIFs are loaded in showPanel and stay behind a transparent image until a start click
     * swaps them in and starts them.
     */
    private GifDrawable dice1Drawable = null;// 第一个骰子的gif图片
    private GifDrawable dice2Drawable = null;// 第二个骰子的gif图片
    private ImageView backgroundView;// 面板收起时显示的图片

    private ImageView hideButton;// 收起按钮

    /**
     * Set by showStart and read 2 seconds after a start click to pick the final dice faces, so it
     * must be set before that delay ends.
     */
    private SocketDiceStartResponse startResponse;// 开始游戏返回的响应,包含骰子的最终点数

    /**
     * When true, finishGame leaves the panel open unless a restart was requested.
     */
    private boolean showOperation;// 显示重新开始和取消游戏的按钮
    /**
     * Set true by the restart button and false by the cancel button, so finishGame hides the panel
     * after a restart request but not after a cancel.
     */
    private boolean restartRequested;// 重新开始游戏
    /**
     * When true, showPanel changes no visibility on show and hidePanel skips the exit animation.
     */
    private boolean fromCenter;// 显示和收起游戏时,动画执行路径

    public static interface OnUserClickListener {
        public void onUserClick(User user);
    }

    private OnUserClickListener listener;
    /**
     * Set true by a start click and false by finishGame; the 2-second task after a start only
     * stops the dice and reveals results while it is still true.
     */
    public boolean gameRunning = true;// 游戏运行中

    public void setListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public DiceGamePanel(Activity activity,ZoneContract.ZoneToggle presenter,Room room) {
        this.activity = activity;
        this.presenter = presenter;
        this.room = room;
    }

    public DiceGamePanel(FragmentActivity activity) {
    }

    /**
     * 显示骰子面板
     *
     * @param gameLayout 游戏面板布局
     * @param backgroundView 面板收起时显示的图片
     * @param playNumberTextView 游戏表情二级菜单中的布局,需要一同隐藏
     * @param fromCenter 显示和收起游戏时,动画执行路径
     * @param showOperation 显示重新开始和取消游戏的按钮
     */
    public void showPanel(RelativeLayout gameLayout, ImageView backgroundView,
                          RelativeLayout playNumberTextView, boolean fromCenter, boolean showOperation) {
        // The arguments are kept in fields because hidePanel, finishGame and the click handlers
        // use them later.
        this.gameLayout = gameLayout;
        this.backgroundView = backgroundView;
        this.fromCenter = fromCenter;
        this.showOperation = showOperation;

        // The loading overlay takes the current height of the info block so it covers it exactly;
        // if that block has not been laid out yet, getHeight returns 0.
        loadingView = (RelativeLayout) gameLayout.findViewById(R.id.rl_game_dice_loadingView);
        ViewGroup.LayoutParams params1 = loadingView.getLayoutParams();
        params1.height = ((LinearLayout) gameLayout.findViewById(R.id.ll_game_info)).getHeight();
        loadingView.setLayoutParams(params1);
        loadingView.setVisibility(View.GONE);

        playNumberTextView.setVisibility(View.GONE);
        // Only the non-center path changes visibility here: with the zone closed the full layout
        // slides in from the bottom, otherwise only the collapsed background image is shown.
        if (!fromCenter) {
            if (!presenter.isZoneOpen()) {
                gameLayout.setAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.game_from_buttom_to_center));
                gameLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundView.setVisibility(View.VISIBLE);
            }
        }

        // 显示或隐藏主播操作按钮
        if (showOperation) {
            gameLayout.findViewById(R.id.ll_game_operation).setVisibility(View.VISIBLE);
            gameLayout.findViewById(R.id.tv_cancel_game).setOnClickListener(this);
            gameLayout.findViewById(R.id.tv_restart_game).setOnClickListener(this);
            gameLayout.findViewById(R.id.tv_cancel_game).setClickable(true);
            gameLayout.findViewById(R.id.tv_restart_game).setClickable(true);
        } else {
            gameLayout.findViewById(R.id.ll_game_operation).setVisibility(View.GONE);
        }

        // Must run before any updateStatus call, since showWinners and updateScoreVisibility use
        // the fields bound here.
        bindViews();

        userNumberText = (TextView) gameLayout.findViewById(R.id.tv_game_user_number_dice);
        hideButton = (ImageView) gameLayout.findViewById(R.id.game_dice_hide);
        hideButton.setOnClickListener(this);
        diceMoneyText = (TextView) gameLayout.findViewById(R.id.tv_game_money_dice);
        presenterMoneyText = (TextView) gameLayout.findViewById(R.id.tv_game_money_presenter);
        chipNumberText = (TextView) gameLayout.findViewById(R.id.tv_game_chip_number);
        startButton = (TextView) gameLayout.findViewById(R.id.tv_game_dice_start);
        // A new panel starts unselected, meaning the user has not joined this round yet and
        // winners' points stay hidden.
        startButton.setSelected(false);
        startButton.setClickable(true);
        startButton.setOnClickListener(this);

        dice1View = (GifImageView) gameLayout.findViewById(R.id.gif_game_dice1);
        dice2View = (GifImageView) gameLayout.findViewById(R.id.gif_game_dice2);
        // Each showPanel call loads fresh GIF instances; if loading throws, the stack trace is
        // printed and the fields keep their previous values, which are null on the first call.
        try {
            dice1Drawable = new GifDrawable(activity.getResources(),
                    R.drawable.game_dice);
            dice2Drawable = new GifDrawable(activity.getResources(),
                    R.drawable.game_dice);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The GIFs are stopped and a transparent ColorDrawable is set as the image, so the static
        // face-1 background shows until a roll starts.
        if (null != dice1Drawable && null != dice2Drawable) {
            dice1Drawable.stop();
            dice2Drawable.stop();
            dice1View.setImageDrawable(new ColorDrawable());
            dice2View.setImageDrawable(new ColorDrawable());
            dice1View.setBackgroundResource(R.drawable.game_dice_1);
            dice2View.setBackgroundResource(R.drawable.game_dice_1);
        }

    }

    /**
     * Looks up the three winner rows (rank, name, two dice points with their hiding icons, award)
     * and hides every row until updateStatus reports winners.
     */
    private void bindViews() {
        position1Text = (TextView) gameLayout.findViewById(R.id.tv_game_position1);
        username1Text = (TextView) gameLayout.findViewById(R.id.tv_game_username1);
        result1Layout = (LinearLayout) gameLayout.findViewById(R.id.ll_game_result1);
        score11Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score11);
        score12Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score12);
        hideIcon11 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable11);
        hideIcon12 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable12);
        chipNumber1Text = (TextView) gameLayout.findViewById(R.id.tv_game_chip_number1);

        position2Text = (TextView) gameLayout.findViewById(R.id.tv_game_position2);
        username2Text = (TextView) gameLayout.findViewById(R.id.tv_game_username2);
        result2Layout = (LinearLayout) gameLayout.findViewById(R.id.ll_game_result2);
        score21Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score21);
        score22Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score22);
        hideIcon21 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable21);
        hideIcon22 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable22);
        chipNumber2Text = (TextView) gameLayout.findViewById(R.id.tv_game_chip_number2);

        position3Text = (TextView) gameLayout.findViewById(R.id.tv_game_position3);
        username3Text = (TextView) gameLayout.findViewById(R.id.tv_game_username3);
        result3Layout = (LinearLayout) gameLayout.findViewById(R.id.ll_game_result3);
        score31Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score31);
        score32Text = (TextView) gameLayout.findViewById(R.id.tv_game_dice_score32);
        hideIcon31 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable31);
        hideIcon32 = (ImageView) gameLayout
                .findViewById(R.id.iv_game_dice_score_invisiable32);
        chipNumber3Text = (TextView) gameLayout.findViewById(R.id.tv_game_chip_number3);

        // Each name is 32% of the screen width, truncated to an int; on a 1080 px screen that is
        // 1080 × 0.32 = 345.6, so 345 px.
        username1Text.setWidth((int) (UiUtil.getScreenWidth() * 0.32));
        username2Text.setWidth((int) (UiUtil.getScreenWidth() * 0.32));
        username3Text.setWidth((int) (UiUtil.getScreenWidth() * 0.32));
        username1Text.setVisibility(View.GONE);
        username2Text.setVisibility(View.GONE);
        username3Text.setVisibility(View.GONE);
        result1Layout.setVisibility(View.GONE);
        result2Layout.setVisibility(View.GONE);
        result3Layout.setVisibility(View.GONE);
        position1Text.setVisibility(View.GONE);
        position2Text.setVisibility(View.GONE);
        position3Text.setVisibility(View.GONE);
    }

    /**
     * 开始游戏
     *
     * @param startResponse 开始游戏返回的响应，包含骰子的最终点数
     */
    public void showStart(SocketDiceStartResponse startResponse) {
        // Storing the response here is what the delayed reveal after a start click reads.
        this.startResponse = startResponse;
        // A played value of 1 marks the user as already joined, so a later start click only shows
        // the "already joined" toast and winners' points become visible.
        if (startResponse.played == 1)
            startButton.setSelected(true);
        chipNumberText.setText(startResponse.chip);
        // Counters start at zero for the new round and are refilled by updateStatus.
        userNumberText.setText("0");
        diceMoneyText.setText("0");
        presenterMoneyText.setText("0");
    }

    /**
     * 服务器主动刷新状态
     *
     * @param statusResponse 服务器推送的游戏状态
     */
    public void updateStatus(SocketDiceStatusResponse statusResponse) {
        // Appending an empty string makes these calls use the text overload of setText rather than
        // setText(int), which Android treats as a string resource ID.
        userNumberText.setText(statusResponse.payed_player + "");
        diceMoneyText.setText(statusResponse.total_chip + "");
        chipNumberText.setText(statusResponse.round_chip + "");
        presenterMoneyText.setText(statusResponse.anchor_award + "");
        // Winner rows are redrawn on every status push, so the display always matches the latest
        // list.
        showWinners(statusResponse.winner);
    }

    /**
     * 显示中奖用户
     *
     * @param winners 中奖用户
     */
    private void showWinners(ArrayList<User> winners) {
        // Lists of zero to three winners are handled: each case shows that many rows and hides the
        // rest. A longer list matches no case, so the rows keep their previous state, and only the
        // point visibility below is refreshed.
        switch (winners.size()) {
            case 0:
                username1Text.setVisibility(View.GONE);
                username2Text.setVisibility(View.GONE);
                username3Text.setVisibility(View.GONE);
                result1Layout.setVisibility(View.GONE);
                result2Layout.setVisibility(View.GONE);
                result3Layout.setVisibility(View.GONE);
                position1Text.setVisibility(View.GONE);
                position2Text.setVisibility(View.GONE);
                position3Text.setVisibility(View.GONE);
                break;
            case 1:
                username1Text.setVisibility(View.VISIBLE);
                username2Text.setVisibility(View.GONE);
                username3Text.setVisibility(View.GONE);
                result1Layout.setVisibility(View.VISIBLE);
                result2Layout.setVisibility(View.GONE);
                result3Layout.setVisibility(View.GONE);
                position1Text.setVisibility(View.VISIBLE);
                position2Text.setVisibility(View.GONE);
                position3Text.setVisibility(View.GONE);

                username1Text.setText(winners.get(0).nickname);
                // The User is kept as the view's tag so onClick can pass it to the listener when
                // the name is tapped.
                username1Text.setTag(winners.get(0));
                username1Text.setOnClickListener(this);
                // The award is shown with a leading plus sign, so an award of 50 displays as
                // "+50".
                chipNumber1Text.setText("+" + winners.get(0).award);
                score11Text.setText(winners.get(0).score_1);
                score12Text.setText(winners.get(0).score_2);
                break;
            case 2:
                username1Text.setVisibility(View.VISIBLE);
                username2Text.setVisibility(View.VISIBLE);
                username3Text.setVisibility(View.GONE);
                result1Layout.setVisibility(View.VISIBLE);
                result2Layout.setVisibility(View.VISIBLE);
                result3Layout.setVisibility(View.GONE);
                position1Text.setVisibility(View.VISIBLE);
                position2Text.setVisibility(View.VISIBLE);
                position3Text.setVisibility(View.GONE);

                username1Text.setText(winners.get(0).nickname);
                username1Text.setTag(winners.get(0));
                username1Text.setOnClickListener(this);
                chipNumber1Text.setText("+" + winners.get(0).award);
                score11Text.setText(winners.get(0).score_1);
                score12Text.setText(winners.get(0).score_2);

                username2Text.setText(winners.get(1).nickname);
                username2Text.setTag(winners.get(1));
                username2Text.setOnClickListener(this);
                chipNumber2Text.setText("+" + winners.get(1).award);
                score21Text.setText(winners.get(1).score_1);
                score22Text.setText(winners.get(1).score_2);
                break;
            case 3:
                username1Text.setVisibility(View.VISIBLE);
                username2Text.setVisibility(View.VISIBLE);
                username3Text.setVisibility(View.VISIBLE);
                result1Layout.setVisibility(View.VISIBLE);
                result2Layout.setVisibility(View.VISIBLE);
                result3Layout.setVisibility(View.VISIBLE);
                position1Text.setVisibility(View.VISIBLE);
                position2Text.setVisibility(View.VISIBLE);
                position3Text.setVisibility(View.VISIBLE);

                username1Text.setText(winners.get(0).nickname);
                username1Text.setTag(winners.get(0));
                username1Text.setOnClickListener(this);
                chipNumber1Text.setText("+" + winners.get(0).award);
                score11Text.setText(winners.get(0).score_1);
                score12Text.setText(winners.get(0).score_2);

                username2Text.setText(winners.get(1).nickname);
                username2Text.setTag(winners.get(1));
                username2Text.setOnClickListener(this);
                chipNumber2Text.setText("+" + winners.get(1).award);
                score21Text.setText(winners.get(1).score_1);
                score22Text.setText(winners.get(1).score_2);

                username3Text.setText(winners.get(2).nickname);
                username3Text.setTag(winners.get(2));
                username3Text.setOnClickListener(this);
                chipNumber3Text.setText("+" + winners.get(2).award);
                score31Text.setText(winners.get(2).score_1);
                score32Text.setText(winners.get(2).score_2);
                break;
        }

        // Runs after every winner update, so newly shown rows follow the current joined state.
        updateScoreVisibility();
    }

    /**
     * 根据用户点击开始按钮的状态,显示或者隐藏用户的各自的点数
     */
    private void updateScoreVisibility() {
        // All six point texts and icons are switched together whatever the number of winners; rows
        // hidden by showWinners stay hidden because their parent layout is GONE.
        if (startButton.isSelected()) {
            score11Text.setVisibility(View.VISIBLE);
            score12Text.setVisibility(View.VISIBLE);
            score21Text.setVisibility(View.VISIBLE);
            score22Text.setVisibility(View.VISIBLE);
            score31Text.setVisibility(View.VISIBLE);
            score32Text.setVisibility(View.VISIBLE);
            hideIcon11.setVisibility(View.GONE);
            hideIcon12.setVisibility(View.GONE);
            hideIcon21.setVisibility(View.GONE);
            hideIcon22.setVisibility(View.GONE);
            hideIcon31.setVisibility(View.GONE);
            hideIcon32.setVisibility(View.GONE);
        } else {
            score11Text.setVisibility(View.GONE);
            score12Text.setVisibility(View.GONE);
            score21Text.setVisibility(View.GONE);
            score22Text.setVisibility(View.GONE);
            score31Text.setVisibility(View.GONE);
            score32Text.setVisibility(View.GONE);
            hideIcon11.setVisibility(View.VISIBLE);
            hideIcon12.setVisibility(View.VISIBLE);
            hideIcon21.setVisibility(View.VISIBLE);
            hideIcon22.setVisibility(View.VISIBLE);
            hideIcon31.setVisibility(View.VISIBLE);
            hideIcon32.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 游戏结束,同时重置游戏状态
     */
    public void finishGame() {
        // Clearing the flag first stops a 2-second reveal that is still pending from a recent
        // start click.
        gameRunning = false;
        // The panel closes on its own for viewers without operation buttons, and for the operator
        // only after a restart was requested; a cancel click has already closed it.
        if (!showOperation || restartRequested) {
            // The loading overlay shown by a restart click is removed here before the panel hides.
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            hidePanel();
        }
        // The start button is released 200 ms later, so the next round can be joined; until then a
        // start click still shows the "already joined" toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startButton.setSelected(false);
            }
        }, 200);
    }

    /**
     * Reverses showPanel: with the zone closed the full layout is hidden, with an exit animation
     * unless fromCenter; with the zone open only the background image is hidden.
     */
    private void hidePanel() {
        if (!presenter.isZoneOpen()) {
            if (!fromCenter)
                gameLayout.setAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.game_from_center_to_top));
            gameLayout.setVisibility(View.GONE);
        } else {
            backgroundView.setVisibility(View.GONE);
        }
    }

    /**
     * 提交参与掷骰子游戏的请求,并提示失败原因
     */
    private void requestPlayDice() {
        // A uid of "0" is treated as not logged in, so no request is sent and only a toast is
        // shown.
        if ("0".equals(AccountManager.getAccount().uid)) {
            ToastHelper.showToast(activity,"请先登录,再参加游戏");
        } else {
            // The request is sent only after the 2-second roll; the dice faces shown next come
            // from startResponse whatever this request returns.
            new SimpleResponse().getGamePlayDice(room, new SimpleRequestListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }

                @Override
                public void onResponse(Object response) {
                    super.onResponse(response);
                    SimpleResponse res = (SimpleResponse) response;
                    // The three checks are independent, so one response can raise more than one
                    // toast.
                    if (res.result.payed == 0) {
                        ToastHelper.showToast(activity,"余额不足,不能参与该游戏");
                    }
                    // Per the toast texts, error "34" means the game has already ended and "35"
                    // that the user has already joined.
                    if ("34".equals(res.error)) {
                        ToastHelper.showToast(activity,"该游戏已经结束");
                    }
                    if ("35".equals(res.error)) {
                        ToastHelper.showToast(activity,"用户已参与过该游戏");
                    }

                }
            });
        }
    }

    /**
     * 显示两个骰子的最终点数
     *
     * @param score1 骰子1的点数
     * @param score2 骰子2的点数
     */
    private void showDiceResults(String score1, String score2) {
        // Both scores must be decimal integer strings, because Integer.parseInt is used on them.
        int num1 = Integer.parseInt(score1);
        int num2 = Integer.parseInt(score2);
        setDiceFace(num1, dice1View);
        setDiceFace(num2, dice2View);
    }

    /**
     * Values 1 to 6 pick the matching face as the background; any other number only clears the
     * image and leaves the previous background.
     */
    private void setDiceFace(int number, GifImageView view) {
        // The transparent image replaces the rolling GIF, so the background face underneath can be
        // seen.
        view.setImageDrawable(new ColorDrawable());
        switch (number) {
            case 1:
                view.setBackgroundResource(R.drawable.game_dice_1);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.game_dice_2);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.game_dice_3);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.game_dice_4);
                break;
            case 5:
                view.setBackgroundResource(R.drawable.game_dice_5);
                break;
            case 6:
                view.setBackgroundResource(R.drawable.game_dice_6);
                break;
        }
    }

    private void playExitAnimation() {
        // The layout jumps at once toward the right edge: width + (screenWidth/2 − width/2) with
        // integer halves, e.g. a 1080 px screen and 800 px layout give 800 + (540 − 400) = 940.
        float finalValueX = gameLayout.getWidth()
                + (UiUtil.getScreenWidth() / 2 - gameLayout.getWidth() / 2);
        // It also jumps up so its top lands 100 dp from the parent top, e.g. top 600 px with 100
        // dp = 300 px gives −(600 − 300) = −300.
        float finalValueY = -(gameLayout.getTop() - UiUtil.dpToPx(100));
        ViewHelper.setTranslationX(gameLayout, finalValueX);
        ViewHelper.setTranslationY(gameLayout, finalValueY);
        // Only the two scales shrink from 1 to 0 over 500 ms; the layout's visibility is not
        // changed.
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(gameLayout, "scaleX", new float[]{1, 0}).setDuration(500L).start();
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(gameLayout, "scaleY", new float[]{1, 0}).setDuration(500L).start();
        // The collapsed background image appears once the 500 ms shrink has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backgroundView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_dice_hide:
                // Re-enables the presenter while the panel is shrunk out of the way.
                presenter.setEnabled(true);
                playExitAnimation();
                break;
            case R.id.tv_game_username1:
            case R.id.tv_game_username2:
            case R.id.tv_game_username3:
                // Only name rows filled by showWinners carry a User tag, and nothing happens when
                // no listener is set.
                if (null != (User) v.getTag() && null != listener) {
                    listener.onUserClick((User) v.getTag());
                }
                break;
            case R.id.tv_game_dice_start:
                // A selected start button means the user already joined this round, so the click
                // only shows a toast.
                if (startButton.isSelected()) {
                    ToastHelper.showToast(activity,"您已参与过本轮游戏,不可重复参加!");
                    return;
                }

                // Marking the round running and selecting the button before the roll blocks a
                // second start and lets finishGame stop the pending reveal.
                gameRunning = true;
                startButton.setSelected(true);
                // The GIFs loaded in showPanel replace the transparent images so the rolling
                // animation shows.
                dice1View.setImageDrawable(dice1Drawable);
                dice2View.setImageDrawable(dice2Drawable);
                dice1Drawable.start();
                dice2Drawable.start();
                // After 2000 ms, if finishGame has not run meanwhile, the dice stop, the play
                // request goes out and the faces from startResponse are shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gameRunning) {
                            dice1Drawable.stop();
                            dice2Drawable.stop();
                            requestPlayDice();
                            showDiceResults(startResponse.score1, startResponse.score2);
                        }
                    }
                }, 2000);
                break;
            case R.id.tv_restart_game:
                // Both operation buttons and the start button are disabled until the next
                // showPanel, so only one stop message is posted per panel.
                gameLayout.findViewById(R.id.tv_cancel_game).setClickable(false);
                gameLayout.findViewById(R.id.tv_restart_game).setClickable(false);
                startButton.setClickable(false);
                // With this flag set, finishGame hides the panel and removes the loading overlay
                // shown here when the round ends.
                restartRequested = true;
                loadingView.setVisibility(View.VISIBLE);
                RequestMessageBody msg = new RequestMessageBody(MessageKey.Message_StopDice,
                        room.room);
                // A "startnew" value of "1" asks for a new round after stopping; the cancel branch
                // sends "0".
                msg.addParam("startnew", "1");
                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                break;
            case R.id.tv_cancel_game:
                gameLayout.findViewById(R.id.tv_cancel_game).setClickable(false);
                gameLayout.findViewById(R.id.tv_restart_game).setClickable(false);
                startButton.setClickable(false);
                // The cancel branch hides the panel right away, so finishGame need not hide it
                // later.
                restartRequested = false;
                RequestMessageBody msg1 = new RequestMessageBody(MessageKey.Message_StopDice,
                        room.room);
                msg1.addParam("startnew", "0");
                org.greenrobot.eventbus.EventBus.getDefault().post(msg1);
                hidePanel();
                break;
            default:
                break;
        }
    }

}
