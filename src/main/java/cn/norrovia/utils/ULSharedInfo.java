/*
 * Stores string entries in the private SharedPreferences file chosen by name, through one shared
 * instance that looks the file up from the given Context on each call.
 */
package cn.norrovia.utils;

import android.content.Context;

import java.util.Map;

/**
 * 按名字存取的本地键值数据（SharedPreferences）
 */
public class ULSharedInfo {
    private static final ULSharedInfo instance = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return instance;
    }

    public void putString(Context context, String name, String key, String value) {
        // apply stores in the background: reads see the value at once, but it may be lost if the
        // process dies before the write.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getString(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Returns every entry of that file, of any stored type.
     */
    public Map<String, ?> getAll(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }
}
