/*
 * Asks the package manager for the app's launch intent and checks that it names MainActivity. It
 * then builds that activity under Robolectric with native graphics and checks that every menu
 * control is shown and that an AdView is the main layout's last child. Finally it draws the
 * window's decor view into a bitmap and writes it as a PNG under target/screenshots.
 */
package pl.torrolor.endlessblow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.torrolor.endlessblow.activities.MainActivity;

/** The launcher activity named by the manifest opens the main menu; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherActivityShowsMainMenu() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work the activity posted to the main looper, so views are laid out before their
        // visibility and size are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[] {R.id.buttonPlay, R.id.bContinue, R.id.onlineGame, R.id.tvAddHp,
                R.id.ivInfoContinue, R.id.buttonContact, R.id.buttonExit}) {
            // The view's resource name is the failure message, so an assertion that fails names
            // the hidden control.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
        RelativeLayout main = activity.findViewById(R.id.main);
        // In a RelativeLayout the last child is drawn over the others.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);

        View root = activity.getWindow().getDecorView();
        // The size comes from the test qualifiers: 360 by 640 dp at xhdpi (2x) gives about 720 by
        // 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main_activity.png");
        // The folder is created first, because FileOutputStream does not create missing parent
        // folders.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if
            // writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
    }
}
