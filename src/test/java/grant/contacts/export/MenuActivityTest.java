/*
 * Checks that MenuActivity shows its two labelled buttons and that each click asks for the
 * matching activity; that activity is then built from the same intent and must not be finishing
 * after setup.
 */
package grant.contacts.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() {
        // Installs the device and grants contact permissions before any screen starts, since the
        // opened screens are set up here too.
        Device.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @Test
    public void startShowsItsEntriesAndEachOpensItsScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

        assertEquals("Export contacts", ((Button) menu.findViewById(R.id.export_contact)).getText().toString());
        assertEquals("Import contacts", ((Button) menu.findViewById(R.id.import_contact)).getText().toString());

        assertOpens(menu, R.id.export_contact, ExportContactActivity.class);
        assertOpens(menu, R.id.import_contact, ImportContactsActivity.class);
    }

    /**
     * Takes the intent the click queued, checks its class name, then sets up the target with that
     * intent; isFinishing false shows it did not close itself during start.
     */
    private void assertOpens(MenuActivity menu, int entry, Class<? extends Activity> screen) {
        menu.findViewById(entry).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        assertFalse(opened.isFinishing());
    }
}
