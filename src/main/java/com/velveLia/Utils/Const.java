/*
 * Shared static values for the app: billing product identifiers, key strings, a rate-prompt
 * counter and limit, and one MediaPlayer reference reachable from any class.
 */
package com.velveLia.Utils;

import android.media.MediaPlayer;

public class Const {
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    /**
     * Null, so any caller must handle a missing merchant id.
     */
    public static final String MERCHANT_ID = null;
    public static  String SUBSCRIPTION_REMOVE_ADS="for_remove_ads";
    public static  String SUBSCRIPTION_UNLOCK_PRO="for_unlock_pro";
    public static  String  PREF_RATE_US = "pref_rate_us";
    public static  String  PREF_RATE_COUNT = "pref_rate_count";
    /**
     * Mutable static counter; it starts at 0 again whenever the app process restarts.
     */
    public static int rate_cout =0;
    public static int rate_count_limite =25;

    public static final String REMOVE_AD = "removeAd";
    public static  final String IS_VIP="is_vip";
    public final static String userData = "userData";
    public static final String name = "name";
    public static final String authToken = "authToken";
    public static final String profileImg = "profileImg";
    public static final String email = "email";
    public static final String TodayDate = "TodayDate";
    public static final String playerId = "playerId";
    public static final String firstTime = "firstTime";
    public static final String point = "point";
    public static final String userId = "userId";
    public static final String deviceToken = "deviceToken";
    /**
     * Null until assigned; every class shares this single player.
     */
    public static MediaPlayer mediaPlayer;

}
