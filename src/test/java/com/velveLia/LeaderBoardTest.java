/*
 * Opens the leaderboard tab on home and checks each row against the leaderboard answer: rank
 * number, user name, click count, a king icon only on the first row, and achievement icons only
 * where the user has some. A second test rebuilds the tab's view and checks the rows are not added
 * twice, then leaves the tab while a failing request is in flight and checks the error toast still
 * appears.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.HomeActivity;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The leaderboard tab lists users with rank, king on the first, clicks and achievement icons. */
public class LeaderBoardTest extends AppTestBase {
    /**
     * Reads a row's TextView by id; throws if the id is missing from the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tabListsRanks() {
        signIn();
        answers.put("leaderboard", "{\"status\":\"1\",\"message\":\"ok\",\"result\":["
                + "{\"name\":\"Ann\",\"profile\":\"\",\"totalpress\":\"900\",\"achievement\":[{\"icon\":\"a.png\"},{\"icon\":\"b.png\"}]},"
                + "{\"name\":\"Bob\",\"profile\":\"\",\"totalpress\":\"40\",\"achievement\":[]}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.leaderBoardLout).performClick();
        // The list exists only once the tab's fragment has built its view, hence the null check
        // before reading children.
        waitFor(() -> home.findViewById(R.id.lBRV) != null && ((RecyclerView) home.findViewById(R.id.lBRV)).getChildCount() == 2);
        Map<String, String> request = sent("leaderboard");
        assertEquals("7", request.get("userid"));
        assertEquals("dev-1", request.get("devicetoken"));
        assertEquals("tok-1", request.get("authtoken"));

        RecyclerView list = home.findViewById(R.id.lBRV);
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Ranks are one-based positions followed by a dot, in answer order.
        assertEquals("1.", text(first, R.id.lblRank));
        assertEquals("2.", text(second, R.id.lblRank));
        assertEquals("Ann", text(first, R.id.lblUserName));
        assertEquals("900", text(first, R.id.lblClick));
        assertEquals("40", text(second, R.id.lblClick));
        assertEquals(View.VISIBLE, first.findViewById(R.id.kingImg).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.kingImg).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.hScroll).getVisibility());
        // Two entries in the first user's achievement array give two icons; the second user's
        // empty array hides the scroll row.
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.achievementLout)).getChildCount());
        assertEquals(View.GONE, second.findViewById(R.id.hScroll).getVisibility());
    }

    @Test
    public void rowsOnceWhenTheViewComesBackAndNoCrashWhenLeftBeforeAnError() throws Exception {
        signIn();
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Disabled\",\"isvip\":\"0\"}");
        answers.put("leaderboard", "{\"status\":\"1\",\"message\":\"ok\",\"result\":["
                + "{\"name\":\"Ann\",\"profile\":\"\",\"totalpress\":\"900\",\"achievement\":[]}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.leaderBoardLout).performClick();
        waitFor(() -> home.findViewById(R.id.lBRV) != null && ((RecyclerView) home.findViewById(R.id.lBRV)).getChildCount() == 1);
        // Rebuilding the view sends the leaderboard request a second time.
        recreateShownView(home);
        awaitSent("leaderboard", 2);
        // Waits until the progress dialog for that second request has closed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // One user in the answer must still give one item after the reload, not two.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.lBRV)).getAdapter().getItemCount());

        // With no answer under leaderboard the backend returns 404, so the next load fails.
        answers.remove("leaderboard");
        home.findViewById(R.id.leaderBoardLout).performClick();
        FragmentManager fm = home.getSupportFragmentManager();
        // Commits the tab switch now, so the fragment is created and its request sent before
        // waiting.
        fm.executePendingTransactions();
        // The third request has reached the backend, but its failure waits on the main looper
        // until it is run.
        awaitSent("leaderboard", 3);
        // Leaves for home before the failure is handled, so it arrives after the leaderboard view
        // is gone.
        home.findViewById(R.id.homeLout).performClick();
        fm.executePendingTransactions();
        String error = app.getString(R.string.someting_went_wrong_please_try_again);
        // The generic error string must still come up as a toast, so handling the failure off
        // screen did not end the test with a crash.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
