package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Heytap ad SDK (an ad service): the view that plays a native video.
 */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
