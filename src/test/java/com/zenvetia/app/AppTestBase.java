package com.zenvetia.app;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.app.activity.TxAuthWebView;
import com.zenvetia.app.net.TTCaller;
import com.zenvetia.app.net.TTRetrofitNetHelper;
import com.zenvetia.app.others.BaseApplication;
import com.zenvetia.app.others.TTApplication;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1 (httpdns.address).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("httpdns.address", System.getProperty("httpdns.address", "127.0.0.1"));
        StubServer.start();
        // Retrofit picks its Android platform (answers on the main thread) by the VM name, as on a phone.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Each test starts as a new process would: fresh server state, HTTP clients and notices. */
    @Before
    public void resetServer() throws Exception {
        StubServer.reset();
        StubServer.setMaintenance(System.getProperty("stub.maintenance"));
        ReflectionHelpers.setStaticField(TTCaller.class, "client", null);
        ReflectionHelpers.setStaticField(TTRetrofitNetHelper.class, "instance", null);
        BaseApplication.maintainAlertDialog = null;
    }

    /** Text of the latest toast, plain or custom (JFUtils puts a TextView in it). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A start after consent: the stored agreement and TTApplication.init(), as TTSplashActivity does. */
    public static void agreed() {
        TTSharedUtil.putBoolean(RuntimeEnvironment.getApplication(), TTConstants.HAS_AGREE_PROTOCOL, true);
        TTApplication.getInstance().init();
    }

    /** Stores the user as a login does: the server's login data under USER_INFO. */
    public static void logIn(String mobile) {
        TTSPUtils.put(RuntimeEnvironment.getApplication(), TTConstants.USER_INFO, StubServer.loginData(mobile));
    }

    /**
     * Ends the face check as TxAuthWebView's WebView would: it loads the face page, then the page's link (id pass
     * or fail), which the stand-in records and redirects to the result (host names resolve as HTTPDNS answers).
     */
    public static void followFaceLink(TxAuthWebView web, String link) {
        WebView page = web.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(page).getWebViewClient();
        OkHttpClient http = new OkHttpClient.Builder()
                .dns(host -> Collections.singletonList(InetAddress.getByName(System.getProperty("httpdns.address"))))
                .build();
        try {
            String href = http.newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl()).build()).execute()
                    .body().string().replaceAll("(?s).*id=\"" + link + "\" href=\"([^\"]+)\".*", "$1");
            assertFalse(client.shouldOverrideUrlLoading(page, href));
            client.shouldOverrideUrlLoading(page, http.newCall(new Request.Builder().url(href).build()).execute().header("Location"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown in a view tree, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
