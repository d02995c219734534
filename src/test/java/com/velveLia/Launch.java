/*
 * Resolves the launcher intent to its activity, runs it, moves the looper clock three seconds on
 * and then starts the activity it asked for, if any. After about two more seconds of real time,
 * the window of the activity on screen is drawn into a bitmap and written as a PNG. Unlike the
 * other tests it starts no mock server, so requests go wherever the app's configuration sends
 * them.
 */
package com.velveLia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher does (not part of the default test run):
 * mvn -q test -Dtest=Launch [-Dbase.url=http://localhost:8080/]
 * Prints the activity that shows once the splash is done and saves it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        // The launch intent comes from the manifest, so the app starts with the activity a
        // launcher would open.
        Activity app = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Runs tasks posted with delays of up to three seconds, such as a timed hand-off from the
        // first screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        // If nothing was started, the first activity itself is captured.
        Activity shown = next == null ? app : start(next);
        // Twenty rounds of 100 ms sleep plus an idle give about two seconds for answers from
        // background threads to be handled on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = shown.getWindow().getDecorView();
        // Native graphics and the 360x640 dp xhdpi qualifier give the decor view a real size;
        // createBitmap throws on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/launch.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("showing: " + shown.getClass().getName() + " -> " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // Takes the class name that the package manager resolves for the intent; resolveActivity
        // returns null when nothing matches, and this line then throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<Activity>) Class.forName(name), intent).setup().get();
    }
}
