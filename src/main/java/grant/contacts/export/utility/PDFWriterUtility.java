/*
 * Exports a list of contacts as one A4 PDF in the background and then copies it into the folder
 * the user chose. The constructor picks a temporary file path, onPreExecute shows a progress
 * dialog, and doInBackground turns each contact into an HTML fragment with writeContact and joins
 * them into one XHTML page. XMLWorker renders that page into the PDF, and transferFile copies the
 * result, records it in the exports list and opens it. The file_created flag, the progress dialog
 * and the captured activity are shared across these steps. file_created tells onPostExecute
 * whether to report a failure.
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
import android.text.TextUtils;

import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Holds no state of its own; the export work is done by the nested task.
 */
public class PDFWriterUtility {

    /**
     * Each call starts a separate task on the thread pool executor, so several exports can run at
     * once instead of waiting behind other AsyncTasks on the serial executor. Call this on the UI
     * thread while the fragment is attached, because the constructor and onPreExecute read its
     * activity.
     */
    public static void exportContacts(ContactListFragment context, List<Contact> array_list_contacts, String user_selected_name, String user_selected_directory) {
        new ExportDataToFile(context, array_list_contacts, user_selected_name, user_selected_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The String params are never read, and the Integer progress type is unused because progress
     * goes straight to the dialog. The result is always null, so the outcome is carried by
     * file_created.
     */
    public static class ExportDataToFile extends AsyncTask<String, Integer, String> {

        ContactListFragment context;
        List<Contact> contacts;
        /**
         * storage_file_path is a temporary PDF in the app directory. It stays null when that
         * directory is unavailable, and then doInBackground writes nothing.
         */
        String user_selected_name, user_selected_directory, storage_file_path, storage_file_extension = ".pdf";
        /**
         * Set on the worker thread and read in onPostExecute. It becomes true even when the loop
         * stopped early on cancel.
         */
        boolean file_created = false;
        ProgressDialog progressDialog;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity;

        /**
         * Runs on the calling thread and needs the fragment to be attached, because it reads
         * getActivity() both for the field and for the directory lookup.
         */
        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory) {
            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();
            String app_directory = FileHelper.getAppDirectory(context.getActivity());
            if (app_directory != null) {
                // The random name is appended without a separator, so the file only lands inside
                // the app directory if that string ends with one. The path is app directory +
                // random name + ".pdf".
                this.storage_file_path = app_directory + FileHelper.getRandomFileName() + storage_file_extension;
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog belongs to this task and lives only for one export.
            this.progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // Back presses and outside touches do not dismiss the dialog, so its button is the
            // only way to stop the export.
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel(true) interrupts the worker and makes isCancelled() true. AsyncTask
                    // then calls onCancelled instead of onPostExecute, so no failure dialog
                    // appears, and the progress dialog has already been closed here.
                    ExportDataToFile.this.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            if (this.storage_file_path != null) {
                FileOutputStream file_output = null;
                try {
                    // An empty list opens no file and leaves file_created false, so the user sees
                    // the failure dialog.
                    if (contacts.size() > 0) {
                        Document doc = new Document(PageSize.A4);
                        file_output = new FileOutputStream(storage_file_path);
                        // The writer ties the document to the output stream, and the document must
                        // be open before XMLWorker adds elements to it.
                        PdfWriter writer = PdfWriter.getInstance(doc, file_output);
                        doc.open();

                        int count = contacts.size();
                        // The whole page is built in memory and parsed in one pass after the loop.
                        // The bar therefore reaches 100 before rendering, which can still take a
                        // while.
                        StringBuilder html = new StringBuilder();
                        html.append("<html><body>");
                        for (int i = 0; i < count; i++) {
                            // On cancel the document is still closed, but not copied below.
                            if (isCancelled()) break;
                            // Null entries are skipped, but the heading number comes from the list
                            // index. For example, [A, null, B] is numbered "1." and "3.".
                            if (contacts.get(i) != null) {
                                html.append("<font color='#FF0000' size='7'><b>" + (i + 1) + ".</b></font><br/><br/>" + writeContact(activity, contacts.get(i)) + "<br/><br/><br/><br/><hr/><br/><br/><br/>");
                                // The cast to double comes before the division. With count 3 the
                                // bar reads 33, 66 and then 100, because 100.0/3 = 33.33 is
                                // truncated to 33.
                                progressDialog.setProgress((int) ((((double) (i + 1) * 100 / count))));
                            }
                        }
                        html.append("</body></html>");
                        // The image tags written by writeContact hold absolute local paths, which
                        // XMLWorker reads while rendering.
                        XMLWorkerHelper.getInstance().parseXHtml(writer, doc, new ByteArrayInputStream(html.toString().getBytes()), Charset.forName("UTF-8"));

                        //close the document
                        doc.close();
                        // Reached after a cancel-triggered break as well, so the check below on
                        // isCancelled() is what stops the copy.
                        file_created = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while opening, rendering or closing ends up here, and
                    // onPostExecute then shows the conversion-failed dialog.
                    file_created = false;
                    // Closing the document closes the stream only when the PDF is complete.
                    IOUtils.closeQuietly(file_output);
                }
                // The copy runs on the worker thread, and transferFile posts its own UI work to
                // the main thread.
                if (file_created && !isCancelled()) {
                    transferFile();
                }
                // Callers read the outcome from file_created, not from this value.
                return null;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The check avoids dismissing a dialog that is no longer showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // This reports only a failure to build the PDF. A failure to copy it is reported
            // separately by transferFile, so at most one of the two dialogs appears. Neither is
            // shown once a rotation has detached the fragment.
            if (!file_created && context.isAdded()) {
                DialogUtility.showAlertDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
            }
        }

        private void transferFile() {
            // Uses the captured activity because the fragment may have been detached by now. A
            // null Uri means the copy into the chosen directory failed.
            Uri uri = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);
            if (uri != null) {
                // The entry stores the copied file's Uri as its path and an empty name. It is
                // added before the UI step, so it is recorded even if the fragment has since been
                // detached.
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri.toString();
                conversion.CONVERTED_FILE_NAME = "";
                ExportsFragment.addConvertedFile(activity, conversion);
                // The UI steps run only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    if (!context.isAdded()) return;
                    context.openExports();
                    FileHelper.viewBackup(context.getActivity(), uri.toString(), user_selected_directory);
                });
            } else {
                activity.runOnUiThread(() -> {
                    // file_created is already true here, so onPostExecute adds no second dialog.
                    if (context.isAdded()) DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                });
            }
        }

        /**
         * Returns the HTML fragment for one contact. Sections appear in a fixed order: photo,
         * name, phonetic name, work, phone, email, address, dates, websites, notes. Empty sections
         * are omitted. Every section after the first gets a leading "<br/>" so the fragment never
         * starts with a blank line. Field values are HTML-escaped, so a value such as "AT&T" cannot
         * break the XHTML that the whole document is parsed from.
         */
        private static String writeContact(Context context, Contact contact) {
            // Whether writer is still empty decides if each later section gets a separating
            // "<br/>" in front.
            StringBuilder writer = new StringBuilder();

            if (contact.getPhotoUri() != null) {
                // The photo file is keyed by contact id under the app's files directory, so each
                // export overwrites that contact's earlier image.
                String image_name = context.getFilesDir() + "/photo/" + contact.getId() + ".jpg";
                saveImage(context, contact.getId(), image_name);
                File file = new File(image_name);
                // The image is only embedded if saveImage actually left a file behind.
                if (file.exists()) {
                    writer.append("<br/><img src='" + image_name + "'/><br/><br/>");
                }
            }

            // A missing part becomes an empty string so its entry is left out. Values are escaped
            // before they are put into markup.
            String given_name = contact.getGivenName() == null ? "" : TextUtils.htmlEncode(contact.getGivenName());
            String middle_name = contact.getMiddleName() == null ? "" : TextUtils.htmlEncode(contact.getMiddleName());
            String family_name = contact.getFamilyName() == null ? "" : TextUtils.htmlEncode(contact.getFamilyName());
            String prefix = contact.getPrefix() == null ? "" : TextUtils.htmlEncode(contact.getPrefix());
            String suffix = contact.getSuffix() == null ? "" : TextUtils.htmlEncode(contact.getSuffix());
            String nickname = contact.getNickname() == null ? "" : TextUtils.htmlEncode(contact.getNickname());
            // Each present part becomes a bold value, a line break and its localized label in
            // parentheses. For example, given "Ann" and family "Lee" give
            // "<b>Ann</b><br/>(label)<br/><b>Lee</b><br/>(label)<br/>".
            String names = (prefix.isEmpty() ? "" : "<b>" + prefix + "</b><br/>(" + context.getString(R.string.name_prefix) + ")<br/>") +
                    (given_name.isEmpty() ? "" : "<b>" + given_name + "</b><br/>(" + context.getString(R.string.name_first) + ")<br/>") +
                    (middle_name.isEmpty() ? "" : "<b>" + middle_name + "</b><br/>(" + context.getString(R.string.name_middle) + ") <br/>") +
                    (family_name.isEmpty() ? "" : "<b>" + family_name + "</b><br/>(" + context.getString(R.string.name_last) + ")<br/>") +
                    (suffix.isEmpty() ? "" : "<b>" + suffix + "</b><br/>(" + context.getString(R.string.name_suffix) + ")<br/>") +
                    (nickname.isEmpty() ? "" : "<b>" + nickname + "</b><br/>(" + context.getString(R.string.nickname) + ")");

            // This only trims when the text ends in two breaks. Every part here ends with a
            // closing parenthesis and at most one break, so a single trailing break stays.
            if (names.endsWith("<br/><br/>")) {
                names = names.substring(0, names.lastIndexOf("<br/><br/>"));
            }
            if (!names.isEmpty()) {
                // Unlike the sections after it, the name heading always starts with a break,
                // whether or not a photo came before.
                writer.append("<br/><font size='7'><b>" + context.getString(R.string.name) + "</b></font><br/>" + names);
            }


            String phonetic_given_name = contact.getPhoneticFirstName() == null ? "" : TextUtils.htmlEncode(contact.getPhoneticFirstName());
            String phonetic_middle_name = contact.getPhoneticMiddleName() == null ? "" : TextUtils.htmlEncode(contact.getPhoneticMiddleName());
            String phonetic_family_name = contact.getPhoneticLastName() == null ? "" : TextUtils.htmlEncode(contact.getPhoneticLastName());
            String phonetic_names = (phonetic_given_name.isEmpty() ? "" : "<b>" + phonetic_given_name + "</b><br/>(" + context.getString(R.string.phonetic_name_first) + ")<br/>") +
                    (phonetic_middle_name.isEmpty() ? "" : "<b>" + phonetic_middle_name + "</b><br/>(" + context.getString(R.string.phonetic_name_middle) + ")<br/>") +
                    (phonetic_family_name.isEmpty() ? "" : "<b>" + phonetic_family_name + "</b><br/>(" + context.getString(R.string.phonetic_name_last) + ")");

            if (phonetic_names.endsWith("<br/><br/>")) {
                phonetic_names = phonetic_names.substring(0, phonetic_names.lastIndexOf("<br/><br/>"));
            }
            if (!phonetic_names.isEmpty()) {
                String phonetic_name_writter = "<br/><font size='7'><b>" + context.getString(R.string.phonetic_name) + "</b></font><br/>" + phonetic_names;
                // The separating break is added only when the photo or name section has already
                // written something.
                if (!writer.toString().isEmpty()) {
                    phonetic_name_writter = "<br/>" + phonetic_name_writter;
                }
                writer.append(phonetic_name_writter);
            }


            String title = contact.getCompanyTitle() == null ? "" : TextUtils.htmlEncode(contact.getCompanyTitle());
            String company = contact.getCompanyName() == null ? "" : TextUtils.htmlEncode(contact.getCompanyName());
            // The job title comes before the company, and each uses the same value-then-label
            // format as the names.
            String work_informations = (title.isEmpty() ? "" : "<b>" + title + "</b><br/>(" + context.getString(R.string.job_title) + ")<br/>") +
                    (company.isEmpty() ? "" : "<b>" + company + "</b><br/>(" + context.getString(R.string.company) + ")<br/>");

            if (work_informations.endsWith("<br/><br/>")) {
                work_informations = work_informations.substring(0, work_informations.lastIndexOf("<br/><br/>"));
            }
            if (!work_informations.isEmpty()) {
                String work_information_writter = "<br/><font size='7'><b>" + context.getString(R.string.work) + "</b></font><br/>" + work_informations;
                if (!writer.toString().isEmpty()) {
                    work_information_writter = "<br/>" + work_information_writter;
                }
                writer.append(work_information_writter);
            }

            List<PhoneNumber> phonenumbers = contact.getPhoneNumbers();
            String phone_numbers = "";
            for (int i = 0; i < phonenumbers.size(); i++) {
                PhoneNumber number = phonenumbers.get(i);
                if (number != null) {
                    String val = number.getNumber() == null ? "" : TextUtils.htmlEncode(number.getNumber());
                    // The type's text is lowercased and underscores become spaces. For example,
                    // FAX_WORK becomes "fax work", which matches "FAX WORK" below without regard
                    // to case and maps to the localized work-fax label.
                    String position = number.getType().toString().toLowerCase(Locale.getDefault());
                    if (position.contains("_")) {
                        position = position.replace("_", " ");
                    }

                    // A custom type with a label shows the escaped label. The chain below still
                    // runs on it, so a label reading "home" is replaced by the localized home
                    // text. With a null label the type stays "custom" and gets the localized
                    // custom text.
                    if (position.equalsIgnoreCase("custom") && number.getLabel() != null) {
                        position = TextUtils.htmlEncode(number.getLabel());
                    }

                    if (position.equalsIgnoreCase("CUSTOM")) {
                        position = context.getString(R.string.custom);
                    } else if (position.equalsIgnoreCase("HOME")) {
                        position = context.getString(R.string.home);
                    } else if (position.equalsIgnoreCase("WORK")) {
                        position = context.getString(R.string.work);
                    } else if (position.equalsIgnoreCase("OTHER")) {
                        position = context.getString(R.string.other);
                    } else if (position.equalsIgnoreCase("MOBILE")) {
                        position = context.getString(R.string.mobile);
                    } else if (position.equalsIgnoreCase("MAIN")) {
                        position = context.getString(R.string.main);
                    } else if (position.equalsIgnoreCase("FAX WORK")) {
                        position = context.getString(R.string.work_fax);
                    } else if (position.equalsIgnoreCase("FAX HOME")) {
                        position = context.getString(R.string.home_fax);
                    } else if (position.equalsIgnoreCase("PAGER")) {
                        position = context.getString(R.string.pager);
                    } else if (position.equalsIgnoreCase("UNKNOWN")) {
                        position = context.getString(R.string.unknown);
                    }
                    // A null number still produces an entry, with an empty bold value and its
                    // type.
                    phone_numbers += "<b>" + val + "</b><br/>(" + position + ")<br/>";
                }
            }
            if (phone_numbers.endsWith("<br/><br/>")) {
                phone_numbers = phone_numbers.substring(0, phone_numbers.lastIndexOf("<br/><br/>"));
            }
            if (!phone_numbers.isEmpty()) {
                // Later section headings carry no leading break of their own, so the conditional
                // one below is the only separator.
                String phone_writter = "<font size='7'><b>" + context.getString(R.string.telephone) + "</b></font><br/>" + phone_numbers;
                if (!writer.toString().isEmpty()) {
                    phone_writter = "<br/>" + phone_writter;
                }
                writer.append(phone_writter);
            }

            List<Email> emails = contact.getEmails();
            String email_values = "";
            for (int i = 0; i < emails.size(); i++) {
                Email email = emails.get(i);
                if (email != null) {
                    String val = email.getAddress() == null ? "" : TextUtils.htmlEncode(email.getAddress());
                    String position = email.getType().toString().toLowerCase(Locale.getDefault());
                    if (position.contains("_")) {
                        position = position.replace("_", " ");
                    }

                    if (position.equalsIgnoreCase("custom")) {
                        // Unlike phones, a null label explicitly falls back to "custom", which the
                        // chain then localizes.
                        position = email.getLabel() == null ? "custom" : TextUtils.htmlEncode(email.getLabel());
                    }

                    if (position.equalsIgnoreCase("CUSTOM")) {
                        position = context.getString(R.string.custom);
                    } else if (position.equalsIgnoreCase("HOME")) {
                        position = context.getString(R.string.home);
                    } else if (position.equalsIgnoreCase("WORK")) {
                        position = context.getString(R.string.work);
                    } else if (position.equalsIgnoreCase("OTHER")) {
                        position = context.getString(R.string.other);
                    } else if (position.equalsIgnoreCase("MOBILE")) {
                        position = context.getString(R.string.mobile);
                    } else if (position.equalsIgnoreCase("UNKNOWN")) {
                        position = context.getString(R.string.unknown);
                    }

                    email_values += "<b>" + val + "</b><br/>(" + position + ")<br/>";
                }
            }
            if (email_values.endsWith("<br/><br/>")) {
                email_values = email_values.substring(0, email_values.lastIndexOf("<br/><br/>"));
            }
            if (!email_values.isEmpty()) {
                String email_writter = "<font size='7'><b>" + context.getString(R.string.email) + "</b></font><br/>" + email_values;
                if (!writer.toString().isEmpty()) {
                    email_writter = "<br/>" + email_writter;
                }
                writer.append(email_writter);
            }

            List<Address> addresses = contact.getAddresses();
            String current_address = "";
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address != null) {
                    // Only the formatted address is printed, escaped; the separate street, city,
                    // region, country and postcode values do not appear in the output.
                    String formatted_address = address.getFormattedAddress() == null ? "" : TextUtils.htmlEncode(address.getFormattedAddress());
                    String address1 = address.getStreet() == null ? "" : address.getStreet();
                    String city = address.getCity() == null ? "" : address.getCity();
                    String state = address.getRegion() == null ? "" : address.getRegion();
                    String country = address.getCountry() == null ? "" : address.getCountry();
                    String post_code = address.getPostcode() == null ? "" : address.getPostcode();

                    String position = address.getType().toString().toLowerCase(Locale.getDefault());
                    if (position.contains("_")) {
                        position = position.replace("_", " ");
                    }

                    if (position.equalsIgnoreCase("custom")) {
                        position = address.getLabel() == null ? "custom" : TextUtils.htmlEncode(address.getLabel());
                    }

                    // Addresses map only custom, home, work, other and unknown, so any other type
                    // keeps its raw lowercased text.
                    if (position.equalsIgnoreCase("CUSTOM")) {
                        position = context.getString(R.string.custom);
                    } else if (position.equalsIgnoreCase("HOME")) {
                        position = context.getString(R.string.home);
                    } else if (position.equalsIgnoreCase("WORK")) {
                        position = context.getString(R.string.work);
                    } else if (position.equalsIgnoreCase("OTHER")) {
                        position = context.getString(R.string.other);
                    } else if (position.equalsIgnoreCase("UNKNOWN")) {
                        position = context.getString(R.string.unknown);
                    }

                    current_address += "<b>" + formatted_address + "</b><br/>(" + position + ")<br/>";
                }
            }
            if (current_address.endsWith("<br/><br/>")) {
                current_address = current_address.substring(0, current_address.lastIndexOf("<br/><br/>"));
            }
            if (!current_address.isEmpty()) {
                String current_address_writter = "<font size='7'><b>" + context.getString(R.string.address) + "</b></font><br/>" + current_address;
                if (!writer.toString().isEmpty()) {
                    current_address_writter = "<br/>" + current_address_writter;
                }
                writer.append(current_address_writter);
            }

            List<Event> events = contact.getEvents();
            String current_event = "";
            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                if (event != null) {
                    String date = event.getStartDate() == null ? "" : TextUtils.htmlEncode(event.getStartDate());

                    // Event types are never localized. They print as lowercased text or an escaped
                    // custom label, so a type whose text is ANNIVERSARY shows "(anniversary)".
                    String position = event.getType().toString().toLowerCase(Locale.getDefault());
                    if (position.contains("_")) {
                        position = position.replace("_", " ");
                    }

                    if (position.equalsIgnoreCase("custom")) {
                        position = event.getLabel() == null ? "custom" : TextUtils.htmlEncode(event.getLabel());
                    }

                    current_event += "<b>" + date + "</b><br/>(" + position + ")<br/>";
                }
            }
            if (current_event.endsWith("<br/><br/>")) {
                current_event = current_event.substring(0, current_event.lastIndexOf("<br/><br/>"));
            }
            if (!current_event.isEmpty()) {
                String current_event_writter = "<font size='7'><b>" + context.getString(R.string.important_date) + "</b></font><br/>" + current_event;
                if (!writer.toString().isEmpty()) {
                    current_event_writter = "<br/>" + current_event_writter;
                }
                writer.append(current_event_writter);
            }

            List<String> websites = contact.getWebsites();
            String website_values = "";
            for (int i = 0; i < websites.size(); i++) {
                String website = websites.get(i);
                if (website != null) {
                    // Websites get no label, just the escaped value followed by a break.
                    website_values += TextUtils.htmlEncode(website) + "<br/>";
                }
            }
            // This trims only when the last entry is empty. For example, ["a", ""] builds
            // "a<br/><br/>", and the cut at the last double break leaves "a".
            if (website_values.endsWith("<br/><br/>")) {
                website_values = website_values.substring(0, website_values.lastIndexOf("<br/><br/>"));
            }
            if (!website_values.isEmpty()) {
                String website_writter = "<font size='7'><b>" + context.getString(R.string.websites) + "</b></font><br/>" + website_values;
                if (!writer.toString().isEmpty()) {
                    website_writter = "<br/>" + website_writter;
                }
                writer.append(website_writter);
            }

            String notes = contact.getNote();
            if (notes != null) {
                // The appended breaks are cut off again at their own lastIndexOf, which gives back
                // the original note. The net effect is that an empty note "" stays empty and is
                // skipped, while "Call" becomes "Call<br/><br/>" and then "Call" again.
                notes += "<br/><br/>";
                if (notes.endsWith("<br/><br/>")) {
                    notes = notes.substring(0, notes.lastIndexOf("<br/><br/>"));
                }
                if (!notes.isEmpty()) {
                    // The note is escaped only after trimming, so markup-like text in it appears
                    // literally.
                    String notes_writter = "<font size='7'><b>" + context.getString(R.string.notes) + "</b></font><br/>" + TextUtils.htmlEncode(notes);
                    if (!writer.toString().isEmpty()) {
                        notes_writter = "<br/>" + notes_writter;
                    }
                    writer.append(notes_writter);
                }
            }

            // The result may be empty when the contact has no data, and then only the numbered
            // heading and separators appear for it.
            return writer.toString();
        }

        public static Bitmap getContactPhotoThumbnail(Context context, long contactId) {
            // This overload of openContactPhotoInputStream returns the thumbnail, and the stream
            // is null when the contact has no photo. closeQuietly accepts a null stream.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
            Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream);
            IOUtils.closeQuietly(photoDataStream);
            return bitmap;
        }

        /**
         * Writes the contact's photo to storageFileName, creating parent folders as needed. Any
         * existing file is deleted first so an older photo is not kept. Errors are only logged and
         * leave no file, so callers must check whether the file exists afterwards.
         */
        public static void saveImage(Context context, long contactId, String storageFileName) {
            // bm is null when there is no decodable photo. compress then throws, and the catch
            // below removes the file.
            Bitmap bm = getContactPhotoThumbnail(context, contactId);
            try {
                File file = new File(storageFileName);
                File folder = file.getParentFile();
                // Creates the photo folder the first time any contact image is saved.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // PNG compression is lossless and ignores the quality value. The
                    // try-with-resources closes the stream even when compress throws.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                // A contact whose photo gives no bitmap leaves no empty file to be embedded.
                new File(storageFileName).delete();
            }
        }
    }
}
