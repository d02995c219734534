/*
 * Tests the remove-ads screen's purchase flow. In the test environment the first tap ends in a
 * toast starting with Error and sends nothing. The test then feeds a purchase straight into
 * onPurchasesUpdated, as the billing library would, and checks that buyremoveadpack goes out with
 * the signed-in user id, device token and auth token, that removeAd is set, that the reply's
 * message is toasted and that HomeActivity starts. The second test covers the checks made before
 * any purchase.
 */
package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velveLia.Activity.HomeActivity;
import com.velveLia.Activity.RemoveAdsActivity;
import com.velveLia.Utils.Const;
import com.velveLia.Utils.Pref;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Remove ads: unpaid without billing, a purchase sends buyremoveadpack; already removed / VIP. */
public class RemoveAdsTest extends AppTestBase {
    @Test
    public void purchaseRemovesAds() throws Exception {
        signIn();
        answers.put("buyremoveadpack", "{\"status\":\"1\",\"message\":\"Ads removed\"}");
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        screen.findViewById(R.id.lblRAd).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
        assertTrue(sent.isEmpty());
        assertFalse(Pref.getBooleanValue(app, "removeAd", false));

        // A purchase for the Const.SUBSCRIPTION_REMOVE_ADS product with purchaseState 0 and
        // acknowledged true, in the JSON form that Purchase parses.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.velveLia\",\"productId\":\""
                + Const.SUBSCRIPTION_REMOVE_ADS + "\",\"purchaseTime\":1600000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"ptok\",\"acknowledged\":true}", "sig");
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        Map<String, String> request = sent("buyremoveadpack");
        assertEquals("7", request.get("userid"));
        assertEquals("dev-1", request.get("devicetoken"));
        assertEquals("tok-1", request.get("authtoken"));
        assertTrue(Pref.getBooleanValue(app, "removeAd", false));
        waitFor(() -> "Ads removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void alreadyRemovedOrVip() {
        signIn();
        // With removeAd set, a tap only toasts Already Subscribed; once is_vip is also set the VIP
        // message is shown, so the VIP check is made first. Neither case sends a request.
        Pref.setBooleanValue(app, "removeAd", true);
        RemoveAdsActivity screen = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        screen.findViewById(R.id.lblRAd).performClick();
        assertEquals("Already Subscribed", ShadowToast.getTextOfLatestToast());
        Pref.setBooleanValue(app, "is_vip", true);
        screen.findViewById(R.id.lblRAd).performClick();
        assertEquals("You are pro user", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }
}
