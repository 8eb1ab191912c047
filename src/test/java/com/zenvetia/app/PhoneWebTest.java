/*
 * Robolectric tests that drive the phone-number change and the web-page screens against
 * StubServer, which answers the app's network calls, records each request and keeps the registered
 * users. The first test follows one path: settings, the modify-phone screen (SMS codes, with a
 * picture code on the third request), the confirm dialog, the name/ID step with its face check,
 * the success screen and back to home. faceCheck hands the face page's result back to the ID step
 * by hand. The second test builds each web activity from an intent and reads back its title and
 * what its WebView loaded. The small helpers read and write text views by id; waitForNext polls
 * with the base class's waitFor until a started intent appears.
 */
package com.zenvetia.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.app.activity.TTBorrowDetailActivity;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTModifyPhoneActivity;
import com.zenvetia.app.activity.TTModifyPhoneSuccessActivity;
import com.zenvetia.app.activity.TTNameIdInfoActivity;
import com.zenvetia.app.activity.TTSettingActivity;
import com.zenvetia.app.activity.TTWithdrawWebView;
import com.zenvetia.app.activity.TxAuthWebView;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Change phone, web pages. */
public class PhoneWebTest extends AppTestBase {

    @Test
    public void phoneChangeMovesTheAccountAndLogsOut() {
        // The numbers differ only in the last digit. The old one is logged in; the new one is
        // registered on the stub below, so the server asks for confirmation before moving the
        // account.
        String oldMobile = "13922220001", newMobile = "13922220002";
        logIn(oldMobile);
        StubServer.loginData(newMobile); // the new number is registered: the server asks to confirm
        TTSettingActivity settings = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        settings.findViewById(R.id.modify_phone_layout).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so each started
        // screen can be read only once.
        Intent modify = shadowOf(settings).getNextStartedActivity();
        assertEquals(TTModifyPhoneActivity.class.getName(), modify.getComponent().getClassName());
        // The screen is built from the intent that settings started, so any extras it carries
        // reach the new screen.
        TTModifyPhoneActivity a = Robolectric.buildActivity(TTModifyPhoneActivity.class, modify).setup().get();
        edit(a, R.id.origin_phone_edt, oldMobile);
        edit(a, R.id.phone_edt, newMobile);
        // the third code within minutes asks for the picture code first
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.code_tv).performClick();
            // The send is answered asynchronously, so the test polls until the countdown shows
            // 60S.
            waitFor(() -> "60S".equals(text(a, R.id.code_tv)));
            // Advancing the main looper by 61 seconds lets the 60-second countdown run out, so the
            // button text is restored and the next tap is accepted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals("获取验证码", text(a, R.id.code_tv));
        }
        a.findViewById(R.id.code_tv).performClick();
        // This third request within the window is answered by showing the picture-code row instead
        // of starting a countdown.
        waitFor(() -> a.findViewById(R.id.pic_code_layout).getVisibility() == View.VISIBLE);
        // The stub hands out the picture code it issued for the new number, so the test types the
        // real value.
        edit(a, R.id.pic_code_edt, StubServer.lastPicCode(newMobile));
        a.findViewById(R.id.code_tv).performClick();
        waitFor(() -> "60S".equals(text(a, R.id.code_tv)));
        // allMatch is true on an empty stream. This check therefore proves scene 4 only because
        // the three sends above were recorded.
        assertTrue(StubServer.requests().stream().filter(h -> h.path.equals("/api/user/sms/send"))
                .allMatch(h -> h.body.contains("\"scene\":\"4\"")));
        edit(a, R.id.code_edt, StubServer.lastSmsCode(newMobile));
        ((CheckBox) a.findViewById(R.id.check_box)).setChecked(true);
        assertTrue(a.findViewById(R.id.next_btn).isEnabled());
        a.findViewById(R.id.next_btn).performClick();
        // The confirm dialog appears only after the server answers, so the test polls by its
        // fragment tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("confirmDialog") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirmDialog"))
                .getDialog().findViewById(R.id.agree_btn).performClick();
        Intent idStep = waitForNext(a);
        assertEquals(TTNameIdInfoActivity.class.getName(), idStep.getComponent().getClassName());
        // The commit request must carry flag "true" and be answered with code 0 before the ID step
        // opens.
        assertTrue(StubServer.requests().stream().anyMatch(h -> h.path.equals("/api/user/mobile/commit")
                && h.body.contains("\"flag\":\"true\"") && h.code == 0));

        // The camera permission is granted before the ID screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TTNameIdInfoActivity id = Robolectric.buildActivity(TTNameIdInfoActivity.class, idStep).setup().get();
        edit(id, R.id.name_edt, "张三");
        edit(id, R.id.id_edt, "110101199003070011");
        // a failed face check leaves the account where it was; a retry that passes moves it
        faceCheck(id, "fail");
        // After the failed check, the old number still owns the account and the ID screen stays
        // open for a retry.
        assertEquals("人脸识别未通过，请重试", toast());
        assertTrue(StubServer.hasUser(oldMobile));
        assertFalse(id.isFinishing());
        faceCheck(id, "pass");
        // After the passing result, the screen finishes only once 150 ms of posted main-looper
        // work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(id.isFinishing());
        Intent done = shadowOf(id).getNextStartedActivity();
        assertEquals(TTModifyPhoneSuccessActivity.class.getName(), done.getComponent().getClassName());
        // The account has moved: the new number exists on the stub and the old one is gone.
        assertTrue(StubServer.hasUser(newMobile));
        assertFalse(StubServer.hasUser(oldMobile));

        Activity success = Robolectric.buildActivity(TTModifyPhoneSuccessActivity.class, done).setup().get();
        success.findViewById(R.id.to_login_btn).performClick();
        assertEquals(TTHomePageActivity.class.getName(),
                shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // Stored user info is cleared, so going to login from the success screen leaves the app
        // logged out.
        assertNull(TTSPUtils.get(success, TTConstants.USER_INFO, null));
    }

    /** Next on the ID step opens the face page, whose pass or fail link answers the step. */
    private static void faceCheck(TTNameIdInfoActivity id, String link) {
        id.findViewById(R.id.next_btn).performClick();
        // A one-element array lets the polling lambda keep the entry it took from the queue.
        ShadowActivity.IntentForResult[] face = new ShadowActivity.IntentForResult[1];
        // earlier plain starts are queued too (requestCode -1): the face page is the one asked for a result
        waitFor(() -> (face[0] = shadowOf(id).getNextStartedActivityForResult()) != null && face[0].requestCode == 199);
        assertEquals(TxAuthWebView.class.getName(), face[0].intent.getComponent().getClassName());
        TxAuthWebView web = Robolectric.buildActivity(TxAuthWebView.class, face[0].intent).setup().get();
        // The link chosen, pass or fail, decides the result the face page sets before it finishes.
        followFaceLink(web, link);
        assertTrue(web.isFinishing());
        // Robolectric does not carry a result back by itself. receiveResult calls the ID screen's
        // onActivityResult with the face page's result code and intent.
        shadowOf(id).receiveResult(face[0].intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void webPagesShowTitleAndPageFromTheExtras() {
        TTH5WebViewActivity h5 = Robolectric.buildActivity(TTH5WebViewActivity.class, new Intent()
                .putExtra("title", "活动").putExtra("url", "https://loanh5.example/banner/1")).setup().get();
        assertEquals("活动", title(h5));
        assertEquals("https://loanh5.example/banner/1", shadowOf((WebView) h5.findViewById(R.id.web_view)).getLastLoadedUrl());

        // the loan agreement comes as "content", not as a url
        logIn("13922220003");
        TTBorrowDetailActivity detail = Robolectric.buildActivity(TTBorrowDetailActivity.class,
                new Intent().putExtra("userLoanUuid", "L1001")).setup().get();
        // The agreement link can be used only after the loan detail has loaded, which the content
        // view turning visible shows.
        waitFor(() -> detail.findViewById(R.id.sl_content).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.tv_JKProtect).performClick();
        TTH5WebViewActivity agreement = Robolectric.buildActivity(TTH5WebViewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("借款协议", title(agreement));
        WebView view = agreement.findViewById(R.id.web_view);
        // No URL was loaded. The page was filled through loadDataWithBaseURL, and its data
        // mentions the loan uuid L1001.
        assertNull(shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("L1001"));

        TTWithdrawWebView titled = Robolectric.buildActivity(TTWithdrawWebView.class, new Intent()
                .putExtra("title", "我的账单").putExtra("url", "https://h5.app.example/#/transferpage?linkType=2")).setup().get();
        assertEquals("我的账单", title(titled));
        assertEquals("https://h5.app.example/#/transferpage?linkType=2",
                shadowOf((WebView) titled.findViewById(R.id.web_view)).getLastLoadedUrl());
        // without a title extra the page's own title is shown
        TTWithdrawWebView untitled = Robolectric.buildActivity(TTWithdrawWebView.class, new Intent()
                .putExtra("url", "https://h5.app.example/#/transferpage?linkType=10")).setup().get();
        WebView feedback = untitled.findViewById(R.id.web_view);
        // Robolectric's WebView renders nothing, so the test calls the chrome client's
        // onReceivedTitle itself to act as the page reporting its title.
        shadowOf(feedback).getWebChromeClient().onReceivedTitle(feedback, "意见反馈");
        assertEquals("意见反馈", title(untitled));
    }

    private static String title(Activity a) {
        return text(a, R.id.tv_title);
    }

    private static void edit(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // getText returns a CharSequence, so toString gives the plain string the assertions
        // compare.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent waitForNext(Activity a) {
        Intent[] next = new Intent[1];
        // Each poll takes one intent from the queue. A null poll takes nothing, so the first
        // intent started is the one returned.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }
}
