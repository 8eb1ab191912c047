/*
 * Robolectric tests that drive the identity screens through their own UI and a stub server. They
 * cover auth-centre routing, filling in both card sides, the face check, the confirm popup, an ID
 * already held by another number, read-only display of a verified identity, the leave-a-step
 * dialogs and the ID-number validator. fillIn stores its controller in ctl, and faceCheck and side
 * act on that controller, so faceCheck is valid only after fillIn has built the screen. started
 * consumes the shadow's queue of started activities, so each check takes the starts it passes over
 * off the queue for good.
 */
package com.zenvetia.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvetia.app.activity.EnsurePopAuthCallback;
import com.zenvetia.app.activity.TTAuthCenterActivity;
import com.zenvetia.app.activity.TTIdAuthActivity;
import com.zenvetia.app.activity.TTPersonBasicInfoActivity;
import com.zenvetia.app.activity.TxAuthWebView;
import com.zenvetia.app.beans.UserIdCardResponse;
import com.zenvetia.app.dialog.TTAuthBackAlertDialog;
import com.zenvetia.app.net.TTRetrofitApiHelper;
import com.zenvetia.app.utils.IDCardUtils;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Auth centre, identity verification, verified identity, leaving a step; ID rules. */
public class IdentityTest extends AppTestBase {

    /**
     * The card number placed in ocr.result. The read-only test expects it back in the number
     * field, and the validator test accepts it as a valid 18-character number.
     */
    private static final String ID_A = "110101199003070011";
    /**
     * One PNG serves both capture paths: side answers the album pick with its Uri, and ocr.image
     * carries its path.
     */
    private File card;
    /**
     * Controller of the TTIdAuthActivity that fillIn built last. The retry in
     * verifyingIdentitySavesHstTokensAndOpensAuthCentre depends on it still pointing at that same
     * screen when faceCheck runs again.
     */
    private ActivityController<TTIdAuthActivity> ctl;

    @Before
    public void setUp() throws Exception {
        agreed();
        // The picture the album hands back and the camera (OCR stand-in) takes.
        card = File.createTempFile("card", ".png");
        card.deleteOnExit();
        // Any non-empty image is enough: a small bitmap filled with one colour and written
        // losslessly.
        Bitmap bitmap = Bitmap.createBitmap(86, 54, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(card)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("ocr.image", card.getPath());
        // The result is the name and the number joined by a semicolon, and both halves reach the
        // screen, as verifiedIdentityIsShownReadOnly shows.
        System.setProperty("ocr.result", "张三;" + ID_A);
        // Granting the system permission up front avoids a system request; the app's own
        // explanation dialog can still appear, and agreeIfAsked handles it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not read this card.
        System.clearProperty("ocr.image");
        System.clearProperty("ocr.result");
    }

    @Test
    public void authCentreOpensIdStepThenListsStepsThatOpenTheirScreens() {
        logIn("13900000015");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TTRetrofitApiHelper.getInstance(host).xdToAuthCenterActivity();
        ShadowActivity.IntentForResult id = started(host, TTIdAuthActivity.class.getName());
        assertEquals(0, id.requestCode);
        assertEquals(0, id.intent.getIntExtra("authState", -1));

        verified();
        TTRetrofitApiHelper.getInstance(host).xdToAuthCenterActivity();
        Intent centre = started(host, TTAuthCenterActivity.class.getName()).intent;
        assertNotNull(centre.getSerializableExtra("authConfig"));
        ActivityController<TTAuthCenterActivity> ctl = Robolectric.buildActivity(TTAuthCenterActivity.class, centre).setup();
        TTAuthCenterActivity c = ctl.get();
        ListView list = c.findViewById(R.id.auth_list_view);
        shadowOf(list).populateItems();
        // The identity step shows as verified and basic info as not, and the page shows 40%
        // progress.
        assertEquals("身份认证\n已认证\n基本信息\n未认证\n", texts(list));
        assertTrue(texts(c).contains("40%"));
        // Row 1 opens basic info with authStatus 0. Cancelling it through comeBack resumes the
        // centre, which must happen before row 0 can start a screen.
        list.getChildAt(1).findViewById(R.id.tv_start).performClick();
        Intent base = started(c, TTPersonBasicInfoActivity.class.getName()).intent;
        assertEquals(0, base.getIntExtra("authStatus", -1));
        comeBack(ctl, base, Activity.RESULT_CANCELED, null);
        list.getChildAt(0).findViewById(R.id.tv_start).performClick();
        // Reopening a verified step passes authState 1, the read-only mode checked in
        // verifiedIdentityIsShownReadOnly.
        assertEquals(1, started(c, TTIdAuthActivity.class.getName()).intent.getIntExtra("authState", -1));
    }

    @Test
    public void verifyingIdentitySavesHstTokensAndOpensAuthCentre() {
        logIn("13900000016");
        // a failed face check does not verify; a retry that passes does
        TTIdAuthActivity a = fillIn(true, "张三丰", "fail");
        confirm(a);
        waitFor(() -> "人脸识别未通过，请重新识别".equals(toast()));
        assertFalse(a.isFinishing());
        // The retry reuses ctl and the same screen. The popup still shows the name corrected
        // before the retry, so the correction survives a failed commit.
        faceCheck("pass");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("张三丰", ((TextView) a.mPopWindow.getContentView().findViewById(R.id.pop_name)).getText().toString());
        confirm(a);
        waitFor(a::isFinishing);
        assertEquals("认证成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // After success the stored user JSON holds an accessTokenHst whose value starts with hst-.
        assertTrue(((String) TTSPUtils.get(a, TTConstants.USER_INFO, "")).contains("\"accessTokenHst\":\"hst-"));
        started(a, TTAuthCenterActivity.class.getName());
    }

    @Test
    public void idHeldByAnotherNumberMovesOnceThenFails() {
        logIn("13900000161");
        verified();
        logIn("13900000162");
        TTIdAuthActivity b = fillIn(false, null, "pass");
        confirm(b);
        clickInDialog(b, "replacePhoneAlertDialog", R.id.sure_btn);
        waitFor(b::isFinishing);
        assertEquals("认证成功", toast());
        started(b, TTAuthCenterActivity.class.getName());

        logIn("13900000163");
        TTIdAuthActivity c = fillIn(false, null, "pass");
        confirm(c);
        DialogFragment ask = waitForDialog(c, "replacePhoneAlertDialog");
        assertTrue(texts(ask.getView()).contains("139****0162"));
        ask.getView().findViewById(R.id.sure_btn).performClick();
        DialogFragment fail = waitForDialog(c, "replacePhoneFailDialog");
        assertTrue(texts(fail.getView()).contains("139****0162"));
        // After the failed move the ID screen stays open, so the user can still leave or retry.
        assertFalse(c.isFinishing());
    }

    @Test
    public void verifiedIdentityIsShownReadOnly() {
        logIn("13900000017");
        verified();
        TTIdAuthActivity a = Robolectric.buildActivity(TTIdAuthActivity.class,
                new Intent().putExtra("authState", 1)).setup().get();
        EditText name = a.findViewById(R.id.et_name);
        waitFor(() -> name.length() > 0);
        assertEquals("张三", name.getText().toString());
        assertEquals(ID_A, ((EditText) a.findViewById(R.id.et_card_num)).getText().toString());
        waitFor(() -> ((ImageView) a.findViewById(R.id.card_front)).getDrawable() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.front_watermark_iv).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.face_watermark_iv).getVisibility());
        CheckBox box = a.findViewById(R.id.check_box);
        assertTrue(box.isChecked() && !box.isEnabled());
        a.findViewById(R.id.id_front).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("idCardSelectDialog"));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingAStepAsksToStayThenSavesReasonsAndCloses() {
        logIn("13900000018");
        TTPersonBasicInfoActivity basic = Robolectric.buildActivity(TTPersonBasicInfoActivity.class,
                new Intent().putExtra("authStatus", 0)).setup().get();
        basic.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog stay = ShadowDialog.getLatestDialog();
        assertTrue(stay instanceof TTAuthBackAlertDialog);
        stay.findViewById(R.id.continue_btn).performClick();
        idle();
        assertFalse(stay.isShowing() || basic.isFinishing());

        TTIdAuthActivity a = Robolectric.buildActivity(TTIdAuthActivity.class,
                new Intent().putExtra("authState", 0)).setup().get();
        // Leaving is tried only once the cease-reason entry is in shared storage.
        waitFor(() -> !TextUtils.isEmpty(TTSharedUtil.getString(a, TTConstants.CEASE_AUTH_REASON)));
        a.findViewById(R.id.iv_back).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave instanceof TTAuthBackAlertDialog);
        leave.findViewById(R.id.leave_btn).performClick();
        DialogFragment reasons = waitForDialog(a, "exitReasonDialog");
        RecyclerView rv = reasons.getView().findViewById(R.id.recycler_view);
        // A RecyclerView that is never measured and laid out has no children, so it is sized by
        // hand before getChildAt is used.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1000, 2000);
        assertTrue(texts(rv).startsWith("不想借了\n担心信息安全\n流程太繁琐"));
        // Tapping the first and third reasons is sent as "1,3": their positions counted from one,
        // in list order and joined by commas. The screen then finishes with result code 2.
        rv.getChildAt(0).findViewById(R.id.content_tv).performClick();
        rv.getChildAt(2).findViewById(R.id.content_tv).performClick();
        TextView commit = reasons.getView().findViewById(R.id.commit_btn);
        assertEquals("提交", commit.getText().toString());
        commit.performClick();
        waitFor(() -> !StubServer.savedCeaseReasons().isEmpty());
        assertEquals(Collections.singletonList("1,3"), StubServer.savedCeaseReasons());
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void idCardNumbersNeedCheckDigitLengthAndRealDate() {
        // Accepted: 18 characters with a matching check digit, a lowercase x included. Rejected: a
        // wrong check digit, 17 characters, the 15-digit form, an impossible date, a future birth
        // date and null.
        assertTrue(IDCardUtils.isIDCardValidate(ID_A));
        assertTrue(IDCardUtils.isIDCardValidate("11010519491231002x"));
        assertFalse(IDCardUtils.isIDCardValidate("110101199003070012"));  // check digit
        assertFalse(IDCardUtils.isIDCardValidate("11010119900307001"));   // 17 characters
        assertFalse(IDCardUtils.isIDCardValidate("110101900307001"));     // old 15-digit form
        assertFalse(IDCardUtils.isIDCardValidate("110101199002300016"));  // 30 February
        assertFalse(IDCardUtils.isIDCardValidate("110101209901010010"));  // born in the future
        assertFalse(IDCardUtils.isIDCardValidate(null));
    }

    @Test
    public void idCommitAnswersOtherThanSuccessKeepOrEndTheSession() {
        logIn("13900000019");
        TTIdAuthActivity a = Robolectric.buildActivity(TTIdAuthActivity.class,
                new Intent().putExtra("authState", 0)).setup().get();
        // The callback acts on mPopWindow, so a real, showing popup is put there by hand.
        a.mPopWindow = new PopupWindow(new View(a), 10, 10);
        a.mPopWindow.showAtLocation(a.getWindow().getDecorView(), 0, 0, 0);
        new EnsurePopAuthCallback(a).auth(new Gson().fromJson("{code:1,msg:'请先完成人脸识别'}", UserIdCardResponse.class));
        assertEquals("请先完成人脸识别", toast());
        assertFalse(a.mPopWindow.isShowing() || a.isFinishing());
        new EnsurePopAuthCallback(a).auth(new Gson().fromJson("{code:3,msg:'x'}", UserIdCardResponse.class));
        assertEquals("登录过期，请重新登录", toast());
        assertEquals("", TTSPUtils.get(a, TTConstants.USER_INFO, ""));
        assertEquals(a.getPackageName() + ".action.FINANCE", shadowOf(a).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ the app's ID flow, as a user goes it

    /** The logged-in user verifies the camera's card (张三, ID_A) through the app. */
    private void verified() {
        // Takes the camera path for both sides with the OCR name unchanged and a passing face
        // check.
        TTIdAuthActivity a = fillIn(false, null, "pass");
        confirm(a);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Taking the centre start off the queue here keeps later started calls in the caller from
        // matching it.
        started(a, TTAuthCenterActivity.class.getName()); // the centre the ID step opens, taken off the queue
    }

    /**
     * TTIdAuthActivity up to the confirm popup: front by album (server OCR) and back by camera, or the other way;
     * an optional name correction; face check on the stand-in's page; consent.
     */
    private TTIdAuthActivity fillIn(boolean frontByAlbum, String newName, String face) {
        // A fresh verification screen each call; ctl is overwritten, and faceCheck then works on
        // this one.
        ctl = Robolectric.buildActivity(TTIdAuthActivity.class,
                new Intent().putExtra("authState", 0)).setup();
        TTIdAuthActivity a = ctl.get();
        // Exactly one side takes the album; the other takes the camera.
        side(ctl, R.id.id_front, frontByAlbum, R.id.front_result_tv);
        side(ctl, R.id.id_back, !frontByAlbum, R.id.back_result_tv);
        if (newName != null) {
            a.findViewById(R.id.tv_update).performClick();
            idle();
            // The modify-name dialog writes the new name into etName when confirmed.
            Fragment modify = a.getSupportFragmentManager().findFragmentByTag("modifyNameDialog");
            ((EditText) modify.getView().findViewById(R.id.name_edt)).setText(newName);
            modify.getView().findViewById(R.id.sure_tv).performClick();
            assertEquals(newName, a.etName.getText().toString());
        }
        faceCheck(face);
        a.checkBox.performClick();
        // The agreements dialog appears at most once a day, so it is answered only if present.
        agreeIfAsked(a, "protocolConfirmDialog");
        a.findViewById(R.id.btn_next).performClick();
        // Next opens the confirm popup, which confirm closes after its countdown.
        assertTrue(a.mPopWindow.isShowing());
        return a;
    }

    /** The face check on the stand-in's page, ended by its pass or fail link. */
    private void faceCheck(String link) {
        TTIdAuthActivity a = ctl.get();
        // The face area asks for camera use first and then starts the web face check for a result.
        a.findViewById(R.id.rl_face_put).performClick();
        agreeIfAsked(a, "permissionAlertDialog");
        ShadowActivity.IntentForResult face = started(a, TxAuthWebView.class.getName());
        TxAuthWebView web = Robolectric.buildActivity(TxAuthWebView.class, face.intent).setup().get();
        followFaceLink(web, link);
        assertTrue(web.isFinishing());
        // The web page's own result code and intent go back to the ID screen, as the system would
        // deliver them.
        comeBack(ctl, face.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("核验成功", ((TextView) a.findViewById(R.id.face_result_tv)).getText().toString());
    }

    private void side(ActivityController<TTIdAuthActivity> ctl, int side, boolean album, int resultTv) {
        TTIdAuthActivity a = ctl.get();
        a.findViewById(side).performClick();
        // The select dialog offers album or camera for the tapped side.
        clickInDialog(a, "idCardSelectDialog", album ? R.id.album_tv : R.id.camera_tv);
        if (album) {
            // The album path starts an open-document request and is answered with the temp card's
            // file Uri.
            ShadowActivity.IntentForResult pick = started(a, Intent.ACTION_OPEN_DOCUMENT);
            comeBack(ctl, pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        } else {
            // The camera path needs no answer, only the one-time explanation dialog.
            agreeIfAsked(a, "permissionAlertDialog");
        }
        TextView result = a.findViewById(resultTv);
        // The result text sits two levels inside a container that becomes visible only when the
        // side's check finishes.
        waitFor(() -> ((View) result.getParent().getParent()).getVisibility() == View.VISIBLE);
        assertEquals("核验成功", result.getText().toString());
    }

    /** The screen started for a result answers; ours was paused meanwhile (BaseActivity locks starts until it resumes). */
    private static void comeBack(ActivityController<? extends Activity> ctl, Intent request, int code, Intent answer) {
        // Pausing and stopping first, then restarting and resuming, follows the system order. The
        // resume is what lets the screen start activities again.
        ctl.pause().stop();
        shadowOf(ctl.get()).receiveResult(request, code, answer);
        ctl.restart().resume();
    }

    /** Confirms the popup once its 3 s countdown has run. */
    private void confirm(TTIdAuthActivity a) {
        // Moving the main looper's clock three seconds ends the countdown, so the button shows its
        // confirm text and accepts the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView ensure = a.mPopWindow.getContentView().findViewById(R.id.btn_ensure);
        assertEquals("确定", ensure.getText().toString());
        ensure.performClick();
    }

    /** Camera use is explained once per user, the agreements once a day: agree when asked. */
    private static void agreeIfAsked(TTIdAuthActivity a, String tag) {
        // Idling first commits any pending fragment transaction, so a dialog that is about to show
        // can be found by tag.
        idle();
        Fragment ask = a.getSupportFragmentManager().findFragmentByTag(tag);
        if (ask != null) {
            ask.getView().findViewById(R.id.agree_btn).performClick();
            idle();
        }
    }

    private static void clickInDialog(TTIdAuthActivity a, String tag, int button) {
        waitForDialog(a, tag).getView().findViewById(button).performClick();
        idle();
    }

    private static DialogFragment waitForDialog(TTIdAuthActivity a, String tag) {
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The next start (for a result or not) of the named class or action; earlier starts are passed over. */
    private static ShadowActivity.IntentForResult started(Activity a, String name) {
        // A one-element array lets the lambda hand back its match.
        ShadowActivity.IntentForResult[] next = {null};
        waitFor(() -> {
            // Each call pops entries until one matches. Entries that do not match are dropped, and
            // if none match, false is returned so the wait tries again.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                Intent in = i.intent;
                // && binds before ||, so a component's class name is compared only when the intent
                // has a component; an action match alone also counts.
                if (name.equals(in.getAction()) || in.getComponent() != null && name.equals(in.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
