/*
 * Checks which screen the launcher's first activity hands over to, with and without a stored
 * session.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.LoginActivity;
import com.velveLia.Activity.SplashActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the login screen when signed out, home when a session is stored. */
public class LaunchTest extends AppTestBase {
    /**
     * Asserts that the launch intent targets SplashActivity, runs it, moves the looper three
     * seconds on and returns the class of the next started activity. If none was started this
     * throws, failing the test.
     */
    private String launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signedOutOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void signedInOpensHome() {
        // signIn stores user id, device token, auth token and a seen popup before launch, so the
        // hand-off goes to home.
        signIn();
        assertEquals(HomeActivity.class.getName(), launch());
    }
}
