/*
 * Converts hex colour strings to Android colour ints, and classes a colour as dark when its
 * androidx luminance is below 0.4.
 */
package grant.custom.ads.utils;

import android.graphics.Color;

public class ColorUtils {

    public static double CalculateLuminance(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color);
    }

    public static boolean isDark(int color) {

        return CalculateLuminance(color) < 0.4;

    }

    /**
     * Only the first six hex digits left after removing # are read; for example, "#FF8000" gives
     * r=255, g=128, b=0. Shorter input such as "#ABC" returns white.
     */
    public static int hexToColor(String hexColor) {
        try {
            hexColor = hexColor.replace("#", "").trim();
            int r = Integer.parseInt(hexColor.substring(0, 2), 16);
            int g = Integer.parseInt(hexColor.substring(2, 4), 16);
            int b = Integer.parseInt(hexColor.substring(4, 6), 16);

            return Color.rgb(r, g, b);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return Color.WHITE;
        }
    }


}
