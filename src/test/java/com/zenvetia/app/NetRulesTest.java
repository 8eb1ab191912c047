package com.zenvetia.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTLoginActivity;
import com.zenvetia.app.dialog.MaintainAlertDialogFragment;
import com.zenvetia.app.fragment.TTHomeFragment;
import com.zenvetia.app.fragment.TTMineFragment;
import com.zenvetia.app.net.TTApiImp;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTToolsUtil;
import com.zenvetia.app.utils.TTUtils;
import com.zenvetia.app.view.TTLoadingDialog;
import com.zenvetia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7 session expiry, J8 maintenance notice; crypto round trip, TTAsyncTask branches, reLogin, isValidate. */
public class NetRulesTest extends AppTestBase {
    private static final String MSG = "系统维护中，预计10:00恢复";

    @Before
    public void consented() {
        agreed();
    }

    @Test
    public void expiredSessionLogsOutAndReturnsHome() {
        Application app = RuntimeEnvironment.getApplication();
        TTSPUtils.put(app, TTConstants.USER_INFO, "{\"accessToken\":\"at-expired\",\"mobile\":\"13912345678\"}");
        ActivityController<TTHomePageActivity> controller = Robolectric.buildActivity(TTHomePageActivity.class).setup();
        TTHomePageActivity home = controller.get();
        waitFor(() -> "".equals(TTSPUtils.get(app, TTConstants.USER_INFO, "")));
        assertEquals("登录过期，请重新登录", toast());
        Intent expired = finance(home);
        assertEquals(0, expired.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        home.findViewById(R.id.mine_tab_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.newIntent(expired);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TTHomeFragment || f instanceof TTMineFragment) {
                assertEquals(f.toString(), f instanceof TTHomeFragment, f.isVisible());
            }
        }
    }

    @Test
    public void maintenanceShowsServerMessageOnce() {
        StubServer.setMaintenance(MSG);
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_edt)).setText("13912345678");
        login.findViewById(R.id.code_tv).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog") != null);
        login.findViewById(R.id.code_tv).performClick();
        waitFor(() -> StubServer.requests().size() == 2);
        // TTAsyncTasks run one after another: this answer arrives after the second code 5.
        StubServer.setMaintenance(null);
        List<String> got = new ArrayList<>();
        TTApiImp.getConfig(login, recorder(got));
        waitFor(() -> !got.isEmpty());
        long shown = login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaintainAlertDialogFragment).count();
        assertEquals(1, shown);
        Dialog dialog = ((MaintainAlertDialogFragment) login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog")).getDialog();
        assertEquals(MSG, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.know_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        // code-5 answers handled in one frame: still one notice
        for (int i = 0; i < 3; i++) {
            BaseApplication.showMaintainDialog(login, MSG);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaintainAlertDialogFragment).count());
    }

    @Test
    public void encryptedHomePageAnswerIsDecrypted() {
        List<String> got = new ArrayList<>();
        TTApiImp.getHomePageConfigures(RuntimeEnvironment.getApplication(), recorder(got));
        waitFor(() -> !got.isEmpty());
        JsonObject answer = JsonParser.parseString(got.get(0)).getAsJsonObject();
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals(StubServer.data().getAsJsonObject("homePage").get("announcement"), answer.getAsJsonObject("data").get("announcement"));
        // (a track request of an earlier test's screen may still arrive)
        assertEquals("{}", StubServer.requests().stream().filter(h -> h.path.equals("/api/user/config/homePage"))
                .findFirst().get().body);
    }

    @Test
    public void asyncTaskCodeFiveCallsNoCallbackAndFailureReportsZero() throws Exception {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        StubServer.setMaintenance(MSG);
        login.showLoadingDialog();
        TTApiImp.getConfig(login, recorder(got));
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog") != null);
        assertTrue(got.isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof TTLoadingDialog && d.isShowing());
        }
        StubServer.stop();
        try {
            TTApiImp.getConfig(login, recorder(got));
            waitFor(() -> !got.isEmpty());
        } finally {
            StubServer.start();
        }
        assertEquals("fails 0", got.get(0));
    }

    @Test
    public void reLoginFromApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        logIn("13912345678");
        TTSPUtils.put(app, TTConstants.CONFIG_DATA, "{}");
        TTToolsUtil.reLogin(app, true);
        assertEquals("", TTSPUtils.get(app, TTConstants.USER_INFO, ""));
        assertEquals("{}", TTSPUtils.get(app, TTConstants.CONFIG_DATA, ""));
        assertEquals("登录过期，请重新登录", toast());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("toHome", false));
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TTHomePageActivity.class.getName(), target.activityInfo.name);
    }

    @Test
    public void isValidateRejectsEmptyAndNullText() {
        assertTrue(TTUtils.isValidate("https://h5.app.example/a", "x"));
        assertTrue(TTUtils.isValidate());
        assertFalse(TTUtils.isValidate("x", null));
        assertFalse(TTUtils.isValidate(""));
        assertFalse(TTUtils.isValidate("null"));
    }

    /** The FINANCE intent reLogin started, and the manifest sends it to home. */
    private static Intent finance(TTHomePageActivity home) {
        Intent next;
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            if (next.getAction() != null && next.getAction().endsWith(".action.FINANCE")) {
                assertTrue(next.getBooleanExtra("toHome", false));
                ResolveInfo target = home.getPackageManager().resolveActivity(next, 0);
                assertEquals(TTHomePageActivity.class.getName(), target.activityInfo.name);
                return next;
            }
        }
        throw new AssertionError("no FINANCE intent");
    }

    private static CallBack recorder(List<String> got) {
        return new CallBack() {
            @Override
            public void onSuccess(String result, String url) {
                got.add(result);
            }

            @Override
            public void onFails(String code) {
                got.add("fails " + code);
            }
        };
    }
}
