/*
 * Holds the constant identifiers used by the revenue code: AdMob app and ad unit ids, a Start App
 * id, the billing product and license keys, and Unity ids. IN_APP_PRODUCT_KEY is both the product
 * id sent to billing and the preference name that holds the purchase flag.
 */
package grant.contacts.export.revenue;

public class Keys {
    //AdMob
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_FULLSCREEN_AD_ID = "YOUR_ADMOB_FULLSCREEN_AD_UNIT_ID";
    public static final String ADMOB_BANNER_AD_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";

    //Start App
    public static final String START_APP_ID = "YOUR_START_APP_ID";

    //In App Product Key
    public static String IN_APP_PRODUCT_KEY = "grant.contacts.export.remove_ads";
    public static String PLAY_LICENSE_KEY = "YOUR_PLAY_LICENSE_KEY";

    //Unity
    public static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    public static final boolean UNITY_GAME_TEST_MODE = false;
    public static final String UNITY_GAME_FULLSCREEN_AD_ID = "Interstitial_Android";
    public static final String UNITY_GAME_BANNER_AD_ID = "Banner_Android";
    public static final String UNITY_GAME_REWARDED_AD_ID = "Rewarded_Android";
}
