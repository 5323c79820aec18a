/*
 * Wraps a native ad response for the shared native manager. Constructor arguments are passed to
 * ULAdvNativeResponseDataItem, and on dispose the SDK ad data is released after the base cleanup.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;

import com.heytap.msp.mobad.api.params.INativeAdvanceData;

public class ULAdvOppoNativeResponseDataItem extends ULAdvNativeResponseDataItem {

    public ULAdvOppoNativeResponseDataItem() {
        super();
    }

    public ULAdvOppoNativeResponseDataItem(Activity activity) {
        super(activity);
    }

    public ULAdvOppoNativeResponseDataItem(Activity activity, Object object) {
        super();
    }

    public ULAdvOppoNativeResponseDataItem(Activity activity, Object object, ViewGroup containerView) {
        super(activity, object, containerView);
    }

    public ULAdvOppoNativeResponseDataItem(Activity activity, Object object, ViewGroup containerView, View clickView) {
        super(activity, object, containerView, clickView);
    }

    public ULAdvOppoNativeResponseDataItem(Activity activity, Object object,
                                           ViewGroup containerView, View clickView, ULAdvINativeItemCallBack callBack) {
        super(activity, object, containerView, clickView, callBack);
    }

    @Override
    public void onDispose() {
        // Base disposal runs first. release is called only when the stored response is an
        // INativeAdvanceData, so any other response object is left to the base class.
        super.onDispose();
        if (getResponse() instanceof INativeAdvanceData) {
            ((INativeAdvanceData) getResponse()).release();
        }
    }

}
