/*
 * Holds a file URL prefix for images in the assets ads folder.
 */
package grant.custom.ads.utils;

public class Constants {

    public static String IMAGE_ASSET_PATH = "file:///android_asset/ads/";

}
