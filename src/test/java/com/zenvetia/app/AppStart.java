/*
 * Boots the app the way a phone launcher would, under Robolectric with the stub server that
 * AppTestBase starts. It finds the manifest's launcher activity, builds it through create, start
 * and resume, and runs the main looper once. It then draws the window's decor view into a bitmap
 * and prints every visible text. If a dialog is showing, the dialog is drawn centred over a dimmed
 * copy of the screen. The picture is saved as a PNG.
 */
package com.zenvetia.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start: TTApplication and the manifest's launcher activity, with the backend stand-in up;
 * prints the first screen's texts and leaves its screenshot in target/start.png.
 * Run it by name only: mvn -B test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Limiting the intent to this app's package keeps other apps' launchers out of the query,
        // and get(0) throws if the manifest declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Because the condition is already true, waitFor idles the main looper exactly once,
        // running what start-up posted, and does not wait for network answers.
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        System.out.println("== " + type.getSimpleName() + "\n" + texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            // Centres the dialog on the screen bitmap; for a 1080-wide screen and an 880-wide
            // dialog the x offset is (1080 - 880) / 2 = 100.
            canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            System.out.println("== dialog\n" + texts(window));
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }
}
