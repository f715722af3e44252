/*
 * Static helpers that each make a single call, passing their arguments through unchanged, on a
 * view, a layout or the file API. Callers reach these calls through overloads of one static name,
 * chosen by argument types, so none of the helpers keeps any state.
 */
package freemarker.core;

import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;
import android.widget.FrameLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.unity3d.services.ads.adunit.AdUnitRelativeLayout;
import com.unity3d.services.ads.video.VideoPlayerView;

import java.nio.file.FileSystemException;

public final class _Java8Impl$$ExternalSyntheticApiModelOutline0 {
    /**
     * The result can be null while the layout is not attached to a window.
     */
    public static WindowInsets m(FrameLayout snackbarBaseLayout) {
        return snackbarBaseLayout.getRootWindowInsets();
    }

    public static WindowInsets m(AdUnitRelativeLayout adUnitRelativeLayout) {
        return adUnitRelativeLayout.getRootWindowInsets();
    }

    public static AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * Only constructs the exception with the given message; the caller must throw it.
     */
    public static FileSystemException m(String str) {
        return new FileSystemException(str);
    }

    public static void m() {
    }

    public static void m(AppBarLayout appBarLayout, boolean z) {
        appBarLayout.setKeyboardNavigationCluster(z);
    }

    /**
     * Fills the autofill structure for the layout itself, with the flags passed through unchanged.
     */
    public static void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static void m(VideoPlayerView videoPlayerView, int i) {
        videoPlayerView.setAudioFocusRequest(i);
    }

    public static void m$1() {
    }

    /**
     * Unlike the overload above, this fills the virtual autofill structure.
     */
    public static void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
