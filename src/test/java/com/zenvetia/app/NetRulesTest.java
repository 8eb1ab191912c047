/*
 * Checks the app's network rules against the stub server: session expiry, the maintenance notice
 * for answer code 5, encrypted answers, TTAsyncTask callback branches, reLogin, connectivity
 * state, BaseActivity's toolbar wrapping, and TTUtils.isValidate. Tests that change stub state
 * with setMaintenance or stop must restore it, because later requests in the same test see it.
 * recorder records a success as the raw answer and a failure as "fails " plus the code, so one
 * list shows which branch ran.
 */
package com.zenvetia.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTLoginActivity;
import com.zenvetia.app.base.BaseActivity;
import com.zenvetia.app.base.BaseBarHelper;
import com.zenvetia.app.base.ToolBarType;
import com.zenvetia.app.dialog.MaintainAlertDialogFragment;
import com.zenvetia.app.fragment.TTHomeFragment;
import com.zenvetia.app.fragment.TTMineFragment;
import com.zenvetia.app.net.NetCryptoIntercept;
import com.zenvetia.app.net.TTApiImp;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.others.CallBack;
import com.zenvetia.app.utils.NetWorkUtils;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Session expiry, maintenance notice; crypto round trip, TTAsyncTask branches, reLogin, connect state, screen toolbar, isValidate. */
public class NetRulesTest extends AppTestBase {
    /**
     * The maintenance text the stub returns; the dialog must show it word for word.
     */
    private static final String MSG = "系统维护中，预计10:00恢复";

    @Before
    public void consented() {
        agreed();
    }

    @Test
    public void expiredSessionLogsOutAndReturnsHome() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored user with an expired token; building home makes a request that ends in
        // USER_INFO being cleared to "".
        TTSPUtils.put(app, TTConstants.USER_INFO, "{\"accessToken\":\"at-expired\",\"mobile\":\"13912345678\"}");
        ActivityController<TTHomePageActivity> controller = Robolectric.buildActivity(TTHomePageActivity.class).setup();
        TTHomePageActivity home = controller.get();
        waitFor(() -> "".equals(TTSPUtils.get(app, TTConstants.USER_INFO, "")));
        assertEquals("登录过期，请重新登录", toast());
        Intent expired = finance(home);
        // Started from an activity, the FINANCE intent needs no NEW_TASK flag, unlike the
        // application-context case below.
        assertEquals(0, expired.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        home.findViewById(R.id.mine_tab_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mine tab is shown first, so delivering the intent with toHome must bring the home
        // tab back.
        controller.newIntent(expired);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TTHomeFragment || f instanceof TTMineFragment) {
                // Only the home fragment may be visible; f.toString() names the failing fragment.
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
        // The first click gets a code 5 answer and the dialog appears under the tag
        // "maintainAlertDialog".
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog") != null);
        login.findViewById(R.id.code_tv).performClick();
        // The second click sends a second request, which also gets code 5.
        waitFor(() -> StubServer.requests().size() == 2);
        // TTAsyncTasks run one after another: this answer arrives after the second code 5.
        StubServer.setMaintenance(null);
        List<String> got = new ArrayList<>();
        TTApiImp.getConfig(login, recorder(got));
        waitFor(() -> !got.isEmpty());
        long shown = login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaintainAlertDialogFragment).count();
        // Two code 5 answers still produce only one MaintainAlertDialogFragment.
        assertEquals(1, shown);
        Dialog dialog = ((MaintainAlertDialogFragment) login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog")).getDialog();
        assertEquals(MSG, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.know_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        // code-5 answers handled in one frame: still one notice
        for (int i = 0; i < 3; i++) {
            // The three calls happen before the main looper runs, so all of them fall in one
            // frame.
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
        // The answer reaches the callback decrypted, with the same announcement the stub holds in
        // its data.
        assertEquals(StubServer.data().getAsJsonObject("homePage").get("announcement"), answer.getAsJsonObject("data").get("announcement"));
        // (a track request of an earlier test's screen may still arrive)
        assertEquals("{}", StubServer.requests().stream().filter(h -> h.path.equals("/api/user/config/homePage"))
                .findFirst().get().body);

        // An error answer (no "data" and "key") fails the call as an IOException, which reaches onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new NetCryptoIntercept(RuntimeEnvironment.getApplication()))
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(502).message("Bad Gateway").body(ResponseBody.create(MediaType.parse("text/html"), "<html>Bad Gateway</html>")).build())
                .build();
        Request request = new Request.Builder().url("https://api.credit.example/api/user/config/homePage")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        // execute rethrows the interceptor's IOException; in an async call that becomes onFailure.
        assertThrows(IOException.class, () -> client.newCall(request).execute());
    }

    @Test
    public void asyncTaskCodeFiveCallsNoCallbackAndFailureReportsZero() throws Exception {
        TTLoginActivity login = Robolectric.buildActivity(TTLoginActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        StubServer.setMaintenance(MSG);
        // The loading dialog is shown first so the test can check that code 5 dismisses it.
        login.showLoadingDialog();
        TTApiImp.getConfig(login, recorder(got));
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("maintainAlertDialog") != null);
        // Code 5 calls neither callback method.
        assertTrue(got.isEmpty());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof TTLoadingDialog && d.isShowing());
        }
        // Stopping the stub makes the next call fail to connect. finally restarts it even if
        // waitFor throws, so later tests still have a server.
        StubServer.stop();
        try {
            TTApiImp.getConfig(login, recorder(got));
            waitFor(() -> !got.isEmpty());
        } finally {
            StubServer.start();
        }
        // A connection failure reaches onFails with the code "0".
        assertEquals("fails 0", got.get(0));
    }

    @Test
    public void reLoginFromApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        logIn("13912345678");
        // CONFIG_DATA must survive reLogin; only USER_INFO is cleared.
        TTSPUtils.put(app, TTConstants.CONFIG_DATA, "{}");
        TTToolsUtil.reLogin(app, true);
        assertEquals("", TTSPUtils.get(app, TTConstants.USER_INFO, ""));
        assertEquals("{}", TTSPUtils.get(app, TTConstants.CONFIG_DATA, ""));
        assertEquals("登录过期，请重新登录", toast());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("toHome", false));
        // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // The manifest resolves the intent to the home screen.
        assertEquals(TTHomePageActivity.class.getName(), target.activityInfo.name);
        // without isToHome, home keeps its tab
        TTToolsUtil.reLogin(app, false);
        // The default of true makes the check fail if the extra is missing.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("toHome", true));
    }

    @Test
    public void connectStateOnADeviceWithoutMobileRadio() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null mobile NetworkInfo stands for a device without a mobile radio; the state must
        // still come out as WIFI.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetWorkUtils.instance().init(app);
        assertEquals(NetWorkUtils.NetWorkState.WIFI, NetWorkUtils.instance().getConnectState());
    }

    /** A screen whose layout root is a ConstraintLayout. */
    public static class ConstraintScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The three-arg BaseActivity setContentView wraps the layout with the toolbar, which
            // adds toolbar_parent.
            setContentView(R.layout.loan_product_item);
        }
    }

    /** A screen whose layout is a drawer with a FrameLayout as its content, set as setContentView(int) sets it. */
    public static class DrawerScreen extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DrawerLayout drawer = new DrawerLayout(this);
            drawer.addView(new FrameLayout(this), new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The toolbar helper is assigned before the reflective call, which uses it to wrap the
            // drawer as setContentView(int) would.
            mToolBarHelper = new BaseBarHelper(this);
            ReflectionHelpers.callInstanceMethod(BaseActivity.class, this, "setContentView",
                    ClassParameter.from(View.class, drawer), ClassParameter.from(ToolBarType.class, ToolBarType.Default),
                    ClassParameter.from(int.class, View.NO_ID));
        }
    }

    @Test
    public void defaultToolbarScreensShowAnyLayoutRoot() {
        ConstraintScreen plain = Robolectric.buildActivity(ConstraintScreen.class).setup().get();
        assertNotNull(plain.findViewById(R.id.amount_tv));
        assertNotNull(plain.findViewById(R.id.toolbar_parent));
        DrawerScreen drawer = Robolectric.buildActivity(DrawerScreen.class).setup().get();
        // The drawer stays the root under android.R.id.content, and the wrapping goes inside it.
        View root = ((ViewGroup) drawer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof DrawerLayout);
        ViewGroup main = (ViewGroup) ((DrawerLayout) root).getChildAt(0);
        // The drawer's first child becomes a container holding the toolbar first and the original
        // FrameLayout second.
        assertTrue(main.getChildAt(0) instanceof BaseBarHelper);
        assertTrue(main.getChildAt(1) instanceof FrameLayout);
    }

    @Test
    public void isValidateRejectsEmptyAndNullText() {
        // isValidate takes varargs. It is true for no arguments or all non-empty values, and false
        // as soon as any value is null, "" or the text "null".
        assertTrue(TTUtils.isValidate("https://h5.app.example/a", "x"));
        assertTrue(TTUtils.isValidate());
        assertFalse(TTUtils.isValidate("x", null));
        assertFalse(TTUtils.isValidate(""));
        assertFalse(TTUtils.isValidate("null"));
    }

    /** The FINANCE intent reLogin started, and the manifest sends it to home. */
    private static Intent finance(TTHomePageActivity home) {
        Intent next;
        // Drains the started intents until one has an action ending in ".action.FINANCE", checks
        // its toHome extra and target, and returns it. It throws if none was started.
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

    /**
     * Both callback branches write to the same list, so a test can wait for it to be non-empty
     * whichever branch runs.
     */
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
