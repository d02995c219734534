/*
 * Checks the home screen built from three backend answers: profile data, the category list and one
 * sound list per category. The home helper queues these answers, builds HomeActivity and waits
 * until every category has a page whose list shows its one row. shown and pages idle the main
 * looper and then read the fragment state. The tests cover the first-run popup, the profile flags,
 * bottom navigation, the drawer, one tab per category, a locked page whose buttons do nothing, and
 * a refused category answer followed by recovery.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Fragment.HomeFragment;
import com.velveLia.Fragment.LeaderBoardFragment;
import com.velveLia.Fragment.ProfileFragment;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen and its category pages, and the rule "MemeAdapter's page lock binds inert buttons". */
public class HomeTest extends AppTestBase {
    /**
     * Each category gets the same one-sound answer with the given pagelock value. Categories are
     * raw JSON objects joined into the result array, so two arguments give a two-element array.
     */
    private HomeActivity home(String pagelock, String... categories) {
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Disabled\",\"isvip\":\"1\","
                + "\"name\":\"Ann\",\"profile\":\"\",\"remaindailycheeckin\":\"No\",\"achievements\":[]}");
        answers.put("category", "{\"status\":\"1\",\"result\":[" + String.join(",", categories) + "]}");
        answers.put("catwisememesound", "{\"status\":\"1\",\"pagelock\":\"" + pagelock + "\",\"downloadandshareall\":\"No\","
                + "\"result\":[{\"id\":\"101\",\"name\":\"Bruh\",\"audiofile\":\"" + server.url("/sound/101.wav") + "\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Ready only when the number of built pages equals the number of categories and each
        // page's list has bound its single row.
        waitFor(() -> pages(home).size() == categories.length && pages(home).values().stream()
                .allMatch(p -> ((RecyclerView) p.findViewById(R.id.memeRecycler)).getChildCount() == 1));
        return home;
    }

    /**
     * Idling first commits transactions that a click has posted, so the container holds the
     * fragment that the click chose.
     */
    private Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Keys each child page of the shown HomeFragment by its "id" argument, skipping pages with no
     * built view. The cast fails if another fragment is shown, and toMap throws if two pages share
     * an id.
     */
    private Map<String, View> pages(HomeActivity home) {
        return ((HomeFragment) shown(home)).getChildFragmentManager().getFragments().stream().filter(f -> f.getView() != null)
                .collect(Collectors.toMap(f -> f.getArguments().getString("id"), Fragment::getView));
    }

    @Test
    public void firstRunPopupProfileFlagsTabsAndDrawer() {
        signIn();
        // Removes the firstTime flag that signIn stored, so the activity sees a first run and
        // shows its popup.
        app.getSharedPreferences(app.getPackageName(), 0).edit().remove("firstTime").commit();
        HomeActivity home = home("No", "{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}");

        assertTrue(home.alertDialog.isShowing());
        home.alertDialog.findViewById(R.id.lblOk).performClick();
        assertFalse(home.alertDialog.isShowing());
        // Read with a default of true, so this passes only if tapping OK stored false.
        assertFalse(Pref.getBooleanValue(app, "firstTime", true));

        waitFor(() -> home.lblCoin.getText().toString().equals("41"));
        assertEquals("41", home.lblCoin.getText().toString());
        // The profile answer has advertise Disabled and isvip 1; both must end up as true flags in
        // preferences.
        assertTrue(Pref.getBooleanValue(app, "removeAd", false));
        assertTrue(Pref.getBooleanValue(app, "is_vip", false));

        assertTrue(shown(home) instanceof HomeFragment);
        home.findViewById(R.id.leaderBoardLout).performClick();
        assertTrue(shown(home) instanceof LeaderBoardFragment);
        home.findViewById(R.id.profileLout).performClick();
        assertTrue(shown(home) instanceof ProfileFragment);
        home.findViewById(R.id.homeLout).performClick();
        assertTrue(shown(home) instanceof HomeFragment);

        DrawerLayout drawer = home.findViewById(R.id.mDrawerLayout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.menuImg).performClick();
        // The drawer opens by animation. Sixty frames of 16 ms, about one second, move the looper
        // clock on, and computeScroll lets the drawer step its scroller each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void categoriesBecomeTabsWithAPageOfSoundsEach() {
        signIn();
        HomeActivity home = home("No", "{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}",
                "{\"id\":\"2\",\"name\":\"Reactions\",\"type\":\"1\"}");
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Classics", tabs.getTabAt(0).getText().toString());
        assertEquals("Reactions", tabs.getTabAt(1).getText().toString());

        // Keys each catwisememesound request by categoryid with "userid/cattype" as the value.
        // With user 7 from signIn and types 0 and 1 this gives "7/0" and "7/1"; toMap would throw
        // if a category were asked for twice.
        Map<String, String> requests = sent.stream().filter(f -> "catwisememesound".equals(f.get("action")))
                .collect(Collectors.toMap(f -> f.get("categoryid"), f -> f.get("userid") + "/" + f.get("cattype")));
        assertEquals(Map.of("1", "7/0", "2", "7/1"), requests);

        Map<String, View> pages = pages(home);
        assertEquals(2, pages.size());
        for (View page : pages.values()) {
            View row = ((RecyclerView) page.findViewById(R.id.memeRecycler)).getChildAt(0);
            assertEquals("Bruh", ((TextView) row.findViewById(R.id.lblMemeName)).getText().toString());
            // With pagelock No the lock overlay is gone and the row's button takes clicks.
            assertEquals(View.GONE, page.findViewById(R.id.pageLockRout).getVisibility());
            assertTrue(row.findViewById(R.id.meme).isClickable());
        }
    }

    @Test
    public void lockedPageShowsUnlockChoicesAndInertButtons() throws Exception {
        // Cleared so the later null check can show that no sound started.
        Const.mediaPlayer = null;
        signIn();
        View page = pages(home("Yes", "{\"id\":\"3\",\"name\":\"Gaming\",\"type\":\"1\"}")).get("3");
        assertEquals(View.VISIBLE, page.findViewById(R.id.pageLockRout).getVisibility());
        assertTrue(((TextView) page.findViewById(R.id.lblAd)).getText().toString().toLowerCase().contains("watch ad"));
        assertTrue(((TextView) page.findViewById(R.id.lblVIP)).getText().toString().contains("VIP"));

        View meme = ((RecyclerView) page.findViewById(R.id.memeRecycler)).getChildAt(0).findViewById(R.id.meme);
        assertFalse(meme.isClickable());
        assertFalse(meme.isLongClickable());
        // performClick and performLongClick return false when no listener handled the event.
        assertFalse(meme.performClick());
        assertFalse(meme.performLongClick());
        // The pause gives any request or playback that a click might have started time to reach
        // the backend or the looper before checking that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Const.mediaPlayer);
        assertTrue(sent.stream().noneMatch(f -> "presssound".equals(f.get("action"))));
    }

    @Test
    public void refusedCategoriesCloseTheProgressAndTabsComeOnceWhenTheViewComesBack() {
        signIn();
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Disabled\",\"isvip\":\"0\"}");
        // A status of 0 refuses the categories; its message must come up as a toast.
        answers.put("category", "{\"status\":\"0\",\"message\":\"No categories yet\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "No categories yet".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog may still show, so the progress dialog opened for the request was closed on
        // the refusal.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        answers.put("category", "{\"status\":\"1\",\"result\":[{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}]}");
        // With a usable category answer now queued, tapping home shows the home page again and it
        // asks for categories once more.
        home.findViewById(R.id.homeLout).performClick();
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() > 0);
        // Rebuilding the page's view must not add the tabs a second time; the count stays one.
        recreateShownView(home);
        TabLayout tabs = home.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 0);
        assertEquals(1, tabs.getTabCount());
    }
}
