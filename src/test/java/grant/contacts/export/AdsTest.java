/*
 * Robolectric tests of the app's ads: house banners rotating while offline, the house interstitial
 * opened on task done with its countdown, the remove-ads billing screen when unpaid and after a
 * reported purchase, and the privacy options menu entry. Screens are started through start, which
 * runs the main looper until idle, and time is moved with idleFor so timed work such as banner
 * rotation and countdowns runs. setUp zeroes the Ads counters and grants the contacts permissions
 * before every test, and tearDown resets the consent manager. Hand-offs to billing go through
 * openBilling and closeBilling, which pause and resume the screen underneath.
 */
package grant.contacts.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.ump.ConsentInformation;
import com.limurse.iap.IapConnector;

import grant.contacts.export.cache.Ads;
import grant.contacts.export.revenue.AdMobInAppBillingActivity;
import grant.contacts.export.revenue.ConsentManager;
import grant.custom.ads.FullScreenAdsActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The product id reported as bought in reportedPurchaseHidesRemoveAdsAndStopsAds.
     */
    private static final String REMOVE_ADS = "grant.contacts.export.remove_ads";
    // name -> description, as in assets/banner_ads.json and assets/interstitial_ads.json
    private static final Map<String, String> BANNERS = Map.of("Notes", "Write down your ideas in seconds.",
            "Weather", "Today's forecast at a glance.");
    /**
     * Photos is the entry the interstitial test expects to be cancelable at once; Music is the one
     * checked for its countdown.
     */
    private static final Map<String, String> INTERSTITIALS = Map.of("Photos", "Keep your photos in order.",
            "Music", "Your songs, everywhere.");

    private Context context;

    @Before
    public void setUp() {
        Device.install();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Ads ads = Ads.instance();
        // The counters live on the Ads.instance() singleton, so they are zeroed before every test.
        ads.back = ads.task_done = ads.refresh = ads.tab_swipe = ads.contact_loaded = 0;
    }

    @After
    public void tearDown() {
        ConsentManager.getInstance(context).reset();
    }

    @Test
    public void houseBannerShowsAfterTheNetworksFailAndRotates() {
        // Offline the house banner keeps rotating (online it waits for a retry of the networks).
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MenuActivity menu = start(MenuActivity.class).get();
        View banner = banner(menu);
        Set<String> shown = new HashSet<>();
        shown.add(name(banner, BANNERS));
        // Every 5 s the banner must be a new view showing a valid entry; the loop ends once both
        // names were seen or after 30 rotations, and the assertion after it fails if one never
        // showed.
        for (int i = 0; i < 30 && shown.size() < 2; i++) {
            idleFor(5000);
            assertNotSame(banner, banner(menu));
            banner = banner(menu);
            shown.add(name(banner, BANNERS));
        }
        assertEquals(BANNERS.keySet(), shown);
    }

    @Test
    public void taskDoneOpensTheHouseInterstitialWithItsCountdown() {
        MenuActivity menu = start(MenuActivity.class).get();
        menu.revenue.showFullScreenAds_TaskDone();
        // This intent is reused below to build the interstitial screen.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(FullScreenAdsActivity.class.getName(), intent.getComponent().getClassName());
        // task_done is set back to 0 on each call, so every task done shows one.
        menu.revenue.showFullScreenAds_TaskDone();
        assertEquals(FullScreenAdsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Each start shows a random entry: start it until the one that is not cancelable shows.
        for (int i = 0; i < 30; i++) {
            // Photos shows no countdown and can be cancelled at once; any other entry is checked
            // in full and ends the test.
            FullScreenAdsActivity ad = Robolectric.buildActivity(FullScreenAdsActivity.class, intent).setup().get();
            View time_left = ad.findViewById(grant.custom.ads.R.id.time_left);
            View cancel = ad.findViewById(grant.custom.ads.R.id.cancel_ads);
            if (name(ad.findViewById(grant.custom.ads.R.id.parent_layout), INTERSTITIALS).equals("Photos")) {
                assertEquals(View.GONE, time_left.getVisibility());
                assertEquals(View.VISIBLE, cancel.getVisibility());
                continue;
            }
            assertEquals(View.VISIBLE, time_left.getVisibility());
            assertEquals(View.GONE, cancel.getVisibility());
            // The seconds left of display_time_sec (5), counting down.
            int left = Integer.parseInt(((TextView) time_left).getText().toString());
            // The first value shown may be 5 or already 4; the next check needs it to drop by one
            // per second.
            assertTrue(left == 4 || left == 5);
            idleFor(1000);
            assertEquals(String.valueOf(left - 1), ((TextView) time_left).getText().toString());
            // While the countdown runs, back does not close the ad.
            ad.onBackPressed();
            assertFalse(ad.isFinishing());
            // 4 s more makes the full 5 s, so the countdown gives way to the cancel button and
            // back now closes the ad.
            idleFor(4000);
            assertEquals(View.GONE, time_left.getVisibility());
            assertEquals(View.VISIBLE, cancel.getVisibility());
            ad.onBackPressed();
            assertTrue(ad.isFinishing());
            return;
        }
        fail("the interstitial that is not cancelable never showed");
    }

    @Test
    public void removeAdsStaysUnpaidAndAdsKeepShowing() {
        ActivityController<MenuActivity> menu = start(MenuActivity.class);
        menu.get().findViewById(R.id.remove_ads).performClick();
        ActivityController<AdMobInAppBillingActivity> billing = openBilling(menu);
        // Tapping buy without a completed purchase leaves billing open; only cancel closes it.
        billing.get().findViewById(R.id.remove_ads).performClick();
        idleFor(100);
        assertFalse(billing.get().isFinishing());
        billing.get().findViewById(R.id.cancel).performClick();
        idleFor(100);
        assertTrue(billing.get().isFinishing());
        closeBilling(billing, menu);

        // Nothing was bought, so ads stay on: showAd is true, the remove-ads button stays, and a
        // minute later a banner with a valid entry still shows.
        assertTrue(AdMobInAppBillingActivity.showAd(context));
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.remove_ads).getVisibility());
        idleFor(60000);
        name(banner(menu.get()), BANNERS);
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.ad_space).getVisibility());
    }

    @Test
    public void reportedPurchaseHidesRemoveAdsAndStopsAds() {
        ActivityController<MenuActivity> menu = start(MenuActivity.class);
        // The menu is paused as when another screen opens over it, and resumed only after the
        // purchase, so its remove-ads button and ads are checked as they stand after that resume.
        menu.pause();
        ActivityController<ExportContactActivity> export = start(ExportContactActivity.class);
        banner(export.get());
        export.get().onOptionsItemSelected(menuItem(export.get(), R.id.remove_ads));
        ActivityController<AdMobInAppBillingActivity> billing = openBilling(export);
        // Reports REMOVE_ADS as bought to the billing screen, which must finish once the looper
        // has run.
        IapConnector.reportPurchaseForTest(billing.get(), REMOVE_ADS);
        idle();
        assertTrue(billing.get().isFinishing());
        closeBilling(billing, export);

        assertFalse(AdMobInAppBillingActivity.showAd(context));
        assertFalse(menuItem(export.get(), R.id.remove_ads).isVisible());
        assertNoAds(export.get());
        export.pause().stop().destroy();
        menu.resume();
        assertEquals(View.GONE, menu.get().findViewById(R.id.remove_ads).getVisibility());
        assertNoAds(menu.get());
    }

    @Test
    public void privacyOptionsShowWhileRequiredAndOpenTheForm() {
        // The requirement is set before the screen starts, so the privacy entry must be visible
        // from the first menu.
        ConsentInformation.setPrivacyOptionsRequirementStatusForTest(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        ImportContactsActivity screen = start(ImportContactsActivity.class).get();
        // Consent was gathered and the ads loaded after it.
        banner(screen);
        MenuItem privacy = menuItem(screen, R.id.action_privacy_policy);
        assertTrue(privacy.isVisible());
        // The form changes the requirement; once it is dismissed the menu shows the new state.
        ConsentManager.getInstance(context).reset();
        screen.onOptionsItemSelected(privacy);
        idle();
        assertFalse(menuItem(screen, R.id.action_privacy_policy).isVisible());
    }

    private <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // setup runs the activity through create, start and resume; idle then runs the work they
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    /**
     * The billing screen the last click started, opened over the screen that started it.
     */
    private ActivityController<AdMobInAppBillingActivity> openBilling(ActivityController<? extends Activity> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees a
        // later start.
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(AdMobInAppBillingActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is paused before billing is built, as when one activity opens over another.
        screen.pause();
        ActivityController<AdMobInAppBillingActivity> billing = Robolectric.buildActivity(AdMobInAppBillingActivity.class, intent).setup();
        idle();
        return billing;
    }

    private void closeBilling(ActivityController<AdMobInAppBillingActivity> billing, ActivityController<? extends Activity> screen) {
        // Billing goes through pause, stop and destroy before the screen under it resumes.
        billing.pause().stop().destroy();
        screen.resume();
        idle();
    }

    /**
     * No banner is left or comes later, and the task-done trigger opens no interstitial.
     */
    private void assertNoAds(AdsActivity screen) {
        // A minute passes first so any timed reload has run; then the ad layout must be empty or
        // its ad space not visible.
        idleFor(60000);
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildCount() == 0
                || screen.findViewById(R.id.ad_space).getVisibility() != View.VISIBLE);
        screen.revenue.showFullScreenAds_TaskDone();
        // Null means the task-done trigger started no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private View banner(Activity screen) {
        ViewGroup ad_layout = screen.findViewById(R.id.ad_layout);
        // Exactly one child, the banner shown now.
        assertEquals(1, ad_layout.getChildCount());
        return ad_layout.getChildAt(0);
    }

    /**
     * The name the ad shows, after checking that it shows that entry's description.
     */
    private String name(View ad, Map<String, String> entries) {
        String name = ((TextView) ad.findViewById(grant.custom.ads.R.id.ads_name)).getText().toString();
        // Fails unless the description matches the entry the ad names, so a name missing from
        // entries fails too.
        assertEquals(entries.get(name), ((TextView) ad.findViewById(grant.custom.ads.R.id.ads_description)).getText().toString());
        return name;
    }

    private MenuItem menuItem(Activity screen, int id) {
        // Items are read from the toolbar's menu.
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void idle() {
        // Runs each task on the main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long millis) {
        // Moves the main looper's clock forward by millis, running each task that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
