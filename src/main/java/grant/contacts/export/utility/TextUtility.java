/*
 * Turns a list of contacts into one plain-text file on a background task while a progress dialog
 * shows how far it has got. Each contact becomes a numbered block of labelled sections, built by
 * writeContact. The whole text is written first to a randomly named file in the app directory.
 * Only when that write succeeds and the task was not cancelled is the file copied to the user's
 * chosen directory. The copy is then recorded in the exports list and opened, and the separate
 * photo helpers read a contact's thumbnail and save it as a PNG.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import grant.contacts.export.R;
import grant.contacts.export.contacts.Address;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Event;
import grant.contacts.export.contacts.PhoneNumber;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;
import grant.contacts.export.model.Conversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static entry points only; all export state lives in one ExportDataToFile instance per export.
 */
public class TextUtility {

    /**
     * Must be called on the main thread, because onPreExecute builds a dialog from the fragment's
     * activity. The thread pool executor lets this export run alongside other AsyncTasks instead
     * of queueing behind them on the default serial executor.
     */
    public static void exportContacts(ContactListFragment context, List<Contact> contacts, String file_name, String user_selected_directory) {
        new ExportDataToFile(context, contacts, file_name, user_selected_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The order is onPreExecute on the main thread, then doInBackground on a worker, then
     * onPostExecute on the main thread. After cancel(true), AsyncTask calls onCancelled instead of
     * onPostExecute, so a cancelled export shows no failure alert.
     */
    public static class ExportDataToFile extends AsyncTask<String, Integer, String> {
        ContactListFragment context;
        List<Contact> contacts;
        /**
         * The same ".txt" extension names the temporary file and is passed on to the copy into the
         * user's directory.
         */
        String user_selected_name, user_selected_directory, storage_file_path, storage_file_extension = ".txt";
        ProgressDialog progressDialog;
        /**
         * Set on the worker thread and read in onPostExecute. It stays false on an empty list, a
         * missing app directory or a write error, and each of these ends in the failure alert.
         */
        boolean file_created = false;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity;

        /**
         * The fragment's activity is captured here, while the fragment is still attached, because
         * the worker thread needs a Context later.
         */
        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory) {
            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();

            String appDirectory = FileHelper.getAppDirectory(context.getActivity());
            // When the app directory is unavailable the path stays null, and doInBackground then
            // returns at once without writing anything.
            if (appDirectory != null) storage_file_path = appDirectory + FileHelper.getRandomFileName() + storage_file_extension;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is a 0 to 100 percent bar, and doInBackground moves it once per exported
            // contact.
            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // With this the back key and outside taps cannot close the dialog, so the button below
            // is the only way to stop the export.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // This sets the cancelled flag that the contact loop checks before each
                    // contact, and it may also interrupt the worker thread.
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returning here leaves file_created false, so onPostExecute reports the failure.
            if (storage_file_path == null) return null;
            try {
                if (contacts.size() > 0) {
                    int size = contacts.size();
                    StringBuilder data = new StringBuilder();
                    // The whole text is gathered in memory and written in a single call after the
                    // loop.
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) return null;
                        if (contacts.get(i) != null) {
                            // The block number comes from the list index, not from a count of
                            // written blocks, so a null entry leaves a gap. With a null at index 1
                            // the blocks read "1." and then "3.".
                            data.append("\n" + (i+1) + ".\n\n" + writeContact(activity, contacts.get(i)) + "\n\n");
                            // Integer percent of contacts processed so far. With 3 contacts, i = 0
                            // gives 100 / 3 = 33 and i = 2 gives 300 / 3 = 100.
                            progressDialog.setProgress((int) ((double) ((i + 1) * 100) / size));
                        }
                    }
                    // The file is written as UTF-8, which keeps names in any script intact.
                    FileUtils.writeStringToFile(new File(storage_file_path), data.toString(), "utf-8");
                    file_created = true;
                }
            } catch (Exception e) {
                // Any failure while formatting or writing lands here, including an exception from
                // writeContact, and the export counts as failed.
                e.printStackTrace();
                file_created = false;
            }
            //Copy the generated file to the user's preferred location
            if (file_created && !isCancelled()) transferFile();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog may already be gone if the fragment's window was torn down, so it is
            // dismissed only while still showing.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            // Only a failed write reaches this alert. A failed copy after a good write is reported
            // from transferFile instead, so each failure shows a single dialog. Neither is shown once
            // a rotation has detached the fragment.
            if (!file_created && context.isAdded()) {
                DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }

        /**
         * Copies the temporary file to the user's directory, then stores the resulting Uri in the
         * exports list using the captured activity, which stays usable after the fragment
         * detaches. A null Uri from the copy is the failure signal and leads to a dialog on the
         * main thread.
         */
        private void transferFile() {
            Uri uri = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {
                Conversion converted_file = new Conversion();
                // The Uri string is the stored path and the name is left empty, so the exports
                // list holds a content or file Uri rather than a bare file path.
                converted_file.CONVERTED_FILE_PATH = uri.toString();
                converted_file.CONVERTED_FILE_NAME = "";

                // The record is saved on the worker thread before any UI step, so it is kept even
                // when the UI part is skipped.
                ExportsFragment.addConvertedFile(activity, converted_file);
                // The UI steps run only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    if (!context.isAdded()) return;
                    context.openExports();
                    FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
                });
            } else activity.runOnUiThread(() -> {
                if (context.isAdded()) DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            });
        }

        /**
         * Same copy as transferFile, but it reads the stored list, appends to it and saves it back
         * through separate calls. Every step, including the UI ones, goes through the fragment's
         * current activity on whatever thread calls it.
         */
        private void transferFile_() {
            Uri uri = FileHelper.copyBackupToDirectory(context.getActivity(), user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {
                Conversion converted_file = new Conversion();
                converted_file.CONVERTED_FILE_PATH = uri.toString();
                converted_file.CONVERTED_FILE_NAME = "";

                ArrayList<Conversion> converted_files_full = ExportsFragment.getConvertedFiles(context.getActivity());
                converted_files_full.add(converted_file);
                ExportsFragment.saveConvertedFiles(context.getActivity(), converted_files_full);
                context.openExports();
                FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
            } else DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
        }

        /**
         * Builds one contact's text in a fixed section order: name, phonetic name, work,
         * telephone, email, address, important dates, websites and notes. Each section is a "#"
         * header line followed by entries written as value, newline, "(type)", newline. A section
         * with no entries is left out, and a contact with no data at all gives an empty string.
         */
        private static String writeContact(Context context, Contact contact) {
            //Templates
            StringBuilder data = new StringBuilder();
            // The double newline is used only for the note; every other separator is a single
            // newline.
            String interval = "\n\n", inner_interval = "\n";
            //Name
            String name = "", prefix = "", given_name = "", middle_name = "", family_name = "", suffix = "", nickname = "";
            if (contact.getGivenName() != null) given_name = contact.getGivenName();
            if (contact.getMiddleName() != null) middle_name = contact.getMiddleName();
            if (contact.getFamilyName() != null) family_name = contact.getFamilyName();
            if (contact.getPrefix() != null) prefix = contact.getPrefix();
            if (contact.getSuffix() != null) suffix = contact.getSuffix();
            if (contact.getNickname() != null) nickname = contact.getNickname();
            // Each name part is added only when non-empty, together with its localized label. For
            // example, given "Ann" and family "Lee" give "Ann\n(First)\nLee\n(Last)\n", using
            // whatever labels the string resources hold.
            name += prefix.isEmpty() ? "" : prefix + inner_interval + "(" + context.getString(R.string.name_prefix) + ")" + inner_interval;
            name += given_name.isEmpty() ? "" : given_name + inner_interval + "(" + context.getString(R.string.name_first) + ")" + inner_interval;
            name += middle_name.isEmpty() ? "" : middle_name + inner_interval + "(" + context.getString(R.string.name_middle) + ") " + inner_interval;
            name += family_name.isEmpty() ? "" : family_name + inner_interval + "(" + context.getString(R.string.name_last) + ")" + inner_interval;
            name += suffix.isEmpty() ? "" : suffix + inner_interval + "(" + context.getString(R.string.name_suffix) + ")" + inner_interval;
            name += nickname.isEmpty() ? "" : nickname + inner_interval + "(" + context.getString(R.string.nickname) + ")";

            // The cut at the last double newline removes only a final blank line. Each entry ends
            // in one newline, so a single trailing newline stays in the section text.
            if (name.endsWith("\n\n")) name = name.substring(0, name.lastIndexOf("\n\n"));
            if (!name.isEmpty()) {
                name = "#" + context.getString(R.string.name) + inner_interval + name;
                // The separating newline is added only when an earlier section has already written
                // something, so the first section starts at the top of the block.
                name = data.toString().isEmpty() ? name : inner_interval + name;
                data.append(name);
            }

            //Phonetic Name
            String phonetic_name = "", phonetic_first_name = "", phonetic_middle_name = "", phonetic_last_name = "";
            if (contact.getPhoneticFirstName() != null) phonetic_first_name = contact.getPhoneticFirstName();
            if (contact.getPhoneticMiddleName() != null) phonetic_middle_name = contact.getPhoneticMiddleName();
            if (contact.getPhoneticLastName() != null) phonetic_last_name = contact.getPhoneticLastName();
            phonetic_name += phonetic_first_name.isEmpty() ? "" : phonetic_first_name + inner_interval + "(" + context.getString(R.string.phonetic_name_first) + ")" + inner_interval;
            phonetic_name += phonetic_middle_name.isEmpty() ? "" : phonetic_middle_name + inner_interval + "(" + context.getString(R.string.phonetic_name_middle) + ")" + inner_interval;
            phonetic_name += phonetic_last_name.isEmpty() ? "" : phonetic_last_name + inner_interval + "(" + context.getString(R.string.phonetic_name_last) + ")";

            if (phonetic_name.endsWith("\n\n")) phonetic_name = phonetic_name.substring(0, phonetic_name.lastIndexOf("\n\n"));
            if (!phonetic_name.isEmpty()) {
                // Unlike the name header, this one starts with its own newline, so after an
                // earlier section it is preceded by two newlines.
                phonetic_name = "\n#" + context.getString(R.string.phonetic_name) + inner_interval + phonetic_name;
                phonetic_name = data.toString().isEmpty() ? phonetic_name : inner_interval + phonetic_name;
                data.append(phonetic_name);
            }

            //work
            String company_title = "", company_name = "";
            if (contact.getCompanyTitle() != null) company_title = contact.getCompanyTitle();
            if (contact.getCompanyName() != null) company_name = contact.getCompanyName();
            // Title comes before company, and each is labelled only when present.
            company_title = company_title.isEmpty() ? company_title : company_title + inner_interval + "(" + context.getString(R.string.job_title) + ")" + inner_interval;
            company_name = company_name.isEmpty() ? company_name : company_name + inner_interval + "(" + context.getString(R.string.company) + ")" + inner_interval;
            String work = "" + company_title + company_name;

            if (work.endsWith("\n\n")) work = work.substring(0, work.lastIndexOf("\n\n"));
            if (!work.isEmpty()) {
                work = "\n#" + context.getString(R.string.work) + inner_interval + work;
                work = data.toString().isEmpty() ? work : inner_interval + work;
                data.append(work);
            }

            //phone
            List<PhoneNumber> numbers = contact.getPhoneNumbers();
            String telephone = "";
            // Null entries in the list are skipped. A null number is written as an empty value
            // line, but its type line is still written.
            for (int i = 0; i < numbers.size(); i++) {
                PhoneNumber numberObj = numbers.get(i);
                if (numberObj != null) {
                    String number = numberObj.getNumber() == null ? "" : numberObj.getNumber();
                    // The enum name is lowercased and underscores become spaces before the type is
                    // matched, so FAX_WORK and FAX_HOME are matched as "fax work" and "fax home".
                    String number_type = numberObj.getType().toString().toLowerCase(Locale.getDefault());
                    if (number_type.contains("_")) number_type = number_type.replace("_", " ");
                    // A custom type with a label is replaced by that label. Without a label it
                    // stays "custom" and becomes the localized custom string below.
                    if (number_type.equalsIgnoreCase("custom")) {
                        String label = numberObj.getLabel();
                        if (label != null) number_type = label;
                    }

                    // Only these listed types are localized. Any other type, or a custom label,
                    // passes through as lowercased or user-typed text. A label that happens to
                    // read "home" is also localized as home.
                    if (number_type.equalsIgnoreCase("CUSTOM")) number_type = context.getString(R.string.custom);
                    else if (number_type.equalsIgnoreCase("HOME")) number_type = context.getString(R.string.home);
                    else if (number_type.equalsIgnoreCase("WORK")) number_type = context.getString(R.string.work);
                    else if (number_type.equalsIgnoreCase("OTHER")) number_type = context.getString(R.string.other);
                    else if (number_type.equalsIgnoreCase("MOBILE")) number_type = context.getString(R.string.mobile);
                    else if (number_type.equalsIgnoreCase("MAIN")) number_type = context.getString(R.string.main);
                    else if (number_type.equalsIgnoreCase("FAX WORK")) number_type = context.getString(R.string.work_fax);
                    else if (number_type.equalsIgnoreCase("FAX HOME")) number_type = context.getString(R.string.home_fax);
                    else if (number_type.equalsIgnoreCase("PAGER")) number_type = context.getString(R.string.pager);
                    else if (number_type.equalsIgnoreCase("UNKNOWN")) number_type = context.getString(R.string.unknown);
                    // The entry is value, newline, "(type)", newline, matching the format of the
                    // name entries.
                    telephone += number + inner_interval + "(" + number_type + ")" + inner_interval;
                }
            }

            if (telephone.endsWith("\n\n")) telephone = telephone.substring(0, telephone.lastIndexOf("\n\n"));
            if (!telephone.isEmpty()) {
                telephone = "#" + context.getString(R.string.telephone) + inner_interval + telephone;
                telephone = data.toString().isEmpty() ? telephone : inner_interval + telephone;
                data.append(telephone);
            }

            //email
            List<Email> emails = contact.getEmails();
            String email = "";
            for (int i = 0; i < emails.size(); i++) {
                Email emailObj = emails.get(i);
                if (emailObj != null) {
                    String address = emailObj.getAddress() == null ? "" : emailObj.getAddress();
                    // Email types go through the same lowercase, underscore and custom-label steps
                    // as phone types, but against a shorter list of localized types.
                    String email_type = emailObj.getType().toString().toLowerCase(Locale.getDefault());
                    if (email_type.contains("_")) email_type = email_type.replace("_", " ");
                    if (email_type.equalsIgnoreCase("custom")) {
                        String label = emailObj.getLabel();
                        if (label != null) email_type = label;
                        else email_type = "custom";
                    }

                    if (email_type.equalsIgnoreCase("CUSTOM")) email_type = context.getString(R.string.custom);
                    else if (email_type.equalsIgnoreCase("HOME")) email_type = context.getString(R.string.home);
                    else if (email_type.equalsIgnoreCase("WORK")) email_type = context.getString(R.string.work);
                    else if (email_type.equalsIgnoreCase("OTHER")) email_type = context.getString(R.string.other);
                    else if (email_type.equalsIgnoreCase("MOBILE")) email_type = context.getString(R.string.mobile);
                    else if (email_type.equalsIgnoreCase("UNKNOWN")) email_type = context.getString(R.string.unknown);
                    email += address + inner_interval + "(" + email_type + ")" + inner_interval;
                }
            }

            if (email.endsWith("\n\n")) email = email.substring(0, email.lastIndexOf("\n\n"));
            if (!email.isEmpty()) {
                email = "#" + context.getString(R.string.email) + inner_interval + email;
                email = data.toString().isEmpty() ? email : inner_interval + email;
                data.append(email);
            }

            //address
            List<Address> addresses = contact.getAddresses();
            String address = "";
            for (int i = 0; i < addresses.size(); i++) {
                Address addressObj = addresses.get(i);
                if (addressObj != null) {
                    // Only the formatted address becomes the entry's value line, so an address
                    // without one shows just its type line.
                    String formatted_address = addressObj.getFormattedAddress() == null ? "" : addressObj.getFormattedAddress();

                    String street = addressObj.getStreet() == null ? "" : addressObj.getStreet();
                    String city = addressObj.getCity() == null ? "" : addressObj.getCity();
                    String region = addressObj.getRegion() == null ? "" : addressObj.getRegion();
                    String country = addressObj.getCountry() == null ? "" : addressObj.getCountry();
                    String zip_code = addressObj.getPostcode() == null ? "" : addressObj.getPostcode();

                    String address_type = addressObj.getType().toString().toLowerCase(Locale.getDefault());
                    if (address_type.contains("_")) address_type = address_type.replace("_", " ");
                    if (address_type.equalsIgnoreCase("custom")) {
                        String label = addressObj.getLabel();
                        if (label != null) address_type = label;
                        else address_type = "custom";
                    }
                    // Address types are localized only for custom, home, work, other and unknown.
                    if (address_type.equalsIgnoreCase("CUSTOM")) address_type = context.getString(R.string.custom);
                    else if (address_type.equalsIgnoreCase("HOME")) address_type = context.getString(R.string.home);
                    else if (address_type.equalsIgnoreCase("WORK")) address_type = context.getString(R.string.work);
                    else if (address_type.equalsIgnoreCase("OTHER")) address_type = context.getString(R.string.other);
                    else if (address_type.equalsIgnoreCase("UNKNOWN")) address_type = context.getString(R.string.unknown);
                    address += formatted_address + inner_interval + "(" + address_type + ")" + inner_interval;
                }
            }

            if (address.endsWith("\n\n")) address = address.substring(0, address.lastIndexOf("\n\n"));
            if (!address.isEmpty()) {
                address = "#" + context.getString(R.string.address) + inner_interval + address;
                address = data.toString().isEmpty() ? address : inner_interval + address;
                data.append(address);
            }

            //Event
            List<Event> events = contact.getEvents();
            String event = "";
            for (int i = 0; i < events.size(); i++) {
                Event eventObj = events.get(i);
                if (eventObj != null) {
                    String date = eventObj.getStartDate() == null ? "" : eventObj.getStartDate();
                    // Event types get the same lowercase and custom-label handling, but they are
                    // never swapped for localized strings. A birthday type, for example, is
                    // written as plain "birthday".
                    String event_type = eventObj.getType().toString().toLowerCase(Locale.getDefault());
                    if (event_type.contains("_")) event_type = event_type.replace("_", " ");
                    if (event_type.equalsIgnoreCase("custom")) {
                        String label = eventObj.getLabel();
                        if (label != null) event_type = label;
                        else event_type = "custom";
                    }
                    // The start date is written exactly as the Contact object holds it, with no
                    // date formatting.
                    event += date + inner_interval + "(" + event_type + ")" + inner_interval;
                }
            }

            if (event.endsWith("\n\n")) event = event.substring(0, event.lastIndexOf("\n\n"));
            if (!event.isEmpty()) {
                event = "#" + context.getString(R.string.important_date) + inner_interval + event;
                event = data.toString().isEmpty() ? event : inner_interval + event;
                data.append(event);
            }

            //website
            List<String> websites = contact.getWebsites();
            String website = "";
            for (int i = 0; i < websites.size(); i++) {
                String websiteObj = websites.get(i);
                // Websites are written one per line with no type line, and null entries are
                // skipped.
                if (websiteObj != null) website += websiteObj + inner_interval;
            }

            if (website.endsWith("\n\n")) website = website.substring(0, website.lastIndexOf("\n\n"));
            if (!website.isEmpty()) {
                website = "#" + context.getString(R.string.websites) + inner_interval + website;
                website = data.toString().isEmpty() ? website : inner_interval + website;
                data.append(website);
            }

            //Notes
            String note = contact.getNote();
            if (note != null) {
                // The added double newline is cut off again on the next line, so a non-empty note
                // is written unchanged. An empty note becomes "\n\n", is cut back to "", and
                // produces no section.
                note += interval;
                if (note.endsWith("\n\n")) note = note.substring(0, note.lastIndexOf("\n\n"));
                if (!note.isEmpty()) {
                    note = "#" + context.getString(R.string.notes) + inner_interval + note;
                    note = data.toString().isEmpty() ? note : inner_interval + note;
                    data.append(note);
                }
            }
            return data.toString();
        }

        /**
         * Opens the contact's photo stream from the contacts provider; without the high-resolution
         * flag this is the thumbnail. A contact without a photo gives a null stream, and decoding
         * a null stream returns a null bitmap.
         */
        public static Bitmap getContactPhotoThumbnail(Context context, long contact_id) {
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id);
            InputStream picInputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), photoUri);
            Bitmap photo = BitmapFactory.decodeStream(picInputStream);
            // The stream is closed whether or not decoding worked; closeQuietly ignores a null
            // stream and swallows errors on close.
            IOUtils.closeQuietly(picInputStream);
            return photo;
        }

        /**
         * Replaces any file at the path with the contact's photo encoded as PNG, creating missing
         * parent directories first.
         */
        public static void saveImage(Context context, long contact_id, String path) {
            Bitmap photo = getContactPhotoThumbnail(context, contact_id);
            // Errors are only printed, and a contact with no photo gives a null bitmap, so the
            // caller can tell that nothing was saved only by the missing file.
            try {
                File file = new File(path);
                File dir = file.getParentFile();
                // A path with no parent directory gives a null dir here, so it ends in the catch
                // block below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Any existing file is removed first, so the new image never mixes with old bytes.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write, such as for a contact with no photo, leaves no empty file.
                new File(path).delete();
            }
        }
    }
}
