package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Heytap ad SDK (an ad service): the view that holds a native ad.
 */
public class NativeAdvanceContainer extends FrameLayout {
    public NativeAdvanceContainer(Context context) {
        super(context);
    }
}
