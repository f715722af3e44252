/*
 * Runs the app's export, upload and exports-list flows end to end on a device storage whose folder
 * picker and files are real, then reads the files back to check their contents. setUp stores two
 * contacts before the activity is built and waits for the select-all holder to show before any
 * test starts. Outside the cancel test, background work is not paused, so tests poll with waitFor,
 * which idles the main looper until a condition holds. export ticks select-all, opens the export
 * dialog, answers the folder picker with the Exports folder, names the file, picks a format and
 * taps backup; read turns xlsx, pdf or plain files into text for the assertions.
 */
package grant.contacts.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import grant.contacts.export.adapter.ExportsAdapter;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.utility.UploadManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class ExportFilesTest {

    /**
     * FORMATS and EXTENSIONS are parallel: the radio button at index i writes the extension at
     * index i, for example R.id.excel at index 2 gives "xlsx".
     */
    private static final int[] FORMATS = {R.id.vcf, R.id.csv, R.id.excel, R.id.pdf, R.id.html, R.id.json, R.id.xml, R.id.tsv, R.id.text};
    private static final String[] EXTENSIONS = {"vcf", "csv", "xlsx", "pdf", "html", "json", "xml", "tsv", "txt"};

    private ExportContactActivity activity;
    /**
     * The Exports folder that pickFolder makes and picks; tests check files there and, in the
     * cancel test, that it stays empty.
     */
    private File exports;

    @Before
    public void setUp() {
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store("Ann", "Lee", "555 0100");
        store("Bob", "Roe", "555 0199");
        activity = Robolectric.buildActivity(ExportContactActivity.class).setup().get();
        // The select-all holder only becomes visible once the contact list has loaded, so this
        // waits for the first load.
        waitFor(() -> contactsTab().getView().findViewById(R.id.select_all_holder).getVisibility() == View.VISIBLE);
        exports = new File(DeviceStorage.folder(), "Exports");
    }

    @Test
    public void selectionIsExportedIntoThePickedFolderInEachFormat() throws Exception {
        // Every format reuses the name "contacts"; the extensions keep the files apart in the same
        // folder.
        for (int i = 0; i < FORMATS.length; i++) {
            File file = new File(exports, "contacts." + EXTENSIONS[i]);
            export(FORMATS[i], "contacts");
            waitFor(file::exists);
            // Waits for the exports tab to list the file as well, not only for the file to exist
            // on disk.
            waitFor(() -> listedNames().contains(file.getName()));
            String text = read(file);
            // Checks the first contact's given name, the second contact's family name, then the
            // second contact's number, so both contacts must be in each file.
            assertTrue(file.getName() + ": " + text, text.contains("Ann") && text.contains("Roe"));
            assertTrue(file.getName() + ": " + text, text.contains("555 0199"));
        }
    }

    /**
     * Cancel is tapped while the export's worker is held at its first progress step, after one contact.
     */
    @Test
    @Config(shadows = HeldProgress.class)
    public void cancelledExportLeavesNothingInThePickedFolderInEachFormat() throws Exception {
        // Paused only here, so the export worker runs when runUntilHeld starts it on a thread of
        // its own.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int i = 0; i < FORMATS.length; i++) {
            export(FORMATS[i], "cancelled");
            // Returns once the worker's first setProgress, routed by HeldProgress through
            // Device.hold, is waiting, leaving the export parked partway through.
            Thread runner = Device.runUntilHeld(executor);
            // Cancel is the progress dialog's positive button, tapped while the worker is still
            // parked.
            click(((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            // Lets the worker make its held call and finish; the main looper is then idled so what
            // it posted runs.
            Device.release(runner);
            shadowOf(Looper.getMainLooper()).idle();
            // The folder is checked after each format, while the name "cancelled" is reused, so no
            // format may leave a partial file.
            assertEquals(EXTENSIONS[i], 0, exports.list().length);
        }
        // Across all nine cancelled exports, none is recorded among the converted files.
        assertTrue(ExportsFragment.getConvertedFiles(activity).isEmpty());
    }

    @Test
    public void aFieldWithAnAmpersandIsExportedToPdf() throws Exception {
        long raw_contact_id = Device.newRawContact();
        Device.insertData(raw_contact_id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Cal", StructuredName.FAMILY_NAME, "Poe");
        // The organization value contains an ampersand, added after start so a refresh must read
        // it.
        Device.insertData(raw_contact_id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "AT&T");
        // Refresh rereads the provider; the wait then covers the reload before selecting.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> contactsTab().getView().findViewById(R.id.select_all_holder).getVisibility() == View.VISIBLE);
        File file = new File(exports, "contacts.pdf");
        export(R.id.pdf, "contacts");
        waitFor(() -> listedNames().contains(file.getName()));
        String text = read(file);
        // The PDF must hold the ampersand company intact, the new contact's family name and an
        // older contact's number.
        assertTrue(text, text.contains("AT&T") && text.contains("Poe") && text.contains("555 0199"));
    }

    @Test
    public void exportPromptsForAMissingNameOrSelection() {
        openExportDialog();
        pickFolder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText("");
        click(dialog.findViewById(R.id.backup));
        assertEquals(activity.getString(R.string.prompt_enter_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(dialog.findViewById(R.id.cancel));
        // openExportDialog ticked select-all, so this clears it, leaving no contact selected for
        // the export menu item.
        selectAll();
        shadowOf(activity).clickMenuItem(R.id.action_export_1);
        assertEquals(activity.getString(R.string.prompt_select_contact), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void selectionIsUploadedToAnInstalledCloudAppOrToItsStorePage() throws Exception {
        ComponentName drive = new ComponentName(UploadManager.GOOGLE_DRIVE, UploadManager.GOOGLE_DRIVE + ".UploadActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(drive);
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(drive, send);

        // Item 3 of the upload dialog is the one sent to that package, as the assertion on
        // getPackage checks.
        upload(3);
        Intent share = started(Intent.ACTION_SEND);
        assertEquals(UploadManager.GOOGLE_DRIVE, share.getPackage());
        // The shared stream is a vCard holding the first contact's structured name and the second
        // contact's number.
        try (InputStream in = activity.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            String card = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(card, card.contains("N:Lee;Ann") && card.contains("555 0199"));
        }

        // Item 5 is the UploadManager.MICROSOFT_ONE_DRIVE app, which is not installed, so the app
        // asks whether to open its store page.
        upload(5);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(activity.getString(R.string.one_drive)));
        // The negative button is the one that opens the store page, asserted through the
        // ACTION_VIEW intent.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent store = started(Intent.ACTION_VIEW);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + UploadManager.MICROSOFT_ONE_DRIVE), store.getData());
    }

    @Test
    public void listedExportIsViewedSharedAndDeleted() throws Exception {
        File file = new File(exports, "contacts.vcf");
        export(R.id.vcf, "contacts");
        waitFor(() -> listedNames().contains(file.getName()));

        option(0);
        Intent view = started(Intent.ACTION_VIEW);
        // The view intent must grant read access so another app can open the file's URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("N:Lee;Ann"));
        }

        option(1);
        Intent chooser = started(Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing wraps a SEND intent in a chooser, streaming the same URI that viewing opened.
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        option(2);
        // Delete asks first; the positive button confirms it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        View none = fragment(ExportsFragment.class).getView().findViewById(R.id.no_media);
        // The file must be gone from disk and the empty-list view shown.
        waitFor(() -> !file.exists() && none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void rowRecycledBeforeItsLookupEndsShowsItsNewFile() {
        export(R.id.vcf, "first");
        waitFor(() -> listedNames().contains("first.vcf"));
        export(R.id.vcf, "second");
        // The list shows the newer export first, so position 0 is "second.vcf" and position 1 is
        // "first.vcf".
        waitFor(() -> listedNames().equals(List.of("second.vcf", "first.vcf")));

        // As when a row scrolls off and back: a holder bound to the older export is bound to the newer
        // one once that first lookup has answered, but before its answer is applied.
        ExportsAdapter adapter = (ExportsAdapter) exportsList().getAdapter();
        // A holder made outside the RecyclerView, so only this test binds it.
        ExportsAdapter.ViewHolder holder = adapter.createViewHolder(exportsList(), 0);
        TextView name = holder.itemView.findViewById(R.id.file_name);
        adapter.bindViewHolder(holder, 1);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (looper.isIdle() && System.currentTimeMillis() < end) Thread.yield();
        adapter.bindViewHolder(holder, 0);
        List<String> shown = new ArrayList<>();
        // Added after the rebinding, so it records only the texts set from here on, including by
        // the stale answer.
        name.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        waitFor(() -> shown.contains("second.vcf"));
        // The older file's name must never be set, though its answer was queued before the newer
        // binding's.
        assertFalse(shown.toString(), shown.contains("first.vcf"));
    }

    // helpers

    /**
     * The progress dialog, whose progress the export's worker sets through Device.hold.
     */
    @Implements(ProgressDialog.class)
    public static class HeldProgress extends ShadowProgressDialog {

        @RealObject
        ProgressDialog dialog;

        @Implementation
        protected void setProgress(int value) {
            Device.hold(() -> {
                // The reflector calls ProgressDialog's own setProgress, passing over this shadow;
                // calling dialog.setProgress would come back here.
                reflector(ProgressDialogReflector.class, dialog).setProgress(value);
                return null;
            });
        }
    }

    @ForType(ProgressDialog.class)
    interface ProgressDialogReflector {
        @Direct
        void setProgress(int value);
    }

    private void upload(int app) {
        selectAll();
        click(contactsTab().getView().findViewById(R.id.upload_holder));
        // The upload dialog's items are chosen by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the options of the first listed export and the menu's item.
     */
    private void option(int item) {
        // The options button of the first laid-out row, which is the newest export.
        click(exportsList().getChildAt(0).findViewById(R.id.options));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next screen the app started with this action; others (such as house ads) are passed over.
     */
    private Intent started(String action) {
        // A one-element array lets the lambda hand its find back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each started intent read here is taken from the queue, so ones with other actions
            // are dropped for good.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void export(int format, String name) {
        openExportDialog();
        pickFolder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_name)).setText(name);
        ((RadioButton) dialog.findViewById(format)).setChecked(true);
        // backup starts the export; the file is written in the background.
        click(dialog.findViewById(R.id.backup));
    }

    private void openExportDialog() {
        selectAll();
        click(contactsTab().getView().findViewById(R.id.export_contacts_holder));
    }

    /**
     * Ticks the select-all box, or clears it when it is ticked.
     */
    private void selectAll() {
        // The same box toggles, so a second call clears the selection.
        contactsTab().getView().findViewById(R.id.select_all_holder).findViewById(R.id.is_checked).performClick();
    }

    private void pickFolder() {
        // select_path opens the system folder picker, which DeviceStorage.pickFolder then answers
        // with the Exports folder.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.select_path));
        DeviceStorage.pickFolder(activity, "Exports");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        // Idling 100 ms lets work the click posted run before the next step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private ContactListFragment contactsTab() {
        return (ContactListFragment) fragment(ContactListFragment.class);
    }

    private RecyclerView exportsList() {
        return fragment(ExportsFragment.class).getView().findViewById(R.id.rv);
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        // Returns the first fragment of that type the activity's fragment manager holds, failing
        // the test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    private List<String> listedNames() {
        RecyclerView rv = exportsList();
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so names of rows off screen are not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) {
                names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
            }
        }
        return names;
    }

    private static String read(File file) throws Exception {
        String name = file.getName();
        // For xlsx, every cell of the first sheet is joined with tabs and every row ends in a
        // newline.
        if (name.endsWith(".xlsx")) {
            StringBuilder text = new StringBuilder();
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                DataFormatter formatter = new DataFormatter();
                for (Row row : workbook.getSheetAt(0)) {
                    row.forEach(cell -> text.append(formatter.formatCellValue(cell)).append('\t'));
                    text.append('\n');
                }
            }
            return text.toString();
        }
        if (name.endsWith(".pdf")) {
            PdfReader reader = new PdfReader(file.getAbsolutePath());
            StringBuilder text = new StringBuilder();
            // PdfReader numbers pages from 1, so the loop runs to getNumberOfPages inclusive.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(PdfTextExtractor.getTextFromPage(reader, page));
            }
            reader.close();
            return text.toString();
        }
        // Any other format is read as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void store(String given, String family, String number) {
        long raw_contact_id = Device.newRawContact();
        Device.insertData(raw_contact_id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        // Each number is stored with the mobile type.
        Device.insertData(raw_contact_id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number, Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE));
    }

    /**
     * The app works on background threads and posts back to the main looper: run both until the condition
     * holds, for at most thirty seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idled before each check so results the background posted are applied first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            try {
                // Sleeping 10 ms lets background threads progress between checks; an interrupt
                // fails the test.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
