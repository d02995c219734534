/*
 * Walks the login path: a tap without the privacy box ticked only shows a toast, a tap with it
 * ticked starts Google's sign-in screen, and a returned account makes the activity post a login
 * request. The fields of that request, the session stored from the login answer and the start of
 * home are then checked in turn. The device token sent is the ANDROID_ID set at the start.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.LoginActivity;
import com.velveLia.Utils.Pref;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Sign in with Google (privacy box ticked) -> login -> session stored -> home. */
public class LoginTest extends AppTestBase {
    @Test
    public void signInNeedsPrivacyThenStoresSessionAndOpensHome() throws Exception {
        // Sets the secure ANDROID_ID that must come back as the devicetoken field of the login
        // request.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
        answers.put("login", "{\"status\":\"1\",\"userid\":\"9\",\"authtoken\":\"tok-9\",\"point\":\"12\","
                + "\"profile\":\"https://example.com/a.png\",\"emailid\":\"ann@example.com\",\"name\":\"Ann Example\"}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The box is still unticked, so the tap must only show a toast and start nothing.
        login.findViewById(R.id.loginCard).performClick();
        assertEquals("please accept our privacy policy", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());

        ((CheckBox) login.findViewById(R.id.cBPrivacy)).setChecked(true);
        login.findViewById(R.id.loginCard).performClick();
        // The ticked box lets the tap start the sign-in screen of the Google sign-in library for a
        // result.
        IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                signIn.intent.getComponent().getClassName());
        // Builds an account from its JSON form with an expiry one hour ahead, given in seconds
        // since the epoch.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"123\",\"email\":\"ann@example.com\","
                + "\"displayName\":\"Ann Example\",\"photoUrl\":\"https://example.com/a.png\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[\"email\"]}");
        // Hands the account back as a successful result of that sign-in request, under the extra
        // key the sign-in result carries it in.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        // sent waits while running the looper until the login request arrives; its form fields
        // hold the account's email, name and photo URL.
        Map<String, String> fields = sent("login");
        assertEquals("ann@example.com", fields.get("emailid"));
        assertEquals("Ann Example", fields.get("name"));
        assertEquals("https://example.com/a.png", fields.get("profile"));
        assertEquals("dev-9", fields.get("devicetoken"));
        // The activity finishes once the login answer has been handled and the session stored.
        waitFor(login::isFinishing);
        // Each stored value comes from the login answer: user id 9, token tok-9, 12 points, plus
        // the name, email and photo.
        assertEquals("9", Pref.getStringValue(app, "userId", ""));
        assertEquals("tok-9", Pref.getStringValue(app, "authToken", ""));
        assertEquals("12", Pref.getStringValue(app, "point", ""));
        assertEquals("Ann Example", Pref.getStringValue(app, "name", ""));
        assertEquals("ann@example.com", Pref.getStringValue(app, "email", ""));
        assertEquals("https://example.com/a.png", Pref.getStringValue(app, "profileImg", ""));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
