package grant.contacts.export.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import grant.contacts.export.DeviceStorage;
import grant.contacts.export.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    public static class PickerActivity extends AppCompatActivity {
        FileFolderPicker picker = new FileFolderPicker(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void pickedFolderIsKeptAndTakesANewFile() throws Exception {
        DeviceStorage.install();
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class).setup().get();
        Uri[] picked = new Uri[1];
        activity.picker.pickFolder(uri -> picked[0] = uri);
        Uri folder = DeviceStorage.pickFolder(activity, "Exports");
        assertEquals(folder, picked[0]);
        assertTrue(StorageAccess.canReadAndWriteUri(activity, folder));

        File export = new File(activity.getCacheDir(), "export.vcf");
        byte[] bytes = "BEGIN:VCARD\r\nFN:Ann\r\nEND:VCARD\r\n".getBytes();
        Files.write(export.toPath(), bytes);
        Uri file = FileHelper.createFile(activity, "contacts", ".vcf", picked[0].toString());
        assertTrue(FileHelper.copyFile(activity, export, file));
        try (InputStream in = activity.getContentResolver().openInputStream(file)) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
