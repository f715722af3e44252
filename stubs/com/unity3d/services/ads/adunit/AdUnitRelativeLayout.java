// Stand-in for the Unity Ads ad-unit layout; named only by freemarker/core/_Java8Impl$$ExternalSyntheticApiModelOutline0.
package com.unity3d.services.ads.adunit;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdUnitRelativeLayout extends RelativeLayout {
    public AdUnitRelativeLayout(Context context) {
        super(context);
    }
}
