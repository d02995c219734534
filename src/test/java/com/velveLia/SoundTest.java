package com.velveLia;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.R;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A tap on a sound plays it, presssound credits a coin, the counter shows the new total. */
public class SoundTest extends AppTestBase {
    @Test
    public void tapPlaysAndCreditsCoin() throws Exception {
        signIn();
        String url = server.url("/sound/101.wav").toString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Enabled\",\"isvip\":\"0\"}");
        answers.put("category", "{\"status\":\"1\",\"result\":[{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}]}");
        answers.put("catwisememesound", "{\"status\":\"1\",\"pagelock\":\"No\",\"downloadandshareall\":\"No\","
                + "\"result\":[{\"id\":\"101\",\"name\":\"Bruh\",\"audiofile\":\"" + url + "\"}]}");
        answers.put("presssound", "{\"status\":\"1\",\"message\":\"ok\",\"point\":\"42\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.lblCoin.getText().toString().equals("41"));
        RecyclerView list = home.findViewById(R.id.memeRecycler);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.meme).performClick();
        waitFor(() -> home.lblCoin.getText().toString().equals("42"));

        Map<String, String> press = sent("presssound");
        assertEquals("7", press.get("userid"));
        assertEquals("tok-1", press.get("authtoken"));
        assertEquals("42", home.lblCoin.getText().toString());
    }
}
