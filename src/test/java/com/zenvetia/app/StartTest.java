/*
 * A Robolectric test of a first start. The splash screen must show the consent dialog quoting
 * 《用户协议》. Tapping continue must finish the splash, store the agreement flag and config data
 * containing customerPhone, and start the guide screen.
 */
package com.zenvetia.app;

import android.app.Dialog;
import android.content.Intent;

import com.zenvetia.app.activity.TTGuideActivity;
import com.zenvetia.app.activity.TTSplashActivity;
import com.zenvetia.app.utils.TTConstants;
import com.zenvetia.app.utils.TTSPUtils;
import com.zenvetia.app.utils.TTSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start: consent, config, guide. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksConsentStoresConfigAndOpensGuide() {
        TTSplashActivity splash = Robolectric.buildActivity(TTSplashActivity.class).setup().get();
        // The consent dialog is shown during setup, so it is the latest dialog Robolectric
        // recorded.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(texts(consent.getWindow().getDecorView()).contains("《用户协议》"));
        consent.findViewById(R.id.continue_btn).performClick();
        waitFor(splash::isFinishing);
        assertTrue(TTSharedUtil.getBoolean(splash, TTConstants.HAS_AGREE_PROTOCOL, false));
        assertTrue(((String) TTSPUtils.get(splash, TTConstants.CONFIG_DATA, "")).contains("customerPhone"));
        // The started intent is read from the application shadow, which collects starts made
        // through the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TTGuideActivity.class.getName(), next.getComponent().getClassName());
    }
}
