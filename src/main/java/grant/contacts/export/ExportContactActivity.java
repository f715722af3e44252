package grant.contacts.export;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import grant.contacts.export.cache.BaseContext;
import grant.contacts.export.cache.ContactList;
import grant.contacts.export.contacts.Contact;
import grant.contacts.export.file.FileFolderPicker;
import grant.contacts.export.fragment.ContactListFragment;
import grant.contacts.export.fragment.ExportsFragment;

import java.util.ArrayList;

/**
 * Two tabs: the phone's contacts, to select and export or upload, and the files exported so far.
 */
public class ExportContactActivity extends AdsActivity {

    public FileFolderPicker picker = null;
    /**
     * getItem hands back these same instances, so the activity's calls reach the fragments the
     * pager shows.
     */
    ContactListFragment contactListFragment = new ContactListFragment();
    ExportsFragment exportsFragment = new ExportsFragment();
    ViewPager pager = null;
    /**
     * The list the contacts tab shows; the fragment refills this same list in place.
     */
    ArrayList<Contact> userContacts = new ArrayList<Contact>();
    boolean searchMode = false;
    String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments reach this screen through BaseContext as soon as their views exist.
        BaseContext.instance().activity = this;
        // The selection is shared, so it is emptied and a new screen starts with nothing selected.
        ContactList.instance().contacts.clear();

        setContentView(R.layout.activity_export_contacts);
        setSupportActionBar(findViewById(R.id.toolbar));
        picker = new FileFolderPicker(this);

        String[] titles = getResources().getStringArray(R.array.tab_titles);
        pager = findViewById(R.id.pager);
        // Only the visible tab is resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? contactListFragment : exportsFragment;
            }

            @Override
            public int getCount() {
                // The tab count follows tab_titles; any position other than 0 gets the exports
                // tab.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page change may show a full-screen ad, including one made by openExports.
                revenue.showFullScreenAds_TabSwipe();
            }
        });

        initializeRevenue();
        // Needs the action bar set above.
        revenue.manageDropDownMenu(getSupportActionBar());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_export, menu);
        MenuItem search = menu.findItem(R.id.action_search);
        search.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // searchMode is true only while the search view is open; continueContactSearch
                // does nothing otherwise.
                searchMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing clears the query, which restores the whole list.
                searchMode = false;
                return true;
            }
        });
        ((SearchView) search.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView; filtering already happens on
                // every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query restores the whole list and skips the search.
                searchQuery = query;
                // The fragment narrows only the list it shows, so the search starts again from
                // the whole list.
                contactListFragment.search("");
                continueContactSearch();
                return true;
            }
        });
        manageMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                contactListFragment.filterDialog();
                return true;
            case R.id.action_refresh:
                // The reload drops the filter, so its tags go too.
                contactListFragment.refresh();
                updateTags(null, null);
                revenue.showFullScreenAds_Refresh();
                return true;
            case R.id.action_export_1:
                contactListFragment.backupContacts();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setUserContacts(ArrayList<Contact> contacts) {
        // Replaces the reference, so selectAll and updateListMode count against the given list
        // from then on.
        userContacts = contacts;
    }

    /**
     * Re-applies the current query, only while search is open and the query is not empty.
     */
    public void continueContactSearch() {
        if (searchMode && !searchQuery.isEmpty()) {
            contactListFragment.search(searchQuery);
        }
    }

    /**
     * Shows the active filter; with none (null or empty lists) the tags are hidden.
     */
    public void updateTags(ArrayList<String> groups, ArrayList<String> accounts) {
        ArrayList<String> tags = new ArrayList<String>();
        if (groups != null) tags.addAll(groups);
        if (accounts != null) tags.addAll(accounts);
        TextView view = findViewById(R.id.tags);
        // For example, groups ["Family"] and accounts ["Work"] give "Family, Work".
        view.setText(TextUtils.join(", ", tags));
        view.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void selectAll() {
        // Only the contacts shown are added, so with a search active only the matches are
        // selected.
        for (Contact contact : userContacts) {
            contactListFragment.addContact(contact);
        }
        updateListMode();
    }

    public void clearSelection() {
        ContactList.instance().contacts.clear();
        updateListMode();
    }

    /**
     * The export and upload bar shows while contacts are selected, and the select-all box is
     * ticked when every shown contact is.
     */
    public void updateListMode() {
        int selected = ContactList.instance().contacts.size();
        if (selected > 0) {
            contactListFragment.showMenuOption();
        } else {
            contactListFragment.hideMenuOption();
        }
        // Compares counts only: 3 selected with 3 shown ticks the box. With nothing selected it
        // stays unticked, even for an empty list.
        contactListFragment.updateSelectAllButton(selected > 0 && selected == userContacts.size());
        contactListFragment.updateSelection();
    }

    public boolean getSearchMode() {
        return searchMode;
    }

    public void openExports() {
        // If the page changes, this fires onPageSelected, so a tab-swipe ad may come before the
        // task-done ad.
        pager.setCurrentItem(1);
        // Before its view exists the exports tab loads its list itself when it is created.
        if (exportsFragment.getView() != null) {
            exportsFragment.loadBackups();
        }
        revenue.showFullScreenAds_TaskDone();
    }
}
