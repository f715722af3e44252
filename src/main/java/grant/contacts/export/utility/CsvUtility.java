/*
 * Exports contacts to a CSV file on a background task, then copies it to a name and directory the
 * user picked. exportContacts starts ExportDataToFile, whose constructor picks a random temporary
 * path in the app directory. The worker gets rows from ExportDataUtility.getData (first row is the
 * header), writes them as CSV into memory and saves them to the temporary file as UTF-8.
 * transferFile then copies it with FileHelper, records it through ExportsFragment and opens the
 * exports screen and a viewer on the UI thread. onPostExecute closes the progress dialog and
 * reports a failed conversion.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import grant.contacts.export.R;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.model.Conversion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CsvUtility {

    /**
     * The method returns at once; the export runs on the thread pool.
     */
    public static void exportContacts(ContactListFragment fragment, List<Contact> contacts, String user_selected_name, String user_selected_directory) {
        ExportDataToFile exportData = new ExportDataToFile(fragment, contacts, user_selected_name, user_selected_directory);
        exportData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class ExportDataToFile extends AsyncTask<String, Integer, String> {

        ContactListFragment context;
        ProgressDialog progressDialog;
        /**
         * The same extension is used for the temporary file and passed on when the copy is named.
         */
        String storage_file_extension = ".csv";
        String storage_file_path;
        /**
         * This becomes true only after the temporary file is written; it gates the copy and
         * decides whether onPostExecute shows the failure alert.
         */
        boolean file_created = false;
        List<Contact> contacts;
        String user_selected_name;
        String user_selected_directory;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity;

        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory) {
            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();

            // A null app directory leaves the path null, so doInBackground writes nothing and the
            // failure alert is shown. The directory and random name are concatenated with no
            // separator added.
            String directory = FileHelper.getAppDirectory(context.getActivity());
            if (directory == null) return;
            this.storage_file_path = directory + FileHelper.getRandomFileName() + storage_file_extension;

        }

        @Override
        protected void onPreExecute() {

            // The maximum of 100 matches the percentage computed in the row loop.
            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The worker checks the flag before each row and before the copy, so a
                            // cancelled export writes and copies nothing.
                            ExportDataToFile.this.cancel(true);
                        }
                    });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            if (storage_file_path == null) {
                return null;
            }

            try {
                // The activity captured in the constructor is used, since the fragment may be
                // detached by the time this runs.
                List<String[]> lines = ExportDataUtility.getData(activity, contacts);

                if (lines.size() > 0) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The writer encodes with the platform default charset and bos.toString
                    // decodes with the same one before the text is saved as UTF-8.
                    OutputStreamWriter streamWriter = new OutputStreamWriter(bos);
                    CsvWriter writer = new CsvWriter(streamWriter, new CsvWriterSettings());
                    String[] header = lines.get(0);
                    writer.writeHeaders(header);
                    // The header is removed so that the row count and progress cover data rows
                    // only; one header plus 4 rows gives progress 25, 50, 75 and 100, and a header
                    // alone writes a file with just the header.
                    lines.remove(0);

                    int size = lines.size();
                    for (int i = 0; i < lines.size(); i++) {
                        if (isCancelled()) return null;
                        writer.writeRow(lines.get(i));
                        final int progress = (int) ((double) ((i + 1) * 100) / size);
                        progressDialog.setProgress(progress);
                    }
                    // Closing the writer flushes its buffered text into bos; without it the saved
                    // string could be cut short.
                    writer.close();

                    FileUtils.writeStringToFile(new File(storage_file_path), bos.toString(), "utf-8");
                    file_created = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                file_created = false;
            }
            // The copy runs here on the worker thread; a cancel after the last row still stops it.
            if (file_created && !isCancelled()) {
                transferFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is checked for showing because a cancel has already dismissed it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The alert needs the fragment's screen, which a rotation may have replaced.
            if (!file_created && context.isAdded()) {
                DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }

        /**
         * The copy and the saved record are done on the worker; only the screen changes are posted
         * to the UI thread. On a failed copy file_created is still true, so this dialog replaces
         * the alert in onPostExecute.
         */
        private void transferFile() {
            final Uri uri = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {

                Conversion transfer = new Conversion();
                transfer.CONVERTED_FILE_PATH = uri.toString();
                transfer.CONVERTED_FILE_NAME = "";

                // The record is saved with the captured activity, so it is kept even if the
                // fragment has been detached.
                ExportsFragment.addConvertedFile(activity, transfer);

                // The UI steps run only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    if (!context.isAdded()) return;
                    context.openExports();
                    FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
                });
            } else {
                activity.runOnUiThread(() -> {
                    if (context.isAdded()) DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                });
            }
        }

        private void transferFile_() {
            final Uri uri = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {

                Conversion transfer = new Conversion();
                transfer.CONVERTED_FILE_PATH = uri.toString();
                transfer.CONVERTED_FILE_NAME = "";

                ArrayList<Conversion> convert_list = ExportsFragment.getConvertedFiles(context.getActivity());
                convert_list.add(transfer);
                ExportsFragment.saveConvertedFiles(context.getActivity(), convert_list);

                context.openExports();
                FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
            } else {
                DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }
    }
}
