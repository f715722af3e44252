/*
 * Turns a list of contacts into a JSON file on a worker thread, then copies that file to a
 * directory the user picked. exportContacts only builds an ExportDataToFile task and starts it.
 * The task's inputs all travel through its constructor, which also captures the activity and
 * builds a temporary path in the app directory ending in ".json". onPreExecute shows a progress
 * dialog whose button cancels the task. doInBackground writes the file and passes it to
 * transferFile, and onPostExecute closes the dialog. The file_created flag, set on the worker
 * thread, carries the outcome to onPostExecute.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import grant.contacts.export.R;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.model.Conversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtility {


    /**
     * Uses the shared thread pool rather than the serial default executor, so this export can run
     * alongside other AsyncTasks.
     */
    public static void exportContacts(ContactListFragment context, List<Contact> contacts, String user_file_name, String user_selected_directory) {
        ExportDataToFile exportDataToFile = new ExportDataToFile(context, contacts, user_file_name, user_selected_directory);
        exportDataToFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class ExportDataToFile extends AsyncTask<String, Integer, String> {

        ContactListFragment context = null;
        List<Contact> contacts = null;
        ProgressDialog progressDialog;
        /**
         * Stays null when getAppDirectory returns null. Creating the File then throws inside the
         * try in doInBackground, which marks the export as failed.
         */
        String storage_file_path;
        String storage_file_extension = ".json";
        String user_selected_name, user_selected_directory;
        /**
         * Stays false when there are no rows, when any step throws, or when the row loop stops on
         * cancel.
         */
        boolean file_created = false;
        ArrayList<String> tags = new ArrayList<>();
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity = null;

        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory) {
            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();
            String dir = FileHelper.getAppDirectory(context.getActivity());
            if (dir != null) {
                storage_file_path = dir + FileHelper.getRandomFileName() + storage_file_extension;
            }
        }

        /**
         * Runs on the UI thread before doInBackground. A maximum of 100 makes the bar a
         * percentage. setCancelable(false) stops back presses and outside touches from closing it,
         * which leaves the button as the only way to stop the export.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The row loop checks isCancelled before each contact. A cancelled task gets
                    // onCancelled instead of onPostExecute, which is why the dialog is dismissed
                    // here.
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // An empty result skips the write and leaves file_created false, which leads to
                // the failure alert.
                List<String[]> data = ExportDataUtility.getData(activity, contacts);
                if (data.size() > 0) {

                    // First row holds the column headings
                    List<String> headings = new ArrayList<>(Arrays.asList(data.get(0)));
                    tags.addAll(headings);
                    // With the heading row dropped, total_size counts contacts only. A heading row
                    // on its own still writes {"contacts":[]}.
                    data.remove(0);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray contacts_array = new JSONArray();
                    int total_size = data.size();
                    for (int i = 0; i < total_size; i++) {
                        if (isCancelled()) return null;
                        List<String> contactData = new ArrayList<>(Arrays.asList(data.get(i)));
                        JSONObject contact = new JSONObject();
                        for (int j = 0; j < contactData.size(); j++) {
                            String value = contactData.get(j);
                            // org.json's put removes the key when given null, so substituting an
                            // empty string keeps every heading present in every contact object.
                            if (value == null) {
                                value = "";
                            }
                            String heading = tags.get(j);
                            // Headings become keys by lower-casing, turning spaces into hyphens
                            // and dropping brackets. For example, "Phone (Mobile)" becomes "phone
                            // (mobile)", then "phone-(mobile)", then "phone-mobile". If two
                            // headings end up as the same key, the later column overwrites the
                            // earlier one.
                            heading = heading.toLowerCase(Locale.getDefault());
                            if (heading.contains(" ")) {
                                heading = heading.replace(" ", "-");
                            }
                            if (heading.contains("(")) {
                                heading = heading.replace("(", "");
                            }
                            if (heading.contains(")")) {
                                heading = heading.replace(")", "");
                            }
                            contact.put(heading, value);
                        }
                        contacts_array.put(contact);
                        // Percentage of rows done. For example, the first of 4 contacts gives (1 *
                        // 100) / 4 = 25.
                        progressDialog.setProgress((int) (((double) ((i + 1) * 100) / total_size)));
                    }
                    jsonObject.put("contacts", contacts_array);
                    FileUtils.writeStringToFile(new File(storage_file_path), jsonObject.toString(), "utf-8");
                    file_created = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading the data, building the JSON or writing the file ends
                // here, and onPostExecute then shows the failure alert.
                file_created = false;
            }

            // A cancel that arrives after the write has finished still skips the copy.
            if (file_created && !isCancelled()) {
                transferFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // This alert covers only the build and write step. A failed copy shows its own dialog
            // from transferFile. Neither is shown once a rotation has detached the fragment.
            if (!file_created && context.isAdded()) {
                DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }

        private void transferFile_() {
            Uri uri = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri.toString();
                conversion.CONVERTED_FILE_NAME = "";

                ArrayList<Conversion> converted_files_list = ExportsFragment.getConvertedFiles(context.getActivity());
                converted_files_list.add(conversion);
                ExportsFragment.saveConvertedFiles(context.getActivity(), converted_files_list);

                context.openExports();
                FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
            } else {
                DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }

        /**
         * Copies the temporary file into the user's directory under the chosen name plus ".json".
         * On success it records the URI through addConvertedFile, then opens the exports list and
         * shows the file. A null URI shows its own failure dialog instead.
         */
        private void transferFile() {
            Uri uri = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri.toString();
                // The entry is identified by the URI string, and the name is left empty.
                conversion.CONVERTED_FILE_NAME = "";

                ExportsFragment.addConvertedFile(activity, conversion);

                // The fragment and dialogs must be touched on the UI thread, since this runs from
                // doInBackground, and only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    if (!context.isAdded()) return;
                    // Update UI
                    context.openExports();
                    FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
                });
            } else {
                activity.runOnUiThread(() -> {
                    // Update UI
                    if (context.isAdded())
                        DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                });
            }
        }
    }
}
