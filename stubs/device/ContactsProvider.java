// Stand-in for the device's contacts provider (ContactsContract), which Robolectric does not have.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Raw contacts, their data rows and the groups, in an in-memory SQLite database. Each raw contact
 * is its own aggregate contact, so a contact id is its raw contact id. The tables are named after
 * their URI paths; data rows are read through view_data, which joins in the contact id, the
 * account, the display name and the photo URI. A contact's photo is content://com.android.contacts/contacts/ID/photo.
 * A postal row inserted without a formatted address gets one made of its parts, as a phone's provider does.
 */
public class ContactsProvider extends ContentProvider {

    private static final int TABLE = 1;
    private static final int CONTACT_PHOTO = 2;

    private final UriMatcher uris = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        uris.addURI(ContactsContract.AUTHORITY, "raw_contacts", TABLE);
        uris.addURI(ContactsContract.AUTHORITY, "data", TABLE);
        uris.addURI(ContactsContract.AUTHORITY, "groups", TABLE);
        uris.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder data_columns = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    data_columns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT"
                        + data_columns + ", data15 BLOB)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                        + " account_type TEXT, deleted INTEGER DEFAULT 0)");
                // The display name is the name row's own, or else its given, middle and family names.
                db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id, r.account_name, r.account_type,"
                        + " (SELECT COALESCE(n.data1, TRIM(COALESCE(n.data2 || ' ', '') || COALESCE(n.data5 || ' ', '') || COALESCE(n.data3, '')))"
                        + " FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                        + " (SELECT '" + ContactsContract.Contacts.CONTENT_URI + "/' || p.raw_contact_id || '/photo' FROM data p"
                        + " WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND p.data15 IS NOT NULL) AS photo_uri"
                        + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        switch (uris.match(uri)) {
            case TABLE:
                String table = uri.getLastPathSegment();
                return db.query(table.equals("data") ? "view_data" : table, projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data", projection, "raw_contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uris.match(uri) != TABLE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (StructuredPostal.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))
                && TextUtils.isEmpty(values.getAsString(StructuredPostal.FORMATTED_ADDRESS))) {
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{StructuredPostal.STREET, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
                    StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY}) {
                String value = values.getAsString(part);
                if (!TextUtils.isEmpty(value)) {
                    address.append(address.length() == 0 ? "" : ", ").append(value);
                }
            }
            if (address.length() > 0) {
                values = new ContentValues(values);
                values.put(StructuredPostal.FORMATTED_ADDRESS, address.toString());
            }
        }
        return ContentUris.withAppendedId(uri, database.getWritableDatabase().insertOrThrow(uri.getLastPathSegment(), "_id", values));
    }

    /**
     * Opens a contact's photo: its bytes are copied to a file that is deleted once open.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] photo = null;
        Cursor cursor = query(uri, new String[]{Photo.PHOTO}, null, null, null);
        if (cursor.moveToFirst()) {
            photo = cursor.getBlob(0);
        }
        cursor.close();
        if (photo == null) {
            throw new FileNotFoundException("No photo for " + uri);
        }
        try {
            File file = File.createTempFile("photo", null, getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(photo);
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not delete contacts");
    }
}
