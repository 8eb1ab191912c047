/*
 * Follows the home → smart-recommend animation → loan-market web flow and the mine tab, checking
 * the screens that open, the stub's requests and its tracking records. Each test stages state with
 * agreed() and HomeTest.storeConfig(0) before building home. Each next screen is built from the
 * intent the previous one started, so extras pass along as in the app. Tracking is sent in the
 * background, so checks of it go through waitFor and tracked.
 */
package com.zenvetia.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvetia.app.activity.LoanListWebView;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTSettingActivity;
import com.zenvetia.app.activity.TTSmartRecommendActivity;
import com.zenvetia.app.activity.TTWithdrawWebView;
import com.zenvetia.app.net.TTRetrofitApiHelper;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recommend and loan market, mine tab. */
public class MineMarketTest extends AppTestBase {

    /**
     * True when any track record has this key with this string value; records without the key are
     * skipped.
     */
    private static boolean tracked(String key, String value) {
        return StubServer.trackRecords().stream().anyMatch(r -> r.has(key) && r.get(key).getAsString().equals(value));
    }

    @Test
    public void recommendAnimationThenLoanMarketRecordsProductSwitch() {
        agreed();
        HomeTest.storeConfig(0);
        ActivityController<TTHomePageActivity> ctl = Robolectric.buildActivity(TTHomePageActivity.class).setup();
        TTHomePageActivity home = ctl.get();
        // The first call of the day opens the recommend screen and stores today's date as
        // yyyy-MM-dd under RECOMMEND_TIME; the last call of this test relies on that date.
        TTRetrofitApiHelper.getInstance(home).xdToRecommendActivity();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TTSmartRecommendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), TTSharedUtil.getString(home, TTConstants.RECOMMEND_TIME));

        TTSmartRecommendActivity recommend = Robolectric.buildActivity(TTSmartRecommendActivity.class, next).setup().get();
        // Six seconds of looper time runs the animation to its end: 100%, the final icons and the
        // button are shown, and the last progress bar is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("100%", ((TextView) recommend.findViewById(R.id.tv_present)).getText().toString());
        for (int id : new int[]{R.id.iv1, R.id.iv5, R.id.btn_next})
            assertEquals(View.VISIBLE, recommend.findViewById(id).getVisibility());
        assertEquals(View.GONE, recommend.findViewById(R.id.pb5).getVisibility());
        // The recommend screen then opens the market on its own, after requesting the product list
        // with scene "1".
        waitFor(() -> shadowOf(recommend).peekNextStartedActivity() != null);
        Intent market = shadowOf(recommend).getNextStartedActivity();
        assertEquals(LoanListWebView.class.getName(), market.getComponent().getClassName());
        assertTrue(StubServer.requests().stream().anyMatch(h -> h.path.equals("/api/market/app/loanProduct/queryList")
                && h.body.contains("\"scene\":\"1\"")));
        // The stub's two products reach the market as a Serializable list extra.
        assertEquals(2, ((List<?>) market.getSerializableExtra("loanList")).size());

        LoanListWebView web = Robolectric.buildActivity(LoanListWebView.class, market).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The first product's link opens first, with source=APP appended.
        assertEquals("https://loanh5.example/market/p1?c=1&source=APP", shadowOf(webView).getLastLoadedUrl());
        ViewGroup strip = web.findViewById(R.id.loan_list_layout);
        assertEquals(View.VISIBLE, web.findViewById(R.id.bottom_layout).getVisibility());
        // Tapping the second icon in the bottom strip loads that product's link and moves the
        // check mark to it.
        strip.getChildAt(1).findViewById(R.id.icon_iv).performClick();
        assertEquals("https://loanh5.example/market/p2?c=1&source=APP", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, strip.getChildAt(1).findViewById(R.id.checked_iv).getVisibility());
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.checked_iv).getVisibility());
        waitFor(() -> tracked("elementId", "p1") && tracked("elementId", "p2"));
        // The record for p2 carries its product name and the market's page id.
        JsonObject rec = StubServer.trackRecords().stream().filter(r -> r.has("elementId")
                && r.get("elementId").getAsString().equals("p2")).findFirst().get();
        assertEquals("安心贷", rec.get("elementName").getAsString());
        assertEquals("sy00003", rec.get("pageId").getAsString());

        // The page bridge hands the user's data to the chosen product's own site only.
        logIn("13900000013");
        // onPageStarted is called on the client directly, so the hook sees each page as the
        // current one.
        LoanListWebView.JSHook hook = (LoanListWebView.JSHook) shadowOf(webView).getJavascriptInterface("JSHook");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://loanh5.example/market/p2/apply", null);
        assertTrue(hook.getUserInfo().contains("13900000013"));
        // Returning true means the WebView does not load the foreign page itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
        client.onPageStarted(webView, "https://elsewhere.example/page", null);
        assertEquals("{}", hook.getUserInfo());
        // An interrupted storage request (empty results) leaves the screen as it is.
        web.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertFalse(web.isFinishing());

        // Back on home later the same day, the list opens at once, without the animation.
        ctl.pause().resume();
        // pause/resume returns to home. Since RECOMMEND_TIME already holds today's date, this call
        // skips the animation; the market is started after the list request, hence the wait.
        TTRetrofitApiHelper.getInstance(home).xdToRecommendActivity();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoanListWebView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineTabShowsUserAndOpensEntriesTrackingTabs() {
        agreed();
        HomeTest.storeConfig(0);
        ActivityController<TTHomePageActivity> ctl = Robolectric.buildActivity(TTHomePageActivity.class).setup();
        TTHomePageActivity home = ctl.get();
        home.findViewById(R.id.mine_tab_layout).performClick();
        // The mine fragment is added under the tag "mine_page"; the wait covers both the fragment
        // and its view, because its view is created later.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("mine_page") != null
                && home.getSupportFragmentManager().findFragmentByTag("mine_page").getView() != null);
        View mine = home.getSupportFragmentManager().findFragmentByTag("mine_page").getView();
        // Logged-out texts; tracking of the tab click arrives later.
        waitFor(() -> texts(mine).contains("登录/注册\n") && texts(mine).contains("点击头像登录"));
        waitFor(() -> tracked("elementId", "mine_tab"));

        // After a login elsewhere, showing the tab again shows the masked mobile.
        logIn("13900000003");
        // Switching away and back makes the tab show the user stored by the login.
        home.findViewById(R.id.home_tab_layout).performClick();
        home.findViewById(R.id.mine_tab_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("139****0003", ((TextView) mine.findViewById(R.id.tv_login_status)).getText().toString());
        assertEquals("我的", ((TextView) mine.findViewById(R.id.tv_leftTitle)).getText().toString());
        waitFor(() -> tracked("elementId", "home_tab"));

        // Parallel arrays: each entry either opens TTWithdrawWebView with a url containing its
        // linkType, or, where opens is null, the settings screen.
        int[] entries = {R.id.repayment_tv, R.id.msg_iv, R.id.setting_iv};
        String[] opens = {"linkType=2&", "linkType=12&", null};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (opens[i] == null) {
                assertEquals(TTSettingActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(TTWithdrawWebView.class.getName(), next.getComponent().getClassName());
                assertTrue(next.getStringExtra("url").contains(opens[i]));
            }
            ctl.pause().resume(); // back on the mine tab
        }
        waitFor(() -> tracked("elementId", "bill_btn") && tracked("elementId", "message_btn") && tracked("elementId", "setting_btn"));
        // Every bill_btn record must carry the mine page id 14001.
        assertTrue(StubServer.trackRecords().stream().filter(r -> r.get("elementId").getAsString().equals("bill_btn"))
                .allMatch(r -> r.get("pageId").getAsString().equals("14001")));
    }
}
