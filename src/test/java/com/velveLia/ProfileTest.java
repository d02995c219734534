/*
 * Drives the profile tab of HomeActivity against canned profiledata and dailycheckin replies, and
 * checks the shown fields, the daily check-in row and the stored TodayDate flag. home() signs in
 * and waits until the coin label shows 120, the point value in the canned profile, so the first
 * load has finished before a test opens the tab. openProfile clicks the tab and runs pending
 * fragment transactions so the fragment's views exist. The row is first set from the stored flag,
 * then updated from remaindailycheeckin in the reply.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Utils.Pref;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The profile tab and its daily check-in; rule: the check-in row from remaindailycheeckin. */
public class ProfileTest extends AppTestBase {
    /**
     * Builds a profile reply with 120 points, three achievement icons and the given
     * remaindailycheeckin value, which drives the check-in row's visibility.
     */
    private static String profile(String daily) {
        return "{\"status\":\"1\",\"message\":\"ok\",\"name\":\"Ann\",\"profile\":\"\",\"point\":\"120\",\"advertise\":\"Enabled\","
                + "\"isvip\":\"0\",\"remaindailycheeckin\":\"" + daily + "\",\"achievements\":[{\"icon\":\"a.png\"},{\"icon\":\"b.png\"},{\"icon\":\"c.png\"}]}";
    }

    private HomeActivity home() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.lblCoin.getText().toString().equals("120"));
        return home;
    }

    private static View openProfile(HomeActivity home) {
        home.findViewById(R.id.profileLout).performClick();
        // Fragment transactions run later by default; without this the fragment's views would not
        // be found yet.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.findViewById(R.id.fragment);
    }

    private static String text(View profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileAndChecksIn() {
        Pref.setStringValue(app, "email", "ann@example.com");
        Pref.setStringValue(app, "TodayDate", "Yes");
        answers.put("profiledata", profile("Yes"));
        answers.put("dailycheckin", "{\"status\":\"1\",\"message\":\"You got 10 coins\",\"point\":\"130\"}");
        HomeActivity home = home();
        View profile = openProfile(home), daily = profile.findViewById(R.id.dailyRout);
        waitFor(() -> text(profile, R.id.lblUserName).equals("Hello Ann!"));
        assertEquals("ann@example.com", text(profile, R.id.lblEmail));
        assertEquals("Total Coin : 120", text(profile, R.id.lblTCoin));
        assertEquals(3, ((ViewGroup) profile.findViewById(R.id.achievementLout)).getChildCount());

        // After a successful check-in the row hides, the reply's message is toasted and TodayDate
        // becomes No, so the row stays hidden until a later reply says Yes.
        daily.performClick();
        waitFor(() -> daily.getVisibility() == View.GONE);
        assertEquals("7", sent("dailycheckin").get("userid"));
        assertEquals("tok-1", sent("dailycheckin").get("authtoken"));
        assertEquals("You got 10 coins", ShadowToast.getTextOfLatestToast());
        assertEquals("No", Pref.getStringValue(app, "TodayDate", ""));
    }

    @Test
    public void dailyRowFollowsStoredThenAnswer() {
        Pref.setStringValue(app, "TodayDate", "No");
        answers.put("profiledata", profile("Yes"));
        HomeActivity home = home();
        View daily = openProfile(home).findViewById(R.id.dailyRout);
        // Stored No hides the row at once; the reply's Yes then shows it and is written back to
        // TodayDate.
        assertEquals(View.GONE, daily.getVisibility());
        waitFor(() -> daily.getVisibility() == View.VISIBLE);
        assertEquals("Yes", Pref.getStringValue(app, "TodayDate", ""));

        // The second opening starts from the stored Yes, and the reply No hides the row again and
        // stores No.
        answers.put("profiledata", profile("No"));
        View again = openProfile(home).findViewById(R.id.dailyRout);
        assertEquals(View.VISIBLE, again.getVisibility());
        waitFor(() -> again.getVisibility() == View.GONE);
        assertEquals("No", Pref.getStringValue(app, "TodayDate", ""));
    }

    @Test
    public void achievementsOnceWhenTheViewComesBackAndNoCrashWhenLeftBeforeAnError() throws Exception {
        answers.put("profiledata", profile("No"));
        HomeActivity home = home();
        View profile = openProfile(home);
        waitFor(() -> text(profile, R.id.lblUserName).equals("Hello Ann!"));
        // After the shown fragment's view is rebuilt, exactly three icons must appear, so the
        // achievements are added once for the new view rather than appended to earlier ones.
        ViewGroup icons = recreateShownView(home).getView().findViewById(R.id.achievementLout);
        waitFor(() -> icons.getChildCount() > 0);
        assertEquals(3, icons.getChildCount());

        // Counts the profiledata requests so far, so awaitSent can wait for the one made by the
        // next opening.
        long asked = sent.stream().filter(f -> "profiledata".equals(f.get("action"))).count();
        // With no canned reply the next profiledata request fails; leaving for the home tab before
        // the failure arrives checks that the error toast still shows without a crash once the
        // profile view is gone.
        answers.remove("profiledata");
        openProfile(home);
        awaitSent("profiledata", (int) asked + 1);
        home.findViewById(R.id.homeLout).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        String error = app.getString(R.string.someting_went_wrong_please_try_again);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
