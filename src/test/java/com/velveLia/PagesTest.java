/*
 * Checks how the login screen's privacy link and LoadUrlActivity's is_from extra pick which server
 * action is called, which URL the web view loads and which title shows. The first test only
 * inspects the intent the click starts. The second builds LoadUrlActivity once per is_from value
 * against canned setting and faq replies, clearing the sent log before each build so the first
 * recorded request belongs to that page.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.velveLia.Activity.LoadUrlActivity;
import com.velveLia.Activity.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The privacy policy link, and LoadUrlActivity's is_from choice of page. */
public class PagesTest extends AppTestBase {
    @Test
    public void privacyLinkOpensPolicyPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.lblPrivacy).performClick();
        // getNextStartedActivity returns the recorded intent without launching it, so only its
        // target class and extras are checked here.
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("is_from"));
    }

    @Test
    public void isFromChoosesRequestPageAndTitle() {
        answers.put("setting", "{\"status\":\"1\",\"aboutus\":\"https://x.test/about\","
                + "\"disclamer\":\"https://x.test/disclaimer\",\"policy\":\"https://x.test/policy\"}");
        answers.put("faq", "{\"status\":\"1\",\"achivementfaq\":\"https://x.test/achievements\"}");
        // Each row holds the is_from value, the expected action, the expected loaded URL and the
        // expected title. Values 0, 1 and 3 all read the setting reply but each picks a different
        // field of it, while 2 reads the faq reply.
        String[][] cases = {
            {"0", "setting", "https://x.test/about", "About us"},
            {"1", "setting", "https://x.test/disclaimer", "FAQ"},
            {"2", "faq", "https://x.test/achievements", "Achievement FAQ"},
            {"3", "setting", "https://x.test/policy", "Privacy policy"}};
        for (String[] c : cases) {
            // Without clearing, sent.get(0) would still be the request from the previous
            // iteration.
            sent.clear();
            LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class,
                    new Intent(app, LoadUrlActivity.class).putExtra("is_from", c[0])).setup().get();
            WebView web = page.findViewById(R.id.webview);
            // The URL is only loaded after the reply arrives, so the checks wait until the web
            // view reports one.
            waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("is_from " + c[0], c[1], sent.get(0).get("action"));
            assertEquals("is_from " + c[0], c[2], shadowOf(web).getLastLoadedUrl());
            assertEquals("is_from " + c[0], c[3], ((TextView) page.findViewById(R.id.lblTitle)).getText().toString());
        }
    }
}
