/*
 * Looks up layout and view ids by resource name in the app's own package via getIdentifier, which
 * returns 0 for an unknown name.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字取资源 id
 */
public class CPResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
