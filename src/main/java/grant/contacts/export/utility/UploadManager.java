/*
 * Turns a list of contacts into one vCard file, or takes an existing document URI, and hands the
 * file to a single chosen app through a share intent. Each uploadContacts overload first stores
 * the target package and its display label in static fields, and uploadFile and uploadDocumentFile
 * read those fields later, so the target must be set before either share method runs. For a
 * contact list, UploadContacts converts each contact with getVCard on a background thread, writes
 * all cards to one file, and then calls uploadFile on the UI thread. When no activity in the
 * target package accepts the intent, a dialog offers to open that package's store page.
 */
package grant.contacts.export.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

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

import grant.contacts.export.R;
import grant.contacts.export.contacts.Address;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Event;
import grant.contacts.export.contacts.PhoneNumber;
import grant.contacts.export.file.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadManager {
    /**
     * Package names of the supported target apps. uploadContacts compares its drive argument
     * against these, ignoring case, only to choose the label shown in the install prompt.
     */
    public static final String GOOGLE_DRIVE = "com.google.android.apps.docs";
    public static final String AMAZON_DRIVE = "com.amazon.drive";
    public static final String BOX = "com.box.android";
    public static final String DROP_BOX = "com.dropbox.android";
    public static final String MEGA = "mega.privacy.android.app";
    public static final String MICROSOFT_ONE_DRIVE = "com.microsoft.skydrive";

    /**
     * Pattern used by getDate. Only birthdays that parse with it become typed BDAY values.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Extended property names that getVCard writes, one for each non-empty phonetic name part.
     */
    public static final String PROPERTY_PHONETIC_FIRST_NAME = "X-PHONETIC-FIRST-NAME";
    public static final String PROPERTY_PHONETIC_MIDDLE_NAME = "X-PHONETIC-MIDDLE-NAME";
    public static final String PROPERTY_PHONETIC_LAST_NAME = "X-PHONETIC-LAST-NAME";

    /**
     * Shared state holding the values from the latest uploadContacts call: the package the share
     * intent is limited to and the label used in the install prompt.
     */
    private static String DRIVE = GOOGLE_DRIVE;
    private static String DRIVE_NAME = "Google Drive";

    /**
     * Extension added to the name of the file that UploadContacts writes.
     */
    private static String FILE_EXTENSION = ".vcf";
    private static String FILE_TYPE = "VCF";

    /**
     * Starts from the R.string.google_drive label and replaces it when drive matches a known
     * package. An unrecognised package keeps that default label, but the intent is still limited
     * to that package. A null drive throws at equalsIgnoreCase, because DRIVE is assigned before
     * the comparison.
     */
    public static void uploadContacts(Activity context, List<Contact> contactsList, String drive) {
        DRIVE = drive;
        DRIVE_NAME = context.getString(R.string.google_drive);
        if (DRIVE.equalsIgnoreCase(AMAZON_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.amazon_drive);
        } else if (DRIVE.equalsIgnoreCase(BOX)) {
            DRIVE_NAME = context.getString(R.string.box);
        } else if (DRIVE.equalsIgnoreCase(DROP_BOX)) {
            DRIVE_NAME = context.getString(R.string.drop_box);
        } else if (DRIVE.equalsIgnoreCase(GOOGLE_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.google_drive);
        } else if (DRIVE.equalsIgnoreCase(MEGA)) {
            DRIVE_NAME = context.getString(R.string.mega);
        } else if (DRIVE.equalsIgnoreCase(MICROSOFT_ONE_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.one_drive);
        }

        // The export runs asynchronously, so this method returns before the file exists. The share
        // step happens later, in onPostExecute.
        new UploadContacts(context, contactsList).execute();
    }

    /**
     * Chooses the target the same way as the list overload. It then shares an existing document
     * URI at once, with no export step.
     */
    public static void uploadContacts(Activity context, String file_uri, String drive) {
        DRIVE = drive;
        DRIVE_NAME = context.getString(R.string.google_drive);
        if (DRIVE.equalsIgnoreCase(AMAZON_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.amazon_drive);
        } else if (DRIVE.equalsIgnoreCase(BOX)) {
            DRIVE_NAME = context.getString(R.string.box);
        } else if (DRIVE.equalsIgnoreCase(DROP_BOX)) {
            DRIVE_NAME = context.getString(R.string.drop_box);
        } else if (DRIVE.equalsIgnoreCase(GOOGLE_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.google_drive);
        } else if (DRIVE.equalsIgnoreCase(MEGA)) {
            DRIVE_NAME = context.getString(R.string.mega);
        } else if (DRIVE.equalsIgnoreCase(MICROSOFT_ONE_DRIVE)) {
            DRIVE_NAME = context.getString(R.string.one_drive);
        }

        uploadDocumentFile(context, file_uri);
    }

    /**
     * Wraps the path in a content URI from the app's FileProvider, whose authority is the package
     * name plus ".file.provider". The receiving app reads the file through that URI and the read
     * grant, not through the raw path. getUriForFile throws if the path lies outside the
     * provider's configured roots.
     */
    public static void uploadFile(Activity context, String file_path) {
        Uri contentUri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".file.provider", new File(file_path));
        if (contentUri != null) {
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(context);
            builder.setText(context.getText(R.string.upload_title));
            // The MIME type is the one the content resolver reports for this URI.
            builder.setType(context.getContentResolver().getType(contentUri));
            builder.setStream(contentUri);
            // Limits resolution to the target package, so only that app can receive the share.
            builder.getIntent().setPackage(DRIVE);
            Intent shareIntent = builder.getIntent();
            // Lets the receiving activity open the stream URI without holding its own permission
            // on this app's provider.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = context.getPackageManager();
            // Checks whether any activity in the target package handles the intent. Starting an
            // intent that matches nothing would throw ActivityNotFoundException, so the install
            // prompt is shown instead.
            List<ResolveInfo> listActivities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (listActivities.size() > 0) {
                context.startActivity(shareIntent);
            } else {
                // The prompt cannot be dismissed by tapping outside it, so the user must choose
                // either the store or okay.
                AlertDialog.Builder build = new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.prompt_upload_install) + " " + DRIVE_NAME + ".")
                        .setNegativeButton(context.getString(R.string.go_to_store), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Builds the store listing address from the target package name
                                // and opens it with a view intent.
                                String url = "https://play.google.com/store/apps/details?id=" + DRIVE;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                context.startActivity(i);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = build.create();
                alert.show();
            }
        }
    }

    /**
     * Shares a URI given as a string. fromSingleUri wraps the parsed URI and getUri hands back
     * that URI, so the rest of the steps match uploadFile except that no FileProvider is involved.
     */
    public static void uploadDocumentFile(Activity context, String file_uri) {
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, Uri.parse(file_uri));
        Uri contentUri = documentFile.getUri();
        if (contentUri != null) {
            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(context);
            builder.setText(context.getText(R.string.upload_title));
            builder.setType(context.getContentResolver().getType(contentUri));
            builder.setStream(contentUri);
            builder.getIntent().setPackage(DRIVE);
            Intent shareIntent = builder.getIntent();
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> listActivities = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (listActivities.size() > 0) {
                context.startActivity(shareIntent);
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.prompt_upload_install) + " " + DRIVE_NAME + ".")
                        .setNegativeButton(context.getString(R.string.go_to_store), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "https://play.google.com/store/apps/details?id=" + DRIVE;
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                context.startActivity(i);
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = build.create();
                alert.show();
            }
        }
    }

    /**
     * Background export. The constructor fixes the output path, onPreExecute shows a progress
     * dialog, doInBackground builds and writes the cards, and onPostExecute either shares the file
     * or reports failure. Its String parameters and String result carry nothing; success is passed
     * through file_created.
     */
    public static class UploadContacts extends AsyncTask<String, Integer, String> {
        Activity context;
        ProgressDialog progressDialog;
        /**
         * Stays null unless the constructor finds an app directory. If it stays null, new
         * File(null) in doInBackground throws, the exception is caught there, and the task reports
         * failure.
         */
        String storage_file_name = null;
        String storage_file_extension = FILE_EXTENSION;
        String storage_file_path = null;
        /**
         * Set to true only after the whole file has been written. onPostExecute reads it on the UI
         * thread.
         */
        boolean file_created = false;
        List<Contact> contacts;

        public UploadContacts(Activity context, List<Contact> contactsList) {
            this.context = context;
            this.contacts = contactsList;

            // The name has the form upload_title + " [" + time + "] [" + date + "]" and is
            // followed by ".vcf". It is joined directly to app_dir, with no separator added.
            String app_dir = FileHelper.getAppDirectory(context);
            if (app_dir != null) {
                storage_file_name = context.getString(R.string.upload_title) + " [" + FileHelper.getTime() + "] [" + FileHelper.getDate() + "]";
                storage_file_path = app_dir + storage_file_name + storage_file_extension;
            }
        }

        @Override
        protected void onPreExecute() {
            // Progress is a percentage from 0 to 100, updated once for each contact in
            // doInBackground.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_exporting_contacts));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // Cancel sits on the positive button. It dismisses the dialog and calls cancel(true).
            // The loop in doInBackground does not check isCancelled, so it keeps running, but
            // AsyncTask then calls onCancelled instead of onPostExecute, so nothing is shared.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                List<VCard> vCardList = new ArrayList<>();

                // An empty list skips the write and leaves file_created false, so the user sees
                // the failure dialog.
                int size = contacts.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Contact contact = contacts.get(i);
                        if (contact != null) {
                            vCardList.add(getVCard(context, contact));
                            // Example with 3 contacts: after the second, 2*100/3 = 66.67, which is
                            // truncated to 66. The last contact always gives 100. Null entries are
                            // skipped but still count toward size.
                            int progress = i + 1;
                            double actual = ((double) (progress * 100)) / ((double) size);
                            progressDialog.setProgress((int) actual);
                        }
                    }

                    // Writes every card into a single file. Any exception here or in getVCard,
                    // such as an unreadable photo, aborts the whole export.
                    Ezvcard.write(vCardList).go(new File(storage_file_path));

                    file_created = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                file_created = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog may already be gone after Cancel was pressed, so it is dismissed only if
            // it is still showing.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            if (file_created) {
                uploadFile(context, storage_file_path);
            } else {
                DialogUtility.showDialog(context, context.getString(R.string.prompt_upload_failed));
            }
        }

    }

    /**
     * Maps one Contact to a VCard. Null strings are turned into empty ones, and each property is
     * added only when it has content. For phones, emails, addresses and events, one value is kept
     * for each supported type: a later entry of that type replaces an earlier one, and entries of
     * other types are dropped. The lists and each item's getType must be non-null, or a
     * NullPointerException escapes.
     */
    private static VCard getVCard(Activity context, Contact contact) throws IOException {
        VCard vcard = new VCard();

        String given_name = (contact.getGivenName() == null) ? "" : contact.getGivenName();
        String middle_name = (contact.getMiddleName() == null) ? "" : contact.getMiddleName();
        String family_name = (contact.getFamilyName() == null) ? "" : contact.getFamilyName();
        String name_prefix = (contact.getPrefix() == null) ? "" : contact.getPrefix();
        String name_suffix = (contact.getSuffix() == null) ? "" : contact.getSuffix();
        String nick_name = (contact.getNickname() == null) ? "" : contact.getNickname();

        // Structured name
        StructuredName structuredName = new StructuredName();
        structuredName.setGiven(given_name);
        structuredName.setFamily(family_name);
        // Empty parts still go into the name lists. The whole name is attached only when the check
        // below finds at least one part non-empty.
        structuredName.getAdditionalNames().add(middle_name);
        structuredName.getPrefixes().add(name_prefix);
        structuredName.getSuffixes().add(name_suffix);
        // Example: a contact with only a nickname has all five parts empty, so no N property is
        // written.
        if (!(given_name.isEmpty() && middle_name.isEmpty() && family_name.isEmpty() && name_prefix.isEmpty() && name_suffix.isEmpty())) {
            vcard.setStructuredName(structuredName);
        }

        // Nick name
        if (!nick_name.isEmpty()) {
            vcard.setNickname(nick_name);
        }

        String phonetic_first_name, phonetic_middle_name, phonetic_last_name;
        phonetic_first_name = (contact.getPhoneticFirstName() == null) ? "" : contact.getPhoneticFirstName();
        phonetic_middle_name = (contact.getPhoneticMiddleName() == null) ? "" : contact.getPhoneticMiddleName();
        phonetic_last_name = (contact.getPhoneticLastName() == null) ? "" : contact.getPhoneticLastName();
        if (!phonetic_first_name.isEmpty()) {
            vcard.addExtendedProperty(PROPERTY_PHONETIC_FIRST_NAME, phonetic_first_name);
        }
        if (!phonetic_middle_name.isEmpty()) {
            vcard.addExtendedProperty(PROPERTY_PHONETIC_MIDDLE_NAME, phonetic_middle_name);
        }
        if (!phonetic_last_name.isEmpty()) {
            vcard.addExtendedProperty(PROPERTY_PHONETIC_LAST_NAME, phonetic_last_name);
        }

        String job_title = (contact.getCompanyTitle() == null) ? "" : contact.getCompanyTitle();
        String company = (contact.getCompanyName() == null) ? "" : contact.getCompanyName();
        // The title and the organization are each written only when non-empty, and independently
        // of each other.
        if (!job_title.isEmpty()) {
            vcard.addTitle(job_title);
        }
        if (!company.isEmpty()) {
            vcard.setOrganization(company);
        }

        List<PhoneNumber> phoneNumbers = contact.getPhoneNumbers();
        int phoneNumbersCount = phoneNumbers.size();
        // One slot per supported type. Entries are matched on the text of getType. An entry whose
        // number is null sets its slot back to empty, which removes an earlier number of that
        // type.
        String CELL = "", HOME = "", WORK = "", MAIN = "", FAX_WORK = "", FAX_HOME = "", PAGER = "";
        for (int i = 0; i < phoneNumbersCount; i++) {
            PhoneNumber phoneNumber = phoneNumbers.get(i);
            if (phoneNumber != null) {
                String number = (phoneNumber.getNumber() == null) ? "" : phoneNumber.getNumber();
                String type = phoneNumber.getType().toString();
                if (type.equalsIgnoreCase("MOBILE")) {
                    CELL = number;
                }
                if (type.equalsIgnoreCase("HOME")) {
                    HOME = number;
                }
                if (type.equalsIgnoreCase("WORK")) {
                    WORK = number;
                }
                if (type.equalsIgnoreCase("MAIN")) {
                    MAIN = number;
                }
                if (type.equalsIgnoreCase("FAX_WORK")) {
                    FAX_WORK = number;
                }
                if (type.equalsIgnoreCase("FAX_HOME")) {
                    FAX_HOME = number;
                }
                if (type.equalsIgnoreCase("PAGER")) {
                    PAGER = number;
                }
            }
        }

        // Numbers are written in a fixed order, cell first and pager last, whatever order the
        // contact lists them in.
        if (!CELL.isEmpty()) {
            vcard.addTelephoneNumber(CELL, TelephoneType.CELL);
        }
        if (!HOME.isEmpty()) {
            vcard.addTelephoneNumber(HOME, TelephoneType.HOME);
        }
        if (!WORK.isEmpty()) {
            vcard.addTelephoneNumber(WORK, TelephoneType.WORK);
        }
        if (!MAIN.isEmpty()) {
            // A MAIN number is tagged PREF only, with no home or work type.
            vcard.addTelephoneNumber(MAIN, TelephoneType.PREF);
        }
        if (!FAX_WORK.isEmpty()) {
            // Fax numbers carry two types, FAX plus WORK or HOME.
            vcard.addTelephoneNumber(FAX_WORK, TelephoneType.FAX, TelephoneType.WORK);
        }
        if (!FAX_HOME.isEmpty()) {
            vcard.addTelephoneNumber(FAX_HOME, TelephoneType.FAX, TelephoneType.HOME);
        }
        if (!PAGER.isEmpty()) {
            vcard.addTelephoneNumber(PAGER, TelephoneType.PAGER);
        }

        List<Email> emails = contact.getEmails();
        int emailCount = emails.size();
        // Same last-one-wins rule as for phones, over three email types.
        String HOME_EMAIL = "", WORK_EMAIL = "", OTHER_EMAIL = "";
        for (int i = 0; i < emailCount; i++) {
            Email email = emails.get(i);
            if (email != null) {
                String address = (email.getAddress() == null) ? "" : email.getAddress();
                String type = email.getType().toString();
                if (type.equalsIgnoreCase("HOME")) {
                    HOME_EMAIL = address;
                }
                if (type.equalsIgnoreCase("WORK")) {
                    WORK_EMAIL = address;
                }
                if (type.equalsIgnoreCase("OTHER")) {
                    OTHER_EMAIL = address;
                }
            }
        }
        if (!HOME_EMAIL.isEmpty()) {
            vcard.addEmail(HOME_EMAIL, EmailType.HOME);
        }
        if (!WORK_EMAIL.isEmpty()) {
            vcard.addEmail(WORK_EMAIL, EmailType.WORK);
        }
        if (!OTHER_EMAIL.isEmpty()) {
            // An OTHER email is tagged INTERNET.
            vcard.addEmail(OTHER_EMAIL, EmailType.INTERNET);
        }

        List<Address> addressList = contact.getAddresses();
        int addressCount = addressList.size();
        // Five fields per address type. A later address of the same type replaces all five fields,
        // including with empty values.
        String STREET_HOME = "", CITY_HOME = "", REGION_HOME = "", COUNTRY_HOME = "", ZIP_HOME = "",
                STREET_WORK = "", CITY_WORK = "", REGION_WORK = "", COUNTRY_WORK = "", ZIP_WORK = "",
                STREET_OTHER = "", CITY_OTHER = "", REGION_OTHER = "", COUNTRY_OTHER = "", ZIP_OTHER = "";
        for (int i = 0; i < addressCount; i++) {
            Address address = addressList.get(i);
            if (address != null) {
                String street = (address.getStreet() == null) ? "" : address.getStreet();
                String city = (address.getCity() == null) ? "" : address.getCity();
                String region = (address.getRegion() == null) ? "" : address.getRegion();
                String country = (address.getCountry() == null) ? "" : address.getCountry();
                String zip = (address.getPostcode() == null) ? "" : address.getPostcode();
                String type = address.getType().toString();
                if (type.equalsIgnoreCase("HOME")) {
                    STREET_HOME = street;
                    CITY_HOME = city;
                    REGION_HOME = region;
                    COUNTRY_HOME = country;
                    ZIP_HOME = zip;
                }
                if (type.equalsIgnoreCase("WORK")) {
                    STREET_WORK = street;
                    CITY_WORK = city;
                    REGION_WORK = region;
                    COUNTRY_WORK = country;
                    ZIP_WORK = zip;
                }
                if (type.equalsIgnoreCase("OTHER")) {
                    STREET_OTHER = street;
                    CITY_OTHER = city;
                    REGION_OTHER = region;
                    COUNTRY_OTHER = country;
                    ZIP_OTHER = zip;
                }
            }
        }

        // Each address is built in full but added only when at least one of its five fields is
        // non-empty.
        ezvcard.property.Address address = new ezvcard.property.Address();
        address.setStreetAddress(STREET_HOME);
        address.setLocality(CITY_HOME);
        address.setRegion(REGION_HOME);
        address.setCountry(COUNTRY_HOME);
        address.setPostalCode(ZIP_HOME);
        address.getTypes().add(AddressType.HOME);
        if (!(STREET_HOME.isEmpty() && CITY_HOME.isEmpty() && REGION_HOME.isEmpty() && COUNTRY_HOME.isEmpty() && ZIP_HOME.isEmpty())) {
            vcard.addAddress(address);
        }

        ezvcard.property.Address address_work = new ezvcard.property.Address();
        address_work.setStreetAddress(STREET_WORK);
        address_work.setLocality(CITY_WORK);
        address_work.setRegion(REGION_WORK);
        address_work.setCountry(COUNTRY_WORK);
        address_work.setPostalCode(ZIP_WORK);
        address_work.getTypes().add(AddressType.WORK);
        if (!(STREET_WORK.isEmpty() && CITY_WORK.isEmpty() && REGION_WORK.isEmpty() && COUNTRY_WORK.isEmpty() && ZIP_WORK.isEmpty())) {
            vcard.addAddress(address_work);
        }

        ezvcard.property.Address address_other = new ezvcard.property.Address();
        address_other.setStreetAddress(STREET_OTHER);
        address_other.setLocality(CITY_OTHER);
        address_other.setRegion(REGION_OTHER);
        address_other.setCountry(COUNTRY_OTHER);
        address_other.setPostalCode(ZIP_OTHER);
        // An OTHER address is tagged PREF.
        address_other.getTypes().add(AddressType.PREF);
        if (!(STREET_OTHER.isEmpty() && CITY_OTHER.isEmpty() && REGION_OTHER.isEmpty() && COUNTRY_OTHER.isEmpty() && ZIP_OTHER.isEmpty())) {
            vcard.addAddress(address_other);
        }

        List<Event> eventList = contact.getEvents();
        int eventCount = eventList.size();
        // Only the last ANNIVERSARY and the last BIRTHDAY event are kept. Other event types are
        // dropped.
        String ANNIVERSARY = "", BIRTHDAY = "";
        for (int i = 0; i < eventCount; i++) {
            Event event = eventList.get(i);
            if (event != null) {
                String date = (event.getStartDate() == null) ? "" : event.getStartDate();
                String type = event.getType().toString();
                if (type.equalsIgnoreCase("ANNIVERSARY")) {
                    ANNIVERSARY = date;
                }
                if (type.equalsIgnoreCase("BIRTHDAY")) {
                    BIRTHDAY = date;
                }
            }
        }

        if (!ANNIVERSARY.isEmpty()) {
            // The anniversary is written as an X-ANDROID-CUSTOM raw property, with the stored date
            // placed unchanged into a fixed semicolon-separated value.
            String custom = "vnd.android.cursor.item/contact_event" + ";" + ANNIVERSARY + ";" + 1 + ";;;;;;;;;;;;;;" ;
            vcard.addProperty(new RawProperty("X-ANDROID-CUSTOM", custom));
        }

        if (!BIRTHDAY.isEmpty()) {
            // getDate reads only yyyy-MM-dd; a birthday in any other form, such as one stored
            // without a year ("--04-23"), is written as stored.
            Date birthday_date = getDate(BIRTHDAY);
            if (birthday_date != null) {
                // The false argument marks the birthday as a date without a time of day.
                vcard.setBirthday(new Birthday(birthday_date, false));
            } else {
                vcard.addProperty(new RawProperty("BDAY", BIRTHDAY));
            }
        }

        List<String> webSitesList = contact.getWebsites();
        int webSitesCount = webSitesList.size();
        // Every non-empty website becomes its own URL property, in list order.
        for (int i = 0; i < webSitesCount; i++) {
            String site = webSitesList.get(i);
            if (site != null && !site.isEmpty()) {
                vcard.addUrl(site);
            }
        }

        String notes = (contact.getNote() == null) ? "" : contact.getNote();
        if (notes != null && !notes.isEmpty()) {
            vcard.addNote(notes);
        }

        String photo_uri = contact.getPhotoUri();
        // A null photo URI skips the photo. An IOException while opening or reading it propagates
        // and fails the whole export.
        if (photo_uri != null) {
            // The photo is always tagged as JPEG, whatever its real format. The stream is read to
            // the end and closed here.
            try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(photo_uri))) {
                byte[] bytes = getBytes(inputStream);
                vcard.addPhoto(new Photo(bytes, ImageType.JPEG));
            }
        }

        return vcard;
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes held in memory. The
     * caller owns the stream and closes it.
     */
    public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Returns null, after printing the stack trace, when the text does not start with a yyyy-MM-dd
     * date. parse reads from the start and ignores trailing text. The formatter is lenient by
     * default, so "1990-13-01" rolls over to 1991-01-01 instead of failing. The date is read at
     * local midnight.
     */
    public static Date getDate(String string_date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            return dateFormat.parse(string_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
