/*
 * Checks the home screen against the stub server: announcements, user count and banners, the loan
 * card's countdown and routing, the chain of start-up dialogs, the service-phone dialog, and a
 * table of card states bound through LoanProductAdapter with no activity. The app config that home
 * reads is stored either by storeConfig or by a real splash run. Tests edit StubServer.data()
 * before building a screen and rely on AppTestBase resetting the stub before each test. The hits
 * counts per path let a test tell a card reload apart from a fresh config fetch.
 */
package com.zenvetia.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTIdAuthActivity;
import com.zenvetia.app.activity.TTSplashActivity;
import com.zenvetia.app.activity.TTWithdrawWebView;
import com.zenvetia.app.adapter.LoanProductAdapter;
import com.zenvetia.app.beans.TTHomePageResponse;
import com.zenvetia.app.beans.TTLoanProductBean;
import com.zenvetia.app.dialog.TTCountDownDialog;
import com.zenvetia.app.dialog.TTVersionUpdateDialog;
import com.zenvetia.app.fragment.TTHomeFragment;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home content, loan card, launch dialogs, service phone; the card state table. */
public class HomeTest extends AppTestBase {

    /** CONFIG_DATA as the splash stores it: the /api/user/config/app data, with the given constraintUpdate. */
    static void storeConfig(int constraintUpdate) {
        // deepCopy keeps the edits off the stub's shared data, so constraintUpdate changes only
        // the stored copy.
        JsonObject c = StubServer.data().getAsJsonObject("appConfig").deepCopy();
        JsonObject v = StubServer.data().getAsJsonObject("version").deepCopy();
        v.addProperty("constraintUpdate", constraintUpdate);
        // The version object is nested under updateConfig, the shape that home reads from
        // CONFIG_DATA.
        c.add("updateConfig", v);
        TTSPUtils.put(RuntimeEnvironment.getApplication(), TTConstants.CONFIG_DATA, c.toString());
    }

    /** A later start: the splash stores the stand-in's app config for home. */
    private static void startFromSplash() {
        TTSplashActivity splash = Robolectric.buildActivity(TTSplashActivity.class).setup().get();
        // The splash finishes only after it has stored the config, so waiting for that guarantees
        // home will find it.
        waitFor(splash::isFinishing);
    }

    static long hits(String path) {
        // Matching is exact, so paths that merely contain this one are not counted.
        return StubServer.requests().stream().filter(h -> h.path.equals(path)).count();
    }

    static View homeView(TTHomePageActivity home) {
        // Home's widgets live in the fragment tagged "home_page", not in the activity's own
        // layout.
        return home.getSupportFragmentManager().findFragmentByTag("home_page").getView();
    }

    private static String today() {
        // This matches the day format that the app stores under lastOpenTime, which the launch
        // dialog test compares against.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void homeShowsAnnouncementsUserCountAndBannersOpeningH5() {
        agreed();
        storeConfig(0);
        TTHomePageActivity home = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        View v = homeView(home);
        // protocol_tv becoming visible is the sign that the home page data has been applied.
        waitFor(() -> v.findViewById(R.id.protocol_tv).getVisibility() == View.VISIBLE);
        JsonObject page = StubServer.data().getAsJsonObject("homePage");
        assertEquals(page.getAsJsonArray("announcement").get(0).getAsString(),
                ((TextView) v.findViewById(R.id.tv_scroll)).getText().toString());
        // The count is the data file's base plus the users the server holds (the seeded one).
        assertEquals(NumberFormat.getInstance().format(page.get("loanUserNumber").getAsInt() + 1) + " 用户已成功放款",
                ((TextView) v.findViewById(R.id.user_number_tv)).getText().toString());

        // The banner holds its pages in a RecyclerView as its first child, which is filled only
        // after layout.
        RecyclerView pager = (RecyclerView) ((ViewGroup) v.findViewById(R.id.center_xbanner)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent h5 = shadowOf(home).getNextStartedActivity();
        assertEquals(TTH5WebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("新人专享", h5.getStringExtra("title"));
        // The banner click opens the H5 screen with the title and URL from the stub's page data.
        assertEquals("https://loanh5.example/activity/new?a=1", h5.getStringExtra("url"));
        // The click is also reported to the tracking endpoint asynchronously, so the test waits
        // for an event with element b1 on android_home_page.
        waitFor(() -> StubServer.trackRecords().stream().anyMatch(r -> r.get("elementId").getAsString().equals("b1")
                && r.get("pageId").getAsString().equals("android_home_page")));
    }

    @Test
    public void loanCardShowsStateClockRoutesAndReloadsAfterWithdrawal() {
        agreed();
        storeConfig(0);
        logIn("13900000001");
        // 90100 s is 86400 + 3600 + 60 + 40, so the clock's hour and minute read "01" and "01";
        // the extra 40 s do not show.
        StubServer.data().getAsJsonObject("orderInfo").addProperty("availableCreditRestSecs", 90100);
        ActivityController<TTHomePageActivity> ctl = Robolectric.buildActivity(TTHomePageActivity.class).setup();
        TTHomePageActivity home = ctl.get();
        RecyclerView list = homeView(home).findViewById(R.id.recycler_view);
        // "进度0%" in the list shows that the card has been bound with this user's data rather than
        // a placeholder.
        waitFor(() -> list.getChildCount() > 0 && texts(list).contains("进度0%"));
        View card = list.getChildAt(0);
        // A new user is not verified: credit status 1 with the progress, and 1 day 1 h 1 min (40 s) left.
        assertEquals(Arrays.asList("可申请额度(元)", "20000", "激活额度"),
                Arrays.asList(text(card, R.id.title_tv), text(card, R.id.amount_tv), text(card, R.id.operation_tv)));
        assertEquals(Arrays.asList("2", "1", "01", "01"), Arrays.asList(text(card, R.id.day_tv), text(card, R.id.day_tv2),
                text(card, R.id.hour_tv), text(card, R.id.minute_tv)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.clock_layout).getVisibility());

        // For an unverified user the card button opens identity auth with authState 0, and the tap
        // is tracked with the button's text.
        card.findViewById(R.id.operation_tv).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TTIdAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("authState", -1));
        waitFor(() -> StubServer.trackRecords().stream().anyMatch(r -> r.get("elementId").getAsString().equals("withdraw_btn")
                && r.get("elementName").getAsString().equals("激活额度")));

        // The withdrawal page tells the app a withdrawal went in; home counts down, then reloads the card.
        Intent w = new Intent(home, TTWithdrawWebView.class)
                .putExtra("url", "https://h5.app.example/#/transferpage?linkType=1&source=APP&creditApplyId=880001");
        // The withdrawal page is built directly, and its JavaScript bridge registered as "JSHook"
        // is called just as the page's script would call it.
        TTWithdrawWebView page = Robolectric.buildActivity(TTWithdrawWebView.class, w).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        ((TTWithdrawWebView.JSHook) shadowOf(web).getJavascriptInterface("JSHook")).withdrawSuccess();
        waitFor(page::isFinishing);
        // The static flag is how the withdrawal page tells home to count down; it stays set until
        // home resumes.
        assertTrue(TTHomeFragment.needCountDown);
        // Counts are taken before resume, so the checks below isolate what the resume triggers.
        long loads = hits("/api/aggregation/orderInfo"), configs = hits("/api/user/config/homePage");
        // Resuming reads the flag, clears it, and shows the countdown dialog.
        ctl.pause().resume();
        assertFalse(TTHomeFragment.needCountDown);
        Dialog countDown = ShadowDialog.getLatestDialog();
        assertTrue(countDown instanceof TTCountDownDialog && countDown.isShowing());
        // Advancing 4 s outlasts the countdown: the dialog closes and the card reloads once, with
        // no new homePage config request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> hits("/api/aggregation/orderInfo") == loads + 1);
        assertFalse(countDown.isShowing());
        assertEquals(configs, hits("/api/user/config/homePage"));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void launchDialogsVersionUpdateOrProtocolUpdateThenDailyBenefit() {
        agreed();
        // A config offering a version newer than the app's shows it, and the rest of the chain waits.
        startFromSplash();
        // The splash has stored a config offering V2.5.0, which is newer than the app, so the
        // update dialog shows and the benefit dialog is not added behind it.
        TTHomePageActivity first = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        Dialog update = ShadowDialog.getShownDialogs().stream().filter(x -> x instanceof TTVersionUpdateDialog).findFirst().get();
        assertTrue(update.isShowing());
        assertEquals("V2.5.0", ((TextView) update.findViewById(R.id.version_tv)).getText().toString());
        assertNull(first.getSupportFragmentManager().findFragmentByTag("loanAlertDialog"));

        // The app's own version is not offered.
        StubServer.data().getAsJsonObject("version").addProperty("insideVersion", 24);
        // A new splash run stores the edited version, so the next home screen skips the update
        // dialog.
        startFromSplash();
        logIn("13900000002");
        TTHomePageActivity home = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        // The logged-in user gets the protocol-update dialog first, listing both agreements, and
        // the benefit dialog waits behind it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("protocolUpdateDialog") != null);
        DialogFragment protocol = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("protocolUpdateDialog");
        assertTrue(texts(protocol.getDialog().getWindow().getDecorView()).contains("《用户注册协议》\n《隐私政策》"));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("loanAlertDialog"));
        // Acknowledging saves agreements 101 and 102, then the daily benefit dialog opens and
        // today's date is recorded as lastOpenTime.
        protocol.getDialog().findViewById(R.id.know_btn).performClick();
        waitFor(() -> StubServer.requests().stream().anyMatch(h -> h.path.equals("/api/user/config/agreement/save")
                && h.body.contains("\"101\"") && h.body.contains("\"102\"")));
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("loanAlertDialog") != null);
        assertEquals(today(), TTSharedUtil.getString(home, "lastOpenTime"));

        // Logged out, the same day: no benefit dialog again.
        TTSPUtils.remove(home, TTConstants.USER_INFO);
        // lastOpenTime already holds today, so a logged-out start on the same day adds no benefit
        // dialog.
        TTHomePageActivity third = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        assertNull(third.getSupportFragmentManager().findFragmentByTag("loanAlertDialog"));
    }

    @Test
    public void servicePhoneDialogCallsOpenDialer() {
        agreed();
        storeConfig(0);
        TTHomePageActivity home = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        // The phone dialog is added to the home fragment's child manager, so the activity's
        // manager would not find it.
        homeView(home).findViewById(R.id.iv_right).performClick();
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag("home_page");
        waitFor(() -> homeFragment.getChildFragmentManager().findFragmentByTag("servicePhoneDialog") != null);
        DialogFragment dialog = (DialogFragment) homeFragment.getChildFragmentManager().findFragmentByTag("servicePhoneDialog");
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        String shown = texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("400-000-0000") && shown.contains("工作日 9:00-18:00"));
        // The call button sends ACTION_DIAL with a tel: URI, which opens the dialer with the
        // number filled in rather than placing the call.
        dialog.getDialog().findViewById(R.id.call_btn).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** LoanProductAdapter's state table: title, amount, desc, button, progress bubble, button colour. */
    @Test
    public void loanCardStateTable() {
        // The parent only supplies layout params for inflation and is never attached to a window.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String d = "贷款利息年化8.5%-36%，放款快至30分钟";
        // Each row holds the input fields joined by commas and the expected output joined by
        // pipes; the last expected field is the bubble text, or "red" for a red button. For
        // example, "5,50,0,0,20000" is credit status 5 with loan status 50, not repaying, and it
        // must show the repay amount with a red 立即还款 button.
        String[][] rows = {
                // creditStatus, loanStatus (null = no loanData), isRepaying, rejectedUserConfig, availableCredit -> expected
                {"out", "可申请额度(元)|200,000|" + d + "|激活额度|"},
                {"5,70,1,0,20000", "待还金额(元)|1,065.00|本期应还|支付中…|"},
                {"5,70,0,0,20000", "待还金额(元)|1,065.00|本期应还|去支付|"},
                {"5,30,1,0,20000", "待还金额(元)|1,065.00|本期应还|还款中…|"},
                {"5,30,0,0,20000", "待还金额(元)|1,065.00|本期应还|立即还款|"},
                {"5,50,0,0,20000", "待还金额(元)|1,065.00|本期应还|立即还款|red"},
                {"5,20,0,0,20000", "可用额度(元)|打款提现中…|恭喜你！成功提交提现申请|查看详情|"},
                {"5,40,0,0,20000", "可用额度(元)|提现失败|很遗憾！本次提现审核失败|查看详情|"},
                {"3,40,0,1,20000", "可用额度(元)|提现失败|很遗憾！本次提现审核失败|更多产品|"},
                {"1,-1,0,0,200000", "可申请额度(元)|200,000|" + d + "|激活额度|进度45%"},
                {"4,60,0,0,5000", "可申请额度(元)|5000|" + d + "|激活额度|进度45%"},
                {"2,null,0,0,20000", "已完成相关资料认证|额度评估中…|" + d + "|查看详情|"},
                {"5,-1,0,0,20000", "可用额度(元)|20000|最长可分12期，最快10分钟到账，逾期上报征信|立即提现|"},
                {"0,-1,0,0,20000", "可申请额度(元)|200,000|" + d + "|激活额度|"},
        };
        for (String[] row : rows) {
            TTLoanProductBean bean;
            if (row[0].equals("out")) {
                // "out" binds a bean with no page data and the flag false, which shows the default
                // 200,000 offer.
                bean = new TTLoanProductBean(null, false);
            } else {
                String[] in = row[0].split(",");
                TTHomePageResponse.Data data = new TTHomePageResponse.Data();
                data.creditStatus = Integer.parseInt(in[0]);
                data.rejectedUserConfig = Integer.parseInt(in[3]);
                data.availableCredit = in[4];
                // Progress 0.45 is shown in the bubble as 进度45%, and only the rows with credit
                // status 1 or 4 expect it.
                data.authProgress = new BigDecimal("0.45");
                if (!in[1].equals("null")) {
                    data.loanData = new TTHomePageResponse.Data.LoanData();
                    data.loanData.loanStatus = Integer.parseInt(in[1]);
                    data.loanData.isRepaying = Integer.parseInt(in[2]);
                    // This fixed repay amount becomes the amount text in the repayment states 30,
                    // 50 and 70.
                    data.loanData.repayAmount = "1,065.00";
                    data.loanData.repayRemindDesc = "本期应还";
                }
                bean = new TTLoanProductBean(data, true);
            }
            LoanProductAdapter adapter = new LoanProductAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(bean), b -> { });
            // The holder is created and bound by hand with view type 0, so no RecyclerView layout
            // pass is needed.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, 0);
            View c = holder.itemView;
            TextView pop = c.findViewById(R.id.pop_tv);
            // The button counts as red only when its colour exactly equals #E93422.
            boolean red = ((TextView) c.findViewById(R.id.operation_tv)).getCurrentTextColor() == Color.parseColor("#E93422");
            String got = text(c, R.id.title_tv) + "|" + text(c, R.id.amount_tv) + "|" + text(c, R.id.desc_tv) + "|"
                    + text(c, R.id.operation_tv) + "|" + (pop.getVisibility() == View.VISIBLE ? pop.getText() : "") + (red ? "red" : "");
            // The input string is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], got);
            // The countdown clock stays hidden in every state in the table.
            assertEquals(row[0], View.GONE, c.findViewById(R.id.clock_layout).getVisibility());
        }
    }
}
