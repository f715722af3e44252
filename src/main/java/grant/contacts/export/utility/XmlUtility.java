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
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.poi.javax.xml.stream.XMLOutputFactory;
import org.apache.poi.javax.xml.stream.XMLStreamWriter;

/**
 * Class for performing operations with contacts and XML files
 */
public class XmlUtility
{




    /**
     * Export contacts as XML, execute as an AsyncTask in background
     */
    public static void exportContacts(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory)
    {
        // Same flow as the vCard export: temporary file, then copy, record and open.
        new XmlUtility.ExportDataToFile(context, contacts, user_selected_name, user_selected_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static class ExportDataToFile extends AsyncTask<String, Integer, String>
    {

        ContactListFragment context = null;
        List<Contact> contacts = null;
        ProgressDialog progressDialog = null;
        String storage_file_extension = ".xml";
        String storage_file_path = null;
        boolean file_created = false;
        /**
         * Column headers from the first data row, used as element names for each field.
         */
        ArrayList<String> tags = new ArrayList<>();
        String user_selected_name = null;
        String user_selected_directory = null;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity = null;

        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory)
        {
            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();

            // Create file path
            String directory = FileHelper.getAppDirectory(context.getActivity());
            if(directory != null)
                storage_file_path = directory + FileHelper.getRandomFileName() + storage_file_extension;
        }
        @Override
        protected void onPreExecute()
        {

            // Show progress dialog
            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    ExportDataToFile.this.cancel(true);
                }
            });
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings)
        {
            // Check if file path was created properly
            if(storage_file_path == null)
                return null;

            FileOutputStream fileOutputStream = null;
            try
            {
                // Row 0 of the data is the header row; each later row is one contact, with fields
                // in header order.
                List<String[]> data = ExportDataUtility.getData(activity, contacts);

                // Check if contact data is present
                if(data.size() > 0)
                {
                    // Set tag list to headers
                    ArrayList<String> header = new ArrayList<>(Arrays.asList(data.get(0)));
                    // Each field index j uses tags.get(j), so a row longer than the header would
                    // throw.
                    this.tags.addAll(header);

                    // Remove header line
                    data.remove(0);

                    // Create output stream to write file
                    fileOutputStream = new FileOutputStream(new File(storage_file_path));
                    XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
                    XMLStreamWriter xmlStreamWriter = outputFactory.createXMLStreamWriter(new OutputStreamWriter(fileOutputStream, "utf-8"));


                    // Create a new xml document
                    xmlStreamWriter.writeStartDocument();


                    // Document root
                    xmlStreamWriter.writeStartElement("contacts");

                    // Create a new contact in each line
                    int size = data.size();
                    for(int i = 0; i < size; i++)
                    {
                        // On cancel the document is still ended and closed, but not copied below
                        if(isCancelled())
                            break;

                        // Get new contact
                        ArrayList<String> contact = new ArrayList<>(Arrays.asList(data.get(i)));

                        // Contact XML tag
                        xmlStreamWriter.writeStartElement("contact");

                        // Loop through all fields and add node for each
                        for(int j = 0; j < contact.size(); j++)
                        {
                            // Get tag name
                            String tag = tags.get(j).toLowerCase(Locale.getDefault());

                            // Replace spaces and drop parentheses in tag name
                            if(tag.contains(" "))
                                tag = tag.replace(" ", "-");
                            if(tag.contains("("))
                                tag = tag.replace("(", "");
                            if(tag.contains(")"))
                                tag = tag.replace(")", "");

                            // Setup tag
                            xmlStreamWriter.writeStartElement(tag);

                            // Populate tag node
                            String value = contact.get(j);
                            // A null value writes an empty element, so every contact has the same
                            // elements.
                            if(value == null)
                                xmlStreamWriter.writeCharacters("");
                            else
                                xmlStreamWriter.writeCharacters(value);

                            // Close this tag
                            xmlStreamWriter.writeEndElement();
                        }

                        // End of contact
                        xmlStreamWriter.writeEndElement();

                        // Update progress
                        progressDialog.setProgress((int)(((double)((i + 1) * 100)) / size));
                    }

                    // XML document done
                    xmlStreamWriter.writeEndElement();
                    // Closes the root contacts element before ending the document.
                    xmlStreamWriter.writeEndDocument();

                    // Close the writer; this leaves the file stream open, which is closed below
                    xmlStreamWriter.close();

                    // File was been created
                    file_created = true;
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                file_created = false;
            }
            finally
            {
                IOUtils.closeQuietly(fileOutputStream);
            }

            // Open file
            if(file_created && !isCancelled())
                this.transferFile();
            // Result is always null; success is carried by file_created.
            return null;
        }
        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // Dismiss progress dialog
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Check if file was created; the alert needs the fragment's screen, which a rotation
            // may have replaced
            if(!file_created && context.isAdded())
                DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
        }


        /**
         * Copy file to the selected directory, add it to exports and open it
         */
        private void transferFile()
        {
            // Same steps as VcfUtility's transferFile, with UI work posted to the UI thread.
            Uri uri_backup = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);

            // Open file and add to exports
            if(uri_backup != null)
            {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri_backup.toString();
                conversion.CONVERTED_FILE_NAME = "";
                ExportsFragment.addConvertedFile(activity, conversion);

                // The UI steps run only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    if(!context.isAdded())
                        return;

                    // Open Exports
                    context.openExports();

                    // Open file
                    FileHelper.viewBackup(context.getActivity(), uri_backup.toString(), user_selected_directory);
                });
            }
            else
                activity.runOnUiThread(() -> {
                    if(context.isAdded())
                        DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                });
        }




        /**
         * Copy file to the selected directory, add it to exports and open it on the calling thread
         */
        private void transferFile_()
        {
            // Does the UI work on the calling thread, so it must only be called from the UI
            // thread.
            Uri uri_backup = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);

            // Open file and add to exports
            if(uri_backup != null)
            {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri_backup.toString();
                conversion.CONVERTED_FILE_NAME = "";
                ArrayList<Conversion> exports = ExportsFragment.getConvertedFiles(context.getActivity());
                exports.add(conversion);
                ExportsFragment.saveConvertedFiles(context.getActivity(), exports);

                // Open Exports
                context.openExports();

                // Open file
                FileHelper.viewBackup(context.getActivity(), uri_backup.toString(), user_selected_directory);
            }
            else
                DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
        }
    }
}
