/*
 * Robolectric tests of the settings screen, with StubServer answering and recording network calls.
 * The tests cover the version check, the share dialog, the pages reached from settings, the
 * recommend toggle, the cache size and its clearing, logout, and account cancellation with both a
 * live and an expired session. Some steps change the stub's data() JSON mid-test, so later answers
 * differ from earlier ones on the same screen. The helpers work together: started takes the next
 * started intent and checks its target class, back pauses and resumes a controller so the screen
 * accepts the next tap, confirm taps a row and then the sure button of the dialog it opens, and
 * cacheFile sizes the app's cache directory. The private size formatter is called through
 * reflection.
 */
package com.zenvetia.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvetia.app.activity.TTH5WebViewActivity;
import com.zenvetia.app.activity.TTHomePageActivity;
import com.zenvetia.app.activity.TTPermissionManageActivity;
import com.zenvetia.app.activity.TTProtocolManageActivity;
import com.zenvetia.app.activity.TTSettingActivity;
import com.zenvetia.app.activity.TTWithdrawWebView;
import com.zenvetia.app.dialog.TTVersionUpdateDialog;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTSharedUtil;
import com.zenvetia.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, log out / cancel account, and the cache size rule. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsFromMineChecksVersionAndFetchesShareInfo() {
        agreed();
        logIn("13911112222");
        TTHomePageActivity home = Robolectric.buildActivity(TTHomePageActivity.class).setup().get();
        home.findViewById(R.id.mine_tab_layout).performClick();
        // Idling runs the work posted by the tab switch, so the mine page's settings icon exists
        // before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.setting_iv).performClick();
        // The settings screen is built from the intent home started, after checking that it
        // targets TTSettingActivity.
        TTSettingActivity s = Robolectric.buildActivity(TTSettingActivity.class, started(home, TTSettingActivity.class))
                .setup().get();
        assertEquals("当前版本V2.4", text(s, R.id.version_tv));

        // version check: a version newer than the app's shows the dialog, the app's own says "latest"
        s.findViewById(R.id.update_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TTVersionUpdateDialog);
        // The stub's version answer carries V2.5.0, which the update dialog shows in its text
        // views.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("V2.5.0"));
        // Only the stub's data changes here. The same settings screen is tapped again without
        // being rebuilt.
        StubServer.data().getAsJsonObject("version").addProperty("insideVersion", 24);
        s.findViewById(R.id.update_layout).performClick();
        waitFor(() -> "当前为最新版本无需更新".equals(toast()));

        // share: the targets the answer holds; a choice hands its own text and link to the share sheet
        StubServer.data().getAsJsonObject("share").remove("qq");
        s.findViewById(R.id.share_layout).performClick();
        waitFor(() -> s.getSupportFragmentManager().findFragmentByTag("shareDialog") != null);
        Dialog share = ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag("shareDialog")).getDialog();
        // The expected string is the dialog's text views in order, each followed by a newline: a
        // title, the two remaining targets and cancel.
        assertEquals("分享给好友\n微信好友\n朋友圈\n取消\n", texts(share.getWindow().getDecorView()));
        share.findViewById(R.id.wechat_moments_tv).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("朋友圈推荐：借钱就上这里", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the moments target's own text, a newline, then its own link with
        // from=moments.
        assertEquals("朋友圈的朋友都在用，放款快至30分钟\nhttps://loanh5.example/share?from=moments",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog closes only once the main looper has run its posted work after the
        // choice.
        assertFalse(share.isShowing());
    }

    @Test
    public void settingsOpensPagesTogglesAndClearsCache() throws Exception {
        logIn("13911112222");
        // 20 KB is 20480 bytes. That is at least 10 KB, so the formatter shows it in KB with two
        // decimals: "20.00KB".
        cacheFile(20 * 1024);
        ActivityController<TTSettingActivity> sc = Robolectric.buildActivity(TTSettingActivity.class).setup();
        TTSettingActivity s = sc.get();
        assertEquals("20.00KB", text(s, R.id.cache_tv));

        s.findViewById(R.id.feedback_layout).performClick();
        Intent feedback = started(s, TTWithdrawWebView.class);
        // Feedback opens the withdraw web page with linkType=10 in its url.
        assertTrue(feedback.getStringExtra("url").contains("linkType=10"));
        back(sc);

        s.findViewById(R.id.permission_layout).performClick();
        // The camera is granted after the tap but before the permissions page is built, so that
        // page reads it as on. Location is never granted and shows as off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity permissions = Robolectric.buildActivity(TTPermissionManageActivity.class,
                started(s, TTPermissionManageActivity.class)).setup().get();
        // Only settings is resumed. The permissions page stays built, so its labels can still be
        // read.
        back(sc);
        assertEquals("已开启", text(permissions, R.id.camera_status_tv));
        assertEquals("未开启", text(permissions, R.id.location_status_tv));

        s.findViewById(R.id.recommend_iv).performClick();
        // The flag defaults to true when absent, so false proves the tap stored it.
        assertFalse(TTSharedUtil.getBoolean(s, "recommend_toggle", true));
        assertEquals(R.mipmap.toggle_off,
                shadowOf(((ImageView) s.findViewById(R.id.recommend_iv)).getDrawable()).getCreatedFromResId());

        s.findViewById(R.id.protocol_layout).performClick();
        ActivityController<TTProtocolManageActivity> pc = Robolectric.buildActivity(TTProtocolManageActivity.class,
                started(s, TTProtocolManageActivity.class)).setup();
        Activity protocols = pc.get();
        int[] rows = {R.id.user_protocol_layout, R.id.privacy_protocol_layout, R.id.person_info_protocol_layout,
                R.id.third_party_protocol_layout, R.id.share_protocol_layout};
        String[] pages = {"用户协议 YHXY", "隐私协议 YSXY", "个人信息收集协议 GRXXSJXY", "第三方SDK采集个人信息清单 THIRDSDK",
                "用户个人信息共享授权书 YHGRXXGSSQS"};
        for (int i = 0; i < rows.length; i++) {
            protocols.findViewById(rows[i]).performClick();
            Intent page = started(protocols, TTH5WebViewActivity.class);
            // The regex keeps the document name from the url. For example, ".../docs/YHXY.html"
            // becomes "YHXY", which is joined to the title as "用户协议 YHXY".
            assertEquals(pages[i], page.getStringExtra("title") + " "
                    + page.getStringExtra("url").replaceAll(".*/docs/(\\w+)\\.html", "$1"));
            // Resuming the protocol list after each page lets the next row open its own page.
            back(pc);
        }
        back(sc);

        s.findViewById(R.id.clear_cache_layout).performClick();
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms until the cache label reads "0B".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "0B".equals(text(s, R.id.cache_tv));
        });
        // Clearing deleted the fill file, not just the size shown.
        assertFalse(new File(s.getCacheDir(), "cache-fill.bin").exists());
    }

    @Test
    public void logOutEndsTheSessionAndCancellationRemovesTheUser() {
        logIn("13911113333");
        TTSettingActivity s = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        confirm(s, R.id.logout_btn, "logoutDialog");
        // The screen finishes only after the logout request is answered.
        waitFor(s::isFinishing);
        assertNull(TTSPUtils.get(s, TTConstants.USER_INFO, null));
        assertTrue(started(s, TTHomePageActivity.class).getBooleanExtra("toHome", false));
        // findFirst().get() throws if no loginOut request was recorded, so this also proves the
        // request was sent.
        assertEquals(0, StubServer.requests().stream()
                .filter(h -> h.path.equals("/api/user/login/loginOut")).findFirst().get().code);
        // Logging out ends the session but keeps the user on the server.
        assertTrue(StubServer.hasUser("13911113333"));

        logIn("13911113333");
        TTSettingActivity again = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        confirm(again, R.id.logoff_layout, "logoffDialog");
        waitFor(again::isFinishing);
        // Cancellation, unlike logout, deletes the user on the stub and clears the stored session.
        assertEquals("账户已注销", toast());
        assertFalse(StubServer.hasUser("13911113333"));
        assertNull(TTSPUtils.get(again, TTConstants.USER_INFO, null));
        TTSettingActivity loggedOut = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        // A settings screen built while logged out hides both the logout button and the cancel
        // row.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.logout_btn).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.logoff_layout).getVisibility());

        // cancelling on an expired session ends it instead
        StubServer.loginData("13911114444");
        // User info is written by hand, with the token at-expired instead of one from logIn. The
        // cancel call is expected to come back as a login expiry.
        TTSPUtils.put(again, TTConstants.USER_INFO, "{\"accessToken\":\"at-expired\",\"mobile\":\"13911114444\"}");
        TTSettingActivity expired = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        confirm(expired, R.id.logoff_layout, "logoffDialog");
        waitFor(() -> "登录过期，请重新登录".equals(toast()));
        assertNull(TTSPUtils.get(expired, TTConstants.USER_INFO, null));
        // The expired path starts a screen by the action package name + ".action.FINANCE", not by
        // a class.
        assertEquals(expired.getPackageName() + ".action.FINANCE", shadowOf(expired).getNextStartedActivity().getAction());
        // The expired cancel leaves the user on the stub.
        assertTrue(StubServer.hasUser("13911114444"));
    }

    /** Binary units; 1 KB up to 10 KB shows "0B", below 1 KB the plain byte count. */
    @Test
    public void cacheSizeIsShownInBinaryUnits() throws Exception {
        TTSettingActivity s = Robolectric.buildActivity(TTSettingActivity.class).setup().get();
        // The formatter is private, so the test looks it up by its double parameter and makes it
        // accessible.
        Method format = TTSettingActivity.class.getDeclaredMethod("byteConversionGBMBKB", double.class);
        format.setAccessible(true);
        double kb = 1024, mb = kb * kb;
        // Worked cases: 1023 stays in bytes ("1023.0B"); 1024 through 10239 show "0B"; 1536 KB is
        // 1.5 MB, shown as "1.50MB"; 1536 MB is "1.50GB".
        double[] sizes = {0, 1023, kb, 10 * kb - 1, 10 * kb, 1536 * kb, mb, mb * 5 / 2, 1024 * mb, 1536 * mb};
        String[] shown = {"0.0B", "1023.0B", "0B", "0B", "10.00KB", "1.50MB", "1.00MB", "2.50MB", "1.00GB", "1.50GB"};
        for (int i = 0; i < sizes.length; i++) {
            // The failure message starts with the byte count, so a failing case names its size.
            assertEquals((long) sizes[i] + " bytes", shown[i], format.invoke(s, sizes[i]));
        }
    }

    /** Makes the app's cache dir (what settings measures) hold exactly total bytes: one sparse file. */
    private static void cacheFile(long total) throws Exception {
        // The parent of Glide's photo cache directory is the directory that settings measures.
        File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()).getParentFile();
        File f = new File(dir, "cache-fill.bin");
        // The old fill file is deleted first, so its length is not counted among the other files.
        f.delete();
        long others = size(dir);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // The fill file takes whatever the other files leave. With 0 bytes elsewhere and total
            // 20480, setLength gives 20480 bytes without writing any data.
            raf.setLength(total - others);
        }
    }

    private static long size(File dir) {
        long n = 0;
        for (File f : dir.listFiles()) {
            // Each directory adds its own length() as well as its contents, counted recursively.
            n += f.length() + (f.isDirectory() ? size(f) : 0);
        }
        return n;
    }

    private static Intent started(Activity a, Class<?> page) {
        // The intent is taken from the queue and must target the given class. A later call sees
        // only intents started after it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Back from the page it opened: the screen resumes, which lets it open the next one. */
    private static void back(ActivityController<?> c) {
        // Pause then resume acts as a return from the opened page, without building or finishing
        // any activity.
        c.pause().resume();
    }

    /** Taps the row, then "sure" in the dialog it opens. */
    private static void confirm(TTSettingActivity s, int row, String tag) {
        s.findViewById(row).performClick();
        // Idling commits the dialog fragment, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag);
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.sure_btn).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
