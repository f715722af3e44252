package grant.contacts.export;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import device.StorageProvider;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The device's storage: its documents provider, the Files app that answers the system's pickers, and a
 * user's choice there. robolectric.properties lists {@link QueryAsBundle} in every test's shadows.
 */
public class DeviceStorage {

    /**
     * The authority of a phone's external storage, so the picked URIs look like those a device
     * returns.
     */
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Only MANAGE_DOCUMENTS holders may read or write directly; grantUriPermissions lets the
        // app reach just the URIs that a picker result grants.
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(StorageProvider.class).create(info);

        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // With these filters the app's open-tree and open-document intents resolve to an activity,
        // as they would on a phone. Otherwise the app finds no picker to start.
        ComponentName files = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        packageManager.addActivityIfNotPresent(files);
        IntentFilter folder = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE);
        folder.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(files, folder);
        IntentFilter document = IntentFilter.create(Intent.ACTION_OPEN_DOCUMENT, "*/*");
        document.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(files, document);
    }

    /**
     * The storage folder, to put files there that a user will pick.
     */
    public static File folder() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The user picks the folder at this path of the storage, making it first if it is missing.
     */
    public static Uri pickFolder(Activity activity, String path) {
        // mkdirs gives false when the folder already exists, which is fine here.
        new File(folder(), path).mkdirs();
        // The document id is the provider's root followed by the path. For example, "Exports"
        // gives ROOT + "Exports".
        Uri uri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, StorageProvider.ROOT + path);
        answer(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, new Intent().setData(uri));
        return uri;
    }

    /**
     * The user picks the files at these paths of the storage: one comes as the data, several in ClipData.
     */
    public static void pickFiles(Activity activity, String... paths) {
        Intent result = new Intent();
        for (String path : paths) {
            Uri uri = DocumentsContract.buildDocumentUri(AUTHORITY, StorageProvider.ROOT + path);
            // A single path goes in as the data. With several paths, the first creates the
            // ClipData and the rest are added to it. With no paths, the result carries neither.
            if (paths.length == 1) {
                result.setData(uri);
            } else if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri(null, uri));
            } else {
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        answer(activity, Intent.ACTION_OPEN_DOCUMENT, result);
    }

    static void answer(Activity activity, String action, Intent result) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // This takes the app's latest request for a result, so each pick answers one request, and
        // the app must have made it first.
        if (request == null || !action.equals(request.intent.getAction())) {
            throw new AssertionError("The app did not open the picker for " + action);
        }
        // The same grants a system picker gives: read, write, and the right to persist them.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Robolectric's content resolver hands a query to the provider in the form from before Android O, which a
     * DocumentsProvider refuses; a device's resolver hands it over as a Bundle, as here.
     */
    @Implements(DocumentsProvider.class)
    public static class QueryAsBundle {

        @RealObject
        DocumentsProvider provider;

        @Implementation
        protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The selection, its arguments and the sort order are packed into the Bundle the
            // provider expects. No cancellation signal is passed.
            return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
        }
    }
}
