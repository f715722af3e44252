/*
 * Shows the saved exports and keeps their list in preferences as one JSON object of numbered keys
 * plus a separate count. getConvertedFiles rebuilds the list and drops entries whose document the
 * content resolver no longer finds, while saveConvertedFiles rewrites it whole. Loading and
 * deleting read the list on a one-off background thread, then post to the main thread, which fills
 * the RecyclerView or saves the trimmed list. addConvertedFile is the locked read, append and save
 * path for new exports.
 */
package grant.contacts.export.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.amirs.JSON;

import grant.contacts.export.R;
import grant.contacts.export.adapter.ExportsAdapter;
import grant.contacts.export.model.Conversion;
import grant.contacts.export.utility.PreferenceUtility;
import grant.contacts.export.utility.SortUtility;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportsFragment extends Fragment
{

    public static final String ACTION_LOAD_CONVERSIONS = "ACTION_LOAD_CONVERSIONS";
    View view;
    private RecyclerView rv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because the update posted by loadBackups looks up the empty-state text
        // through it.
        view = inflater.inflate(R.layout.fragment_backups, container, false);
        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setHasFixedSize(true);
        loadBackups();
        return view;
    }

    /**
     * getConvertedFiles queries the content resolver once per entry, so reading runs off the main
     * thread and only the view updates are posted back.
     */
    public void loadBackups()
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // Taken here, while attached, so the worker still has it if the fragment is detached first.
        Context context = getActivity();

        executor.execute(() -> {
            ArrayList<Conversion> files = getConvertedFiles(context);
            ArrayList<Conversion> data = SortUtility.reverseConversions(files);

            handler.post(() -> {
                // With no surviving entries the empty-state text is shown; the adapter is still
                // set, with an empty list.
                if (data.size() > 0) {
                    ((TextView) view.findViewById(R.id.no_media)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.no_media)).setVisibility(View.VISIBLE);
                }
                rv.setAdapter(new ExportsAdapter(ExportsFragment.this, data));
            });
        });
        // shutdown refuses new tasks but lets the one just submitted finish, after which the
        // thread ends.
        executor.shutdown();
    }

    /**
     * Removes each saved entry whose path equals saved_file_path and saves the rest. Because the
     * list is reloaded through getConvertedFiles, entries whose document has vanished are dropped
     * from storage at the same time.
     */
    public void deleteSavedFiles(String saved_file_path)
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        Context context = getActivity();

        executor.execute(() -> {
            ArrayList<Conversion> conversions = getConvertedFiles(context);

            handler.post(() -> {
                // Removing an entry shifts the next one into index i, so i steps back to check it
                // too and adjacent matches are all removed.
                for (int i = 0; i < conversions.size(); i++) {
                    if (conversions.get(i).CONVERTED_FILE_PATH.equals(saved_file_path)) {
                        conversions.remove(i--);
                    }
                }

                // Saving renumbers the remaining entries from 0, so the stored keys stay
                // contiguous up to the stored count.
                saveConvertedFiles(context, conversions);
            });
        });
        executor.shutdown();
    }

    /**
     * For each i below the stored count, looks up keys formed as index, underscore and tag; a
     * count of 2 reads keys 0_ through 1_ for each of the four tags. If the JSON string is
     * missing, the result is empty whatever the count.
     */
    public static ArrayList<Conversion> getConvertedFiles(Context context)
    {
        ArrayList<Conversion> conversions = new ArrayList<>();
        String json = PreferenceUtility.getStringPreference(context, Conversion.TAG_CONVERSIONS, null);
        int size = PreferenceUtility.getIntegerPreference(context, Conversion.TAG_CONVERSIONS_SIZE, 0);

        if (json != null) {
            JSON obj = new JSON(json);
            for (int i = 0; i < size; i++) {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = obj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH).stringValue();
                conversion.CONVERTED_FILE_NAME = obj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME).stringValue();
                conversion.CONVERTED_FILE_DURATION = obj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION).stringValue();
                conversion.CONVERTED_FILE_SIZE = obj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE).stringValue();

                //Only return files that actually exist in the storage provider
                if (documentFileExist(context, Uri.parse(conversion.CONVERTED_FILE_PATH)))
                {
                    conversions.add(conversion);
                }
            }
        }

        return conversions;
    }

    /**
     * Appends one entry to the saved list. Exports run side by side, so the read, append and save
     * hold one lock; otherwise two exports finishing together could each save over the other's entry.
     */
    public static synchronized void addConvertedFile(Context context, Conversion conversion)
    {
        ArrayList<Conversion> conversions = getConvertedFiles(context);
        conversions.add(conversion);
        saveConvertedFiles(context, conversions);
    }

    /**
     * Saves the count first, then the JSON, as two separate writes. For two conversions the list
     * holds 16 strings, alternating key and value, from the 0_ path key and its path to the 1_
     * size key and its size.
     */
    public static void saveConvertedFiles(Context context, ArrayList<Conversion> conversions)
    {
        PreferenceUtility.saveIntegerPreference(context, Conversion.TAG_CONVERSIONS_SIZE, conversions.size());

        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < conversions.size(); i++) {
            list.add(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH);
            list.add(conversions.get(i).CONVERTED_FILE_PATH);
            list.add(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME);
            list.add(conversions.get(i).CONVERTED_FILE_NAME);
            list.add(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION);
            list.add(conversions.get(i).CONVERTED_FILE_DURATION);
            list.add(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE);
            list.add(conversions.get(i).CONVERTED_FILE_SIZE);
        }

        JSON obj = JSON.create(JSON.dic(list.toArray(new String[list.size()])));
        PreferenceUtility.saveStringPreference(context, Conversion.TAG_CONVERSIONS, obj.toString());
    }

    //Checks if a file exist or not in a storage provider
    public static boolean documentFileExist(Context context, Uri uri)
    {
        boolean exists = false;
        Cursor cursor = null;
        try {
            if (uri != null) {
                // Only the display name column is requested; the query serves as an existence
                // probe rather than to read data.
                cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Some providers answer a missing document with an empty cursor, so the
                    // document exists only when the cursor has a row.
                    exists = true;
                } else {
                    exists = false;
                }
            } else {
                exists = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the cursor is closed either way.
            closeQuietly(cursor);
        }
        return exists;
    }

    /**
     * Closes a cursor or stream if present; a failure while closing is printed and not passed on
     * to the caller.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

}
