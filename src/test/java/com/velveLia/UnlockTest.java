package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.MobileAds;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.VIPActivity;
import com.velveLia.Fragment.HomeFragment;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A locked page is unlocked by a rewarded ad (watchadd), or leads to VIP. */
public class UnlockTest extends AppTestBase {
    private HomeActivity lockedHome() {
        signIn();
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"Disabled\",\"isvip\":\"0\"}");
        answers.put("category", "{\"status\":\"1\",\"result\":[{\"id\":\"3\",\"name\":\"Gaming\",\"type\":\"1\"}]}");
        answers.put("catwisememesound", "{\"status\":\"1\",\"pagelock\":\"Yes\",\"downloadandshareall\":\"No\","
                + "\"result\":[{\"id\":\"301\",\"name\":\"Level Up\",\"audiofile\":\"" + server.url("/sound/301.wav") + "\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.memeRecycler) != null && ((RecyclerView) home.findViewById(R.id.memeRecycler)).getChildCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.pageLockRout).getVisibility());
        return home;
    }

    private Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Test
    public void rewardedAdUnlocksPage() {
        answers.put("watchadd", "{\"status\":\"1\",\"message\":\"Category unlocked\"}");
        HomeActivity home = lockedHome();
        Fragment before = shown(home);

        home.findViewById(R.id.lblAd).performClick();
        MobileAds.getRewardedVideoAdInstance(home).getRewardedVideoAdListener().onRewarded(null);

        Map<String, String> watched = sent("watchadd");
        assertEquals("3", watched.get("categoryid"));
        assertEquals("7", watched.get("userid"));
        waitFor(() -> shown(home) != before);
        assertTrue(shown(home) instanceof HomeFragment);
        assertNotSame(before, shown(home));
        assertEquals("Category unlocked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipOpensVipScreen() {
        HomeActivity home = lockedHome();
        home.findViewById(R.id.lblVIP).performClick();
        assertEquals(VIPActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
