/*
 * Wraps the Storage Access Framework pickers for one activity: choosing one file, several files,
 * or a folder tree, each started through its own ActivityResultLauncher. The constructor registers
 * all three launchers, and pickFile and pickFolder build the intent and launch the matching one.
 * The result lambdas turn the returned URIs into strings or a tree URI and pass them to the
 * listener last stored in fileSelectedListener or folderSelectedListener. The overloads without a
 * callback reuse that stored listener, so a caller must have set one earlier to receive results.
 * Cancelled pickers call no listener.
 */
package grant.contacts.export.file;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import grant.contacts.export.R;

import java.util.ArrayList;

public class FileFolderPicker {

    @NonNull
    AppCompatActivity activity;

    ActivityResultLauncher<Intent> singleFileResult;

    ActivityResultLauncher<Intent> multipleFileResult;

    ActivityResultLauncher<Intent> folderResult;

    FilePickerMode mode = FilePickerMode.MULTIPLE;

    OnFolderSelectedListener folderSelectedListener;

    OnFileSelectedListener fileSelectedListener;

    public enum FilePickerMode { SINGLE, MULTIPLE }

    /**
     * registerForActivityResult must run before the activity reaches STARTED, or AndroidX throws
     * IllegalStateException. Construct this picker early, for example in onCreate or as a field
     * initializer.
     */
    public FileFolderPicker(AppCompatActivity activity) {
        this.activity = activity;
        setupSingleFilePickerIntent();
        setupMultipleFilePickerIntent();
        setupFolderPickerIntent();
    }

    public interface OnFileSelectedListener {
        void onFileSelected(ArrayList<String> filePaths);
    }

    public interface OnFolderSelectedListener {
        void onFolderSelected(Uri directoryUri);
    }

    /**
     * Stores the callback for later results. It stays set and also serves later calls to
     * pickFolder() without an argument.
     */
    public void pickFolder(OnFolderSelectedListener callback) {
        folderSelectedListener = callback;
        pickFolder();
    }

    public void pickFolder() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        // Start the picker at the root of the primary storage
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:");
        // The system picker honors this initial location from API 26 on; the URI points at the
        // root of primary shared storage.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

        // The result intent's grant flags are later masked in setupFolderPickerIntent to choose
        // which access to persist.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // Nothing happens when the launcher is null. When it exists, the hint toast is shown after
        // the launch attempt, even if no activity resolved the intent or the launch threw; it is
        // skipped only for a destroyed activity.
        if(folderResult != null) {
            if(intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    folderResult.launch(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!activity.isDestroyed()) {
                Toast.makeText(activity, activity.getString(R.string.prompt_select_directory), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Follows the same pattern as pickFolder(callback): the listener replaces any previous one and
     * is kept for later calls.
     */
    public void pickFile(FilePickerMode mode, String mimeType, OnFileSelectedListener callback) {
        fileSelectedListener = callback;
        pickFile(mode, mimeType);
    }

    public void pickFile(FilePickerMode mode, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.setType(mimeType);

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

        // Start the picker at the root of the primary storage
        Uri uri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:");
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

        // The extra is set explicitly either way; with false the picker allows only one selection.
        if(mode == FilePickerMode.MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        // The mode chooses the launcher as well as the extra, so the matching lambda parses the
        // result. A SINGLE launch reads only getData, while a MULTIPLE launch reads ClipData
        // first.
        if(mode == FilePickerMode.SINGLE) {
            if(singleFileResult != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    singleFileResult.launch(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if(mode == FilePickerMode.MULTIPLE) {
            if(multipleFileResult != null && intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    multipleFileResult.launch(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupSingleFilePickerIntent() {
        // Reports a one-element list only when the picker returned RESULT_OK with a non-null data
        // URI; otherwise the listener is not called.
        singleFileResult = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result != null) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                Uri uri = intent.getData();
                                if (uri != null) {
                                    ArrayList<String> uris = new ArrayList<>();
                                    uris.add(uri.toString());
                                    if(fileSelectedListener != null)
                                        fileSelectedListener.onFileSelected(uris);
                                }
                            }
                        }
                    }
                }
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setupMultipleFilePickerIntent() {
        multipleFileResult = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result != null) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                ArrayList<String> uris = new ArrayList<>();
                                // With multiple selection allowed, the picker returns its URIs in
                                // ClipData; when it gives none, the single chosen URI is read from
                                // getData instead. Null items and null URIs are skipped, so the
                                // list may be empty, and the listener is still called with it.
                                ClipData clipData = intent.getClipData();
                                if (clipData != null) {
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        ClipData.Item item = clipData.getItemAt(i);
                                        if (item != null) {
                                            Uri uri = item.getUri();
                                            if (uri != null) {
                                                uris.add(uri.toString());
                                            }
                                        }
                                    }
                                } else {
                                    Uri uri = intent.getData();
                                    if (uri != null) {
                                        uris.add(uri.toString());
                                    }
                                }
                                if(fileSelectedListener != null)
                                    fileSelectedListener.onFileSelected(uris);
                            }
                        }
                    }
                }
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupFolderPickerIntent() {
        folderResult = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result != null) {
                            Intent intent = result.getData();
                            if (intent != null) {
                                Uri uri = intent.getData();
                                if (uri != null) {
                                    try {
                                        // Keeps only the read and write bits, which are the access
                                        // modes takePersistableUriPermission takes. For example,
                                        // flags READ|WRITE|PERSISTABLE become READ|WRITE.
                                        final int contentFlags = intent.getFlags()
                                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        if(activity != null) {
                                            // Persisting the grant lets the app keep using the
                                            // tree URI after a restart. A failure is only logged,
                                            // and the listener still receives the URI.
                                            activity.getContentResolver().takePersistableUriPermission(uri, contentFlags);
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if(folderSelectedListener != null)
                                        folderSelectedListener.onFolderSelected(uri);
                                }
                            }
                        }
                    }
                }
        );
    }

}
