/*
 * Builds an import list from files the user picks and writes the chosen contacts into the phone. A
 * source dialog opens on create. VCF files are parsed here with ez-vcard and passed to
 * loadContacts, which numbers each card and hands the list to ImportContactListAdapter. A CSV
 * stream goes to CsvToVCardUtility together with the progress views. The selection lives in the
 * shared ContactItemList singleton: addContact and removeContact change it, and updateListMode
 * then refreshes the save button, the menu and the rows.
 */
package grant.contacts.export;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import grant.contacts.export.adapter.ImportContactListAdapter;
import grant.contacts.export.cache.ContactItemList;
import grant.contacts.export.file.ContactAccess;
import grant.contacts.export.file.FileFolderPicker;
import grant.contacts.export.model.ContactItem;
import grant.contacts.export.utility.ContactUtility;
import grant.contacts.export.utility.CsvToVCardUtility;
import grant.contacts.export.utility.DialogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads contacts from VCF or CSV files the user picks, and saves the selected ones into the phone.
 */
public class ImportContactsActivity extends AdsActivity {

    FileFolderPicker picker = null;
    RecyclerView rv = null;
    /**
     * Null until loadContacts runs; updateListMode and onCreateOptionsMenu check for that before
     * using it.
     */
    ImportContactListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection list outlives this screen, so picks left from an earlier visit are dropped
        // before anything is shown.
        ContactItemList.instance().contact_items.clear();

        setContentView(R.layout.activity_import_contacts);
        setSupportActionBar(findViewById(R.id.toolbar));
        picker = new FileFolderPicker(this);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Access is requested on each tap; the save dialog opens only when it is granted, and a
        // refusal does nothing more.
        findViewById(R.id.save_contacts).setOnClickListener(view ->
                ContactAccess.requestContactAccess(this, granted -> {
                    if (granted) ContactUtility.saveContactDialog(this);
                }));

        initializeRevenue();
        // The dialog can't be dismissed by back or an outside tap, so the user either picks a
        // source or cancels, which closes the screen.
        chooseSource();
    }

    /**
     * VCF files are read here, several at once; a CSV file goes through the column-mapping dialog.
     */
    private void chooseSource() {
        new AlertDialog.Builder(this).setTitle(R.string.import_source).setCancelable(false)
                .setItems(R.array.import_source, (dialog, which) -> {
                    if (which == 0) {
                        picker.pickFile(FileFolderPicker.FilePickerMode.MULTIPLE, "*/*", this::loadVcfFiles);
                    } else {
                        picker.pickFile(FileFolderPicker.FilePickerMode.SINGLE, "*/*", this::loadCsvFile);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                .create().show();
    }

    private void loadVcfFiles(ArrayList<String> files) {
        ArrayList<VCard> cards = new ArrayList<VCard>();
        // One try covers the whole loop: an IOException from any file stops the reading and shows
        // the failure dialog, and the cards read before it are still loaded below.
        try {
            for (String file : files) {
                try (InputStream inputStream = getContentResolver().openInputStream(Uri.parse(file))) {
                    cards.addAll(Ezvcard.parse(inputStream).all());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtility.showDialog(this, getString(R.string.prompt_conversion_failed));
        }
        loadContacts(cards);
    }

    private void loadCsvFile(ArrayList<String> files) {
        try {
            // Only the first URI is read, since the picker ran in single mode; the open stream is
            // handed on to parseCsvFile.
            InputStream inputStream = getContentResolver().openInputStream(Uri.parse(files.get(0)));
            CsvToVCardUtility.parseCsvFile(this, inputStream, (ProgressBar) findViewById(R.id.progress_indicator), (TextView) findViewById(R.id.progress_info));
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtility.showDialog(this, getString(R.string.prompt_conversion_failed));
        }
    }

    /**
     * Each card gets its own ID_, since the selection matches items by it.
     */
    public void loadContacts(ArrayList<VCard> cards) {
        ArrayList<ContactItem> items = new ArrayList<ContactItem>();
        for (int i = 0; i < cards.size(); i++) {
            ContactItem item = new ContactItem();
            // IDs run across all picked files: two files of 2 and 3 cards give IDs 0 to 4.
            item.ID_ = i;
            item.VCARD = cards.get(i);
            items.add(item);
        }
        // New IDs restart at 0, so a selection kept from an earlier load would match the new cards
        // by ID_.
        ContactItemList.instance().contact_items.clear();
        adapter = new ImportContactListAdapter(this, items);
        rv.setAdapter(adapter);
        findViewById(R.id.no_contact_prompt).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        updateListMode();
    }

    public void addContact(ContactItem item) {
        if (!ImportContactListAdapter.isSelected(item)) {
            ContactItemList.instance().contact_items.add(item);
        }
    }

    public void removeContact(ContactItem item) {
        ArrayList<ContactItem> contact_items = ContactItemList.instance().contact_items;
        // Walking backwards means remove(i) shifts only entries already checked, and every entry
        // with the item's ID_ is removed.
        for (int i = contact_items.size() - 1; i >= 0; i--) {
            if (String.valueOf(contact_items.get(i).ID_).equals(String.valueOf(item.ID_))) {
                contact_items.remove(i);
            }
        }
    }

    /**
     * The save button shows while contacts are selected; the menu offers select all or clear.
     */
    public void updateListMode() {
        findViewById(R.id.save_contacts).setVisibility(ContactItemList.instance().contact_items.isEmpty() ? View.GONE : View.VISIBLE);
        // Rebuilds the menu through onCreateOptionsMenu, which recomputes select all and cancel
        // from the new count.
        invalidateOptionsMenu();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showFullScreenAd() {
        revenue.showFullScreenAds_TaskDone();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_import, menu);
        int selected = ContactItemList.instance().contact_items.size();
        // With 5 cards shown: 0 selected shows only select all, 2 shows both items, and 5 shows
        // only cancel. Before any load, both are hidden.
        int shown = adapter == null ? 0 : adapter.getContactItems().size();
        menu.findItem(R.id.action_select_all).setVisible(selected < shown);
        menu.findItem(R.id.action_cancel).setVisible(selected > 0);
        manageMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // adapter is set here, since this item shows only when at least one card is shown.
                for (ContactItem contact_item : adapter.getContactItems()) {
                    addContact(contact_item);
                }
                updateListMode();
                return true;
            case R.id.action_cancel:
                ContactItemList.instance().contact_items.clear();
                updateListMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
