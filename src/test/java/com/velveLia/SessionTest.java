/*
 * Checks the two ways back to the login screen: the drawer's logout after confirming the dialog,
 * and a profiledata reply saying the session has expired while HomeActivity loads.
 * assertBackAtLogin waits for HomeActivity to finish, then checks that it started LoginActivity
 * and cleared userId and authToken to empty strings. Reading with the default x means an absent
 * key fails the check instead of passing.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.LoginActivity;
import com.velveLia.Utils.Pref;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Logout from the drawer, and "Session has been expired" back to the login screen. */
public class SessionTest extends AppTestBase {
    private void assertBackAtLogin(HomeActivity home) {
        waitFor(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", Pref.getStringValue(app, "userId", "x"));
        assertEquals("", Pref.getStringValue(app, "authToken", "x"));
    }

    @Test
    public void logoutAfterConfirm() {
        signIn();
        answers.put("logout", "{\"status\":\"1\",\"message\":\"Logged out\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.logoutLout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to logout?", ((TextView) ask.findViewById(R.id.lblDesc)).getText().toString());
        ask.findViewById(R.id.lblYes).performClick();
        // The logout request must carry the signed-in user id, device token and auth token.
        Map<String, String> request = sent("logout");
        assertEquals("7", request.get("userid"));
        assertEquals("dev-1", request.get("devicetoken"));
        assertEquals("tok-1", request.get("authtoken"));
        assertBackAtLogin(home);
    }

    @Test
    public void expiredSessionReturnsToLogin() {
        signIn();
        // No click is needed: the profile request made while HomeActivity starts receives this
        // reply.
        answers.put("profiledata", "{\"status\":\"0\",\"message\":\"Session has been expired\"}");
        assertBackAtLogin(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }
}
