/*
 * Drives the basic-info form and the two bill-authorisation screens end to end against the stub
 * server, each test starting consented and logged in. The helpers link what the app does back to
 * assertions: lastBody reads the JSON that the stub recorded for a path, follow turns an activity
 * start into a built screen, and picker and nextRow open a form row's dialog and tap one of its
 * wheels. Tests fill fields by id, tap buttons, wait on the main looper for background answers,
 * and then check texts, toasts, result codes and the submitted bodies.
 */
package com.zenvetia.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvetia.app.activity.TTAlipayAuthActivity;
import com.zenvetia.app.activity.TTAuthStepPreviewActivity;
import com.zenvetia.app.activity.TTPersonBasicInfoActivity;
import com.zenvetia.app.activity.TTWechatAuthActivity;
import com.zenvetia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Basic info and its location, WeChat bill auth, Alipay bill auth. */
public class AuthStepsTest extends AppTestBase {

    /**
     * The phone number logIn stores as the signed-in user for every test here.
     */
    static final String MOBILE = "13900000019";

    /** Consented and logged in as MOBILE. */
    @Before
    public void loggedIn() {
        agreed();
        logIn(MOBILE);
    }

    /** The last body the server received on path, or null. */
    static JsonObject lastBody(String path) {
        // Later matches overwrite earlier ones, so the last request on the path wins; an empty
        // body is read as "{}", so a request without a body still counts as received.
        JsonObject body = null;
        for (StubServer.Hit h : StubServer.requests()) {
            if (h.path.equals(path)) body = JsonParser.parseString(h.body.isEmpty() ? "{}" : h.body).getAsJsonObject();
        }
        return body;
    }

    /** The activity a caller's startActivity opened, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built from the exact intent the caller sent, so its extras reach onCreate
        // as they would on a device.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a form row, waits out its 200 ms delay and returns the picker it opens. */
    private static Dialog picker(Activity a, int row) {
        a.findViewById(row).performClick();
        // Advancing the main looper by 250 ms takes it past the row's 200 ms delay and runs the
        // posted picker show; without this step getLatestDialog would still return the previous
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Taps the row below the chosen one on the wheel in the picker's FrameLayout wheelId. */
    private static void nextRow(Dialog d, int wheelId) {
        View wheel = ((ViewGroup) d.findViewById(wheelId)).getChildAt(0);
        // Half the height plus a fifth lands one row below the centred selection: for a 500 px
        // wheel, y = 250 + 100 = 350.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart read as a tap on that row, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void basicInfoPicksRegionsFromServerTreeSubmitsAndIsPrefilled() {
        // An authStatus of 0 means nothing is saved yet; authProgress 40 is shown as the "40%"
        // checked below.
        Intent intent = new Intent().putExtra("authStatus", 0).putExtra("authProgress", 40);
        TTPersonBasicInfoActivity a = Robolectric.buildActivity(TTPersonBasicInfoActivity.class, intent).setup().get();
        // The saved-info query is used as the sign that the screen's start-up requests went out.
        waitFor(() -> lastBody("/api/user/auth/base/query") != null);
        // The region tree is requested at level 3, which is the province, city and district depth
        // that the picker's three wheels show.
        assertEquals("3", lastBody("/api/config/geocode/v1/total").get("level").getAsString());
        assertTrue(texts(a).contains("40%"));

        // home region: second province of the server's tree (广东省), its first city and district
        Dialog region = picker(a, R.id.live_layout);
        assertEquals("城市选择", ((TextView) region.findViewById(R.id.title_tv)).getText().toString());
        // Moving the first wheel one row selects the second province, and the city and district
        // wheels fall back to their first entries.
        nextRow(region, R.id.options1);
        region.findViewById(R.id.sure_tv).performClick();
        assertEquals("广东省广州市天河区", text(a, R.id.tv_live));
        // company region: the same picker, now on 广东省, second city (深圳市)
        region = picker(a, R.id.company_address_layout);
        nextRow(region, R.id.options2);
        region.findViewById(R.id.sure_tv).performClick();
        assertEquals("广东省深圳市南山区", text(a, R.id.company_address_tv));

        // Confirming the education picker untouched keeps its first entry, which is sent as
        // highestEducation "1" and shown as 初中及以下.
        picker(a, R.id.doctor_layout).findViewById(R.id.sure_tv).performClick();
        Dialog use = picker(a, R.id.moneyuse_layout);
        nextRow(use, R.id.options1);
        use.findViewById(R.id.sure_tv).performClick();
        set(a, R.id.et_fdetail, "天河路1号");
        set(a, R.id.et_money, "8000");
        set(a, R.id.email_edt, "me@qq.com");
        set(a, R.id.et_compney, "某某公司");
        set(a, R.id.et_compneyphone, "02088886666");
        a.findViewById(R.id.btn_next).performClick();
        // The company detail field is still empty, so the first submit stops with this toast.
        assertEquals("请输入公司详细地址", toast());
        set(a, R.id.et_detail, "体育西路2号");
        a.findViewById(R.id.btn_next).performClick();
        // A successful commit finishes the screen with result code 10 and a success toast.
        waitFor(a::isFinishing);
        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals("基本信息提交成功", toast());
        JsonObject sent = lastBody("/api/user/auth/base/commit");
        // Regions are sent as codes, not names: the chosen home region becomes province 440000 and
        // county 440106.
        assertEquals("440000", sent.get("homeProvinceCode").getAsString());
        assertEquals("440106", sent.get("homeCountyCode").getAsString());
        assertEquals("440300", sent.get("companyCityCode").getAsString());
        assertEquals("1", sent.get("highestEducation").getAsString());
        assertEquals("2", sent.get("loanUse").getAsString());

        // a second open (submitted before) fills the form from the server, the tree from the cache
        TTPersonBasicInfoActivity b = Robolectric.buildActivity(TTPersonBasicInfoActivity.class,
                new Intent(intent).putExtra("authStatus", 1)).setup().get();
        // With authStatus 1 the screen loads the saved answers, and a filled amount field shows
        // that the reply has been applied.
        waitFor(() -> text(b, R.id.et_money).equals("8000"));
        assertEquals("广东省广州市天河区", text(b, R.id.tv_live));
        assertEquals("广东省深圳市南山区", text(b, R.id.company_address_tv));
        assertEquals("教育", text(b, R.id.use_tv));
        assertEquals("初中及以下", text(b, R.id.tv_education));
        assertEquals("me@qq.com", text(b, R.id.email_edt));
        // Only one geocode request is made across both screens, because the second screen takes
        // the region tree from the cache.
        assertEquals(1, StubServer.requests().stream().filter(h -> h.path.contains("geocode")).count());
    }

    @Test
    public void basicInfoLocationRequestEndsWithItsTimer() {
        // Setting baseLocationConfig to 1 in the stub's defaults switches the home region to
        // location mode, and that mode hides et_fdetail, which is the condition awaited below.
        StubServer.data().getAsJsonObject("baseDefaults").addProperty("baseLocationConfig", 1);
        // Both the permission and an enabled GPS provider are needed before the screen registers
        // for location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TTPersonBasicInfoActivity a = Robolectric.buildActivity(TTPersonBasicInfoActivity.class,
                new Intent().putExtra("authStatus", 0)).setup().get();
        waitFor(() -> a.findViewById(R.id.et_fdetail).getVisibility() == View.GONE);
        a.findViewById(R.id.live_layout).performClick();
        assertEquals("定位中", text(a, R.id.tv_live));
        // Tapping the row starts exactly one location listener and shows 定位中 while it waits.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // no fix within 3 s: the screen stops locating, and stops asking the location service
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s with no fix, the timer ends the lookup: the label changes and the listener is
        // removed.
        assertEquals("定位成功", text(a, R.id.tv_live));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void wechatAuthTwoStepsCommitsAndBannerOpensPreview() {
        // A plain Activity acts as the caller, so Companion.startActivity has a context to start
        // from and the amount and mailbox travel as extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TTWechatAuthActivity.Companion.startActivity(host, "20000", "bill@qq.com");
        TTWechatAuthActivity a = follow(host, TTWechatAuthActivity.class);
        assertEquals("最高可获取 20000 额度", text(a, R.id.desc_tv2));
        assertEquals("接收邮箱：bill@qq.com", text(a, R.id.email_tv));

        // The banner keeps its pages in a RecyclerView as its first child, and these only appear
        // after layout.
        RecyclerView pages = (RecyclerView) ((ViewGroup) a.findViewById(R.id.step1_banner_view)).getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(TTAuthStepPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("微信认证", preview.getStringExtra("title"));
        // The preview receives the screen's title and a list of eight step icons.
        assertEquals(8, preview.getIntegerArrayListExtra("icons").size());
        Activity shown = Robolectric.buildActivity(TTAuthStepPreviewActivity.class, preview).setup().get();
        assertEquals("微信认证", text(shown, R.id.title_tv));

        set(a, R.id.wechat_edt, "1abcde");
        // An id that starts with a digit is refused with a toast, and step 2 stays hidden.
        a.findViewById(R.id.next_btn).performClick();
        assertTrue(toast().startsWith("微信号必须以字母开头"));
        assertEquals(View.GONE, a.findViewById(R.id.step2_top_layout).getVisibility());
        set(a, R.id.wechat_edt, "wx_user01");
        // A valid id moves the screen from step 1 to step 2 and echoes the id.
        a.findViewById(R.id.next_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.step2_top_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.step1_top_layout).getVisibility());
        assertEquals("微信号：wx_user01", text(a, R.id.wechat_tv));
        set(a, R.id.decode_edt, "123456");
        a.findViewById(R.id.commit_btn).performClick();
        waitFor(a::isFinishing);
        // The commit carries the id, the code entered in decode_edt as unzipCode, and the mailbox
        // passed at start as fileMailbox.
        JsonObject sent = lastBody("/api/auth/wechat");
        assertEquals("wx_user01", sent.get("wechatNo").getAsString());
        assertEquals("123456", sent.get("unzipCode").getAsString());
        assertEquals("bill@qq.com", sent.get("fileMailbox").getAsString());
    }

    @Test
    public void alipayAuthCommitsTheMailbox() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TTAlipayAuthActivity.Companion.startActivity(host, "20000", "bill@qq.com");
        TTAlipayAuthActivity a = follow(host, TTAlipayAuthActivity.class);
        assertEquals("支付宝认证", text(a, R.id.title_tv));
        // The Alipay screen uses the same layout with the id field and the step-two buttons
        // hidden, so a single tap on next_btn commits.
        assertEquals(View.GONE, a.findViewById(R.id.wechat_edt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.step2_btn_layout).getVisibility());
        a.findViewById(R.id.next_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals("bill@qq.com", lastBody("/api/auth/alipay").get("fileMailbox").getAsString());
    }
}
