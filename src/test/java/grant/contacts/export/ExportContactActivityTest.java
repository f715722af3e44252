/*
 * Drives the contact list of ExportContactActivity against a contacts provider that each test
 * fills before start, checking cards, details, search, account and group filters, the export bar,
 * refresh and the shared menu items. setUp installs the device providers, grants contacts access
 * and sends every AsyncTask to a PausedExecutorService, so background work runs only when a test
 * calls settle or runAll itself. start builds the activity and settles. rows lays the RecyclerView
 * out at a fixed size and reads each visible card's texts, joined by " | ", which the expected
 * strings match.
 */
package grant.contacts.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ump.ConsentInformation;

import grant.contacts.export.contacts.Accounts;
import grant.contacts.export.revenue.AdMobInAppBillingActivity;
import grant.contacts.export.revenue.ConsentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExportContactActivityTest {

    /**
     * Mimetype of an account's data row: store adds a row of this type, which the card then shows
     * as an account tag and which the account filter matches.
     */
    private static final String WHATSAPP = "vnd.android.cursor.item/vnd.com.whatsapp.profile";

    private Context context;
    /**
     * Holds every AsyncTask until runAll, so a test decides when workers run and can check the UI
     * between a worker's run and what it posts back.
     */
    private PausedExecutorService executor;
    private ExportContactActivity activity;

    @Before
    public void setUp() {
        // Must come before the activity is built, because the activity's first load queries the
        // contacts provider registered here.
        Device.install();
        context = RuntimeEnvironment.getApplication();
        // Granted on the application before any activity exists, so every test runs with both
        // contacts permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        executor = new PausedExecutorService();
        // From here on ShadowPausedAsyncTask queues tasks on this executor instead of running them
        // itself; settle drains it.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // ConsentManager.getInstance hands out state that sharedMenuItemsDoTheirJob changes;
        // resetting it after each test keeps the next test from starting with it.
        ConsentManager.getInstance(context).reset();
    }

    @Test
    public void contactsShowWithTheirDetails() {
        // group returns the new Groups row id, which store writes into a GroupMembership row so
        // the card shows the group's title.
        long friends = group("Friends");
        long ann = store("Ann", "555 0100", friends, null);
        // Stored as parts only: the provider makes the formatted address that the dialog shows.
        Device.insertData(ann, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 High Street",
                StructuredPostal.CITY, "Leeds", StructuredPostal.POSTCODE, "LS1 1AA", StructuredPostal.TYPE, String.valueOf(StructuredPostal.TYPE_HOME));
        // -1 gives no group and WHATSAPP adds the account row, so this card reads name, number,
        // then the account tag.
        store("Bob", "555 0200", -1, WHATSAPP);
        start();

        // Each expected string joins the visible texts in the fixed order of rows: name, number,
        // group, accounts; a contact with neither group nor account has just two parts.
        assertEquals(Arrays.asList("Ann | 555 0100 | Friends", "Bob | 555 0200 | Whatsapp"), rows());

        row(0).performClick();
        // The click posts the dialog's showing; idling 100 ms lets it show before getLatestDialog
        // is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.details)).getText().toString();
        // The details text is passed as the message so a failure prints all of it.
        assertTrue(details, details.contains("Ann") && details.contains("555 0100") && details.contains("1 High Street, Leeds, LS1 1AA"));
    }

    @Test
    public void noContactShowsThePrompt() {
        start();

        // With no contact stored, the fragment shows its prompt view.
        assertEquals(View.VISIBLE, fragmentView(R.id.no_contact_prompt).getVisibility());
    }

    @Test
    public void searchNarrowsTheListAndClosingItRestoresIt() {
        store("Ann", "555 0100", -1, null);
        store("Bob", "555 0200", -1, null);
        // Two of the three names begin with "ann", so that query keeps two rows and drops the
        // third.
        store("Anna", "555 0300", -1, null);
        start();

        MenuItem search = menu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        view.setQuery("ann", false);
        assertEquals(Arrays.asList("Ann | 555 0100", "Anna | 555 0300"), rows());
        // Typing "anna" narrows to one match; shortening to "an" must widen the list back to both,
        // not filter the narrowed one.
        view.setQuery("anna", false);
        view.setQuery("an", false);
        assertEquals(Arrays.asList("Ann | 555 0100", "Anna | 555 0300"), rows());

        // Collapsing the search view clears the query, so all three contacts come back.
        search.collapseActionView();
        assertEquals(3, rows().size());
    }

    @Test
    public void filterByAccountAndGroupNarrowsTheListUntilTheTagsAreCancelled() {
        long friends = group("Friends");
        store("Ann", "555 0100", friends, null);
        store("Bob", "555 0200", -1, WHATSAPP);
        store("Carl", "555 0300", -1, null);
        start();

        // indexOf gives the account's position in Accounts.ACCOUNTS, which filter uses as the item
        // in the accounts list (kind 0).
        filter(0, Arrays.asList(Accounts.ACCOUNTS).indexOf("Whatsapp"));
        assertEquals(Arrays.asList("Bob | 555 0200 | Whatsapp"), rows());
        assertTags("Whatsapp");

        // The first group is added on top of the account filter; the grouped contact has no
        // account row and the account contact no group, so nothing matches both and the tags list
        // both.
        filter(1, 0);
        assertEquals(new ArrayList<String>(), rows());
        assertTags("Friends, Whatsapp");

        // cancel_tags drops both filters at once, which hides the tags view.
        fragmentView(R.id.cancel_tags).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, rows().size());
        assertEquals(View.GONE, activity.findViewById(R.id.tags).getVisibility());

        // After the cancel, the group filter alone keeps only the grouped contact, showing no
        // account filter remained.
        filter(1, 0);
        assertEquals(Arrays.asList("Ann | 555 0100 | Friends"), rows());
        assertTags("Friends");
    }

    @Test
    public void filterWorkerLeavesTheShownListToTheUiThread() {
        store("Ann", "555 0100", -1, null);
        store("Bob", "555 0200", -1, WHATSAPP);
        start();

        // chooseFilter confirms the dialog but does not settle, so the filter worker is still
        // queued on the paused executor.
        chooseFilter(0, Arrays.asList(Accounts.ACCOUNTS).indexOf("Whatsapp"));
        RecyclerView.Adapter<?> adapter = ((RecyclerView) fragmentView(R.id.rv)).getAdapter();
        int shown = adapter.getItemCount();
        // Only the worker runs here; what it posts back to the UI thread has not run yet.
        executor.runAll();
        // The count is unchanged after the worker ran, so the worker did not change the adapter's
        // list itself.
        assertEquals(shown, adapter.getItemCount());
        // settle idles the main looper, which applies what the worker posted.
        settle();
        assertEquals(Arrays.asList("Bob | 555 0200 | Whatsapp"), rows());
    }

    @Test
    public void exportBarFollowsTheSelection() {
        store("Ann", "555 0100", -1, null);
        store("Bob", "555 0200", -1, null);
        start();
        // menu_holder is the export bar, hidden while nothing is selected.
        View bar = fragmentView(R.id.menu_holder);
        CheckBox all = (CheckBox) fragmentView(R.id.is_checked);
        assertEquals(View.GONE, bar.getVisibility());

        // Ticking one of two cards shows the bar but leaves select-all unticked, since not every
        // card is selected.
        row(0).findViewById(R.id.is_checked).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertFalse(all.isChecked());

        // layout after the click rebinds the cards, so row(1)'s box shows the new state.
        all.performClick();
        layout();
        assertTrue(((CheckBox) row(1).findViewById(R.id.is_checked)).isChecked());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A second click on select-all clears every card, and with nothing selected the bar hides
        // again.
        all.performClick();
        layout();
        assertFalse(((CheckBox) row(0).findViewById(R.id.is_checked)).isChecked());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void refreshReadsContactsAddedSinceStartAndDropsTheFilter() {
        store("Ann", "555 0100", -1, null);
        store("Bob", "555 0200", -1, WHATSAPP);
        start();
        // The filter is set before refresh so the test can see refresh drop it.
        filter(0, Arrays.asList(Accounts.ACCOUNTS).indexOf("Whatsapp"));
        // Stored after start, so only a fresh read of the provider finds this contact.
        store("Carl", "555 0300", -1, null);

        choose(R.id.action_refresh);
        settle();

        // All three rows with no tags shown means refresh both reread the provider and cleared the
        // filter.
        assertEquals(Arrays.asList("Ann | 555 0100", "Bob | 555 0200 | Whatsapp", "Carl | 555 0300"), rows());
        assertEquals(View.GONE, activity.findViewById(R.id.tags).getVisibility());
    }

    @Test
    public void sharedMenuItemsDoTheirJob() {
        // Set before start so the menu built at start shows the privacy item, which choose
        // asserts.
        ConsentInformation.setPrivacyOptionsRequirementStatusForTest(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        start();

        // The form's answer refreshes the menu, which then shows privacy options only if still required.
        ConsentManager.getInstance(context).reset();
        choose(R.id.action_privacy_policy);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu().findItem(R.id.action_privacy_policy).isVisible());

        choose(R.id.action_language);
        Intent language = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.getAction());
        // The locale settings screen is aimed at this app through a "package:" data URI.
        assertEquals("package:" + context.getPackageName(), language.getDataString());

        choose(R.id.remove_ads);
        // The remove-ads item starts the billing activity, checked by its class name.
        assertEquals(AdMobInAppBillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        choose(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    private void start() {
        // setup() runs the activity through create, start and resume; the first contact load then
        // waits on the executor until settle.
        activity = Robolectric.buildActivity(ExportContactActivity.class).setup().get();
        settle();
    }

    /**
     * Runs the app's background tasks and what they post back until nothing is left.
     */
    private void settle() {
        // Idles first because the main looper may hold work that queues tasks, then loops until
        // runAll runs zero tasks: a task whose result, handled on the main looper, queues another
        // task is drained on the next pass.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
        // Lays the list out so its cards exist for row and rows.
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = (RecyclerView) fragmentView(R.id.rv);
        // Measuring exactly 480 by 4000 pixels and laying out gives the layout manager room to
        // create a view for each position of these short lists; findViewByPosition returns null
        // for a position with no view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
    }

    private View fragmentView(int id) {
        // Reads the activity's contactListFragment field directly, so it must be set once setup
        // has run.
        return activity.contactListFragment.getView().findViewById(id);
    }

    private View row(int position) {
        // Null when that position has no laid-out view.
        return ((RecyclerView) fragmentView(R.id.rv)).getLayoutManager().findViewByPosition(position);
    }

    /**
     * The visible texts of each shown contact's card.
     */
    private List<String> rows() {
        layout();
        List<String> rows = new ArrayList<>();
        RecyclerView rv = (RecyclerView) fragmentView(R.id.rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.getLayoutManager().findViewByPosition(i);
            // Positions with no view or with a view that is not visible give no entry.
            if (row == null || row.getVisibility() != View.VISIBLE) continue;
            List<String> texts = new ArrayList<>();
            // This id order fixes the order of parts in the expected strings.
            for (int id : new int[]{R.id.contact_name, R.id.contact_number, R.id.contact_group, R.id.contact_accounts}) {
                TextView text = row.findViewById(id);
                // No-break spaces become plain spaces and the text is trimmed, so the texts
                // compare with plain string literals.
                if (text.getVisibility() == View.VISIBLE) texts.add(text.getText().toString().replace('\u00a0', ' ').trim());
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private Menu menu() {
        // Idling first lets pending work on the main looper, such as a menu refresh, run before
        // the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Chooses a menu item, which must be shown.
     */
    private void choose(int id) {
        MenuItem item = menu().findItem(id);
        assertTrue(item.isVisible());
        // Calls the handler directly rather than clicking the toolbar; the visibility assert
        // stands in for what a user could tap.
        activity.onOptionsItemSelected(item);
    }

    /**
     * Filter → accounts (0) or groups (1) → the choice → filter.
     */
    private void filter(int kind, int choice) {
        chooseFilter(kind, choice);
        settle();
    }

    private void chooseFilter(int kind, int choice) {
        choose(R.id.action_filter);
        // Picking accounts or groups in the first dialog opens a second dialog with the choices,
        // which getLatestDialog then returns.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // A new view for the item is made from the list's adapter, and choice is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirm's posted work on the main looper; the executor is left alone, so queued
        // workers have not run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertTags(String tags) {
        TextView view = activity.findViewById(R.id.tags);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The text is compared whole, with the names separated by ", ".
        assertEquals(tags, view.getText().toString());
    }

    private long group(String title) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        // parseId takes the new group's row id from the URI that insert returns.
        return ContentUris.parseId(context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values));
    }

    /**
     * A contact with a given name and a phone number, in the group unless it is -1, with a data row
     * of the account's type unless it is null; gives its raw contact id.
     */
    private long store(String name, String number, long group_id, String account_mimetype) {
        long raw_contact_id = Device.newRawContact();
        Device.insertData(raw_contact_id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, name);
        Device.insertData(raw_contact_id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
        // insertData takes only strings, so the group's row id is passed as text.
        if (group_id != -1) Device.insertData(raw_contact_id, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(group_id));
        // The account row carries the number in DATA1; its mimetype is what ties the contact to
        // the account.
        if (account_mimetype != null) Device.insertData(raw_contact_id, account_mimetype, Data.DATA1, number);
        return raw_contact_id;
    }

}
