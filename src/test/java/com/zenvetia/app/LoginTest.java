/*
 * Drives the login screens under Robolectric against the local StubServer, and checks what each
 * flow stores and which screen it opens next. Each test builds a real activity, clicks its views,
 * waits for the background requests, then reads the stub's recorded requests (path, body, result
 * code) and the stored user record. sendSms and logIn chain as the SMS flow needs: a code must go
 * out, shown by the countdown reaching "60S", before StubServer.lastSmsCode has a code to log in
 * with.
 */
package com.zenvetia.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zenvetia.app.activity.TTGuideActivity;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTLoginActivity;
import com.zenvetia.app.activity.TTModifyPswActivity;
import com.zenvetia.app.fragment.TTGuideFragmentOne;
import com.zenvetia.app.fragment.TTGuideFragmentThree;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Guide, SMS login, password login, one-key login, reset password; SMS countdown and picture code. */
public class LoginTest extends AppTestBase {
    /**
     * NEW is used for SMS and one-key logins, and SEEDED for the password and reset flows;
     * password login with "secret88" succeeds for SEEDED.
     */
    private static final String NEW = "13912345678", SEEDED = "13800000000";

    @Before
    public void consented() {
        agreed();
    }

    @After
    public void noDeviceNumber() {
        // Runs after every test. oneKeyLoginStoresUser sets this property, and the fallback test
        // needs it to be absent.
        System.clearProperty("quicklogin.mobile");
    }

    @Test
    public void guideThirdPageStoresFlagAndOpensHome() {
        TTGuideActivity guide = Robolectric.buildActivity(TTGuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.tt_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page has a start button, but it stays hidden; only the third page's button is
        // clicked.
        assertEquals(View.GONE, page(guide, TTGuideFragmentOne.class).findViewById(R.id.start_btn).getVisibility());
        // Jumps to index 2 without scrolling. Idling the main looper lets the pager attach the
        // third fragment before page() searches for it; otherwise page() throws.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        page(guide, TTGuideFragmentThree.class).findViewById(R.id.start_btn).performClick();
        assertTrue(TTSharedUtil.getBoolean(guide, "hasShowGuide", false));
        // Home is the next screen, and the guide finishes itself so that back does not return to
        // it.
        assertEquals(TTHomePageActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void smsLoginStoresUserAndHomeShowsIt() {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        sendSms(login, NEW);
        // Scene "2" marks the SMS as a login code; the reset flow below sends scene "3".
        assertTrue(last("/api/user/sms/send").contains("\"scene\":\"2\""));
        // lastSmsCode returns the code the stub generated for NEW, so the login uses a code that
        // was really sent.
        Intent home = logIn(login, NEW, StubServer.lastSmsCode(NEW));
        assertTrue(home.getBooleanExtra("showHomeDialog", false));
        TTHomePageActivity page = Robolectric.buildActivity(TTHomePageActivity.class, home).setup().get();
        page.findViewById(R.id.mine_tab_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mine tab masks the stored mobile: 13912345678 keeps its first three and last four
        // digits, giving 139****5678.
        assertTrue(texts(page).contains("139****5678"));
    }

    @Test
    public void passwordLoginSendsRsaPasswordAndStoresUser() {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        // Switches the screen to password mode; logIn then types the password into the same
        // code_edt field.
        login.findViewById(R.id.psw_login_tv).performClick();
        logIn(login, SEEDED, "secret88");
        String enc = JsonParser.parseString(last("/api/user/login/password")).getAsJsonObject().get("passwordEnc").getAsString();
        // RSA output is as long as the key modulus, so 256 bytes means a 2048-bit key. The plain
        // password must also not appear in the Base64 text.
        assertEquals(256, Base64.getDecoder().decode(enc).length);
        assertFalse(enc.contains("secret88"));
    }

    @Test
    public void oneKeyLoginStoresUser() {
        System.setProperty("quicklogin.mobile", NEW);
        TTHomePageActivity home = mineTab();
        home.findViewById(R.id.auth_data_tv).performClick();
        // The one-key login finishes in the background, so the test waits until the stored user
        // record is no longer empty.
        waitFor(() -> !user().isEmpty());
        List<String> paths = StubServer.requests().stream().map(h -> h.path).collect(Collectors.toList());
        // The number lookup request must be recorded before the one-key login request.
        assertTrue(paths.indexOf("/api/user/login/oneKey/mobile") < paths.indexOf("/api/user/login/oneKey"));
        assertTrue(user().contains(NEW));
        assertTrue(texts(home).contains("139****5678"));
        // No new screen starts: after one-key login the user stays on home with the mine tab
        // updated.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void oneKeyLoginWithoutDeviceNumberFallsBackToSmsLogin() {
        TTHomePageActivity home = mineTab();
        home.findViewById(R.id.auth_data_tv).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TTLoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes the check fail when the extra is missing, so the fallback must
        // ask for SMS mode explicitly.
        assertFalse(next.getBooleanExtra("isPswLogin", true));
        assertEquals("", user());
    }

    @Test
    public void resetPasswordBySms() {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        login.findViewById(R.id.psw_login_tv).performClick();
        // The reset screen is built from this intent so that it gets the extras the login screen
        // put in it.
        login.findViewById(R.id.forget_psw_tv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TTModifyPswActivity.class.getName(), next.getComponent().getClassName());
        TTModifyPswActivity reset = Robolectric.buildActivity(TTModifyPswActivity.class, next).setup().get();
        ((EditText) reset.findViewById(R.id.jf_psw_phone_edt)).setText(SEEDED);
        TextView codeTv = reset.findViewById(R.id.jf_psw_code_tv);
        codeTv.performClick();
        // The countdown reaching "60S" shows the send succeeded; scene "3" then marks it as a
        // reset code.
        waitFor(() -> "60S".contentEquals(codeTv.getText()));
        assertTrue(last("/api/user/sms/send").contains("\"scene\":\"3\""));
        ((EditText) reset.findViewById(R.id.jf_psw_code_edt)).setText(StubServer.lastSmsCode(SEEDED));
        ((EditText) reset.findViewById(R.id.jf_psw_psw_edt)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.jf_psw_again_edt)).setText("newpass1");
        reset.findViewById(R.id.jf_psw_sure_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功", toast());
        // Result code 0 recorded for the modify request means the stub accepted the new password.
        assertEquals(0, code("/api/user/password/modifyBySms"));
    }

    @Test
    public void smsCountdownAndPictureCode() {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        // Idling the shadow main looper for a Duration advances its clock and runs the delayed
        // countdown posts.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        TextView codeTv = login.findViewById(R.id.code_tv);
        sendSms(login, NEW);
        assertEquals("短信已发送", toast());
        EditText codeEdt = login.findViewById(R.id.code_edt);
        codeEdt.setText("1234");
        codeTv.performClick();                       // ignored while counting down, from "60S" on
        assertEquals("1234", codeEdt.getText().toString());
        // One second of looper time moves the countdown from 60S to 59S.
        main.idleFor(Duration.ofSeconds(1));
        assertEquals("59S", codeTv.getText().toString());
        main.idleFor(Duration.ofSeconds(60));
        // After another 60 seconds the countdown has run out and the button shows its idle text
        // again.
        assertEquals("获取验证码", codeTv.getText().toString());
        // The click made during the countdown sent nothing, so only one send is recorded.
        assertEquals(1, count("/api/user/sms/send"));
        sendSms(login, NEW);
        main.idleFor(Duration.ofSeconds(61));
        // The second send has run its 60-second countdown, so this click is allowed.
        codeTv.performClick();                       // third send: the server asks for a picture code
        View picLayout = login.findViewById(R.id.pic_code_layout);
        waitFor(() -> picLayout.getVisibility() == View.VISIBLE);
        ImageView picIv = login.findViewById(R.id.pic_code_iv);
        // The picture arrives as a decoded bitmap with a positive width.
        assertTrue(((BitmapDrawable) picIv.getDrawable()).getBitmap().getWidth() > 0);
        codeTv.performClick();
        // Clicking with the picture-code field empty only shows a prompt toast.
        assertEquals("请输入图形验证码", toast());
        EditText picEdt = login.findViewById(R.id.pic_code_edt);
        picEdt.setText("wrong");
        codeTv.performClick();
        // A wrong picture code leads to exactly one graphicCode/get request, which fetches a new
        // picture, and an error toast.
        waitFor(() -> count("/api/user/graphicCode/get") == 1);
        assertEquals("图形验证码错误", toast());
        picEdt.setText(StubServer.lastPicCode(NEW));
        codeTv.performClick();
        waitFor(() -> "60S".contentEquals(codeTv.getText()));
        // With the right picture code the send succeeds, with result 0 and a fresh countdown.
        assertEquals(0, code("/api/user/sms/send"));
        ((EditText) login.findViewById(R.id.phone_edt)).setText(SEEDED);
        // Changing the mobile hides the picture-code layout again.
        assertEquals(View.GONE, picLayout.getVisibility());
    }

    /**
     * Returns the view of the first attached fragment of the given type. It throws an
     * AssertionError naming the type if no such fragment is attached, for example before the pager
     * has built that page.
     */
    private static View page(TTGuideActivity guide, Class<? extends Fragment> type) {
        for (Fragment f : guide.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Builds home with no intent extras, switches to the mine tab, and idles the looper so the
     * tab's fragment is shown.
     */
    private static TTHomePageActivity mineTab() {
        TTHomePageActivity home = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        home.findViewById(R.id.mine_tab_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Types the mobile and taps "get code" until the countdown shows that the SMS went out. */
    private static void sendSms(TTLoginActivity login, String mobile) {
        ((EditText) login.findViewById(R.id.phone_edt)).setText(mobile);
        TextView codeTv = login.findViewById(R.id.code_tv);
        codeTv.performClick();
        waitFor(() -> "60S".contentEquals(codeTv.getText()));
    }

    /** Enters the code (or password), agrees and logs in; returns the started home intent. */
    private static Intent logIn(TTLoginActivity login, String mobile, String code) {
        ((EditText) login.findViewById(R.id.phone_edt)).setText(mobile);
        ((EditText) login.findViewById(R.id.code_edt)).setText(code);
        ((CheckBox) login.findViewById(R.id.check_box)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // Finishing is the sign of success; the stored user JSON must then hold the exact
        // "mobile":"<mobile>" pair.
        waitFor(login::isFinishing);
        assertTrue(user().contains("\"mobile\":\"" + mobile + "\""));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(TTHomePageActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    private static String user() {
        // Reads USER_INFO from the application's preferences, with "" when it is missing; the
        // tests treat "" as logged out.
        return (String) TTSPUtils.get(RuntimeEnvironment.getApplication(), TTConstants.USER_INFO, "");
    }

    private static long count(String path) {
        // Counts every recorded request with exactly this path, in any order.
        return StubServer.requests().stream().filter(h -> h.path.equals(path)).count();
    }

    /**
     * Returns the most recent request for the path. The assertion message names the path when it
     * was never requested.
     */
    private static StubServer.Hit hit(String path) {
        List<StubServer.Hit> hits = StubServer.requests().stream().filter(h -> h.path.equals(path)).collect(Collectors.toList());
        assertFalse(path + " not requested", hits.isEmpty());
        return hits.get(hits.size() - 1);
    }

    private static String last(String path) {
        return hit(path).body;
    }

    private static int code(String path) {
        // The result code the stub recorded for its answer to the latest request on this path.
        return hit(path).code;
    }
}
