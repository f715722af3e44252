/*
 * Builds one vCard file from a list of contacts on a background thread, then copies it to a
 * directory the user picked, records it among the exports and opens it. exportContacts starts an
 * ExportDataToFile task: onPreExecute shows a progress dialog with a Cancel button, and
 * doInBackground turns each non-null contact into a VCard through getVCard. It then writes all
 * cards with ez-vcard to a randomly named .vcf file in the app directory and calls transferFile.
 * getVCard relies on getDate for birthdays and getBytes for photos. Steps on the worker thread use
 * the Activity captured when the task was built, and UI steps are posted back to that activity's
 * UI thread.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Birthday;
import ezvcard.property.Photo;
import ezvcard.property.RawProperty;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VcfUtility {

    /**
     * Date format
     **/
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * vCard Phonetic first name
     **/
    public static final String PROPERTY_PHONETIC_FIRST_NAME = "X-PHONETIC-FIRST-NAME";

    /**
     * vCard Phonetic middle name
     **/
    public static final String PROPERTY_PHONETIC_MIDDLE_NAME = "X-PHONETIC-MIDDLE-NAME";

    /**
     * vCard Phonetic last name
     **/
    public static final String PROPERTY_PHONETIC_LAST_NAME = "X-PHONETIC-LAST-NAME";


    /**
     * Export contacts as VCF to vCard, execute as an AsyncTask in background
     */
    public static void exportContacts(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory)
    {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of queueing on the
        // default serial executor.
        new VcfUtility.ExportDataToFile(context, contacts, user_selected_name, user_selected_directory).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Build a VCard from the data of a contact
     *
     * @param context The context
     * @param contact  The contact
     */
    private static VCard getVCard(Context context, Contact contact) throws IOException {

        // Each field is read with null turned into "", and a property is added only when its value
        // is non-empty, so missing data adds no property; the only checked exception comes from
        // reading the photo.
        VCard vCard = new VCard();

        // Name
        String first_name = (contact.getGivenName() == null ? "" : contact.getGivenName());
        String middle_name = (contact.getMiddleName() == null ? "" : contact.getMiddleName());
        String last_name = (contact.getFamilyName() == null ? "" : contact.getFamilyName());
        String prefix = (contact.getPrefix() == null ? "" : contact.getPrefix());
        String suffix = (contact.getSuffix() == null ? "" : contact.getSuffix());
        String nickname = (contact.getNickname() == null ? "" : contact.getNickname());

        // All five name parts go into one StructuredName; middle name, prefix and suffix are
        // appended even when they are "", so a set name carries those empty entries in its lists.
        StructuredName n = new StructuredName();
        n.setGiven(first_name);
        n.setFamily(last_name);
        n.getAdditionalNames().add(middle_name);
        n.getPrefixes().add(prefix);
        n.getSuffixes().add(suffix);

        // N is attached only if at least one of the five parts has text; the nickname is checked
        // separately, so a contact with only a nickname gets NICKNAME and no N.
        if(!first_name.isEmpty() || !middle_name.isEmpty() || !last_name.isEmpty() || !prefix.isEmpty() || !suffix.isEmpty())
            vCard.setStructuredName(n);

        if(!nickname.isEmpty())
            vCard.setNickname(nickname);




        // Phonetic name
        String phonetic_first_name = (contact.getPhoneticFirstName() == null ? "" : contact.getPhoneticFirstName());
        String phonetic_middle_name = (contact.getPhoneticMiddleName() == null ? "" : contact.getPhoneticMiddleName());
        String phonetic_last_name = (contact.getPhoneticLastName() == null ? "" : contact.getPhoneticLastName());

        // Phonetic parts are written as extended properties under the three constant names, one
        // property per non-empty part.
        if(!phonetic_first_name.isEmpty())
            vCard.addExtendedProperty(PROPERTY_PHONETIC_FIRST_NAME, phonetic_first_name);
        if(!phonetic_middle_name.isEmpty())
            vCard.addExtendedProperty(PROPERTY_PHONETIC_MIDDLE_NAME, phonetic_middle_name);
        if(!phonetic_last_name.isEmpty())
            vCard.addExtendedProperty(PROPERTY_PHONETIC_LAST_NAME, phonetic_last_name);




        // Work
        String company_title = (contact.getCompanyTitle() == null ? "" : contact.getCompanyTitle());
        String company_name = (contact.getCompanyName() == null ? "" : contact.getCompanyName());

        // Title and organization are independent: either can be written without the other.
        if(!company_title.isEmpty())
            vCard.addTitle(company_title);
        if(!company_name.isEmpty())
            vCard.setOrganization(company_name);




        // Phone numbers
        String mobile = "", home = "", work = "", pager = "", faxWork = "", faxHome = "", main = "";
        // Each standard phone type has one slot, so a later number of the same type overwrites an
        // earlier one; MOBILE "111" followed by MOBILE "222" exports only a CELL number "222".
        List<PhoneNumber> phoneNumberList = contact.getPhoneNumbers();
        for(int i = 0; i < phoneNumberList.size(); i++)
        {
            PhoneNumber phoneNumber = phoneNumberList.get(i);
            if(phoneNumber != null)
            {
                String value = (phoneNumber.getNumber() == null ? "" : phoneNumber.getNumber());
                // getType() is dereferenced without a null check, so an entry with a null type
                // throws here and, through doInBackground's catch, the whole export is reported as
                // failed.
                String type = phoneNumber.getType().toString();
                if(type.equalsIgnoreCase("MOBILE"))
                    mobile = value;
                if(type.equalsIgnoreCase("HOME"))
                    home = value;
                if(type.equalsIgnoreCase("WORK"))
                    work = value;
                if(type.equalsIgnoreCase("MAIN"))
                    main = value;
                if(type.equalsIgnoreCase("FAX_WORK"))
                    faxWork = value;
                if(type.equalsIgnoreCase("FAX_HOME"))
                    faxHome = value;
                if(type.equalsIgnoreCase("PAGER"))
                    pager = value;
            }
        }

        // Numbers are written in a fixed order (CELL, HOME, WORK, PREF, FAX with WORK, FAX with
        // HOME, PAGER), whatever their order in the contact.
        if(!mobile.isEmpty())
            vCard.addTelephoneNumber(mobile, TelephoneType.CELL);

        if(!home.isEmpty())
            vCard.addTelephoneNumber(home, TelephoneType.HOME);

        if(!work.isEmpty())
            vCard.addTelephoneNumber(work, TelephoneType.WORK);

        // A MAIN number is written with the PREF type rather than a separate main type.
        if(!main.isEmpty())
            vCard.addTelephoneNumber(main, TelephoneType.PREF);

        if(!faxWork.isEmpty())
            vCard.addTelephoneNumber(faxWork, TelephoneType.FAX, TelephoneType.WORK);

        if(!faxHome.isEmpty())
            vCard.addTelephoneNumber(faxHome, TelephoneType.FAX, TelephoneType.HOME);

        if(!pager.isEmpty())
            vCard.addTelephoneNumber(pager, TelephoneType.PAGER);



        // Custom phone number
        for(int i = 0; i < phoneNumberList.size(); i++)
        {
            // A second pass handles custom numbers so every one of them is kept, since they have
            // no single slot, and they come after the standard types.
            PhoneNumber phoneNumber = phoneNumberList.get(i);
            if(phoneNumber != null)
            {
                String value = (phoneNumber.getNumber() == null ? "" : phoneNumber.getNumber());
                String type = phoneNumber.getType().toString();
                // Underscores become spaces before the comparison, so only a type string equal to
                // "custom", ignoring case, reaches the custom branch.
                if(type.contains("_"))
                    type = type.replace("_", " ");
                if(type.equalsIgnoreCase("custom"))
                {
                    String label = phoneNumber.getLabel();
                    // Without a label the localized R.string.custom text is used; the TYPE
                    // parameter becomes "X-" plus the label, so a label "Boat" gives TYPE=X-Boat.
                    label = (label == null ? context.getString(R.string.custom) : label);

                    // Unlike the standard types, a custom number is added even when its value is
                    // "".
                    Telephone telephone = new Telephone(value);
                    telephone.addParameter("TYPE", "X-" + label);
                    vCard.addTelephoneNumber(telephone);
                }
            }
        }





        // Email addresses
        String home_email = "", work_email = "", other_email = "";
        // Emails follow the same last-wins rule per type, for HOME, WORK and OTHER; any other type
        // is dropped.
        List<Email> emailList = contact.getEmails();
        for(int i = 0; i < emailList.size(); i++)
        {
            Email email = emailList.get(i);
            if(email != null)
            {
                String value = (email.getAddress() == null ? "" : email.getAddress());
                String type = email.getType().toString();
                if(type.equalsIgnoreCase("HOME"))
                    home_email = value;
                if(type.equalsIgnoreCase("WORK"))
                    work_email = value;
                if(type.equalsIgnoreCase("OTHER"))
                    other_email = value;
            }
        }

        if(!home_email.isEmpty())
            vCard.addEmail(home_email, EmailType.HOME);
        if(!work_email.isEmpty())
            vCard.addEmail(work_email, EmailType.WORK);
        // An OTHER email is written with the INTERNET type.
        if(!other_email.isEmpty())
            vCard.addEmail(other_email, EmailType.INTERNET);





        // Addresses
        String home_street = "", home_city = "", home_state = "", home_postcode = "", home_country = "";
        // Each address type keeps five fields, and a later address of the same type replaces all
        // five together, so a part the earlier address had is lost if the later one lacks it.
        String work_street = "", work_city = "", work_state = "", work_postcode = "", work_country = "";
        String other_street = "", other_city = "", other_state = "", other_postcode = "", other_country = "";
        List<Address> addressList = contact.getAddresses();
        for(int i = 0; i < addressList.size(); i++)
        {
            Address address = addressList.get(i);
            if(address != null)
            {
                String street = (address.getStreet() == null ? "" : address.getStreet());
                String city = (address.getCity() == null ? "" : address.getCity());
                String state = (address.getRegion() == null ? "" : address.getRegion());
                String country = (address.getCountry() == null ? "" : address.getCountry());
                String postcode = (address.getPostcode() == null ? "" : address.getPostcode());

                String type = address.getType().toString();
                if(type.equalsIgnoreCase("HOME"))
                {
                    home_street = street;
                    home_city = city;
                    home_state = state;
                    home_country = country;
                    home_postcode = postcode;
                }
                if(type.equalsIgnoreCase("WORK"))
                {
                    work_street = street;
                    work_city = city;
                    work_state = state;
                    work_country = country;
                    work_postcode = postcode;
                }
                if(type.equalsIgnoreCase("OTHER"))
                {
                    other_street = street;
                    other_city = city;
                    other_state = state;
                    other_country = country;
                    other_postcode = postcode;
                }
            }
        }

        // Home
        ezvcard.property.Address home_address = new ezvcard.property.Address();
        // The property is always built but added only when one of its parts has text.
        home_address.setStreetAddress(home_street);
        home_address.setLocality(home_city);
        home_address.setRegion(home_state);
        home_address.setCountry(home_country);
        home_address.setPostalCode(home_postcode);
        home_address.getTypes().add(AddressType.HOME);
        if(!home_street.isEmpty() || !home_city.isEmpty() || !home_state.isEmpty() || !home_country.isEmpty() || !home_postcode.isEmpty())
            vCard.addAddress(home_address);

        // Work
        ezvcard.property.Address work_address = new ezvcard.property.Address();
        work_address.setStreetAddress(work_street);
        work_address.setLocality(work_city);
        work_address.setRegion(work_state);
        work_address.setCountry(work_country);
        work_address.setPostalCode(work_postcode);
        work_address.getTypes().add(AddressType.WORK);
        if(!work_street.isEmpty() || !work_city.isEmpty() || !work_state.isEmpty() || !work_country.isEmpty() || !work_postcode.isEmpty())
            vCard.addAddress(work_address);

        // Other
        ezvcard.property.Address other_address = new ezvcard.property.Address();
        other_address.setStreetAddress(other_street);
        other_address.setLocality(other_city);
        other_address.setRegion(other_state);
        other_address.setCountry(other_country);
        other_address.setPostalCode(other_postcode);
        // OTHER addresses are tagged with PREF, not a separate other type.
        other_address.getTypes().add(AddressType.PREF);
        if(!other_street.isEmpty() || !other_city.isEmpty() || !other_state.isEmpty() || !other_country.isEmpty() || !other_postcode.isEmpty())
            vCard.addAddress(other_address);




        // Events
        String anniversary = "", birthday = "";
        // Only the last ANNIVERSARY and the last BIRTHDAY are kept; other event types are ignored.
        List<Event> eventList = contact.getEvents();
        for(int i = 0; i < eventList.size(); i++)
        {
            Event event = eventList.get(i);
            if(event != null)
            {
                String value = (event.getStartDate() == null ? "" : event.getStartDate());
                String type = event.getType().toString();
                if(type.equalsIgnoreCase("ANNIVERSARY"))
                    anniversary = value;
                if(type.equalsIgnoreCase("BIRTHDAY"))
                    birthday = value;
            }
        }

        if(!anniversary.isEmpty())
        {
            // The anniversary becomes an X-ANDROID-CUSTOM value: the contact event item type, the
            // stored date, a 1, then a run of empty semicolon-separated fields.
            String property = "vnd.android.cursor.item/contact_event;" + anniversary + ";1;;;;;;;;;;;;;;";
            vCard.addProperty(new RawProperty("X-ANDROID-CUSTOM", property));
        }

        // Birthday goes through getDate; false marks it as a date without a time part. A birthday
        // getDate cannot read, such as one stored without a year ("--04-23"), is written as stored.
        if(!birthday.isEmpty())
        {
            Date birthday_date = VcfUtility.getDate(birthday);
            if(birthday_date != null)
                vCard.setBirthday(new Birthday(birthday_date, false));
            else
                vCard.addProperty(new RawProperty("BDAY", birthday));
        }




        // Website
        List<String> websiteList = contact.getWebsites();
        // Every website is added in list order, skipping null and empty entries.
        for(int i = 0; i < websiteList.size(); i++)
        {
            String website = websiteList.get(i);
            if(website != null && !website.isEmpty())
                vCard.addUrl(website);
        }




        // Note
        String note = (contact.getNote() == null ? "" : contact.getNote());
        if(note != null && !note.isEmpty())
            vCard.addNote(note);


        // Photo
        String photo_uri = contact.getPhotoUri();
        // The photo URI is opened through the ContentResolver and read in full; try-with-resources
        // closes the stream even if reading fails.
        if(photo_uri != null)
        {
            // openInputStream throws FileNotFoundException when the URI cannot be opened; being an
            // IOException, it leaves getVCard and ends the export in doInBackground's catch.
            try(InputStream photo_inputStream = context.getContentResolver().openInputStream(Uri.parse(photo_uri)))
            {
                // The bytes are always tagged JPEG, whatever the stored image format.
                vCard.addPhoto(new Photo(VcfUtility.getBytes(photo_inputStream), ImageType.JPEG));
            }
        }


        return vCard;
    }



    /**
     * Read the whole input stream into a byte array
     *
     * @param inputStream The input stream to read from
     * @return byte array containing the input stream
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {

        // Reads in 1024-byte chunks until read returns -1 and appends only the len bytes each call
        // filled; a 2500-byte stream takes at least three reads, such as 1024, 1024 and 452. The
        // caller owns and closes the stream.
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1)
        {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }




    /**
     * Get the date from a string
     *
     * @param date The date as a string
     * @return The date
     */
    public static Date getDate(String date)
    {
        // Null is returned when parsing fails; an input of null also lands here, since parse
        // throws on it.
        Date returnDate = null;
        try
        {
            // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
            // thread-safe, is shared between threads; it uses the default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            // The default formatter is lenient and need not consume the whole string, so
            // "1990-13-01" rolls over to January 1991 and "1990-04-23xyz" still parses as 23 April
            // 1990.
            returnDate = simpleDateFormat.parse(date);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        return returnDate;
    }




    /**
     * Class for exporting contacts to a vCard file in a different thread
     */
    public static class ExportDataToFile extends AsyncTask<String, Integer, String> {

        /**
         * The fragment is used only for UI steps on the main thread, which check isAdded first.
         */
        ContactListFragment context = null;
        String storage_file_extension = ".vcf";
        List<Contact> contacts = null;
        ProgressDialog progressDialog = null;
        /**
         * Stays null when the app directory is unavailable, which makes doInBackground return at
         * once.
         */
        String storage_file_path = null;
        /**
         * Set on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        boolean file_created = false;
        String user_selected_name = null;
        String user_selected_directory = null;
        // The activity the export was started from: a rotation during the export detaches the
        // fragment, whose getActivity() then returns null on the worker thread.
        Activity activity = null;

        /**
         * Runs on the caller's thread. The directory string is joined to the random name with no
         * separator, so it must already end in one.
         */
        public ExportDataToFile(ContactListFragment context, List<Contact> contacts, String user_selected_name, String user_selected_directory) {

            this.context = context;
            this.contacts = contacts;
            this.user_selected_name = user_selected_name;
            this.user_selected_directory = user_selected_directory;
            this.activity = context.getActivity();

            // Create file path
            String directory = FileHelper.getAppDirectory(context.getActivity());
            // With no app directory the path stays null, nothing is written, and onPostExecute
            // shows the failure alert.
            if(directory != null)
                storage_file_path = directory + FileHelper.getRandomFileName() + storage_file_extension;
        }

        /**
         * Runs on the UI thread before doInBackground starts.
         */
        @Override
        protected void onPreExecute() {
            // Show progress dialog
            progressDialog = new ProgressDialog(context.getActivity());
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Max 100 makes the bar a percentage, filled by the per-contact update in
            // doInBackground.
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // Not cancelable by back or an outside touch, so the Cancel button is the only way to
            // stop the export.
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // cancel(true) also interrupts the worker; doInBackground polls isCancelled
                    // between contacts, and after a cancel AsyncTask calls onCancelled instead of
                    // onPostExecute, so no failure alert appears.
                    ExportDataToFile.this.cancel(true);
                }
            });
            progressDialog.show();
        }
        /**
         * Runs on a pool thread; the String result is unused, and the outcome is passed through
         * file_created.
         */
        @Override
        protected String doInBackground(String... strings) {

            if(storage_file_path == null)
                return null;

            try
            {
                // All cards are kept in memory and written in one call after the loop, so a cancel
                // or exception before that write creates no file. An empty contact list writes
                // nothing and ends with the failure alert.
                List<VCard> vCardList = new ArrayList<>();

                // Check if any contacts were selected
                if(contacts.size() > 0)
                {
                    // Initialize size count
                    int count = contacts.size();

                    // Loop through all contacts
                    for(int i = 0; i < count; i++)
                    {
                        // Returning here skips both the file write and transferFile.
                        if(isCancelled())
                            return null;

                        Contact contact = contacts.get(i);
                        // Null contacts are skipped, yet progress is still divided by the full
                        // count; with 3 contacts the bar goes 33, 66, 100 as (i + 1) * 100 / 3 is
                        // truncated.
                        if(contact != null)
                        {
                            // Write contact to vCard
                            VCard vCard = getVCard(activity, contact);
                            vCardList.add(vCard);

                            // Update progress
                            progressDialog.setProgress((int) (((double) ((i + 1) * 100)) / count));
                        }
                    }

                    // Write vCardList to file
                    Ezvcard.write(vCardList).go(new File(storage_file_path));

                    // File was been created
                    file_created = true;
                }

            }
            catch (Exception exc)
            {
                // Any failure while building or writing is printed and leaves file_created false,
                // so onPostExecute shows the failure alert.
                exc.printStackTrace();
                file_created = false;
            }

            // Open file
            if(file_created && !isCancelled())
                this.transferFile();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Not reached after a cancel, because AsyncTask calls onCancelled then instead.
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
            // Called from doInBackground, so it runs on the worker thread and uses the captured
            // activity; a null result means the copy to the chosen directory failed.
            Uri uri_backup = FileHelper.copyBackupToDirectory(activity, user_selected_name, storage_file_extension, storage_file_path, user_selected_directory);

            // Open file and add to exports
            if(uri_backup != null)
            {
                // The export is recorded by URI with an empty name, on the worker thread, before
                // any UI work is posted.
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = uri_backup.toString();
                conversion.CONVERTED_FILE_NAME = "";
                ExportsFragment.addConvertedFile(activity, conversion);

                // Opening Exports and viewing the file touch views, so both are posted to the UI
                // thread, and only while the fragment is still attached to its screen.
                activity.runOnUiThread(() -> {
                    // If the fragment has detached, neither Exports nor the file is opened, though
                    // the export is already recorded.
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
                    // onPostExecute sees file_created true after a failed copy and shows nothing,
                    // so this dialog is the only notice of that failure, and it appears only while
                    // the fragment is attached.
                    if(context.isAdded())
                        DialogUtility.showDialog(context.getActivity(), context.getString(R.string.prompt_conversion_failed));
                });
        }
    }
}
