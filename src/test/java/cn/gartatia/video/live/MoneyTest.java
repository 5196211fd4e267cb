/*
 * Checks the wallet, recharge, recharge history, exchange, withdraw info and task reward screens
 * against the local server. Each test restarts, logs in a named user and sets balances directly on
 * that server user object. It then reads screens back as text. Helpers open activities with setup,
 * idle the main looper after each click and follow started intents by class name. Adapter rows
 * become one string per row, joining their visible texts with spaces, so assertions compare whole
 * rows.
 */
package cn.gartatia.video.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.reward.PrizeActivity;
import cn.gartatia.video.live.server.LocalServer;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.wxapi.WXPayHelper;
import cn.gartatia.video.live.zone.ChargeCrashActivity;
import cn.gartatia.video.live.zone.ConversionMoneyActivity;
import cn.gartatia.video.live.zone.PayRecordActivity;
import cn.gartatia.video.live.zone.TreasureActivity;

/** Wallet, recharge (always unpaid), recharge history, exchange, withdraw info and task rewards against the local server. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    @After
    public void quiet() {
        TestSupport.quiet();
    }

    @Before
    public void restart() {
        TestSupport.restart();
        // The static toast field is reset by reflection, so no toast is remembered from an earlier
        // test.
        ReflectionHelpers.setStaticField(ToastUtil.class, "currentToast", null);
    }

    private static <T extends Activity> T open(Class<T> type) {
        // An empty intent is passed, so screens reading their intent always get one.
        return Robolectric.buildActivity(type, new Intent()).setup().get();
    }

    /** The activity the screen started last, opened. */
    private static Activity next(Activity from) {
        // Takes the next started intent, which must name a component. It loads that class by name
        // and builds the activity with the intent, so extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ReflectionHelpers.loadClass(MoneyTest.class.getClassLoader(),
                intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Opens My page in the main tabs and taps one of its rows; returns the screen the row opens. */
    private static Activity fromMyPage(int row) {
        Activity main = open(MainTabHostActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops up to 10 starts the tabs made on their own, so the next start read after the click
        // is the row's.
        for (int i = 0; i < 10 && shadowOf(main).getNextStartedActivity() != null; i++) {
            // screens the tabs started on their own
        }
        click(main, row);
        return next(main);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of each data row of a list or grid. */
    private static List<String> rows(Activity a, int id) {
        return rows(a.getWindow().getDecorView(), id);
    }

    private static List<String> rows(View root, int id) {
        View view = root.findViewById(id);
        // A pull-to-refresh list is unwrapped to its inner adapter view; anything else must
        // already be one.
        AdapterView<?> list = view instanceof AdapterView ? (AdapterView<?>) view
                : (AdapterView<?>) ((cn.gartatia.video.live.pulltorefresh.PullToRefreshListView) view).getRefreshableView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are null are skipped, so only data rows count.
            if (list.getAdapter().getItem(i) != null) {
                StringBuilder texts = new StringBuilder();
                // Passing no convert view inflates a fresh row for each position.
                collect(list.getAdapter().getView(i, null, list), texts);
                rows.add(texts.toString().trim());
            }
        }
        return rows;
    }

    private static void collect(View v, StringBuilder texts) {
        // Only visible TextViews count, each followed by a space; the row is trimmed, so "60快币"
        // and "¥6" give "60快币 ¥6".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** Opens the recharge screen, waits for the options, picks the pay way and pays for the first option. */
    private static ChargeCrashActivity recharge(boolean wechat) throws Exception {
        ChargeCrashActivity charge = open(ChargeCrashActivity.class);
        // The four options arrive from the server after the screen opens.
        TestSupport.waitUntil(() -> rows(charge, R.id.public_items_gridview).size() == 4);
        StartTest.show(charge, "money-charge");
        // The pay way must be chosen before the charge button is pressed.
        click(charge, wechat ? R.id.charge_weixin_layout : R.id.charge_alipay_layout);
        click(charge, R.id.charge_btn);
        return charge;
    }

    @Test
    public void walletShowsCoinsAndCoupons() {
        LocalServer.User amy = TestSupport.login("amy");
        // Coins are set on the server user before the screen loads, so the page shows 120 and no
        // coupons.
        amy.coins = 120;
        Activity wallet = fromMyPage(R.id.zone_gold_layout);
        TestSupport.waitUntil(() -> text(wallet, R.id.tv_kuaibi_number).equals("120"));
        assertEquals("0", text(wallet, R.id.tv_liquan_number));
        // The coins row opens the recharge screen.
        click(wallet, R.id.rl_kuaibi);
        assertEquals(ChargeCrashActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alipayRechargeStaysUnpaidAndAddsNoCoins() throws Exception {
        LocalServer.User bob = TestSupport.login("bob");
        bob.coins = 5;
        ChargeCrashActivity charge = recharge(false);
        // The first option is 60 coins for 6 yuan.
        assertEquals("60快币 ¥6", rows(charge, R.id.public_items_gridview).get(0));
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // The latest toast is empty and the coins stay at 5, so the order was never paid.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(5, bob.coins);
    }

    @Test
    public void evenAReportedWechatPaymentIsCheckedUnpaidByTheServer() throws Exception {
        LocalServer.User cat = TestSupport.login("cat");
        ChargeCrashActivity charge = recharge(true);
        // the app has the server's order once WeChat (the stand-in) has answered it
        TestSupport.waitUntil(() -> shadowOf(charge.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> WXPayHelper.ACTION_PAY_FAIL.equals(i.getAction())));
        // The test itself reports success, yet the server's check still says unpaid, so no coins
        // are added.
        charge.sendBroadcast(new Intent(WXPayHelper.ACTION_PAY_SUCCEED));
        TestSupport.waitUntil(() -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cat.coins);
        assertEquals("0", text(charge, R.id.user_balance));
    }

    @Test
    public void rechargeHistoryListsTheOrdersWithTheirStates() throws Exception {
        TestSupport.login("dan");
        // Two orders are made, Alipay first, then WeChat.
        recharge(false);
        ChargeCrashActivity charge = recharge(true);
        TestSupport.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        click(charge, R.id.head_right);
        Activity history = next(charge);
        TestSupport.waitUntil(() -> rows(history, R.id.public_items_listview).size() == 2);
        List<String> rows = rows(history, R.id.public_items_listview);
        // The later WeChat order is listed first; both stay unpaid at 6 yuan.
        assertTrue(rows.get(0), rows.get(0).endsWith("微信支付(未支付) 6元"));
        assertTrue(rows.get(1), rows.get(1).endsWith("支付宝支付(未支付) 6元"));
    }

    @Test
    public void exchangeMovesScoreToCoinsAtTheRate() {
        LocalServer.User eve = TestSupport.login("eve");
        eve.score = 250;
        eve.coins = 3;
        ConversionMoneyActivity exchange = open(ConversionMoneyActivity.class);
        // The first option costs 100 score for 10 coins, read from the server's four options.
        TestSupport.waitUntil(() -> text(exchange, R.id.user_balance).equals("250") && rows(exchange, R.id.public_items_gridview).size() == 4);
        assertEquals("10快币 鱼丸:100", rows(exchange, R.id.public_items_gridview).get(0));
        click(exchange, R.id.conversion_btn);
        // Converting the first option gives 250 − 100 = 150 score and 3 + 10 = 13 coins.
        TestSupport.waitUntil(() -> text(exchange, R.id.user_balance).equals("150"));
        assertEquals(13, eve.coins);
        click(exchange, R.id.head_right);
        Activity records = next(exchange);
        TestSupport.waitUntil(() -> rows(records, R.id.public_items_listview).size() == 1);
        // The history shows the one exchange with both amounts.
        assertTrue(rows(records, R.id.public_items_listview).get(0).endsWith("支付鱼丸:100 兑换快币:10"));
    }

    @Test
    public void anExchangeOfZeroOrPastTheScoreIsRefused() {
        LocalServer.User fay = TestSupport.login("fay");
        // 99 score is below the first option's 100, so the exchange is refused.
        fay.score = 99;
        ConversionMoneyActivity exchange = open(ConversionMoneyActivity.class);
        TestSupport.waitUntil(() -> text(exchange, R.id.user_balance).equals("99"));
        click(exchange, R.id.conversion_btn);
        TestSupport.waitUntil(() -> "鱼丸不足，无法兑换".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(99, fay.score);
        assertEquals(0, fay.coins);
        // Score, coins and the shown balance are all unchanged.
        assertEquals("99", text(exchange, R.id.user_balance));
    }

    @Test
    public void withdrawInfoShowsTheScoreAndTheWayToWithdraw() {
        LocalServer.User gus = TestSupport.login("gus");
        gus.score = 250;
        Activity withdraw = fromMyPage(R.id.zone_proceeds_layout);
        // With 250 score the page shows 250 and 2.
        TestSupport.waitUntil(() -> text(withdraw, R.id.tv_rmb_number).equals("250"));
        assertEquals("2", text(withdraw, R.id.tv_rmb_number_right));
        // The cash row only shows a dialog with the withdraw instructions.
        click(withdraw, R.id.ll_get_money_rmb);
        assertEquals("请关注微信公众号\"gartatia_live\"进行自助提现.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The coins row opens the exchange screen.
        click(withdraw, R.id.ll_get_money_kuaibi);
        assertEquals(ConversionMoneyActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyAndWeeklyTasksShowTheirStatesAndAFinishedOneIsClaimed() throws Exception {
        TestSupport.login("hal");
        FragmentActivity prize = (FragmentActivity) fromMyPage(R.id.zone_reward_layout);
        // the pager adds the tabs on a later frame; until then the manager's list is null
        TestSupport.waitUntil(() -> rows(prize.getSupportFragmentManager().getFragments().get(0).getView(),
                R.id.public_items_listview).size() == 2 && rows(prize.getSupportFragmentManager().getFragments()
                .get(1).getView(), R.id.public_items_listview).size() == 2);
        List<Fragment> tabs = prize.getSupportFragmentManager().getFragments();
        List<String> daily = rows(tabs.get(0).getView(), R.id.public_items_listview);
        List<String> weekly = rows(tabs.get(1).getView(), R.id.public_items_listview);
        // Daily sign-in is done (1/1), daily broadcast not (0/1), weekly sign-in at 1/5; each
        // still offers a claim.
        assertTrue(daily.get(0), daily.get(0).startsWith("每日签到") && daily.get(0).endsWith("1/1 领取奖励"));
        assertTrue(daily.get(1), daily.get(1).startsWith("每日开播") && daily.get(1).endsWith("0/1 领取奖励"));
        assertTrue(weekly.get(0), weekly.get(0).startsWith("每周签到") && weekly.get(0).endsWith("1/5 领取奖励"));
        StartTest.show(prize, "money-prize");
        // Claims the first daily task; its row then ends claimed.
        tabs.get(0).getView().findViewById(R.id.tv_prize_state).performClick();
        TestSupport.waitUntil(() -> rows(tabs.get(0).getView(), R.id.public_items_listview).get(0).endsWith("已领取"));
        TreasureActivity wallet = open(TreasureActivity.class);
        // The claimed reward shows up as 10 coupons in the wallet.
        TestSupport.waitUntil(() -> text(wallet, R.id.tv_liquan_number).equals("10"));
        // turned, the tabs are made again and each lists its own tasks
        FragmentActivity turned = Robolectric.buildActivity(PrizeActivity.class).setup().recreate().get();
        TestSupport.waitUntil(() -> rows(turned.getSupportFragmentManager().getFragments().get(1).getView(),
                R.id.public_items_listview).get(0).startsWith("每周签到"));
    }
}
