package grant.contacts.export;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import grant.contacts.export.revenue.ConsentManager;
import grant.contacts.export.revenue.Revenue;
import grant.contacts.export.utility.LanguageManager;

/**
 * A screen with ads: Revenue shows them in the layout's ad_layout and follows the screen's
 * lifecycle. Also handles the menu items that every screen's menu shares.
 */
public abstract class AdsActivity extends AppCompatActivity {

    /**
     * Null until initializeRevenue runs. The lifecycle methods below call it without a check, so
     * every subclass must call initializeRevenue from onCreate, which runs before onStart.
     */
    public Revenue revenue = null;

    /**
     * Call after setContentView: the layout holds ad_space and ad_layout.
     */
    protected void initializeRevenue() {
        revenue = new Revenue(this, (LinearLayout) findViewById(R.id.ad_layout));
        revenue.setAdSpace((LinearLayout) findViewById(R.id.ad_space));
        revenue.initialize();
    }

    /**
     * Hides remove ads once they are removed, and shows privacy options only while required.
     */
    protected void manageMenu(Menu menu) {
        revenue.manageMenuList(menu);
        // Call from onCreateOptionsMenu, after inflating a menu that holds action_privacy_policy.
        menu.findItem(R.id.action_privacy_policy).setVisible(ConsentManager.getInstance(this).isPrivacyOptionsRequired());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_language:
                LanguageManager.setLanguage(this);
                return true;
            case R.id.action_privacy_policy:
                // Rebuilds the menu when the form closes, so privacy options hide once they are no
                // longer required.
                ConsentManager.getInstance(this).showPrivacyOptionsForm(this, error -> invalidateOptionsMenu());
                return true;
            case R.id.remove_ads:
                revenue.removeAds();
                return true;
            case R.id.action_exit:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        revenue.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        revenue.onResume();
    }

    @Override
    protected void onPause() {
        // Revenue is called before super here, the reverse of onStart and onResume, so it leaves
        // each state before the activity does.
        revenue.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        revenue.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        revenue.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        revenue.onBackPressed();
        // A full-screen ad may show before super handles the back press.
        revenue.showFullScreenAds_BackPressed();
        super.onBackPressed();
    }
}
