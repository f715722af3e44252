/*
 * Loads the device's contacts into a list screen, lets the user narrow it by group, account and
 * name, and exports or uploads the selected ones. Contacts are read on worker threads: straight
 * away when no cache file exists, otherwise the cached list is shown first and a silent re-read
 * replaces it. Three lists are kept in step: master_contacts holds everything loaded,
 * master_contacts_before_search holds the filtered result that searches start from, and contacts
 * is what the adapter shows. The shared ContactList selection is what backup and upload write out,
 * and both clear it when they finish.
 */
package grant.contacts.export.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import grant.contacts.export.ExportContactActivity;
import grant.contacts.export.R;
import grant.contacts.export.adapter.ExportContactListAdapter;
import grant.contacts.export.cache.BaseContext;
import grant.contacts.export.cache.ContactList;
import grant.contacts.export.contacts.Accounts;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.contacts.Contacts;
import grant.contacts.export.contacts.Email;
import grant.contacts.export.contacts.Group;
import grant.contacts.export.contacts.Groups;
import grant.contacts.export.contacts.PhoneNumber;
import grant.contacts.export.file.ContactAccess;
import grant.contacts.export.file.FileFolderPicker;
import grant.contacts.export.file.FileHelper;
import grant.contacts.export.file.StorageAccess;
import grant.contacts.export.utility.ContactsManager;
import grant.contacts.export.utility.CsvUtility;
import grant.contacts.export.utility.DialogUtility;
import grant.contacts.export.utility.ExcelUtility;
import grant.contacts.export.utility.HtmlUtility;
import grant.contacts.export.utility.JsonUtility;
import grant.contacts.export.utility.PDFWriterUtility;
import grant.contacts.export.utility.PreferenceUtility;
import grant.contacts.export.utility.ProgressUtility;
import grant.contacts.export.utility.TextUtility;
import grant.contacts.export.utility.TsvUtility;
import grant.contacts.export.utility.UploadManager;
import grant.contacts.export.utility.VcfUtility;
import grant.contacts.export.utility.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Must be attached to an ExportContactActivity, because pickFolder and openExports cast
 * getActivity() to that type; most other calls go through the activity held by BaseContext.
 */
public class ContactListFragment extends Fragment {
    /**
     * Root of the inflated layout; every findViewById below goes through it, so methods that touch
     * views only work after onCreateView has run.
     */
    View view = null;
    /**
     * Group list read together with the contacts; GROUP_DATA and GROUP_NAMES are both derived from
     * it and are replaced on each load.
     */
    Group GROUP_INFO = null;
    /**
     * Maps a contact id, as a string, to that contact's group name; extraction uses it to set each
     * contact's group.
     */
    HashMap<String, String> GROUP_DATA = new HashMap<String, String>();
    /**
     * Group names with duplicates removed, in first-seen order; filterByGroups shows them and
     * checked_group_item indexes into them.
     */
    ArrayList<String> GROUP_NAMES = new ArrayList<String>();
    /**
     * Every contact kept by the last load; filters always start from this list, never from the
     * visible one.
     */
    ArrayList<Contact> master_contacts = new ArrayList<Contact>();
    /**
     * The visible list as it was after the last filter or reset, outside search mode; an empty
     * search restores contacts from it.
     */
    ArrayList<Contact> master_contacts_before_search = new ArrayList<Contact>();
    /**
     * The list the adapter displays; it is changed in place with clear and addAll before each
     * notifyDataSetChanged.
     */
    ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Last text passed to search.
     */
    String query = "";
    RecyclerView rv = null;
    ExportContactListAdapter contacts_adapter = null;
    /**
     * Index into GROUP_NAMES of the chosen group filter; -1 means no group filter, and the
     * single-choice dialog then shows nothing ticked.
     */
    int checked_group_item = -1;
    /**
     * One flag per entry of Accounts.ACCOUNTS, in the same order; null until contacts have loaded,
     * which makes filterByAccounts do nothing.
     */
    boolean[] checked_account_items = null;

    // save backup
    public String SELECTED_STORAGE_FOLDER;
    /**
     * Preference key under which the last folder picked for backups is stored as a URI string.
     */
    private static final String CACHE_SELECTED_STORAGE_URI = "CACHE_SELECTED_STORAGE_URI";
    /**
     * The open backup settings dialog, or null once it is dismissed; backup and pickFolder check
     * it before touching its views.
     */
    Dialog backup_dialog = null;

    public ContactListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment framework adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        rv = (RecyclerView)view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);

        // allow access to contacts
        Contacts.initialize(getActivity());
        // Hides the list controls and starts the load; the views it hides are shown again by
        // updateContactStatus once a list arrives.
        requestPermissionToAccessContacts();

        ((CheckBox)view.findViewById(R.id.is_checked)).setOnCheckedChangeListener(tick_all_listener);
        ((LinearLayout)view.findViewById(R.id.export_contacts_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view is hidden for 50 ms and shown again just before the backup flow
                // starts; the same pattern is used for the upload and clear-tags buttons.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        requestStorageAccessToBackup();
                    }
                }, 50);
            }
        });
        ((LinearLayout)view.findViewById(R.id.upload_holder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        uploadDialog();
                    }
                }, 50);
            }
        });
        ((ImageView)view.findViewById(R.id.cancel_tags)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                        // Clearing the filter tags shows the full master list again and sets the
                        // restore point for search to that same list.
                        contacts.clear();
                        contacts.addAll(master_contacts);

                        master_contacts_before_search.clear();
                        master_contacts_before_search.addAll(contacts);

                        // Fresh arrays drop any account or group ticks, so the filter dialogs open
                        // with nothing chosen.
                        checked_account_items = new boolean[Accounts.ACCOUNTS.length];
                        checked_group_item = -1;
                        BaseContext.instance().activity.setUserContacts(contacts);
                        BaseContext.instance().activity.continueContactSearch();
                        // Passing null for both tag lists clears the filter tags the activity
                        // shows.
                        BaseContext.instance().activity.updateTags(null, null);
                        contacts_adapter.notifyDataSetChanged();
                        updateContactStatus();

                        // The select-all box is ticked only when the visible list and the
                        // selection have the same size.
                        ArrayList<Contact> selected_contacts = ContactList.instance().contacts;
                        if (contacts.size() == selected_contacts.size()) {
                            updateSelectAllButton(true);
                        } else {
                            updateSelectAllButton(false);
                        }
                    }
                }, 50);
            }
        });

        return view;
    }

    // get contacts from users phone
    private void requestPermissionToAccessContacts() {
        ((LinearLayout)view.findViewById(R.id.select_all_holder)).setVisibility(View.GONE);
        ((LinearLayout)view.findViewById(R.id.menu_holder)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.no_contact_prompt)).setVisibility(View.GONE);

        // On denial the activity is closed, since the screen has nothing to show without contact
        // access.
        ContactAccess.requestContactAccess(getActivity(), new ContactAccess.OnContactAccessListener() {
            @Override
            public void onContactAccessResult(boolean granted) {
                if (granted) {
                    // if theres no cache, get contacts in foreground
                    // theres cache already but contacts might have changed, get contacts in background
                    String cache_file_path = ContactsManager.getContactsCacheFilePath(getActivity());
                    File cache_file = new File(cache_file_path);
                    // No cache file means nothing to show yet, so the blocking load with a
                    // progress dialog runs; otherwise the cache is shown at once and a re-read
                    // runs behind it with only the small progress bar.
                    if (!cache_file.exists()) {
                        extractContactsInForeground();
                    } else {
                        ArrayList<Contact> cache_contacts = ContactsManager.getCachedContacts(getActivity());
                        loadCacheContacts(cache_contacts);
                        extractContactsInBackground();
                    }
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Runs on the thread pool executor rather than the default serial one, so it does not wait
     * behind other AsyncTasks.
     */
    public void extractContactsInForeground() {
        new ExtractContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void extractContactsInBackground() {
        new ExtractContactsInBackground((ProgressBar)view.findViewById(R.id.progress_indicator)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows contacts from the cache the same way a fresh load does, except that nothing is written
     * back to the cache.
     */
    private void loadCacheContacts(ArrayList<Contact> cache_contacts) {

        // get contacts
        contacts = cache_contacts;

        // get contact groups
        GROUP_INFO = Groups.getGroupList(getContext());
        // Group names come from the group list, not from the cached contacts, so they reflect the
        // device at the time of this call.
        GROUP_DATA = Groups.getGroupData(getContext(), GROUP_INFO.GROUPS);
        GROUP_NAMES = GROUP_INFO.GROUP_NAMES;
        // Passing through a LinkedHashSet drops repeats but keeps first-seen order, e.g. Family,
        // Work, Family becomes Family, Work.
        GROUP_NAMES = new ArrayList<String>(new LinkedHashSet<String>(GROUP_NAMES));

        // save master contacts
        master_contacts.clear();
        master_contacts_before_search.clear();

        // Both master lists start equal to the loaded list because no filter or search is active
        // yet.
        master_contacts.addAll(contacts);
        master_contacts_before_search.addAll(contacts);

        BaseContext.instance().activity.setUserContacts(contacts);

        // display contacts
        contacts_adapter = new ExportContactListAdapter(ContactListFragment.this, contacts);
        // A new adapter is built here because this runs before any load has set one.
        rv.setAdapter(contacts_adapter);

        updateContactStatus();

        // create new arrays for filter
        checked_account_items = new boolean[Accounts.ACCOUNTS.length];
        checked_group_item = -1;
    }

    public void updateContactStatus() {
        // An empty list shows the no-contacts prompt and hides the select-all row; any contact
        // reverses both.
        if (contacts.size() > 0) {
            ((TextView)view.findViewById(R.id.no_contact_prompt)).setVisibility(View.GONE);
            ((LinearLayout)view.findViewById(R.id.select_all_holder)).setVisibility(View.VISIBLE);
        } else {
            ((TextView)view.findViewById(R.id.no_contact_prompt)).setVisibility(View.VISIBLE);
            ((LinearLayout)view.findViewById(R.id.select_all_holder)).setVisibility(View.GONE);
        }
    }

    public void hideMenuOption() {
        ((LinearLayout)view.findViewById(R.id.menu_holder)).setVisibility(View.GONE);
    }

    public void showMenuOption() {
        ((LinearLayout)view.findViewById(R.id.menu_holder)).setVisibility(View.VISIBLE);
    }

    /**
     * Adds to the shared selection only when the adapter does not already report the contact as
     * selected, so no contact is listed twice.
     */
    public void addContact(Contact contact_to_add) {
        if (!ExportContactListAdapter.isSelected(contact_to_add)) {
            ContactList.instance().contacts.add(contact_to_add);
        }
    }

    /**
     * Ticking the box selects every contact through the activity and unticking clears the
     * selection; updateSelectAllButton detaches it while setting the box in code.
     */
    CompoundButton.OnCheckedChangeListener tick_all_listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                BaseContext.instance().activity.selectAll();
            } else {
                BaseContext.instance().activity.clearSelection();
            }
        }
    };
    /**
     * The listener is removed before setChecked and put back after, so syncing the box to the list
     * does not select or clear anything.
     */
    public void updateSelectAllButton(boolean checked) {
        ((CheckBox)view.findViewById(R.id.is_checked)).setOnCheckedChangeListener(null);
        ((CheckBox)view.findViewById(R.id.is_checked)).setChecked(checked);
        ((CheckBox)view.findViewById(R.id.is_checked)).setOnCheckedChangeListener(tick_all_listener);
    }

    /**
     * Matches by id compared as strings, ignoring case; if several entries share the id, the last
     * one found is removed and the rest stay.
     */
    public void removeContact(Contact contact_to_remove) {
        int position = -1;
        for (int i = 0; i < ContactList.instance().contacts.size(); i++) {
            Contact contact = ContactList.instance().contacts.get(i);
            if (contact_to_remove != null && contact != null) {
                if (String.valueOf(contact_to_remove.getId()).equalsIgnoreCase(String.valueOf(contact.getId()))) {
                    position = i;
                }
            }
        }
        if (position != -1) {
            ContactList.instance().contacts.remove(position);
            // The adapter is refreshed only once one is attached, as removal can happen before a
            // list has been set.
            if(rv.getAdapter() != null && contacts_adapter != null) {
                contacts_adapter.notifyDataSetChanged();
            }
        }
    }

    public void updateListMode() {
        BaseContext.instance().activity.updateListMode();
    }

    /**
     * Redraws every row so selection ticks reflect the shared ContactList.
     */
    public void updateSelection() {
        if (rv != null) {
            if (rv.getAdapter() != null) {
                rv.getAdapter().notifyDataSetChanged();
            }
        }
    }


    // get contacts with their accounts and groups
    public class ExtractContacts extends AsyncTask<String, Integer, String> {
        /**
         * Modal progress dialog; its cancel button stops the task and empties the visible list.
         */
        ProgressUtility progressDialog;
        /**
         * Everything the contacts query returns, before contacts with no name, number or email are
         * dropped.
         */
        List<Contact> raw_contacts = null;
        /**
         * Built on the worker thread and copied into contacts only in onPostExecute.
         */
        ArrayList<Contact> extracted_contacts = new ArrayList<Contact>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressUtility(BaseContext.instance().activity);
            progressDialog.setMessage(getString(R.string.prompt_loading_contacts));
            progressDialog.setCancelable(false);
            progressDialog.getDialog().setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                cancel(true);
                contacts.clear();
                updateContactStatus();
            });
            // If the activity is already gone the dialog is not shown, but the task still runs.
            if (BaseContext.instance().activity.isDestroyed()) return;
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Group data is read after the contacts query and before the loop, as the loop
                // looks up each contact's group by id.
                raw_contacts = Contacts.getQuery().find();

                GROUP_INFO = Groups.getGroupList(getContext());
                GROUP_DATA = Groups.getGroupData(getContext(), GROUP_INFO.GROUPS);
                GROUP_NAMES = GROUP_INFO.GROUP_NAMES;
                GROUP_NAMES = new ArrayList<String>(new LinkedHashSet<String>(GROUP_NAMES));

                for (int i = 0; i < raw_contacts.size(); i++) {
                    // Progress in percent over the raw list, e.g. with 3 contacts the first gives
                    // (1*100)/3 = 33 after truncation and the last gives 100.
                    int progress = (int)((double)((i + 1) * 100) / raw_contacts.size());
                    // Progress is set through runOnUiThread because dialogs may only be changed on
                    // the main thread.
                    BaseContext.instance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                    Contact contact = raw_contacts.get(i);
                    if (contact != null) {
                        List<PhoneNumber> number = contact.getPhoneNumbers();
                        List<Email> emails = contact.getEmails();
                        boolean has_display_name = doesContactHaveDisplayName(contact);
                        boolean has_phone_number = number != null && number.size() != 0;
                        boolean has_email = emails != null && emails.size() != 0;
                        // A contact is kept if it has any name part, at least one phone number or
                        // at least one email; a contact with none of these is skipped.
                        if (has_display_name || has_phone_number || has_email) {
                            // Accounts are fetched per contact id, one lookup for each kept
                            // contact.
                            contact.addAccounts(Accounts.getAccounts(getContext(), contact.getId()));
                            // A contact in no group gets whatever the map returns for a missing
                            // key.
                            contact.addGroupName(GROUP_DATA.get(String.valueOf(contact.getId())));
                            extracted_contacts.add(contact);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends the loop early; onPostExecute still runs and shows the contacts
                // kept so far.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The list read on the worker is applied here, on the UI thread; a cancelled task
            // never gets here, so the list that cancel emptied stays empty.
            contacts.clear();
            contacts.addAll(extracted_contacts);

            master_contacts.clear();
            master_contacts_before_search.clear();

            // The kept list is written to the cache before the adapter is built, so the next start
            // takes the quick cached path.
            ContactsManager.cacheContacts(getActivity(), contacts);
            master_contacts.addAll(contacts);
            master_contacts_before_search.addAll(contacts);

            BaseContext.instance().activity.setUserContacts(contacts);

            // A full load always installs a new adapter, replacing any built from the cache or a
            // refresh.
            contacts_adapter = new ExportContactListAdapter(ContactListFragment.this, contacts);
            rv.setAdapter(contacts_adapter);

            updateContactStatus();

            // create new arrays for filter
            checked_account_items = new boolean[Accounts.ACCOUNTS.length];
            checked_group_item = -1;

            if (BaseContext.instance().activity.revenue != null) {
                BaseContext.instance().activity.revenue.showFullScreenAds_ContactsLoaded();
            }
        }
    }

    /**
     * Re-reads contacts while cached ones are already on screen and swaps them in only if the read
     * succeeds; it shows only the small progress bar and cannot be cancelled by the user.
     */
    public class ExtractContactsInBackground extends AsyncTask<String, Integer, String> {
        List<Contact> raw_contacts = null;
        /**
         * Collected apart from contacts so the cached list stays visible until the read has
         * finished.
         */
        ArrayList<Contact> updated_contacts = new ArrayList<Contact>();
        ProgressBar progress_bar;

        public ExtractContactsInBackground(ProgressBar progress_bar) {
            this.progress_bar = progress_bar;
        }

        @Override
        protected void onPreExecute() {
            // The bar is optional; a null bar is skipped here and in onPostExecute.
            if (progress_bar != null) {
                progress_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                raw_contacts = Contacts.getQuery().find();
                // Cleared before filling so a reused list starts empty.
                updated_contacts.clear();

                GROUP_INFO = Groups.getGroupList(getContext());
                GROUP_DATA = Groups.getGroupData(getContext(), GROUP_INFO.GROUPS);
                GROUP_NAMES = GROUP_INFO.GROUP_NAMES;
                GROUP_NAMES = new ArrayList<String>(new LinkedHashSet<String>(GROUP_NAMES));

                for (int i = 0; i < raw_contacts.size(); i++) {
                    int progress = (int)((double)((i + 1) * 100) / raw_contacts.size());
                    BaseContext.instance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_bar.setProgress(progress);
                        }
                    });
                    Contact contact = raw_contacts.get(i);
                    if (contact != null) {
                        List<PhoneNumber> number = contact.getPhoneNumbers();
                        List<Email> emails = contact.getEmails();
                        boolean has_display_name = doesContactHaveDisplayName(contact);
                        boolean has_phone_number = number != null && number.size() != 0;
                        boolean has_email = emails != null && emails.size() != 0;
                        // Uses the same keep rule as the foreground load, so both paths produce
                        // the same list from the same data.
                        if (has_display_name || has_phone_number || has_email) {
                            contact.addAccounts(Accounts.getAccounts(getContext(), contact.getId()));
                            contact.addGroupName(GROUP_DATA.get(String.valueOf(contact.getId())));
                            updated_contacts.add(contact);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A non-null result tells onPostExecute the read failed.
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progress_bar != null) {
                progress_bar.setVisibility(View.INVISIBLE);
            }
            // A failed read keeps the cached list on screen and in the cache.
            if (result != null) return;

            // The lists are refilled in place, so existing references to contacts see the new
            // data.
            contacts.clear();
            contacts.addAll(updated_contacts);

            master_contacts.clear();
            master_contacts_before_search.clear();

            ContactsManager.cacheContacts(getActivity(), contacts);
            master_contacts.addAll(contacts);
            master_contacts_before_search.addAll(contacts);

            BaseContext.instance().activity.setUserContacts(contacts);
            // The activity updates its list mode after the data changes, since the selection can
            // refer to contacts that were replaced.
            BaseContext.instance().activity.updateListMode();

            // An adapter is built only if none is set; otherwise the one already showing contacts
            // is refreshed.
            if (rv.getAdapter() == null) {
                contacts_adapter = new ExportContactListAdapter(ContactListFragment.this, contacts);
                rv.setAdapter(contacts_adapter);
            } else {
                if (contacts_adapter != null) {
                    contacts_adapter.notifyDataSetChanged();
                }
            }

            updateContactStatus();

            if (BaseContext.instance().activity.revenue != null) {
                BaseContext.instance().activity.revenue.showFullScreenAds_ContactsLoaded();
            }
        }
    }


    /**
     * Opens the upload options for the current selection, or tells the user to select something
     * first.
     */
    private void uploadDialog() {
        // check if theres something to save
        ArrayList<Contact> contacts_to_save = new ArrayList<Contact>();
        // The selection is copied into a separate list, so clearing ContactList after the upload
        // starts leaves this copy intact.
        for (Contact contact : ContactList.instance().contacts) {
            contacts_to_save.add(contact);
        }
        if (contacts_to_save.size() == 0) {
            DialogUtility.showAlertDialog(getActivity(), getString(R.string.prompt_select_contact_upload));
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseContext.instance().activity);
        builder.setTitle(R.string.upload);
        builder.setItems(R.array.upload_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Each option index is mapped to the package name of the app that receives the
                // upload; an index outside 0 to 5 leaves the string empty.
                String storage = "";
                switch (item) {
                    case 0:
                        storage = "com.amazon.drive";
                        break;
                    case 1:
                        storage = "com.box.android";
                        break;
                    case 2:
                        storage = "com.dropbox.android";
                        break;
                    case 3:
                        storage = "com.google.android.apps.docs";
                        break;
                    case 4:
                        storage = "mega.privacy.android.app";
                        break;
                    case 5:
                        storage = "com.microsoft.skydrive";
                        break;
                }

                UploadManager.uploadContacts(BaseContext.instance().activity, contacts_to_save, storage);
                // The selection is cleared straight after handing off, and the list mode is then
                // updated to match.
                ContactList.instance().contacts.clear();
                BaseContext.instance().activity.updateListMode();
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Picking an option closes this dialog and opens the chosen sub-dialog; index 0 is accounts
     * and 1 is groups.
     */
    public void filterDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(BaseContext.instance().activity);
        builder.setTitle(R.string.prompt_filter);
        builder.setItems(R.array.filter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        filterByAccounts();
                        break;
                    case 1:
                        filterByGroups();
                        break;
                }
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        // The dialog is not shown when the activity is already destroyed.
        if (BaseContext.instance().activity.isDestroyed()) return;
        dialog.show();
    }

    /**
     * Single-choice dialog over GROUP_NAMES; a tap only stores the index, and the filter runs on
     * Filter.
     */
    public void filterByGroups() {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BaseContext.instance().activity);
        builder.setTitle(getText(R.string.groups))
                .setSingleChoiceItems(GROUP_NAMES.toArray(new String[GROUP_NAMES.size()]), checked_group_item,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set on every tap, so a group tapped before Cancel stays stored
                                // and is used by the next filter run.
                                checked_group_item = which;
                            }
                        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        filterByGroupsAndAccounts();
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Multi-choice dialog over Accounts.ACCOUNTS that reads and writes checked_account_items.
     */
    public void filterByAccounts() {
        // Null until a load has run, so the dialog cannot open before contacts exist.
        if (checked_account_items == null) {
            return;
        }
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BaseContext.instance().activity);
        builder.setTitle(getText(R.string.accounts))
                .setMultiChoiceItems(Accounts.ACCOUNTS, checked_account_items, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        filterByGroupsAndAccounts();
                    }
                });

        builder.create().show();
    }

    public void filterContacts() {
        new FilterContacts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears the selection and empties the visible list before the filter task starts, because
     * FilterContacts appends its result to contacts instead of replacing it.
     */
    private void filterByGroupsAndAccounts() {
        ContactList.instance().contacts.clear();
        BaseContext.instance().activity.updateListMode();
        if (contacts != null) {
            contacts.clear();
        }
        if (contacts_adapter != null) {
            contacts_adapter.notifyDataSetChanged();
        }
        filterContacts();
    }

    /**
     * Rebuilds the visible list from master_contacts with the stored group and account choices:
     * group first, then accounts.
     */
    public class FilterContacts extends AsyncTask<String, Integer, String> {
        ProgressUtility progressDialog;
        /**
         * At most one name, as the group dialog allows a single choice.
         */
        ArrayList<String> group_parameters = new ArrayList<String>();
        ArrayList<String> account_parameters = new ArrayList<String>();
        ArrayList<Contact> filtered_contacts = new ArrayList<Contact>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressUtility(BaseContext.instance().activity);
            progressDialog.setMessage(getString(R.string.prompt_filtering_contacts));
            progressDialog.setCancelable(false);
            progressDialog.getDialog().setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                // Cancelling stops the task before onPostExecute, so the list stays as
                // filterByGroupsAndAccounts left it, empty.
                cancel(true);
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Turns the stored dialog state into names: the group index into its name and each
                // ticked flag into the account at the same position.
                if (checked_group_item != -1) {
                    group_parameters.add(GROUP_NAMES.get(checked_group_item));
                }

                int index = 0;
                for (boolean b : checked_account_items) {
                    if (b) {
                        account_parameters.add(Accounts.ACCOUNTS[index]);
                    }
                    index++;
                }

                ArrayList<Contact> after_group_filter = new ArrayList<Contact>();
                for (int i = 0; i < master_contacts.size(); i++) {
                    int progress = (int)((double)((i + 1) * 100) / master_contacts.size());
                    BaseContext.instance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                    Contact contact = master_contacts.get(i);
                    if (contact != null) {
                        // Contacts without a group never pass a group filter.
                        if (contact.getGroupName() == null) {
                            continue;
                        }
                        for (String parameter : group_parameters) {
                            if (contact.getGroupName().equalsIgnoreCase(parameter)) {
                                after_group_filter.add(contact);
                                break;
                            }
                        }
                    }
                }
                // With no group chosen every master contact goes on to the account step, including
                // those the loop skipped for having no group.
                if (group_parameters.size() == 0) {
                    after_group_filter.addAll(master_contacts);
                }

                ArrayList<Contact> after_account_filter = new ArrayList<Contact>();
                for (int i = 0; i < after_group_filter.size(); i++) {
                    int progress = (int)((double)((i + 1) * 100) / after_group_filter.size());
                    BaseContext.instance().activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                    Contact contact = after_group_filter.get(i);
                    if (contact != null) {
                        // A contact must have every chosen account, e.g. with A and B ticked, [A]
                        // is dropped and [A, B, C] is kept; a contact whose account list is null
                        // passes.
                        boolean all_parameters_satisifed = true;
                        if (contact.getAccounts() != null) {
                            for (String parameter : account_parameters) {
                                if (!contact.getAccounts().contains(parameter)) {
                                    all_parameters_satisifed = false;
                                }
                            }
                        }
                        if (all_parameters_satisifed) {
                            after_account_filter.add(contact);
                        }
                    }
                }

                // Results are kept apart; onPostExecute appends them on the UI thread to the list
                // that filterByGroupsAndAccounts emptied before starting this task.
                filtered_contacts.addAll(after_account_filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Appended to contacts, which filterByGroupsAndAccounts emptied before this task
            // started.
            contacts.addAll(filtered_contacts);

            // there were no filters applied
            if (group_parameters.size() == 0 && account_parameters.size() == 0) {
                contacts.clear();
                contacts.addAll(master_contacts);
            }

            // save contacts before search
            if (!BaseContext.instance().activity.getSearchMode()) {
                master_contacts_before_search.clear();
                master_contacts_before_search.addAll(contacts);
            }

            BaseContext.instance().activity.setUserContacts(contacts);
            // The activity shows tags for the group and account names in use; empty lists mean no
            // tags.
            BaseContext.instance().activity.updateTags(group_parameters, account_parameters);
            if (contacts_adapter != null) {
                contacts_adapter.notifyDataSetChanged();
            } else {
                contacts_adapter = new ExportContactListAdapter(ContactListFragment.this, contacts);
                if (rv != null) {
                    rv.setAdapter(contacts_adapter);
                }
            }
            updateContactStatus();
        }
    }

    // check - if contact has a name
    private boolean doesContactHaveDisplayName(Contact contact) {
        // Null parts count as empty; the contact has a display name when the parts joined together
        // are not empty, e.g. only the nickname Bo gives true.
        String prefix = contact.getPrefix() == null ? "" : contact.getPrefix();
        String given_name = contact.getGivenName() == null ? "" : contact.getGivenName();
        String middle_name = contact.getMiddleName() == null ? "" : contact.getMiddleName();
        String family_name = contact.getFamilyName() == null ? "" : contact.getFamilyName();
        String suffix = contact.getSuffix() == null ? "" : contact.getSuffix();
        String nickname = contact.getNickname() == null ? "" : contact.getNickname();

        prefix = prefix.isEmpty() ? "" : prefix;
        given_name = given_name.isEmpty() ? "" : given_name;
        middle_name = middle_name.isEmpty() ? "" : middle_name;
        family_name = family_name.isEmpty() ? "" : family_name;
        suffix = suffix.isEmpty() ? "" : suffix;
        nickname = nickname.isEmpty() ? "" : nickname;

        String display_name = prefix + given_name + middle_name + family_name + suffix + nickname;
        if (display_name.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }


    // save contacts
    private void requestStorageAccessToBackup() {
        // Asks for document storage access first; backupContacts runs only if it is granted.
        StorageAccess.requestStorageAccess(getActivity(), StorageAccess.RequestType.DOCUMENT, new StorageAccess.OnStorageAccessListener() {
            @Override
            public void onStorageAccessResult(boolean granted) {
                if (granted) {
                    backupContacts();
                }
            }
        });
    }
    /**
     * Opens the backup settings dialog for the current selection: file name, target folder,
     * format, and buttons to pick a folder, back up or cancel.
     */
    public void backupContacts() {
        // check if theres something to save
        ArrayList<Contact> contacts_to_save = new ArrayList<Contact>();
        for (Contact contact : ContactList.instance().contacts) {
            contacts_to_save.add(contact);
        }
        if (contacts_to_save.size() == 0) {
            DialogUtility.showAlertDialog(getActivity(), getString(R.string.prompt_select_contact));
            return;
        }

        LinearLayout layout = new LinearLayout(getContext());
        // The settings layout is inflated into a new LinearLayout used as the dialog's content.
        View.inflate(getContext(), R.layout.dialog_backup_settings, layout);

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        // Not cancellable by tapping outside, so it closes only through its buttons; on dismiss
        // the field is set back to null.
        builder.setView(layout).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                backup_dialog = null;
            }
        });
        backup_dialog = builder.create();
        // Shown before the findViewById calls below, as the dialog's views exist only once it has
        // been shown.
        backup_dialog.show();
        // file name - already has a file name
        ((TextView)backup_dialog.findViewById(R.id.file_name)).setText(getString(R.string.upload_title) + " [" + FileHelper.getTime() + "] [" + FileHelper.getDate() + "]");
        // file path - get saved file path
        String storage_uri = PreferenceUtility.getStringPreference(getActivity(), CACHE_SELECTED_STORAGE_URI, null);
        // A remembered folder is reused only if read and write access to its URI still holds;
        // otherwise no path is shown and SELECTED_STORAGE_FOLDER keeps any earlier value.
        if (storage_uri != null) {
            Uri uri = Uri.parse(storage_uri);
            if (StorageAccess.canReadAndWriteUri(getActivity(), uri)) {
                DocumentFile directory = DocumentFile.fromTreeUri(getActivity(), uri);
                SELECTED_STORAGE_FOLDER = directory.getUri().toString();
                ((TextView)backup_dialog.findViewById(R.id.selected_picture_path)).setText(".../" + directory.getName() + "/");
            }
        }
        ((TextView)backup_dialog.findViewById(R.id.select_path)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        requestStorageAccessToPickFolder();
                    }
                }, 100);
            }
        });

        ((TextView)backup_dialog.findViewById(R.id.backup)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        backup();
                    }
                }, 100);
            }
        });
        ((TextView)backup_dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        if (backup_dialog != null) {
                            backup_dialog.dismiss();
                        }
                    }
                }, 100);
            }
        });
    }
    /**
     * Validates the dialog's inputs, exports the selection in the chosen format, then closes the
     * dialog and clears the selection.
     */
    private void backup() {
        if (backup_dialog == null) {
            return;
        }

        // A folder must have been picked or restored from preferences before any file is written.
        if (SELECTED_STORAGE_FOLDER == null) {
            DialogUtility.showAlertDialog(getActivity(), getActivity().getString(R.string.prompt_select_directory));
            return;
        }

        String file_name = ((TextView) backup_dialog.findViewById(R.id.file_name)).getText().toString();
        if (file_name.isEmpty()) {
            DialogUtility.showDialog(getActivity(), getActivity().getString(R.string.prompt_enter_name));
            return;
        }

        // check validity of name
        boolean name_valid = false;
        // The whole name must consist of one or more word characters, whitespace, or the
        // punctuation quoted between \Q and \E; the default name of text, spaces and brackets
        // matches, while a letter such as é does not, since \w here covers only ASCII letters,
        // digits and underscore.
        String filter = "^[\\w\\s\\Q!\"#$%&'()*+,-.\\/:;<=>?@[]^_`{|}~\\E]+$";
        Pattern pattern = Pattern.compile(filter);
        Matcher matcher = pattern.matcher(file_name);
        if (matcher.matches()) {
            name_valid = true;
        }
        if (!name_valid) {
            DialogUtility.showDialog(getActivity(), getActivity().getString(R.string.prompt_enter_valid_name));
            return;
        }

        // collect selected contacts
        ArrayList<Contact> contacts_to_save = new ArrayList<Contact>();
        // The selection is copied so the exporter gets its own list before the shared one is
        // cleared below.
        for (Contact contact : ContactList.instance().contacts) {
            contacts_to_save.add(contact);
        }

        // save
        RadioGroup radio = backup_dialog.findViewById(R.id.format);

        // Chooses the exporter by the checked radio button; if none is checked the id is -1,
        // nothing is written, and the steps below still run.
        switch (radio.getCheckedRadioButtonId()) {
            case R.id.csv:
                convertToCSV(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.excel:
                convertToExcel(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.html:
                convertToHtml(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.json:
                convertToJson(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.pdf:
                convertToPDF(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.text:
                convertToText(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.tsv:
                convertToTSV(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.vcf:
                convertToVCF(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            case R.id.xml:
                convertToXml(contacts_to_save, file_name, SELECTED_STORAGE_FOLDER);
                break;
            default:
                break;
        }

        // reset view
        if (backup_dialog != null) {
            backup_dialog.dismiss();
        }
        // The selection is cleared right after the exporter is called, whether or not it wrote
        // anything.
        ContactList.instance().contacts.clear();
        BaseContext.instance().activity.updateListMode();
    }
    /**
     * Same storage request as for backup, followed by the folder picker.
     */
    private void requestStorageAccessToPickFolder() {
        StorageAccess.requestStorageAccess(getActivity(), StorageAccess.RequestType.DOCUMENT, new StorageAccess.OnStorageAccessListener() {
            @Override
            public void onStorageAccessResult(boolean granted) {
                if (granted) {
                    pickFolder();
                }
            }
        });
    }
    private void pickFolder() {
        ((ExportContactActivity)getActivity()).picker.pickFolder(new FileFolderPicker.OnFolderSelectedListener() {
            @Override
            public void onFolderSelected(Uri uri) {
                if (uri != null) {
                    DocumentFile dir = DocumentFile.fromTreeUri(getActivity(), uri);
                    // Only a folder that DocumentFile reports as writable is accepted; it is
                    // stored in the field, shown in the open dialog and saved to preferences for
                    // the next backup.
                    if (dir.canWrite()) {
                        SELECTED_STORAGE_FOLDER = uri.toString();
                        // update view and save settings
                        if (backup_dialog != null) {
                            ((TextView)backup_dialog.findViewById(R.id.selected_picture_path)).setText(".../" + dir.getName() + "/");
                        }
                        // save to cache
                        PreferenceUtility.saveStringPreference(getActivity(), CACHE_SELECTED_STORAGE_URI, SELECTED_STORAGE_FOLDER);
                    } else {
                        // A folder that cannot be written is refused with a message, and the
                        // previous folder stays selected.
                        String message = getActivity().getString(R.string.app_name) + " " + getActivity().getString(R.string.prompt_cannot_save_to_folder);
                        DialogUtility.showDialog(getActivity(), message);
                    }
                }
            }
        });
    }


    /**
     * Each convertTo method passes the fragment, the contacts, the file name and the folder URI
     * string to one exporter and adds nothing of its own.
     */
    public void convertToCSV(List<Contact> contacts_to_save, String file_name, String storage_path) {
        CsvUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToExcel(List<Contact> contacts_to_save, String file_name, String storage_path) {
        ExcelUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToHtml(List<Contact> contacts_to_save, String file_name, String storage_path) {
        HtmlUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToJson(List<Contact> contacts_to_save, String file_name, String storage_path) {
        JsonUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToPDF(List<Contact> contacts_to_save, String file_name, String storage_path) {
        PDFWriterUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToVCF(List<Contact> contacts_to_save, String file_name, String storage_path) {
        VcfUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToText(List<Contact> contacts_to_save, String file_name, String storage_path) {
        TextUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToTSV(List<Contact> contacts_to_save, String file_name, String storage_path) {
        TsvUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }
    public void convertToXml(List<Contact> contacts_to_save, String file_name, String storage_path) {
        XmlUtility.exportContacts(this, contacts_to_save, file_name, storage_path);
    }


    /**
     * Lets code that is given this fragment reach the activity's exports screen.
     */
    public void openExports() {
        ((ExportContactActivity)getActivity()).openExports();
    }

    /**
     * Empties the list and hides its controls, then always runs the blocking load, skipping the
     * cached path.
     */
    public void refresh() {
        // reset
        rv.setAdapter(new ExportContactListAdapter(ContactListFragment.this, new ArrayList<Contact>()));
        ((LinearLayout)view.findViewById(R.id.select_all_holder)).setVisibility(View.GONE);
        ((LinearLayout)view.findViewById(R.id.menu_holder)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.no_contact_prompt)).setVisibility(View.GONE);

        // refresh
        ContactAccess.requestContactAccess(getActivity(), new ContactAccess.OnContactAccessListener() {
            @Override
            public void onContactAccessResult(boolean granted) {
                if (granted) {
                    extractContactsInForeground();
                } else {
                    // Denying access here also closes the activity.
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Filters the visible list by a case-insensitive substring of each contact's display name, so
     * each new query narrows the current list further, e.g. an matches Dana; an empty query first
     * restores the list from master_contacts_before_search.
     */
    public void search(String text_query) {
        query = text_query;
        if (query == null || query.isEmpty()) {
            if (contacts != null) {
                contacts.clear();
                contacts.addAll(master_contacts_before_search);
            }
            BaseContext.instance().activity.setUserContacts(contacts);
            if (contacts_adapter != null) {
                contacts_adapter.notifyDataSetChanged();
            }
            updateContactStatus();
        }

        ArrayList<Contact> updated_contacts = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (contact != null) {
                // Both sides are lower-cased with the device locale before comparing, so the match
                // ignores case.
                String display_name = contact != null ? ExportContactListAdapter.getDisplayName(contact).toLowerCase(Locale.getDefault()) : "";
                if (display_name.contains(query.toLowerCase(Locale.getDefault()))) {
                    updated_contacts.add(contact);
                }
            }
        }
        // The result replaces the visible list in place and is passed to the activity as the
        // user's contacts.
        contacts.clear();
        contacts.addAll(updated_contacts);
        BaseContext.instance().activity.setUserContacts(contacts);

        if (contacts_adapter != null) {
            contacts_adapter.notifyDataSetChanged();
        } else {
            // An adapter is created only if a search runs before any list has been shown.
            contacts_adapter = new ExportContactListAdapter(ContactListFragment.this, contacts);
            if (rv != null) {
                rv.setAdapter(contacts_adapter);
            }
        }
        updateContactStatus();
    }
}
