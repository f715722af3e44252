/*
 * Converts a CSV stream into a list of vCards in two background passes, joined by a dialog in
 * which the user maps columns to contact fields. parseCsvFile starts ParseCsvFile, which reads all
 * rows into lists of strings. On success it passes them, with a spinner option list made of a
 * "none" entry followed by the first row's cells, to createVcfFile. The dialog's Done button packs
 * the chosen spinner positions into a VcfMap and starts CreateVCF, while Cancel finishes the
 * activity. CreateVCF drops the first row as a header, builds one VCard per remaining row and
 * hands the list to the activity's loadContacts; spinner position 0 means "no column" and position
 * p reads cell p-1.
 */
package grant.contacts.export.utility;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Impp;
import ezvcard.property.RawProperty;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;

import grant.contacts.export.ImportContactsActivity;
import grant.contacts.export.R;
import grant.contacts.export.adapter.ImportContactListAdapter;
import grant.contacts.export.model.VcfMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Static entry point, the mapping dialog builder and two nested AsyncTasks; the state of one
 * import lives in the task objects and the dialog's captured variables, and is passed along
 * explicitly from step to step.
 */
public class CsvToVCardUtility {

    /**
     * Names of the non-standard extension properties that createVCard writes for the three
     * phonetic name parts, each holding the mapped cell text as its value.
     */
    public static final String PROPERTY_PHONETIC_FIRST_NAME = "X-PHONETIC-FIRST-NAME";
    public static final String PROPERTY_PHONETIC_MIDDLE_NAME = "X-PHONETIC-MIDDLE-NAME";
    public static final String PROPERTY_PHONETIC_LAST_NAME = "X-PHONETIC-LAST-NAME";

    /**
     * Starts the first pass on the shared thread pool rather than the default serial executor, so
     * this import does not wait behind other tasks started with execute(); like any AsyncTask
     * start, this call belongs on the UI thread.
     */
    public static void parseCsvFile(ImportContactsActivity context, InputStream inputStream, ProgressBar progress_indicator, TextView progress_info){
        ParseCsvFile parseCsvFile = new ParseCsvFile(context,inputStream,progress_indicator, progress_info);
        parseCsvFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * First pass: reads the whole CSV into memory in doInBackground, then on the UI thread either
     * opens the mapping dialog or reports failure. The String parameter and result types are
     * unused; outcomes travel through the csv_data and csv_data_extracted fields, written on the
     * worker thread and read in onPostExecute.
     */
    public static class ParseCsvFile extends AsyncTask<String, Integer, String> {

        ImportContactsActivity context = null;
        InputStream csv_file_inputStream = null;
        /**
         * One inner list per CSV row, in file order, header row included; cells the parser reports
         * as empty come through as null.
         */
        ArrayList<List<String>> csv_data = new ArrayList<>();
        /**
         * Becomes true only after every row has been copied; stays false when parsing throws, and
         * onPostExecute turns that into an error dialog.
         */
        boolean csv_data_extracted = false;
        ProgressBar progress_indicator;
        TextView progress_info;

        /**
         * Only stores references; no reading happens until the task is executed, and the stream is
         * consumed later on the worker thread.
         */
        public ParseCsvFile(ImportContactsActivity context, InputStream csv_file_inputStream, ProgressBar progress_indicator, TextView progress_info){
            this.context = context;
            this.csv_file_inputStream = csv_file_inputStream;
            this.progress_indicator = progress_indicator;
            this.progress_info = progress_info;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background step, so the progress views
            // can be shown and labelled here.
            progress_indicator.setVisibility(View.VISIBLE);
            progress_info.setVisibility(View.VISIBLE);
            progress_info.setText(context.getString(R.string.prompt_processing_file) + "\n" + context.getString(R.string.prompt_please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Lets the parser guess delimiter, quote and line separator from the input instead
                // of assuming a comma-separated layout.
                CsvParserSettings settings = new CsvParserSettings();
                settings.detectFormatAutomatically();
                // Raises the limits to 40 * 1024 = 40960 characters per cell and 5 * 1024 = 5120
                // columns per row; input beyond either makes the parser throw, which lands in the
                // catch below and is reported as an unreadable file.
                settings.setMaxCharsPerColumn(40 * 1024);
                settings.setMaxColumns(5 * 1024);
                CsvParser parser = new CsvParser(settings);
                // parseAll reads every row at once; header extraction is not enabled in these
                // settings, so the header line comes back as an ordinary first row, which later
                // code relies on.
                List<String[]> rows = parser.parseAll(csv_file_inputStream);
                for(int i = 0; i < rows.size() ; i++){
                    // Arrays.asList returns a fixed-size view of the parser's array; copying it
                    // into an ArrayList gives each row its own independent, resizable list.
                    csv_data.add(new ArrayList<>(Arrays.asList(rows.get(i))));
                }
                // Set after the loop so a failure part way through leaves the flag false even
                // though some rows were already copied.
                csv_data_extracted = true;
            }catch (Exception e){
                // Any failure, whether an I/O error or a limit overrun, is only logged here; the
                // UI learns of it through the flag.
                csv_data_extracted = false;
                e.printStackTrace();
            }
            // The result value is unused; onPostExecute reads the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Progress is hidden in both outcomes, before deciding whether to show the dialog or
            // the error.
            progress_info.setVisibility(View.GONE);
            progress_indicator.setVisibility(View.GONE);
            if(csv_data_extracted) {
                // A file that parsed but produced zero rows falls through both branches, so
                // neither the mapping dialog nor an error appears.
                if (csv_data != null && csv_data.size() > 0) {
                    // Builds the spinner options: index 0 is the "none" label and the header cells
                    // follow in column order, so option p stands for column p-1. Example: header
                    // [First, Phone] gives [none, First, Phone], and choosing Phone yields
                    // position 2, which getValue maps to cell 1.
                    List<String> name_of_columns = new ArrayList<>();
                    name_of_columns.add(context.getString(R.string.none));
                    name_of_columns.addAll(csv_data.get(0));
                    // Empty header cells arrive as null; replacing them with "" gives each spinner
                    // entry a string to display while keeping the positions aligned with the
                    // columns.
                    for (int i = 0; i < name_of_columns.size(); i++) {
                        if (name_of_columns.get(i) == null) {
                            name_of_columns.set(i, "");
                        }
                    }
                    String[] options_array = name_of_columns.toArray(new String[name_of_columns.size()]);

                    // The full csv_data, header row still at index 0, is handed on; CreateVCF
                    // removes that row itself when it is constructed.
                    createVcfFile(context, csv_data, options_array, progress_indicator, progress_info);
                }
            }else{
                // Parsing failed, so an alert naming the app reports that the file cannot be
                // opened; no dialog or conversion follows.
                DialogUtility.showAlertDialog(context, context.getString(R.string.app_name) + " " + context.getString(R.string.prompt_cannot_open_file));
            }
        }
    }

    /**
     * Builds and shows the column mapping dialog on the UI thread. header supplies the spinner
     * options, and csv_data is held unchanged until Done passes it to CreateVCF. The parameters
     * are final because the anonymous button listeners capture them.
     */
    public static void createVcfFile(final ImportContactsActivity context, final ArrayList<List<String>> csv_data, final String[] header, final ProgressBar progress_indicator, final TextView progress_info){
        // With a non-null root, View.inflate adds the layout to linearLayout and returns that
        // root, so view and linearLayout are the same object and all spinner lookups go through
        // it.
        LinearLayout linearLayout = new LinearLayout(context);
        final View view = View.inflate(context, R.layout.dialog_contact_mapping, linearLayout);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside touches do not close it; the user must
        // choose Done, which starts conversion, or Cancel, which finishes the activity.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(linearLayout)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The selections are read after dismiss; dismissing hides the dialog but
                        // the inflated views and their spinner states remain readable through
                        // view.
                        dialogInterface.dismiss();
                        // Each VcfMap field receives the selected option index of one spinner, not
                        // a column index; 0 means the field is unmapped, and createVCard subtracts
                        // one when reading a cell.
                        VcfMap vcfMap = new VcfMap();
                        // Name parts and job fields come first; the order of these assignments
                        // does not matter because each reads a different spinner into a different
                        // field.
                        vcfMap.name_first = ((Spinner) view.findViewById(R.id.name_first_option)).getSelectedItemPosition();
                        vcfMap.name_middle = ((Spinner) view.findViewById(R.id.name_middle_option)).getSelectedItemPosition();
                        vcfMap.name_last = ((Spinner) view.findViewById(R.id.name_last_option)).getSelectedItemPosition();
                        vcfMap.name_prefix = ((Spinner) view.findViewById(R.id.name_prefix_option)).getSelectedItemPosition();
                        vcfMap.name_suffix = ((Spinner) view.findViewById(R.id.name_suffix_option)).getSelectedItemPosition();
                        vcfMap.nickname = ((Spinner) view.findViewById(R.id.nickname_option)).getSelectedItemPosition();
                        vcfMap.phonetic_name_first = ((Spinner) view.findViewById(R.id.phonetic_name_first_option)).getSelectedItemPosition();
                        vcfMap.phonetic_name_last = ((Spinner) view.findViewById(R.id.phonetic_name_last_option)).getSelectedItemPosition();
                        vcfMap.phonetic_name_middle = ((Spinner) view.findViewById(R.id.phonetic_name_middle_option)).getSelectedItemPosition();
                        vcfMap.job_title = ((Spinner) view.findViewById(R.id.job_title_option)).getSelectedItemPosition();
                        vcfMap.job_description = ((Spinner) view.findViewById(R.id.job_description_option)).getSelectedItemPosition();
                        vcfMap.company = ((Spinner) view.findViewById(R.id.company_option)).getSelectedItemPosition();

                        // Phone spinners; each selected column later becomes its own TEL entry
                        // with the type label chosen in createVCard.
                        vcfMap.mobile = ((Spinner) view.findViewById(R.id.mobile_option)).getSelectedItemPosition();
                        vcfMap.home = ((Spinner) view.findViewById(R.id.home_option)).getSelectedItemPosition();
                        vcfMap.work = ((Spinner) view.findViewById(R.id.work_option)).getSelectedItemPosition();
                        vcfMap.main = ((Spinner) view.findViewById(R.id.main_option)).getSelectedItemPosition();
                        vcfMap.work_fax = ((Spinner) view.findViewById(R.id.work_fax_option)).getSelectedItemPosition();
                        vcfMap.home_fax = ((Spinner) view.findViewById(R.id.home_fax_option)).getSelectedItemPosition();
                        vcfMap.pager = ((Spinner) view.findViewById(R.id.pager_option)).getSelectedItemPosition();
                        vcfMap.other = ((Spinner) view.findViewById(R.id.other_option)).getSelectedItemPosition();

                        // The email_home_option spinner feeds the email_personal field, which
                        // createVCard tags as HOME.
                        vcfMap.email_personal = ((Spinner) view.findViewById(R.id.email_home_option)).getSelectedItemPosition();
                        vcfMap.email_work = ((Spinner) view.findViewById(R.id.email_work_option)).getSelectedItemPosition();
                        vcfMap.email_other = ((Spinner) view.findViewById(R.id.email_other_option)).getSelectedItemPosition();

                        // Home, work and other address parts are read separately; createVCard
                        // builds one address per group when any of its five parts is mapped.
                        vcfMap.address_home = ((Spinner) view.findViewById(R.id.address_home_option)).getSelectedItemPosition();
                        vcfMap.city_home = ((Spinner) view.findViewById(R.id.city_home_option)).getSelectedItemPosition();
                        vcfMap.state_home = ((Spinner) view.findViewById(R.id.state_home_option)).getSelectedItemPosition();
                        vcfMap.country_home = ((Spinner) view.findViewById(R.id.country_home_option)).getSelectedItemPosition();
                        vcfMap.zip_home = ((Spinner) view.findViewById(R.id.zip_home_option)).getSelectedItemPosition();

                        vcfMap.address_work = ((Spinner) view.findViewById(R.id.address_work_option)).getSelectedItemPosition();
                        vcfMap.city_work = ((Spinner) view.findViewById(R.id.city_work_option)).getSelectedItemPosition();
                        vcfMap.state_work = ((Spinner) view.findViewById(R.id.state_work_option)).getSelectedItemPosition();
                        vcfMap.country_work = ((Spinner) view.findViewById(R.id.country_work_option)).getSelectedItemPosition();
                        vcfMap.zip_work = ((Spinner) view.findViewById(R.id.zip_work_option)).getSelectedItemPosition();

                        vcfMap.address_other = ((Spinner) view.findViewById(R.id.address_other_option)).getSelectedItemPosition();
                        vcfMap.city_other = ((Spinner) view.findViewById(R.id.city_other_option)).getSelectedItemPosition();
                        vcfMap.state_other = ((Spinner) view.findViewById(R.id.state_other_option)).getSelectedItemPosition();
                        vcfMap.country_other = ((Spinner) view.findViewById(R.id.country_other_option)).getSelectedItemPosition();
                        vcfMap.zip_other = ((Spinner) view.findViewById(R.id.zip_other_option)).getSelectedItemPosition();

                        // Messaging handles; createVCard writes most of them as raw extension
                        // properties and the SIP one as an IMPP property.
                        vcfMap.aim = ((Spinner) view.findViewById(R.id.aim_option)).getSelectedItemPosition();
                        vcfMap.fb = ((Spinner) view.findViewById(R.id.fb_option)).getSelectedItemPosition();
                        vcfMap.hangout = ((Spinner) view.findViewById(R.id.hangout_option)).getSelectedItemPosition();
                        vcfMap.icq = ((Spinner) view.findViewById(R.id.icq_option)).getSelectedItemPosition();
                        vcfMap.irc = ((Spinner) view.findViewById(R.id.irc_option)).getSelectedItemPosition();
                        vcfMap.jabber = ((Spinner) view.findViewById(R.id.jabber_option)).getSelectedItemPosition();
                        vcfMap.msn = ((Spinner) view.findViewById(R.id.msn_option)).getSelectedItemPosition();
                        vcfMap.net_meeting = ((Spinner) view.findViewById(R.id.net_meeting_option)).getSelectedItemPosition();
                        vcfMap.qq = ((Spinner) view.findViewById(R.id.qq_option)).getSelectedItemPosition();
                        vcfMap.sip = ((Spinner) view.findViewById(R.id.sip_option)).getSelectedItemPosition();
                        vcfMap.skype = ((Spinner) view.findViewById(R.id.skype_option)).getSelectedItemPosition();
                        vcfMap.xmpp = ((Spinner) view.findViewById(R.id.xmpp_option)).getSelectedItemPosition();
                        vcfMap.whatsapp = ((Spinner) view.findViewById(R.id.whatsapp_option)).getSelectedItemPosition();
                        vcfMap.yahoo = ((Spinner) view.findViewById(R.id.yahoo_option)).getSelectedItemPosition();

                        // Date fields: the birthday becomes a standard property, while the
                        // anniversary and other date are packed into Android custom values.
                        vcfMap.anniversary = ((Spinner) view.findViewById(R.id.anniversary_option)).getSelectedItemPosition();
                        vcfMap.birthday = ((Spinner) view.findViewById(R.id.birthday_option)).getSelectedItemPosition();
                        vcfMap.date_other = ((Spinner) view.findViewById(R.id.date_other_option)).getSelectedItemPosition();

                        // Relation fields, each turned into an Android custom relation value whose
                        // numeric code follows the order of the checks in createVCard.
                        vcfMap.assistant = ((Spinner) view.findViewById(R.id.assistant_option)).getSelectedItemPosition();
                        vcfMap.brother = ((Spinner) view.findViewById(R.id.brother_option)).getSelectedItemPosition();
                        vcfMap.child = ((Spinner) view.findViewById(R.id.child_option)).getSelectedItemPosition();
                        vcfMap.domestic_partner = ((Spinner) view.findViewById(R.id.domestic_partner_option)).getSelectedItemPosition();
                        vcfMap.father = ((Spinner) view.findViewById(R.id.father_option)).getSelectedItemPosition();
                        vcfMap.friend = ((Spinner) view.findViewById(R.id.friend_option)).getSelectedItemPosition();
                        vcfMap.manager = ((Spinner) view.findViewById(R.id.manager_option)).getSelectedItemPosition();
                        vcfMap.mother = ((Spinner) view.findViewById(R.id.mother_option)).getSelectedItemPosition();
                        vcfMap.parent = ((Spinner) view.findViewById(R.id.parent_option)).getSelectedItemPosition();
                        vcfMap.partner = ((Spinner) view.findViewById(R.id.partner_option)).getSelectedItemPosition();
                        vcfMap.referred_by = ((Spinner) view.findViewById(R.id.referred_by_option)).getSelectedItemPosition();
                        vcfMap.relative = ((Spinner) view.findViewById(R.id.relative_option)).getSelectedItemPosition();
                        vcfMap.sister = ((Spinner) view.findViewById(R.id.sister_option)).getSelectedItemPosition();
                        vcfMap.spouse = ((Spinner) view.findViewById(R.id.spouse_option)).getSelectedItemPosition();

                        vcfMap.website = ((Spinner) view.findViewById(R.id.website_option)).getSelectedItemPosition();
                        vcfMap.note = ((Spinner) view.findViewById(R.id.note_option)).getSelectedItemPosition();

                        // The same csv_data list that ParseCsvFile filled is passed on; the
                        // CreateVCF constructor removes its first row from that shared list.
                        CreateVCF createVCF = new CreateVCF(context, csv_data, vcfMap, progress_indicator, progress_info);
                        // Runs the second pass on the shared thread pool; this listener is invoked
                        // on the UI thread, which executeOnExecutor requires.
                        createVCF.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel ends the import by finishing the activity; no cards are built and
                        // csv_data is left unchanged.
                        dialogInterface.dismiss();
                        context.finish();
                    }
                });
        // The dialog is shown first and the adapters are attached right after, still on the UI
        // thread, so the spinners are filled by the time the user can interact.
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        // One adapter serves every spinner: all show the same option list, while each spinner
        // keeps its own selection, starting at position 0, the "none" entry, so fields left
        // untouched stay unmapped.
        ArrayAdapter<String> adapterColumns = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, header);
        // Separate layout for the open drop-down list, while simple_spinner_item above renders the
        // closed spinner.
        adapterColumns.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) view.findViewById(R.id.name_first_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.name_middle_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.name_last_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.name_prefix_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.name_suffix_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.nickname_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.phonetic_name_first_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.phonetic_name_middle_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.phonetic_name_last_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.job_title_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.job_description_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.company_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.mobile_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.main_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.work_fax_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.home_fax_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.pager_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.other_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.email_home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.email_work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.email_other_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.address_home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.city_home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.state_home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.country_home_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.zip_home_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.address_work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.city_work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.state_work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.country_work_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.zip_work_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.address_other_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.city_other_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.state_other_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.country_other_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.zip_other_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.aim_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.fb_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.hangout_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.icq_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.irc_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.jabber_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.msn_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.net_meeting_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.qq_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.sip_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.skype_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.xmpp_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.whatsapp_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.yahoo_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.anniversary_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.birthday_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.date_other_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.assistant_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.brother_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.child_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.domestic_partner_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.father_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.friend_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.manager_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.mother_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.parent_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.partner_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.referred_by_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.relative_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.sister_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.spouse_option)).setAdapter(adapterColumns);

        ((Spinner) view.findViewById(R.id.website_option)).setAdapter(adapterColumns);
        ((Spinner) view.findViewById(R.id.note_option)).setAdapter(adapterColumns);
    }

    /**
     * Second pass: turns each data row into a VCard in doInBackground using the mapping, then on
     * the UI thread hands the cards to the activity or shows a failure dialog. As in ParseCsvFile,
     * outcomes travel through fields rather than the unused String result.
     */
    public static class CreateVCF extends AsyncTask<String, Integer, String> {

        ImportContactsActivity context = null;
        /**
         * The row list built by ParseCsvFile, shared by reference; after construction it holds
         * data rows only.
         */
        ArrayList<List<String>> csv_data = null;
        /**
         * Filled in row order, one card per data row, so card i comes from the i-th data row.
         */
        ArrayList<VCard> v_cards = new ArrayList<>();
        /**
         * Becomes true only after every row has been converted; stays false when any row throws.
         */
        boolean v_cards_created = false;
        /**
         * Spinner positions per contact field; 0 means skip, any other value p reads cell p-1 of
         * each row.
         */
        VcfMap vcf_mapping;
        ProgressBar progress_indicator;
        TextView progress_info;

        public CreateVCF(ImportContactsActivity context, ArrayList<List<String>> csv_data, VcfMap vcfMap, ProgressBar progress_indicator, TextView progress_info){
            this.context = context;
            this.csv_data = csv_data;
            this.vcf_mapping = vcfMap;
            this.progress_indicator = progress_indicator;
            this.progress_info = progress_info;
            // Removes the header row on the constructing (UI) thread, before any background work,
            // so doInBackground sees data rows only; constructing a second CreateVCF on the same
            // list would remove another row.
            csv_data.remove(0);
        }

        @Override
        protected void onPreExecute() {
            // Shows progress again for the second pass, since ParseCsvFile hid it before opening
            // the dialog.
            progress_indicator.setVisibility(View.VISIBLE);
            progress_info.setVisibility(View.VISIBLE);
            progress_info.setText(context.getString(R.string.prompt_processing_file) + "\n" + context.getString(R.string.prompt_please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            try{
                // The row count is read once; the list is not changed during the loop.
                int total_contacts = csv_data.size();
                for(int i = 0; i < total_contacts; i++){
                    List<String> contact_data = csv_data.get(i);
                    // createVCard is static and reads only its arguments, which is what allows it
                    // to run on the worker thread.
                    VCard vCard = createVCard(contact_data, vcf_mapping);
                    v_cards.add(vCard);
                }
                // Reached only if no row threw, so v_cards_created implies that v_cards holds
                // exactly one card per data row.
                v_cards_created = true;
            }catch (Exception e){
                // An exception from any row, such as a mapped position beyond a short row's
                // length, fails the whole batch: cards already built stay in v_cards but are not
                // handed on.
                v_cards_created = false;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Progress is hidden in both outcomes before the result is handled.
            progress_info.setVisibility(View.GONE);
            progress_indicator.setVisibility(View.GONE);
            if(v_cards_created) {
                if (v_cards != null) {
                    // Hands the complete card list to the activity on the UI thread; what happens
                    // to the cards next is up to loadContacts.
                    context.loadContacts(v_cards);
                }
            }else{
                // Conversion failed for at least one row, so a failure message is shown and
                // loadContacts is not called.
                DialogUtility.showDialog(context, context.getString(R.string.prompt_conversion_failed));
            }
        }

        /**
         * Maps a spinner position to a cell: 0 gives "" and p gives values.get(p - 1). Example:
         * with options [none, First, Phone], position 2 reads cell 1 (Phone). The result may be
         * null for an empty cell, and a position past the end of a short row throws, which fails
         * the whole batch.
         */
        private static String getValue(List<String> values, int column_number){
            if(column_number == 0){
                return "";
            }else{
                return values.get(column_number - 1);
            }
        }

        /**
         * Builds one card from one row. Each block runs only when its mapped position is non-zero,
         * so unmapped fields add nothing; a mapped field is added whatever its cell holds,
         * including an empty or null value.
         */
        private static VCard createVCard(List<String> values, VcfMap vcfMap) throws IOException {
            VCard vCard = new VCard();

            // A structured name is built when any one of the five parts is mapped. Unmapped parts
            // still come through getValue as "", so mapping only the first name gives family ""
            // and one "" entry each in the additional names, prefixes and suffixes.
            if(vcfMap.name_first != 0
                    || vcfMap.name_last != 0
                    || vcfMap.name_middle != 0
                    || vcfMap.name_prefix != 0
                    || vcfMap.name_suffix != 0) {
                StructuredName structuredName = new StructuredName();
                structuredName.setGiven(getValue(values, vcfMap.name_first));
                structuredName.setFamily(getValue(values, vcfMap.name_last));
                structuredName.getAdditionalNames().add(getValue(values, vcfMap.name_middle));
                structuredName.getPrefixes().add(getValue(values, vcfMap.name_prefix));
                structuredName.getSuffixes().add(getValue(values, vcfMap.name_suffix));
                vCard.setStructuredName(structuredName);
            }

            // A mapped nickname column replaces the card's nickname with that single cell value.
            if(vcfMap.nickname != 0) {
                vCard.setNickname(getValue(values, vcfMap.nickname));
            }

            // Each mapped phonetic part becomes its own extension property, named by the constants
            // above, with the cell text as value.
            if(vcfMap.phonetic_name_first != 0)
                vCard.addExtendedProperty(PROPERTY_PHONETIC_FIRST_NAME, getValue(values, vcfMap.phonetic_name_first));

            if(vcfMap.phonetic_name_middle != 0)
                vCard.addExtendedProperty(PROPERTY_PHONETIC_MIDDLE_NAME, getValue(values, vcfMap.phonetic_name_middle));

            if(vcfMap.phonetic_name_last != 0)
                vCard.addExtendedProperty(PROPERTY_PHONETIC_LAST_NAME, getValue(values, vcfMap.phonetic_name_last));

            // The job title is added as a title property, the job description is stored as a role,
            // and the company as the organization name.
            if(vcfMap.job_title != 0) {
                vCard.addTitle(getValue(values, vcfMap.job_title));
            }
            if(vcfMap.job_description != 0) {
                vCard.addRole(new Role(getValue(values, vcfMap.job_description)));
            }
            if(vcfMap.company != 0) {
                vCard.setOrganization(getValue(values, vcfMap.company));
            }

            // Each mapped phone column adds one TEL entry. The labels are: main as PREF, other as
            // VOICE, and each fax as FAX combined with WORK or HOME, so both fax entries carry two
            // types.
            if(vcfMap.mobile != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.mobile), TelephoneType.CELL);
            }
            if(vcfMap.home != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.home), TelephoneType.HOME);
            }
            if(vcfMap.work != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.work), TelephoneType.WORK);
            }
            if(vcfMap.main != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.main), TelephoneType.PREF);
            }
            if(vcfMap.work_fax != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.work_fax), TelephoneType.FAX, TelephoneType.WORK);
            }
            if(vcfMap.home_fax != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.home_fax), TelephoneType.FAX, TelephoneType.HOME);
            }
            if(vcfMap.pager != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.pager), TelephoneType.PAGER);
            }
            if(vcfMap.other != 0) {
                vCard.addTelephoneNumber(getValue(values, vcfMap.other), TelephoneType.VOICE);
            }

            // Email types: personal as HOME, work as WORK, and other as INTERNET.
            if(vcfMap.email_personal != 0) {
                vCard.addEmail(getValue(values, vcfMap.email_personal), EmailType.HOME);
            }
            if(vcfMap.email_work != 0) {
                vCard.addEmail(getValue(values, vcfMap.email_work), EmailType.WORK);
            }
            if(vcfMap.email_other != 0) {
                vCard.addEmail(getValue(values, vcfMap.email_other), EmailType.INTERNET);
            }

            // A home address is built when any of its five parts is mapped; unmapped parts are set
            // to "" rather than omitted. The work and other groups below follow the same rule.
            if(vcfMap.address_home != 0
                    || vcfMap.city_home != 0
                    || vcfMap.state_home != 0
                    || vcfMap.country_home != 0
                    || vcfMap.zip_home != 0) {
                Address address = new Address();
                address.setStreetAddress(getValue(values, vcfMap.address_home));
                address.setLocality(getValue(values, vcfMap.city_home));
                address.setRegion(getValue(values, vcfMap.state_home));
                address.setCountry(getValue(values, vcfMap.country_home));
                address.setPostalCode(getValue(values, vcfMap.zip_home));
                // The type decides which address this is: HOME here, WORK for the second group and
                // PREF for the "other" group.
                address.getTypes().add(AddressType.HOME);
                vCard.addAddress(address);
            }

            if(vcfMap.address_work != 0
                    || vcfMap.city_work != 0
                    || vcfMap.state_work != 0
                    || vcfMap.country_work != 0
                    || vcfMap.zip_work != 0) {
                Address address = new Address();
                address.setStreetAddress(getValue(values, vcfMap.address_work));
                address.setLocality(getValue(values, vcfMap.city_work));
                address.setRegion(getValue(values, vcfMap.state_work));
                address.setCountry(getValue(values, vcfMap.country_work));
                address.setPostalCode(getValue(values, vcfMap.zip_work));
                address.getTypes().add(AddressType.WORK);
                vCard.addAddress(address);
            }

            if(vcfMap.address_other != 0
                    || vcfMap.city_other != 0
                    || vcfMap.state_other != 0
                    || vcfMap.country_other != 0
                    || vcfMap.zip_other != 0) {
                Address address = new Address();
                address.setStreetAddress(getValue(values, vcfMap.address_other));
                address.setLocality(getValue(values, vcfMap.city_other));
                address.setRegion(getValue(values, vcfMap.state_other));
                address.setCountry(getValue(values, vcfMap.country_other));
                address.setPostalCode(getValue(values, vcfMap.zip_other));
                address.getTypes().add(AddressType.PREF);
                vCard.addAddress(address);
            }

            // Messaging handles are written as raw extension properties whose names are fixed in
            // the code and whose values are the cell text as read; SIP is the exception and
            // becomes an IMPP property.
            if(vcfMap.aim != 0) {
                RawProperty property = new RawProperty("X-AIM", getValue(values, vcfMap.aim));
                vCard.addProperty(property);
            }
            if(vcfMap.fb != 0) {
                RawProperty property = new RawProperty("X-FACEBOOK", getValue(values, vcfMap.fb));
                vCard.addProperty(property);
            }
            if(vcfMap.hangout != 0) {
                RawProperty property = new RawProperty("X-GOOGLE-TALK", getValue(values, vcfMap.hangout));
                vCard.addProperty(property);
            }
            if(vcfMap.icq != 0){
                RawProperty property = new RawProperty("X-ICQ", getValue(values, vcfMap.icq));
                vCard.addProperty(property);
            }
            if(vcfMap.irc != 0){
                RawProperty property = new RawProperty("X-IRC", getValue(values, vcfMap.irc));
                vCard.addProperty(property);
            }
            if(vcfMap.jabber != 0){
                RawProperty property = new RawProperty("X-JABBER", getValue(values, vcfMap.jabber));
                vCard.addProperty(property);
            }
            if(vcfMap.msn != 0){
                RawProperty property = new RawProperty("X-MSN", getValue(values, vcfMap.msn));
                vCard.addProperty(property);
            }
            if(vcfMap.net_meeting != 0){
                RawProperty property = new RawProperty("X-NETMEETING", getValue(values, vcfMap.net_meeting));
                vCard.addProperty(property);
            }
            if(vcfMap.qq != 0){
                RawProperty property = new RawProperty("X-QQ", getValue(values, vcfMap.qq));
                vCard.addProperty(property);
            }
            if(vcfMap.sip != 0){
                // Impp.sip turns the cell into an IMPP property using the sip scheme instead of a
                // raw extension property.
                vCard.addImpp(Impp.sip(getValue(values, vcfMap.sip)));
            }
            if(vcfMap.skype != 0){
                RawProperty property = new RawProperty("X-SKYPE-USERNAME", getValue(values, vcfMap.skype));
                vCard.addProperty(property);
            }
            if(vcfMap.xmpp != 0){
                RawProperty property = new RawProperty("X-XMPP", getValue(values, vcfMap.xmpp));
                vCard.addProperty(property);
            }
            if(vcfMap.whatsapp != 0){
                RawProperty property = new RawProperty("X-WHATSAPP", getValue(values, vcfMap.whatsapp));
                vCard.addProperty(property);
            }
            if(vcfMap.yahoo != 0){
                RawProperty property = new RawProperty("X-YAHOO", getValue(values, vcfMap.yahoo));
                vCard.addProperty(property);
            }

            if(vcfMap.anniversary != 0){
                // Event and relation values are packed into an X-ANDROID-CUSTOM value: a MIME
                // type, then the cell value (empty for an empty cell, which the parser returns as
                // null), then a numeric type code, then padding separators.
                // The anniversary uses code 1 and the other date uses code 2. A semicolon inside
                // the cell would shift the fields that follow it.
                String formatted_event = "vnd.android.cursor.item/contact_event;" + Objects.toString(getValue(values, vcfMap.anniversary), "") + ";1;;;;;;;;;;;;;;";
                // Each event or relation adds a separate X-ANDROID-CUSTOM property, so several of
                // them on one card coexist as separate entries.
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.birthday != 0){
                // The cell text is converted by ImportContactListAdapter.getDate, and its result
                // becomes the birthday; the false flag marks the value as a date without a time
                // component.
                vCard.setBirthday(new Birthday(ImportContactListAdapter.getDate(getValue(values, vcfMap.birthday)), false));
            }
            // The other date uses the same packed layout as the anniversary above, with code 2.
            if(vcfMap.date_other != 0){
                String formatted_event = "vnd.android.cursor.item/contact_event;" + Objects.toString(getValue(values, vcfMap.date_other), "") + ";2;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }

            // Relations use the relation MIME type with codes 1 to 14, assigned in the order of
            // these checks from assistant to spouse. As with events, a null cell becomes ""
            // through Objects.toString.
            if(vcfMap.assistant != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.assistant), "") + ";1;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.brother != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.brother), "") + ";2;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.child != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.child), "") + ";3;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.domestic_partner != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.domestic_partner), "") + ";4;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.father != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.father), "") + ";5;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.friend != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.friend), "") + ";6;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.manager != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.manager), "") + ";7;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.mother != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.mother), "") + ";8;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.parent != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.parent), "") + ";9;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.partner != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.partner), "") + ";10;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.referred_by != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.referred_by), "") + ";11;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.relative != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.relative), "") + ";12;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.sister != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.sister), "") + ";13;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }
            if(vcfMap.spouse != 0){
                String formatted_event = "vnd.android.cursor.item/relation;" + Objects.toString(getValue(values, vcfMap.spouse), "") + ";14;;;;;;;;;;;;;;";
                RawProperty property = new RawProperty("X-ANDROID-CUSTOM", formatted_event);
                vCard.addProperty(property);
            }

            // A mapped website column adds one URL property with the cell text.
            if(vcfMap.website != 0) {
                vCard.addUrl(getValue(values, vcfMap.website));
            }

            // A mapped note column adds one note with the cell text.
            if(vcfMap.note != 0) {
                vCard.addNote(getValue(values, vcfMap.note));
            }

            // The card may be empty if no field was mapped, since every block above is skipped for
            // position 0.
            return vCard;
        }
    }
}
