/*
 * Checks the settings screen's navigation and the contact-us form. rowsOpenPages reaches
 * SettingActivity through the drawer's intent, then checks that about us, FAQ and privacy open
 * LoadUrlActivity with is_from 0, 1 and 3, and that contact us opens ContactUsActivity.
 * contactUsSendsFeedback checks that an empty submit is refused locally and that a filled one is
 * trimmed, sent, toasted and closes the screen.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.velveLia.Activity.ContactUsActivity;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.LoadUrlActivity;
import com.velveLia.Activity.SettingActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings rows, and contact us (contactus). */
public class SettingsTest extends AppTestBase {
    @Test
    public void rowsOpenPages() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.settingLout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the activity receives whatever extras the drawer
        // passed.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        int[] rows = {R.id.aboutUsLout, R.id.faqLout, R.id.privacyLout};
        // Parallel to rows: index i of both arrays describes one row.
        String[] from = {"0", "1", "3"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(from[i], page.getStringExtra("is_from"));
        }
        settings.findViewById(R.id.contactUsLout).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactUsSendsFeedback() {
        signIn();
        answers.put("contactus", "{\"status\":\"1\",\"message\":\"Thanks for your feedback\"}");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Empty feedback is refused with a toast before any request is sent.
        contact.findViewById(R.id.lblSubmit).performClick();
        assertEquals("Enter your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        ((TextView) contact.findViewById(R.id.txtFeedback)).setText("  More cat sounds  ");
        contact.findViewById(R.id.lblSubmit).performClick();
        // Waiting for the screen to finish lets the request and its reply complete before they are
        // checked; the message assertion below shows the leading and trailing spaces were
        // stripped.
        waitFor(contact::isFinishing);
        Map<String, String> request = sent("contactus");
        assertEquals("More cat sounds", request.get("message"));
        assertEquals("7", request.get("userid"));
        assertEquals("tok-1", request.get("authtoken"));
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
    }
}
