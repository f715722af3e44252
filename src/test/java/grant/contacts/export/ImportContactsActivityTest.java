/*
 * Robolectric tests drive ImportContactsActivity through whole imports and then read back what the
 * contacts provider holds. importFile writes a file into DeviceStorage's folder, starts the
 * screen, picks VCF or CSV in the first dialog and answers the file picker with that file; the
 * tests then tick rows, save and query Contacts. AsyncTask work waits on the PausedExecutorService
 * installed in setUp and runs only at runTasks or Device.runUntilHeld, while idle runs main-looper
 * posts. setUp must run first: it installs the device, grants the contact permissions and empties
 * the shared ContactItemList.
 */
package grant.contacts.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.Data;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import grant.contacts.export.cache.ContactItemList;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Contacts;

import device.ContactsProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ImportContactsActivityTest {

    /**
     * Three vCard 3.0 cards with CRLF line ends: Ann has a cell number and a work email, Bob a
     * home number, Cy a work number; the tests expect rows in this order, Ann at 0, Bob at 1, Cy
     * at 2.
     */
    private static final String CARDS = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lee;Ann;;;\r\nTEL;TYPE=CELL:555 0100\r\n"
            + "EMAIL;TYPE=WORK:ann@example.com\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Stone;Bob;;;\r\nTEL;TYPE=HOME:555 0200\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Park;Cy;;;\r\nTEL;TYPE=WORK:555 0300\r\nEND:VCARD\r\n";

    /**
     * Holds every AsyncTask the screen starts until runAll (or Device.runUntilHeld) runs it, so
     * each test chooses when background work happens.
     */
    private PausedExecutorService executor;
    /**
     * Set by importFile, which every test calls before touching the screen.
     */
    private ImportContactsActivity activity;

    @Before
    public void setUp() {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The item list is a shared singleton, so it is emptied to keep rows from an earlier test
        // out of this one.
        ContactItemList.instance().contact_items.clear();
        executor = new PausedExecutorService();
        // From here on, every AsyncTask executes on the paused executor instead of running by
        // itself.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Needed before Contacts.getQuery(), which the tests use to read what was saved.
        Contacts.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void vcfContactsShowAndOnlyTheSelectedAreSaved() throws Exception {
        // For a VCF the rows are checked right after importFile, with only the main looper idled;
        // the CSV test has to run queued tasks first.
        importFile(0, "contacts.vcf", CARDS);

        assertEquals(View.GONE, activity.findViewById(R.id.no_contact_prompt).getVisibility());
        assertEquals("Ann Lee", rowText(0, R.id.contact_name));
        assertEquals("555 0100", rowText(0, R.id.contact_number));
        assertEquals("Cy Park", rowText(2, R.id.contact_name));
        // Clicking Bob's card opens a details dialog; idleFor moves the main looper clock 100 ms
        // so posts delayed up to then have run before the dialog is read.
        row(1).findViewById(R.id.cv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String details = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.details)).getText().toString();
        assertTrue(details, details.contains("Bob") && details.contains("Stone") && details.contains("555 0200"));
        ShadowDialog.getLatestDialog().dismiss();

        // Select all ticks every row and shows save; clear unticks them and hides it.
        assertTrue(menuItem(R.id.action_select_all).isVisible());
        // Select all ticks all three rows, shows the save button and swaps the select-all item for
        // cancel; cancel reverses each of these.
        activity.onOptionsItemSelected(menuItem(R.id.action_select_all));
        idle();
        assertEquals(Arrays.asList(true, true, true), ticks());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_contacts).getVisibility());
        assertFalse(menuItem(R.id.action_select_all).isVisible());
        activity.onOptionsItemSelected(menuItem(R.id.action_cancel));
        idle();
        assertEquals(Arrays.asList(false, false, false), ticks());
        assertEquals(View.GONE, activity.findViewById(R.id.save_contacts).getVisibility());
        assertFalse(menuItem(R.id.action_cancel).isVisible());

        // Ticking rows 0 and 2 means only Ann and Cy should be written, and after saving every
        // tick is cleared again.
        tick(0);
        tick(2);
        save();

        assertEquals("The contacts were saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList(false, false, false), ticks());
        List<String> saved = new ArrayList<>();
        // find() returns Ann before Cy here; each entry is checked by name and its first phone
        // number only.
        for (Contact contact : Contacts.getQuery().find()) {
            saved.add(contact.getGivenName() + " " + contact.getFamilyName() + " " + contact.getPhoneNumbers().get(0).getNumber());
        }
        assertEquals(Arrays.asList("Ann Lee 555 0100", "Cy Park 555 0300"), saved);
    }

    @Test
    public void csvColumnsMappedByTheUserBecomeTheSavedFields() throws Exception {
        // The header names seven columns; Ann's row fills Wed and Spouse and leaves Met empty,
        // Bob's row leaves all three empty.
        importFile(1, "contacts.csv", "First,Last,Phone,Mail,Wed,Met,Spouse\nAnn,Lee,555 0100,ann@example.com,2001-05-04,,Cy\n"
                + "Bob,Stone,555 0200,bob@example.com,,,\n");
        // The column-mapping dialog only appears once the queued reading task has run and posted
        // back.
        runTasks();

        AlertDialog mapping = ShadowAlertDialog.getLatestAlertDialog();
        // Phone goes to the mobile spinner and Mail to email_home, which is why the saved types
        // below are MOBILE and HOME whatever the CSV says.
        choose(mapping, R.id.name_first_option, "First");
        choose(mapping, R.id.name_last_option, "Last");
        choose(mapping, R.id.mobile_option, "Phone");
        choose(mapping, R.id.email_home_option, "Mail");
        choose(mapping, R.id.anniversary_option, "Wed");
        choose(mapping, R.id.date_other_option, "Met");
        choose(mapping, R.id.spouse_option, "Spouse");
        // Confirming the mapping starts the conversion as another task, so the executor runs again
        // before the rows are read.
        mapping.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();

        assertEquals("Ann Lee", rowText(0, R.id.contact_name));
        assertEquals("555 0200", rowText(1, R.id.contact_number));
        activity.onOptionsItemSelected(menuItem(R.id.action_select_all));
        idle();
        save();

        List<String> saved = new ArrayList<>();
        for (Contact contact : Contacts.getQuery().find()) {
            saved.add(contact.getGivenName() + " " + contact.getFamilyName()
                    + " " + contact.getPhoneNumbers().get(0).getNumber() + " " + contact.getPhoneNumbers().get(0).getType()
                    + " " + contact.getEmails().get(0).getAddress() + " " + contact.getEmails().get(0).getType());
        }
        assertEquals(Arrays.asList("Ann Lee 555 0100 MOBILE ann@example.com HOME", "Bob Stone 555 0200 MOBILE bob@example.com HOME"), saved);
        // Filled date and relation cells are saved; empty ones leave no "null" text behind.
        try (Cursor cursor = activity.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA1},
                Data.MIMETYPE + " IN (?, ?)", new String[]{Event.CONTENT_ITEM_TYPE, Relation.CONTENT_ITEM_TYPE}, Data._ID)) {
            List<String> values = new ArrayList<>();
            while (cursor.moveToNext()) {
                values.add(cursor.isNull(0) ? "unset" : cursor.getString(0));
            }
            assertEquals(Arrays.asList("2001-05-04", "unset", "Cy", "unset", "unset", "unset"), values);
        }
    }

    @Test
    public void cancelStopsTheImportAfterTheContactBeingSaved() throws Exception {
        // Replaces the contacts provider with HeldContacts so the save can be stopped inside an
        // insert.
        Robolectric.setupContentProvider(HeldContacts.class, ContactsContract.AUTHORITY);
        importFile(0, "contacts.vcf", CARDS);
        activity.onOptionsItemSelected(menuItem(R.id.action_select_all));
        idle();
        // Save, then confirm with the positive button; the worker is queued but not yet run.
        activity.findViewById(R.id.save_contacts).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Held at the first contact's first insert: that contact is still saved, the other two are not.
        Thread runner = Device.runUntilHeld(executor);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The cancel button is clicked and its posts run while the worker is still held, so the
        // cancel is in place before the first insert finishes.
        idle();
        // Letting the held insert complete; the worker must then stop instead of saving Bob and
        // Cy.
        Device.release(runner);
        idle();
        assertEquals(1, Contacts.getQuery().find().size());
    }

    @Test
    public void fileWithoutContactsShowsThePromptAndOffersNoSave() throws Exception {
        // Text with no vCard in it, so the import finds no contacts.
        importFile(0, "notes.vcf", "Shopping list: milk, bread\n");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_contact_prompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.save_contacts).getVisibility());
        assertFalse(menuItem(R.id.action_select_all).isVisible());
        // Nothing may reach the provider when there was nothing to choose.
        assertTrue(Contacts.getQuery().find().isEmpty());
    }

    /**
     * The device's contacts, whose inserts the import's worker makes through Device.hold.
     */
    public static class HeldContacts extends ContactsProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert runs through Device.hold, so the test can park the worker mid-save; the
            // real insert still happens via super.insert once released.
            return Device.hold(() -> super.insert(uri, values));
        }
    }

    /**
     * Starts the screen, picks the source (0 VCF, 1 CSV) and answers the file picker with a file of this text.
     */
    private void importFile(int source, String name, String text) throws Exception {
        // The file must exist in the device folder before the screen starts, because the picker
        // answer only names it.
        Files.write(new File(DeviceStorage.folder(), name).toPath(), text.getBytes());
        // setup() runs create through resume; the idle after it lets the source chooser dialog
        // show.
        activity = Robolectric.buildActivity(ImportContactsActivity.class).setup().get();
        idle();
        ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Checks the list order (0 VCF, 1 CSV) before clicking, so a reordered list fails here
        // rather than importing the wrong format.
        assertEquals(source == 0 ? "VCF" : "CSV", sources.getAdapter().getItem(source).toString());
        // performItemClick needs a row view, which getView builds from the adapter for that
        // position.
        sources.performItemClick(sources.getAdapter().getView(source, null, sources), source, source);
        idle();
        DeviceStorage.pickFiles(activity, name);
        idle();
    }

    /**
     * Clicks save, checks the confirm dialog's positive button says "Yes", presses it and runs the
     * save task with its result.
     */
    private void save() {
        activity.findViewById(R.id.save_contacts).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTasks();
    }

    /**
     * Walks all entries and selects each whose text equals the column name, so the last match
     * wins; with no match the spinner keeps its selection.
     */
    private void choose(Dialog dialog, int spinner_id, String column) {
        Spinner spinner = dialog.findViewById(spinner_id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (column.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Measuring and laying out at 1080 by 1920 makes the RecyclerView bind its rows; without it
     * findViewHolderForAdapterPosition returns null.
     */
    private View row(int position) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tick(int position) {
        row(position).findViewById(R.id.is_checked).performClick();
        idle();
    }

    /**
     * Reads exactly three rows, matching the three cards in CARDS.
     */
    private List<Boolean> ticks() {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ticks.add(((CheckBox) row(i).findViewById(R.id.is_checked)).isChecked());
        }
        return ticks;
    }

    /**
     * The background work a click started, then what it posts back.
     */
    private void runTasks() {
        // The first idle runs what the click posted, runAll runs the queued background work, and
        // the last idle delivers what that work posted back.
        idle();
        executor.runAll();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
