package com.velveLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velveLia.Activity.VIPActivity;
import com.velveLia.Utils.Pref;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The VIP pack (buyvippack); already VIP; a refused purchase. */
public class VipTest extends AppTestBase {
    private VIPActivity buy() {
        signIn();
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        vip.findViewById(R.id.lblBuy).performClick();
        return vip;
    }

    @Test
    public void buyStoresPointAndFinishes() {
        answers.put("buyvippack", "{\"status\":\"1\",\"message\":\"You are VIP now\",\"point\":\"500\"}");
        VIPActivity vip = buy();
        waitFor(vip::isFinishing);
        Map<String, String> request = sent("buyvippack");
        assertEquals("74579475945", request.get("key"));
        assertEquals("7", request.get("userid"));
        assertEquals("dev-1", request.get("devicetoken"));
        assertEquals("tok-1", request.get("authtoken"));
        assertEquals("500", Pref.getStringValue(app, "point", ""));
        assertEquals("You are VIP now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alreadyVipOrRefused() {
        Pref.setBooleanValue(app, "is_vip", true);
        VIPActivity vip = buy();
        assertEquals("You are pro user", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        Pref.setBooleanValue(app, "is_vip", false);
        answers.put("buyvippack", "{\"status\":\"0\",\"message\":\"Not enough coins\"}");
        vip.findViewById(R.id.lblBuy).performClick();
        waitFor(() -> "Not enough coins".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertFalse(vip.isFinishing());
        assertEquals(1, sent.size());
    }
}
