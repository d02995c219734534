/*
 * Types into SearchActivity's search box and checks the searching request and the list shown.
 * type() builds the activity and sets the text, which alone triggers the request, so no submit
 * action is used. The tests then wait for the canned reply to be rendered. A status 1 reply fills
 * the list and hides the no-data label, while status 0 hides the list and shows the reply's
 * message in that label.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.SearchActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Search as you type (searching) and the "Data Not Found" label. */
public class SearchTest extends AppTestBase {
    private SearchActivity type(String text) {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.txtSearch)).setText(text);
        return a;
    }

    @Test
    public void typingListsHits() {
        answers.put("searching", "{\"status\":\"1\",\"message\":\"ok\",\"result\":["
                + "{\"id\":\"5\",\"name\":\"Bruh\",\"audiofile\":\"http://x/5.wav\",\"catid\":\"1\"},"
                + "{\"id\":\"6\",\"name\":\"Bruh 2\",\"audiofile\":\"http://x/6.wav\",\"catid\":\"1\"}]}");
        SearchActivity a = type("bru");
        RecyclerView list = a.findViewById(R.id.searchRv);
        waitFor(() -> list.getChildCount() == 2);
        // The typed text is sent unchanged as the filter value.
        assertEquals("bru", sent("searching").get("filter"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Bruh 2", ((TextView) list.getChildAt(1).findViewById(R.id.lblMemeName)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.lblNoData).getVisibility());
    }

    @Test
    public void noHitsShowsDataNotFound() {
        answers.put("searching", "{\"status\":\"0\",\"message\":\"Data Not Found\"}");
        SearchActivity a = type("zzz");
        TextView noData = a.findViewById(R.id.lblNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("Data Not Found", noData.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.searchRv).getVisibility());
    }
}
