/*
 * Drives the dice, truth and gamble mini-games in a live room, for both the publisher and a
 * viewer. Game events arrive from EventBus once load() has registered this object; start and
 * status handlers run 400 ms later, while stop handlers run at once. Each event updates gameState
 * and passes the response to the panel object for that game. reset() and refresh() hide and later
 * restore the game views from gameState and the minimized flags. Clicks on the popup and
 * description dialogs open a start dialog and post a start request on EventBus.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.DiceGamePanel;
import cn.gartatia.video.live.room.GambleView;
import cn.gartatia.video.live.room.TruthGamePanel;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.game.SocketDiceStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketDiceStopResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleResultResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketGambleStopResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStartResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStatusResponse;
import cn.gartatia.video.live.socket.response.game.SocketTruthStopResponse;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;

import com.nineoldandroids.view.ViewHelper;

import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

public class GamePresenter implements View.OnClickListener, DiceGamePanel.OnUserClickListener, ZoneContract.ZoneLifecycle, ZoneContract.ZoneToggle
{

    /**
     * Supplies the current room for every panel and request, and receives user-click dialogs.
     */
    private ZoneContract.ZoneView host;
    private LiveRoomContract3.RoomEvents listener;
    private Activity activity;
    private AlertDialog         diceDialog;
    private RelativeLayout      diceLayout;
    public  DiceGamePanel       diceGame;
    public  TruthGamePanel      truthGame;
    public GambleView        gambleGame;
    private AlertDialog truthDialog;
    private RelativeLayout truthLayout;
    private RelativeLayout      gamblePublisherLayout;
    private RelativeLayout      gamblePeopleLayout;
    private AlertDialog gambleDialog;
    /**
     * True on the publisher side; panels get the inverse, and only the viewer side wires the
     * show-game button.
     */
    private boolean isPublisher = false;
    private RadioButton diceRadio1;
    private RadioButton diceRadio2;
    private RadioButton diceRadio3;
    /**
     * Built lazily by the first showGamePopup() and reused afterwards, together with popupView and
     * the three tab items.
     */
    public PopupWindow popupWindow = null;
    private View        popupView = null;
    private View        diceItem;
    private View        truthItem;
    private View        gambleItem;
    /**
     * Set when the dice panel is minimized, so refresh() shows diceHideIcon instead of diceLayout;
     * a tap on the icon clears it.
     */
    public  boolean     diceMinimized;
    /**
     * Plays the same role for the gamble panel, choosing between gambleHideLayout and
     * gamblePeopleLayout in refresh().
     */
    public boolean      gambleMinimized;
    private RelativeLayout loadingView;
    private ImageView diceHideIcon;
    private RelativeLayout gambleHideLayout;
    /**
     * Shared animated dice drawable handed to the gamble panel and started while that panel is
     * minimized with no result yet.
     */
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private GifImageView gambleHideIcon;
    private RadioButton diceRadio4;
    private View chatButton;

    /**
     * Chip amount sent with a dice start request, taken from the label of the checked radio
     * button; it stays "0" until the dice dialog has set it.
     */
    private String chipValue = "0";
    /**
     * Current game phase, 0 when idle: startDice and handleDiceStatus set 11 and 12, the truth
     * methods set 21 and 22, the gamble methods set 31, 32 and 33, and each stop method sets 0.
     */
    private int    gameState;

    /**
     * Picks the user from the logged-in account on a viewer and from the room's publisher on the
     * publisher side, then looks up and sizes the views, so the activity layout must already be
     * set.
     */
    public GamePresenter(ZoneContract.ZoneView host, LiveRoomContract3.RoomEvents listener, Activity activity, boolean isPublisher)
    {
        this.host = host;
        this.listener = listener;
        this.activity = activity;
        this.isPublisher = isPublisher;
        if (!isPublisher)
        {
            user = AccountManager.getAccount().user;
        } else
        {
            user = this.host.getRoom().publisher;
        }
        initViews();
    }

    /**
     * 初始化游戏相关的视图
     */
    private void initViews()
    {
        // Looks up every game container in the activity and hides them all, so no game is visible
        // until an event or refresh() shows one.
        chatButton = activity.findViewById(R.id.live_show_chat_btn);
        if (!isPublisher)
        {
            activity.findViewById(R.id.live_chat_show_game).setOnClickListener(this);
        }
        diceLayout = (RelativeLayout) activity.findViewById(R.id.game_dice);
        ViewGroup.LayoutParams diceParams = diceLayout.getLayoutParams();
        // Widths are fractions of the screen; on a 1080 px screen the dice panel gets 756 px, the
        // truth panel 702 px and both gamble panels 864 px.
        diceParams.width = (int) (UiUtil.getScreenWidth() * 0.7);
        diceLayout.setLayoutParams(diceParams);
        diceLayout.setVisibility(View.GONE);

        truthLayout = (RelativeLayout) activity.findViewById(R.id.game_turth);
        ViewGroup.LayoutParams truthParams = truthLayout.getLayoutParams();
        truthParams.width = (int) (UiUtil.getScreenWidth() * 0.65);
        truthLayout.setLayoutParams(truthParams);
        truthLayout.setVisibility(View.GONE);

        gamblePublisherLayout = (RelativeLayout) activity.findViewById(R.id.game_gamble_publisher);
        ViewGroup.LayoutParams gamblePublisherParams = gamblePublisherLayout.getLayoutParams();
        gamblePublisherParams.width = (int) (UiUtil.getScreenWidth() * 0.8);
        gamblePublisherLayout.setLayoutParams(gamblePublisherParams);
        gamblePublisherLayout.setVisibility(View.GONE);

        gamblePeopleLayout = (RelativeLayout) activity.findViewById(R.id.game_gamble_people);
        ViewGroup.LayoutParams gamblePeopleParams = gamblePeopleLayout.getLayoutParams();
        gamblePeopleParams.width = (int) (UiUtil.getScreenWidth() * 0.8);
        gamblePeopleLayout.setLayoutParams(gamblePeopleParams);
        gamblePeopleLayout.setVisibility(View.GONE);

        diceHideIcon = (ImageView) activity.findViewById(R.id.iv_game_dice_hide_or_visiable);
        diceHideIcon.setOnClickListener(this);
        diceHideIcon.setVisibility(View.GONE);

        gambleHideLayout = (RelativeLayout) activity.findViewById(R.id.rl_game_gamble_hide_or_visiable);
        gambleHideLayout.setOnClickListener(this);
        gambleHideLayout.setVisibility(View.GONE);
        gambleHideIcon = (GifImageView) activity.findViewById(R.id.gif_game_gamble_hide_icon);
        // A missing resource or a read failure is only printed, which leaves gifDrawable null.
        try
        {
            gifDrawable = new pl.droidsonroids.gif.GifDrawable(activity.getResources(), R.drawable.game_dice);
        } catch (Resources.NotFoundException ex)
        {
            ex.printStackTrace();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // The gamble hide icon starts with the animation stopped, an empty drawable in front and a
        // still dice frame as background, until refresh() swaps the GIF in.
        if (gambleHideIcon != null)
        {
            gifDrawable.stop();
            gambleHideIcon.setImageDrawable(new ColorDrawable());
            gambleHideIcon.setBackgroundResource(R.drawable.game_dice_1);

        }

        loadingView = (RelativeLayout) activity.findViewById(R.id.rl_game_loadingView);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void load()
    {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Stops event delivery; a start or status handler already posted with its 400 ms delay still
     * runs after this.
     */
    @Override
    public void release()
    {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Hides every game view but leaves gameState and the minimized flags unchanged, so a later
     * refresh() can put back what was on screen.
     */
    @Override
    public void reset()
    {
        diceLayout.setVisibility(View.GONE);
        truthLayout.setVisibility(View.GONE);
        gamblePublisherLayout.setVisibility(View.GONE);
        gamblePeopleLayout.setVisibility(View.GONE);
        if (diceHideIcon != null)
        {
            diceHideIcon.setVisibility(View.GONE);
        }
        if (gambleHideLayout != null)
        {
            gambleHideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-shows the views for the game named by gameState; with gameState 0 nothing changes.
     */
    @Override
    public void refresh()
    {
        if (gameState != 0)
        {
            // The dice views are restored only while diceGame exists, as the minimized icon or the
            // full panel.
            if (gameState == 11 || gameState == 12)
            {
                if (diceGame != null)
                {
                    if (diceMinimized)
                    {
                        diceHideIcon.setVisibility(View.VISIBLE);
                    } else
                    {
                        diceLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (gameState == 21 || gameState == 22)
            {
                truthLayout.setVisibility(View.VISIBLE);
            }

            // A viewer gets the publisher-facing gamble layout back; the publisher gets the
            // minimized badge or the people layout, and only while gambleGame exists.
            if (gameState == 31 || gameState == 32 || gameState == 33)
            {
                if (!isPublisher)
                {
                    gamblePublisherLayout.setVisibility(View.VISIBLE);
                } else
                {
                    if (gambleGame != null)
                    {
                        if (gambleMinimized)
                        {
                            gambleHideLayout.setVisibility(View.VISIBLE);
                            // With a result on hand the badge shows the final dice face for its
                            // score, which must parse as an int or parseInt throws; without one
                            // the shared GIF is put back and restarted.
                            if (gambleGame.resultResponse != null)
                            {
                                //获取结果
                                final int point = Integer.parseInt(gambleGame.resultResponse.score);
                                gambleGame.showDice(point, gambleGame.playerGifView);
                            } else
                            {
                                gambleHideIcon.setImageDrawable(gifDrawable);
                                gifDrawable.start();
                            }

                        } else
                        {
                            gamblePeopleLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the dice minimized flag.
     */
    @Override
    public boolean isZoneOpen()
    {
        return diceMinimized;
    }

    /**
     * Reports the gamble minimized flag.
     */
    @Override
    public boolean isZoneVisible()
    {
        return gambleMinimized;
    }

    /**
     * Sets the dice minimized flag; a null Boolean would fail when unboxed.
     */
    @Override
    public void setEnabled(Boolean diceMinimized)
    {
        this.diceMinimized = diceMinimized;
    }

    /**
     * Sets the gamble minimized flag; a null Boolean would fail when unboxed.
     */
    @Override
    public void setVisible(Boolean gameMinimized)
    {
        this.gambleMinimized = gameMinimized;
    }

    /**
     * Runs on the main thread, then waits 400 ms more before building or reusing the dice panel
     * and feeding it the start data, in that order, so the panel exists when handleDiceStart
     * checks for it.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiceStart(final SocketDiceStartResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startDice();
                handleDiceStart(response);
            }
        }, 400);
    }

    /**
     * Status is also delayed 400 ms, which keeps it behind a start handler posted earlier for the
     * same game.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiceStatus(final SocketDiceStatusResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleDiceStatus(response);
            }
        }, 400);
    }

    /**
     * Stop is handled at once, without the 400 ms delay the start and status handlers use.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiceStop(SocketDiceStopResponse response)
    {
        stopDice();
    }

    /**
     * Same pattern as dice: after 400 ms the truth panel is created and then given the start data.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onTruthStart(final SocketTruthStartResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startTruth();
                handleTruthStart(response);
            }
        }, 400);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onTruthStatus(final SocketTruthStatusResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleTruthStatus(response);
            }
        }, 400);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onTruthStop(SocketTruthStopResponse response)
    {
        stopTruth();
    }

    /**
     * After 400 ms the gamble panel is shown and then given the start data.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGambleStart(final SocketGambleStartResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startGamble();
                handleGambleStart(response);
            }
        }, 400);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGambleStatus(final SocketGambleStatusResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleGambleStatus(response);
            }
        }, 400);
    }

    /**
     * The result is applied 400 ms after arrival, and handleGambleResult moves gameState to 33.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGambleResult(final SocketGambleResultResponse response)
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                handleGambleResult(response);
            }
        }, 400);
    }

    /**
     * Closes the gamble panel at once, without the delay.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onGambleStop(SocketGambleStopResponse response)
    {
        stopGamble();
    }

    /**
     * 展开游戏小窗口
     */
    void showGamePopup()
    {
        // The first call inflates the game list and builds a full-width, wrap-height, focusable
        // popup with the dice tab selected; later calls reuse it.
        if (popupWindow == null)
        {
            popupView = View.inflate(activity, R.layout.popup_window_game_list, null);
            popupWindow = new PopupWindow(popupView, -1, -2, true);

            diceItem = popupView.findViewById(R.id.ll_game_dice);
            diceItem.setOnClickListener(this);
            diceItem.findViewById(R.id.ll_game_dice).setSelected(true);


            truthItem = popupView.findViewById(R.id.ll_game_trueWords);
            truthItem.setOnClickListener(this);
            gambleItem = popupView.findViewById(R.id.ll_game_gamble);
            gambleItem.findViewById(R.id.ll_game_gamble).setOnClickListener(this);

            popupView.findViewById(R.id.tv_start_game).setOnClickListener(this);
        }

        // && binds tighter than ||, so each half checks one view for null and visibility; the tab
        // of whichever game is on screen is selected, and a later match wins.
        if (diceLayout != null && diceLayout.getVisibility() == View.VISIBLE || diceHideIcon != null && diceHideIcon.getVisibility() == View.VISIBLE)
        {
            selectGameTab(diceItem);
        }
        if (truthLayout != null && truthLayout.getVisibility() == View.VISIBLE)
        {
            selectGameTab(truthItem);
        }
        if (gamblePeopleLayout != null && gamblePeopleLayout.getVisibility() == View.VISIBLE || gamblePublisherLayout != null && gamblePublisherLayout.getVisibility() == View.VISIBLE)
        {
            selectGameTab(gambleItem);
        }

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // The popup is anchored to the bottom of the window through the row_item_panel view.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {

            }
        });
    }

    /**
     * 点击最小化图标之后恢复投骰子界面的动画
     */

    private void animateDiceIn()
    {
        // Makes the panel visible again, sets its offset from the width, top and screen size, and
        // grows it from zero scale to full size over 500 ms.
        diceLayout.setVisibility(View.VISIBLE);
        // Both halves use int division; on a 1080 px screen with a 756 px panel, move_X is 756 +
        // (540 - 378) = 918.
        float move_X = diceLayout.getWidth() + (UiUtil.getScreenWidth() / 2 - diceLayout.getWidth() / 2);
        // Measures the offset from a point 100 dp below the top; a panel whose top is 400 px on a
        // density where 100 dp is 300 px gets move_Y = -100.
        float move_Y = -(diceLayout.getTop() - UiUtil.dpToPx(100));
        ViewHelper.setTranslationX(diceLayout, move_X);
        ViewHelper.setTranslationY(diceLayout, move_Y);
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(diceLayout, "scaleX", 0.0f, 1.0f).setDuration(500).start();
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(diceLayout, "scaleY", 0.0f, 1.0f).setDuration(500).start();
        // The minimized icon is hidden only when the 500 ms scale animation has finished.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                diceHideIcon.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Marks the dice game as started; the panel is created once and reused until stopDice clears
     * it.
     */
    public void startDice()
    {
        gameState = 11;
        //发起游戏
        if (diceGame == null)
        {
            diceGame = new DiceGamePanel(activity, this, host.getRoom());
        }
        // Registers this presenter for user clicks, which onUserClick passes on to the host.
        diceGame.setListener(this);
        // Passes the containers, the chat button's selected state and whether this side is a
        // viewer.
        diceGame.showPanel(diceLayout, diceHideIcon, loadingView, chatButton.isSelected(), !isPublisher);
    }

    /**
     * Does nothing when no dice panel exists, as before startDice or after stopDice.
     */
    public void handleDiceStart(SocketDiceStartResponse response)
    {
        if (diceGame != null)
        {
            diceGame.showStart(response);
        }
    }

    /**
     * Moves gameState to 12 even when no dice panel exists.
     */
    public void handleDiceStatus(SocketDiceStatusResponse response)
    {
        gameState = 12;
        //游戏状态更新
        if (diceGame != null)
        {
            diceGame.updateStatus(response);
        }
    }

    /**
     * Clearing the panel here makes the next startDice build a new one.
     */
    public void stopDice()
    {
        gameState = 0;
        //结束游戏
        if (diceGame != null)
        {
            diceGame.finishGame();
            diceGame = null;
        }
    }


    /**
     * 发起骰子游戏展示的对话框
     */
    private void showDiceDescDialog()
    {
        // Builds the dice description dialog; touches outside do not cancel it, so only its two
        // buttons close it.
        diceDialog = new AlertDialog.Builder(activity).create();

        View view1 = View.inflate(activity, R.layout.dialog_game_description_dice, null);
        diceDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        diceDialog.setView(view1, 0, 0, 0, 0);
        diceDialog.setCanceledOnTouchOutside(false);
        diceDialog.show();
        // The width is set from the dialog window's attributes after show(), at 80% of the screen
        // width.
        WindowManager.LayoutParams params = diceDialog.getWindow().getAttributes();
        params.width = (int) (UiUtil.getScreenWidth() * 0.8);
        diceDialog.getWindow().setAttributes(params);
        view1.findViewById(R.id.tv_game_description_dice_cancel).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_dice_start).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_dice_start).setSelected(true);
        diceRadio1 = (RadioButton) view1.findViewById(R.id.rb_game_descript_dice_brn1);
        // The first option is checked and applied directly, before the listener is attached, so
        // chipValue matches the default choice; that call matches the first branch, so the other
        // radio fields are not read yet.
        diceRadio1.setChecked(true);
        onDescChecked(R.id.rb_game_descript_dice_brn1);

        diceRadio2 = (RadioButton) view1.findViewById(R.id.rb_game_descript_dice_brn2);

        diceRadio3 = (RadioButton) view1.findViewById(R.id.rb_game_descript_dice_brn3);

        diceRadio4 = (RadioButton) view1.findViewById(R.id.rb_game_descript_dice_brn4);

        RadioGroup radioGroup = (RadioGroup) view1.findViewById(R.id.rg_game_descript);
        // Every later change of the checked option rewrites chipValue.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                onDescChecked(checkedId);
            }
        });
    }

    /**
     * Copies the label of the checked button into chipValue; an id matching none of the four
     * leaves it unchanged.
     */
    protected void onDescChecked(int checkId)
    {
        if (checkId == diceRadio1.getId())
        {
            chipValue = diceRadio1.getText().toString();
        } else if (checkId == diceRadio2.getId())
        {
            chipValue = diceRadio2.getText().toString();
        } else if (checkId == diceRadio3.getId())
        {
            chipValue = diceRadio3.getText().toString();
        } else if (checkId == diceRadio4.getId())
        {
            chipValue = diceRadio4.getText().toString();
        }
    }


    /**
     * Clears all three tabs and selects only v, which must be built by showGamePopup first.
     */
    private void selectGameTab(View v)
    {
        diceItem.setSelected(false);
        truthItem.setSelected(false);
        gambleItem.setSelected(false);

        v.setSelected(true);
    }

    /**
     * 发起真千句游戏展示的对话框
     */

    private void showTruthDialog()
    {
        // Builds the truth description dialog the same way as the dice one, minus the chip
        // options.
        truthDialog = new AlertDialog.Builder(activity).create();
        View view1 = View.inflate(activity, R.layout.dialog_game_description_truth, null);
        truthDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        truthDialog.setView(view1, 0, 0, 0, 0);
        truthDialog.setCanceledOnTouchOutside(false);
        truthDialog.show();
        WindowManager.LayoutParams params = truthDialog.getWindow().getAttributes();
        params.width = (int) (UiUtil.getScreenWidth() * 0.8);
        truthDialog.getWindow().setAttributes(params);
        view1.findViewById(R.id.tv_game_description_truth_cancel).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_truth_start).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_truth_start).setSelected(true);
    }

    /**
     * Unlike dice and gamble, a new truth panel is created on every start.
     */
    public void startTruth()
    {
        gameState = 21;
        truthGame = new TruthGamePanel(activity, host.getRoom());
        truthGame.bindViews(truthLayout, loadingView, chatButton.isSelected(), !isPublisher);
    }

    public void handleTruthStart(SocketTruthStartResponse response)
    {
        if (truthGame != null)
        {
            truthGame.onTruthStart(response);
        }
    }

    /**
     * Moves gameState to 22 even when no truth panel exists.
     */
    public void handleTruthStatus(SocketTruthStatusResponse response)
    {
        gameState = 22;
        if (truthGame != null)
        {
            truthGame.onTruthStatus(response);
        }
    }

    /**
     * gameState always goes back to 0, but only the publisher side hides and drops the truth panel
     * here; on a viewer truthGame stays set.
     */
    public void stopTruth()
    {
        gameState = 0;
        if (isPublisher)
        {
            releaseTruth();
        }
    }

    /**
     * Hides the truth layout and clears the reference; nothing happens when no panel exists.
     */
    private void releaseTruth()
    {
        if (truthGame != null)
        {
            truthGame.hideTruthLayout();
            truthGame = null;
        }
    }

    /**
     * 展示发起游戏的对话框
     */
    private void showGambleDialog()
    {
        // Builds the gamble description dialog the same way as the truth one.
        gambleDialog = new AlertDialog.Builder(activity).create();
        View view1 = View.inflate(activity, R.layout.dialog_game_description_gamble, null);
        gambleDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        gambleDialog.setView(view1, 0, 0, 0, 0);
        gambleDialog.setCanceledOnTouchOutside(false);
        gambleDialog.show();
        WindowManager.LayoutParams params = gambleDialog.getWindow().getAttributes();
        params.width = (int) (UiUtil.getScreenWidth() * 0.8);
        gambleDialog.getWindow().setAttributes(params);
        view1.findViewById(R.id.tv_game_description_gamble_cancel).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_gamble_start).setOnClickListener(this);
        view1.findViewById(R.id.tv_game_description_gamble_start).setSelected(true);
    }

    /**
     * Marks the gamble as started and creates its panel only when none exists.
     */
    public void startGamble()
    {
        gameState = 31;
        if (gambleGame == null)
        {
            gambleGame = new GambleView(activity, this, host.getRoom());
        }
        // Hands over both gamble layouts, the minimized badge with its GIF, the loading view, the
        // chat state and the viewer flag.
        gambleGame.show(gamblePeopleLayout, gamblePublisherLayout, gambleHideLayout, gambleHideIcon, gifDrawable, loadingView, chatButton.isSelected(), !isPublisher);
    }

    public void handleGambleStart(SocketGambleStartResponse response)
    {
        if (gambleGame != null)
        {
            gambleGame.onGameStart(response);
        }
    }

    /**
     * Moves gameState to 32 even when no gamble panel exists.
     */
    public void handleGambleStatus(SocketGambleStatusResponse response)
    {
        gameState = 32;
        if (gambleGame != null)
        {
            gambleGame.onStatusUpdate(response);
        }
    }

    /**
     * The response goes to the panel, and refresh() later reads it back through resultResponse.
     */
    public void handleGambleResult(SocketGambleResultResponse response)
    {
        gameState = 33;
        if (gambleGame != null)
        {
            gambleGame.onResult(response);
        }
    }

    /**
     * Clearing the panel here makes the next startGamble create a new one.
     */
    public void stopGamble()
    {
        gameState = 0;
        if (gambleGame != null)
        {
            gambleGame.onClose();
            gambleGame = null;
        }
    }

    /**
     * 点击最小化图标之后恢复拼运气界面的动画
     */

    private void animateGambleIn()
    {
        // Follows the same offset and scale steps as animateDiceIn, on the people layout.
        gamblePeopleLayout.setVisibility(View.VISIBLE);
        float move_X = gamblePeopleLayout.getWidth() + (UiUtil.getScreenWidth() / 2 - gamblePeopleLayout.getWidth() / 2);
        float move_Y = -(gamblePeopleLayout.getTop() - UiUtil.dpToPx(100));
        ViewHelper.setTranslationX(gamblePeopleLayout, move_X);
        ViewHelper.setTranslationY(gamblePeopleLayout, move_Y);
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(gamblePeopleLayout, "scaleX", 0.0f, 1.0f).setDuration(500).start();
        com.nineoldandroids.animation.ObjectAnimator.ofFloat(gamblePeopleLayout, "scaleY", 0.0f, 1.0f).setDuration(500).start();
        // The shared GIF is stopped once the 500 ms scale animation has finished.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (gambleHideIcon != null)
                {

                    gifDrawable.stop();
                }
            }
        }, 500);
    }


    /**
     * Every click target wired in this class lands here and is told apart by view id.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            //最小化独立窗口
            case R.id.iv_game_dice_hide_or_visiable:
                // Clearing the flag before the animation lets a later refresh() show the full dice
                // panel, not the icon.
                diceMinimized = false;
                //恢复窗口
                animateDiceIn();
                break;
            case R.id.gif_game_gamble_hide_icon:
            case R.id.rl_game_gamble_hide_or_visiable:
                //恢复窗口
                gambleHideLayout.setVisibility(View.GONE);
                gambleMinimized = false;
                animateGambleIn();
                break;
            //骰子游戏介绍
            case R.id.tv_game_description_dice_cancel:
                diceDialog.dismiss();
                break;
            case R.id.tv_game_description_dice_start:
                // Shows the loading view and posts a dice start request for the current room with
                // the chosen chip amount; no panel is opened until a start event comes back.
                loadingView.setVisibility(View.VISIBLE);
                RequestMessageBody body = new RequestMessageBody(MessageKey.Message_StartDice, host.getRoom().room);
                body.addParam("chip", chipValue);
                org.greenrobot.eventbus.EventBus.getDefault().post(body);
                diceDialog.dismiss();
                break;

            //拼运气游戏介绍
            case R.id.tv_game_description_gamble_cancel:
                gambleDialog.dismiss();
                break;
            case R.id.tv_game_description_gamble_start:
                // Posts a gamble start request with no parameters after closing the dialog.
                loadingView.setVisibility(View.VISIBLE);
                gambleDialog.dismiss();
                RequestMessageBody body4 = new RequestMessageBody(MessageKey.Message_StartGamble, host.getRoom().room);
                org.greenrobot.eventbus.EventBus.getDefault().post(body4);
                break;
            //真千句游戏介绍
            case R.id.tv_game_description_truth_cancel:
                truthDialog.dismiss();
                break;
            case R.id.tv_game_description_truth_start:
                // Posts a truth start request with no parameters after closing the dialog.
                loadingView.setVisibility(View.VISIBLE);
                truthDialog.dismiss();
                RequestMessageBody body2 = new RequestMessageBody(MessageKey.Message_StartTruth, host.getRoom().room);
                org.greenrobot.eventbus.EventBus.getDefault().post(body2);
                break;
            //显示游戏小窗口
            case R.id.live_chat_show_game:
                showGamePopup();
                break;
            //点击骰子切换
            case R.id.ll_game_dice:
                selectGameTab(v);
                break;
            //点击真千句切换
            case R.id.ll_game_trueWords:
                selectGameTab(v);
                break;
            //点击更博界面切换
            case R.id.ll_game_gamble:
                selectGameTab(v);
                break;
            //根据选中的类型展示不同的发起界面
            case R.id.tv_start_game:

                // The popup closes first; when any game view or minimized badge is visible, a
                // toast asks the user to end the current game first and no dialog opens.
                popupWindow.dismiss();
                if (diceLayout.getVisibility() == View.VISIBLE || diceHideIcon.getVisibility() == View.VISIBLE || truthLayout.getVisibility() == View.VISIBLE || gamblePeopleLayout.getVisibility() == View.VISIBLE || gamblePublisherLayout.getVisibility() == View.VISIBLE || gambleHideLayout.getVisibility() == View.VISIBLE)
                {

                    ToastHelper.showToast(activity, "请先结束当前游戏!");
                } else
                {
                    // The three checks are independent, but selectGameTab keeps one tab selected,
                    // so one dialog opens.
                    if (diceItem.isSelected())
                    {
                        //显示骰子界面
                        showDiceDescDialog();
                    }
                    if (truthItem.isSelected())
                    {
                        showTruthDialog();
                    }
                    if (gambleItem.isSelected())
                    {
                        showGambleDialog();
                    }
                }

                break;
            default:
                break;
        }
    }

    private User    user;

    /**
     * A null user is ignored; any other user is passed to the host to show its dialog.
     */
    @Override
    public void onUserClick(User user)
    {
        if (user != null)
        {
            host.onShowDialogZone(user);
        }
    }
}
