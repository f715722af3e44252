// Stand-in for the Unity Ads video player view; named only by freemarker/core/_Java8Impl$$ExternalSyntheticApiModelOutline0.
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
    public VideoPlayerView(Context context) {
        super(context);
    }
}
