/*
 * Start screen whose buttons open the export and import screens or start ad removal through
 * Revenue.
 */
package grant.contacts.export;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import grant.contacts.export.revenue.Revenue;

/**
 * The app's start: opens the export and import screens.
 */
public class MenuActivity extends AdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.export_contact).setOnClickListener(view -> startActivity(new Intent(this, ExportContactActivity.class)));
        findViewById(R.id.import_contact).setOnClickListener(view -> startActivity(new Intent(this, ImportContactsActivity.class)));
        findViewById(R.id.remove_ads).setOnClickListener(view -> revenue.removeAds());

        initializeRevenue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not once in onCreate, so the button hides as soon as
        // Revenue.removePayOption reports true, even after returning from another screen.
        findViewById(R.id.remove_ads).setVisibility(Revenue.removePayOption(this) ? View.GONE : View.VISIBLE);
    }
}
