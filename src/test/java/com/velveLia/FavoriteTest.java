/*
 * Drives the favourites screen against the mock backend. A drawer tap on home must start
 * FavoriteActivity, whose list fills from the favouritelist answer. A tap on a row posts
 * presssound, stores the returned point value and plays the sound. A long-press asks for
 * confirmation; accepting it posts removefavourite and loads the list again. The answers map is
 * rewritten between steps, so each reload sees what the backend now holds.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velveLia.Activity.FavoriteActivity;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Favourites from the drawer: list, tap to play (presssound), long-press to remove. */
public class FavoriteTest extends AppTestBase {
    /**
     * Builds one sound as JSON with its audiofile pointing at the mock server, so fetching it gets
     * the fixed bytes that the base class answers to any GET.
     */
    private String sound(String id, String name) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"audiofile\":\"" + server.url("/sound/" + id + ".wav") + "\",\"catid\":\"1\"}";
    }

    @Test
    public void listPlayRemove() throws Exception {
        signIn();
        // Clears the shared player, so the later isPlaying check can only pass for a player
        // started by the tap in this test.
        Const.mediaPlayer = null;
        Pref.setBooleanValue(app, "removeAd", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.favoriteLout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), next.getComponent().getClassName());
        // The drawer tap must start exactly one activity; a second queued start would fail here.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Registers a 500 ms clip for sound 5's URL with Robolectric's media player, so the shadow
        // player knows that source and can prepare it. Only the first row is tapped, so only its
        // URL needs an entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/sound/5.wav").toString()), new ShadowMediaPlayer.MediaInfo(500, 0));
        answers.put("favouritelist", "{\"status\":\"1\",\"message\":\"ok\",\"result\":[" + sound("5", "Bruh") + "," + sound("6", "Oof") + "]}");
        answers.put("presssound", "{\"status\":\"1\",\"message\":\"ok\",\"point\":\"42\"}");
        answers.put("removefavourite", "{\"status\":\"1\",\"message\":\"Removed\"}");
        // All three answers are in place before setup, so the list request sent while the activity
        // is created finds its answer.
        FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class, next).setup().get();
        RecyclerView list = fav.findViewById(R.id.favoriteRv);
        // waitFor runs the main looper while the request travels; two child rows mean both sounds
        // in the answer were bound.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("7", sent("favouritelist").get("userid"));

        list.getChildAt(0).findViewById(R.id.meme).performClick();
        // The point value 42 comes only from the presssound answer, so seeing it stored shows that
        // answer was handled.
        waitFor(() -> "42".equals(Pref.getStringValue(app, "point", "")));
        assertEquals("tok-1", sent("presssound").get("authtoken"));
        assertTrue(Const.mediaPlayer.isPlaying());

        // Swapped before the long-press, so the reload after removal returns only the sound that
        // is left.
        answers.put("favouritelist", "{\"status\":\"1\",\"message\":\"ok\",\"result\":[" + sound("6", "Oof") + "]}");
        list.getChildAt(0).findViewById(R.id.meme).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The question is built from the name of the pressed row, here the first sound.
        assertEquals("Remove Bruh from favourites?", ((TextView) ask.findViewById(R.id.lblDesc)).getText().toString());
        ask.findViewById(R.id.lblYes).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("5", sent("removefavourite").get("soundid"));
        // Two favouritelist requests: the first load and the reload after the removal.
        assertEquals(2, sent.stream().filter(f -> "favouritelist".equals(f.get("action"))).count());
        assertEquals("Oof", ((TextView) list.getChildAt(0).findViewById(R.id.lblMemeName)).getText().toString());
    }
}
