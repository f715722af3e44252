/*
 * Exports a list of contacts to a TSV file on a background AsyncTask. exportContacts starts an
 * ExportDataToFile task, whose constructor picks a temporary path in the app directory.
 * onPreExecute shows a progress dialog with a cancel button. doInBackground turns the contacts
 * into rows, writes them as TSV into memory and saves that text to the temporary path, then
 * transferFile copies it to the user's chosen directory and records it. onPostExecute closes the
 * dialog and, using the file_created flag set on the worker thread, shows an alert when no file
 * was made.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.univocity.parsers.tsv.TsvWriter;
import com.univocity.parsers.tsv.TsvWriterSettings;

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

public class TsvUtility
{
    public static void exportContacts(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory)
    {
        // The thread pool executor lets this export run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new ExportDataToFile(context, contacts, user_selected_name, user_selected_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public static class ExportDataToFile extends AsyncTask<String, Integer, String>
    {
        ProgressDialog progressDialog;

        /**
         * Stays null when the app directory is unavailable; doInBackground then returns at once
         * with file_created false, so onPostExecute shows the failure alert.
         */
        String storage_file_path;
        String storage_file_extension = ".tsv";

        /**
         * Set on the worker thread and read in onPostExecute; it is true only after the TSV text
         * has been saved to storage_file_path.
         */
        boolean file_created = false;
        String user_selected_name;
        String user_selected_directory;

        ContactListFragment context;
        List<Contact> contacts;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity;

        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory)
        {
            this.context = context;
            this.contacts = contacts;

            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();

            String storage_directory = FileHelper.getAppDirectory(context.getActivity());
            if (storage_directory != null)
                storage_file_path = storage_directory + FileHelper.getRandomFileName() + storage_file_extension;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setMax(100);
            progressDialog.setProgress(0);

            // Back presses and outside touches cannot close the dialog, so the button below is the
            // only way to stop the export.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After cancel, AsyncTask skips onPostExecute, so a cancelled export shows no
                    // failure alert. The row loop checks isCancelled before each row.
                    cancel(true);
                }
            });

            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings)
        {
            if (storage_file_path == null)
                return null;

            try
            {
                // The first row of the returned list is the header row.
                List<String[]> data = ExportDataUtility.getData(activity,contacts);

                // An empty list writes no file and leads to the failure alert.
                if (data.size() > 0)
                {
                    // Rows are buffered in memory and saved in one step, so a cancel during the
                    // loop leaves nothing at storage_file_path.
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    final OutputStreamWriter os = new OutputStreamWriter(bos);
                    TsvWriter writer = new TsvWriter(os, new TsvWriterSettings());

                    writer.writeHeaders(data.get(0));
                    // The header is removed so that total and the progress count only data rows.
                    data.remove(0);
                    int total = data.size();

                    for (int i = 0; i < total; i++)
                    {
                        if (isCancelled()) return null;
                        writer.writeRow(data.get(i));
                        // The percentage of rows written: with 4 rows, i = 0 gives 100 / 4 = 25
                        // and i = 3 gives 400 / 4 = 100.
                        int progress = (int)((double)((i + 1) * 100) / total);
                        progressDialog.setProgress(progress);
                    }
                    // Closing flushes the writer's buffered text into bos; reading bos before this
                    // could lose the last rows.
                    writer.close();

                    // The writer encodes with the platform default charset, and bos.toString()
                    // decodes with that same charset; the text is then saved as UTF-8.
                    FileUtils.writeStringToFile(new File(storage_file_path), bos.toString(), "utf-8");
                    file_created = true;
                }
                else
                {
                    file_created = false;
                }
            }
            catch (Exception e)
            {
                // Any failure, including one inside getData, ends with file_created false and the
                // failure alert.
                e.printStackTrace();
                file_created = false;
            }

            // A cancel that arrives after the last row still skips the copy.
            if (file_created && !isCancelled())
            {
                transferFile();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if (progressDialog != null)
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

            // The alert needs the fragment's screen, which a rotation may have replaced.
            if (!file_created && context.isAdded()) DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
        }
        private void transferFile()
        {
            // Uses the activity captured in the constructor, since the fragment may be detached by
            // now. A null result means the copy failed.
            Uri selected_file = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (selected_file != null)
            {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = selected_file.toString();
                conversion.CONVERTED_FILE_NAME = "";

                // The conversion is recorded before the UI step, so it is kept even if the
                // fragment has left its screen.
                ExportsFragment.addConvertedFile(activity, conversion);

                // The exports screen and the file viewer are UI work, so they are posted to the
                // main thread from this background thread, and run only while the fragment is
                // still attached to its screen.
                activity.runOnUiThread( () -> {
                    if (!context.isAdded()) return;
                    context.openExports();
                    FileHelper.viewBackup(context.getActivity(), selected_file.toString(), user_selected_directory);
                } );
            }
            else {
                // file_created is already true here, so onPostExecute shows no alert, and this
                // dialog is the only notice of a failed copy.
                activity.runOnUiThread( () -> {
                    if (context.isAdded()) DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                } );
            }
        }
        private void transferFile_()
        {
            Uri selected_file = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (selected_file != null)
            {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = selected_file.toString();
                conversion.CONVERTED_FILE_NAME = "";

                ArrayList<Conversion> converted_files = ExportsFragment.getConvertedFiles(context.getActivity());
                converted_files.add(conversion);
                ExportsFragment.saveConvertedFiles(context.getActivity(), converted_files);

                context.openExports();
                FileHelper.viewBackup(context.getActivity(), selected_file.toString(), user_selected_directory);
            }
            else DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
        }
    }
}
