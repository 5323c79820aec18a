/*
 * Helpers that create a ViewGroup of a given class by reflection and build layout params for the
 * common layout types. Width and height are passed straight to the Android constructors, so they
 * take pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
 */
package cn.norrovia.base.adv;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 原生广告视图与布局参数
 */
public class ULAdvNativeViewMaker {
    public static ViewGroup getViewGroup(Activity activity, Class<? extends ViewGroup> viewClass) {
        try {
            // The class needs a public constructor that takes a Context; the activity is passed as
            // that Context.
            return viewClass.getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            // Any reflection failure is turned into an unchecked exception whose message is the
            // class name, with the cause kept.
            throw new IllegalArgumentException(viewClass.getName(), e);
        }
    }

    public static ViewGroup.LayoutParams getViewGroupLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams getFrameLayoutLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams getRelativeLayoutLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
