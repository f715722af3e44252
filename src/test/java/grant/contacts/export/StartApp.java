/*
 * Builds MenuActivity under Robolectric, runs its pending main-looper posts and prints the text of
 * each visible, non-empty TextView, found by walking the view tree depth first from the decor
 * view.
 */
package grant.contacts.export;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): runs MenuActivity in Robolectric, with the device's
 * providers installed, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Device.install();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder();
        visibleTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /**
     * A view that is not VISIBLE ends the walk for its whole subtree; buttons are TextViews, so
     * their labels print too, one per line in tree order.
     */
    private static void visibleTexts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
