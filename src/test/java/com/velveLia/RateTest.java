/*
 * Covers the drawer's rate row and the rate-us popup raised by tapping a search result's sound.
 * The popup test seeds the PREF_RATE_COUNT counter at 24 with a limit of 25 and taps the same item
 * repeatedly. It checks when the dialog appears, that declining keeps the counter and lets the
 * popup return, and that accepting stores PREF_RATE_US, opens the store listing and stops further
 * popups.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.SearchActivity;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Rating the app and the rule "the rate-us counter": the drawer's rate row, the popup after 25 taps. */
public class RateTest extends AppTestBase {
    private static void assertOpensStore(Activity activity) {
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velveLia", store.getDataString());
    }

    @Test
    public void drawerRateOpensStore() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rateLout).performClick();
        assertOpensStore(home);
    }

    private int count() {
        return Pref.getIntValue(app, Const.PREF_RATE_COUNT, 0);
    }

    @Test
    public void popupAfterLimitUntilRated() {
        // Clearing the shared player and fixing the limit keeps static state left by other tests
        // out of the count.
        Const.mediaPlayer = null;
        Const.rate_count_limite = 25;
        Pref.setIntValue(app, Const.PREF_RATE_COUNT, 24);
        answers.put("searching", "{\"status\":\"1\",\"message\":\"ok\",\"result\":[{\"id\":\"5\",\"name\":\"Bruh\",\"audiofile\":\"http://x/5.wav\",\"catid\":\"1\"}]}");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.txtSearch)).setText("bruh");
        RecyclerView list = search.findViewById(R.id.searchRv);
        waitFor(() -> list.getChildCount() == 1);
        View meme = list.getChildAt(0).findViewById(R.id.meme);

        // Trace: the first tap takes the counter from 24 to 25 with no dialog; the second, with
        // the counter at the limit, shows the dialog; after No, the third shows a new dialog and
        // the counter is still 25.
        meme.performClick();
        assertEquals(25, count());
        assertNull(ShadowDialog.getLatestDialog());
        meme.performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertTrue(((TextView) first.findViewById(R.id.lblDesc)).getText().toString().endsWith("Please rate us."));
        first.findViewById(R.id.lblNo).performClick();
        meme.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        assertEquals(25, count());

        second.findViewById(R.id.lblYes).performClick();
        assertTrue(Pref.getBooleanValue(app, Const.PREF_RATE_US, false));
        assertOpensStore(search);
        // After rating, the latest dialog is still the second one, so no new popup is created.
        meme.performClick();
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
