/*
 * Robolectric tests for HomeActivity's banner and interstitial ads, its page-change counter and
 * the pager's page scaling, run against canned backend replies. Each test signs in through the
 * base class, stores JSON replies under action names such as "profiledata", builds HomeActivity,
 * and waits until the meme list shows its one sound. The counter AdUtils.INT_PER_CLICK is static,
 * so it is reset before every test.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velveLia.Activity.FavoriteActivity;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Ad.AdUtils;
import com.velveLia.CustomeView.ExpandingViewPagerTransformer;
import com.velveLia.Utils.Pref;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Banner and interstitial ads, and the rules on HomeFragment's interstitial counter and ExpandingViewPagerTransformer's scale. */
public class AdsTest extends AppTestBase {
    /**
     * One category in the JSON shape that CategoryResponse.Result reads: id, name and type.
     */
    private static final String CLASSICS = "{\"id\":\"1\",\"name\":\"Classics\",\"type\":\"0\"}";

    @Before
    public void resetCounter() {
        // Static state survives between tests in the same process, so a counter left at the limit
        // by one test would change the outcome of the next.
        AdUtils.INT_PER_CLICK = 0;
    }

    /**
     * Every category answers with the same one-sound list, whose audio file points at the test
     * server, so the recycler ends up with exactly one child.
     */
    private HomeActivity home(String advertise, String... categories) {
        signIn();
        answers.put("profiledata", "{\"status\":\"1\",\"point\":\"41\",\"advertise\":\"" + advertise + "\",\"isvip\":\"0\"}");
        answers.put("category", "{\"status\":\"1\",\"result\":[" + String.join(",", categories) + "]}");
        answers.put("catwisememesound", "{\"status\":\"1\",\"pagelock\":\"No\",\"downloadandshareall\":\"No\","
                + "\"result\":[{\"id\":\"101\",\"name\":\"Bruh\",\"audiofile\":\"" + server.url("/sound/101.wav") + "\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for that child means the profile, category and sound replies have all been
        // handled before any assertion runs.
        waitFor(() -> home.findViewById(R.id.memeRecycler) != null && ((RecyclerView) home.findViewById(R.id.memeRecycler)).getChildCount() == 1);
        return home;
    }

    /**
     * Reads a private field from the class that declares it, such as ViewPager's own
     * mPageTransformer rather than a subclass.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void bannerAndInterstitialWithAdsOn() throws Exception {
        // With "Enabled" and no stored remove-ad flag, the banner is visible and holds one AdView,
        // and the interstitial uses AdUtils' unit id and is already loading.
        HomeActivity home = home("Enabled", CLASSICS);
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner).getVisibility());
        ViewGroup slot = home.findViewById(R.id.google_banner);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        InterstitialAd interstitial = (InterstitialAd) field(home, HomeActivity.class, "AminterstitialAd");
        assertEquals(AdUtils.Google_Intertitial, interstitial.getAdUnitId());
        assertTrue(interstitial.isLoading());
    }

    @Test
    public void noAdsWhenRemoved() throws Exception {
        // Both the stored flag and the "Disabled" reply say no ads, so no AdView is added and the
        // interstitial field stays null.
        Pref.setBooleanValue(app, "removeAd", true);
        HomeActivity home = home("Disabled", CLASSICS);
        assertEquals(View.GONE, home.findViewById(R.id.banner).getVisibility());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.google_banner)).getChildCount());
        assertNull(field(home, HomeActivity.class, "AminterstitialAd"));
    }

    @Test
    public void adsTurnedBackOnAfterHomeOpened() {
        Pref.setBooleanValue(app, "removeAd", true);
        HomeActivity home = home("Enabled", CLASSICS, "{\"id\":\"2\",\"name\":\"Reactions\",\"type\":\"0\"}");
        // Waits for the "Enabled" reply to store false; the default of true keeps the wait going
        // while the key is absent.
        waitFor(() -> !Pref.getBooleanValue(app, "removeAd", true));
        // With the counter at its limit, opening favourites from page 1 must still start
        // FavoriteActivity.
        AdUtils.INT_PER_CLICK = AdUtils.INT_PER_LIMITE;
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1);
        home.findViewById(R.id.favoriteLout).performClick();
        assertEquals(FavoriteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageChangesCountUpToTheLimit() throws Exception {
        HomeActivity home = home("Enabled", CLASSICS, "{\"id\":\"2\",\"name\":\"Reactions\",\"type\":\"0\"}");
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The transformer is read from ViewPager's private field, since the pager has no public
        // getter for it.
        assertTrue(field(pager, ViewPager.class, "mPageTransformer") instanceof ExpandingViewPagerTransformer);

        pager.setCurrentItem(1);
        assertEquals(1, AdUtils.INT_PER_CLICK);
        pager.setCurrentItem(0);
        assertEquals(2, AdUtils.INT_PER_CLICK);
        AdUtils.INT_PER_CLICK = AdUtils.INT_PER_LIMITE - 1;
        pager.setCurrentItem(1);
        assertEquals(AdUtils.INT_PER_LIMITE, AdUtils.INT_PER_CLICK);
        pager.setCurrentItem(0);
        assertEquals(AdUtils.INT_PER_LIMITE, AdUtils.INT_PER_CLICK);

        // With the remove-ad flag set mid-test, a page change leaves the reset counter at 0.
        Pref.setBooleanValue(app, "removeAd", true);
        AdUtils.INT_PER_CLICK = 0;
        pager.setCurrentItem(1);
        assertEquals(0, AdUtils.INT_PER_CLICK);
    }

    @Test
    public void transformerScalesByDistanceFromCentre() {
        View page = new View(app);
        ExpandingViewPagerTransformer transformer = new ExpandingViewPagerTransformer();
        // Position and expected scale pairs: 1.0 at the centre, 0.9 half a page away on either
        // side, 0.8 one page away and still 0.8 beyond, so the cases expect 1 − 0.2·|position|,
        // floored at 0.8.
        float[][] cases = {{0f, 1.0f}, {0.5f, 0.9f}, {-0.5f, 0.9f}, {1f, 0.8f}, {-1f, 0.8f}, {1.5f, 0.8f}, {-3f, 0.8f}};
        for (float[] c : cases) {
            transformer.transformPage(page, c[0]);
            // Both axes must match within 1e-6, so the scale is uniform.
            assertEquals("at " + c[0], c[1], page.getScaleX(), 1e-6);
            assertEquals("at " + c[0], c[1], page.getScaleY(), 1e-6);
        }
    }
}
