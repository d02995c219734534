/*
 * Holds static ad settings read elsewhere in the app: two integer values, one starting at 4, and
 * three ad unit ID strings.
 */
package com.velveLia.Ad;

public class AdUtils {
    public static int INT_PER_CLICK;
    public static int INT_PER_LIMITE = 4;
    public static String Google_Banner="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Google_Intertitial="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String Google_Rewarded="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
