/*
 * Static helpers: config lookups on the object from NorroViaManager.getConfig, JSON getters that
 * fall back to a default when a key is missing, null or of another type, a JSON merge, order
 * numbers, and small UI and screen queries. The config getters go through GetJsonVal or
 * GetJsonValObject, so they share that missing and null handling.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工具类：配置读取、json 取值、界面工具
 */
public class ULTool {
    /**
     * Shared by all threads; incrementAndGet gives each call a distinct count.
     */
    private static final AtomicInteger orderSerial = new AtomicInteger();

    /**
     * 合并后的配置（本地配置 norrovia_config.json）
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        return NorroViaManager.getConfig();
    }

    public static String getMergeJsonConfigString(String key, String defaultValue) {
        return GetJsonVal(getMergeJsonObjectByCopAndConfig(), key, defaultValue);
    }

    /**
     * Same lookup as getMergeJsonConfigString.
     */
    public static String getCopOrConfigString(String key, String defaultValue) {
        return getMergeJsonConfigString(key, defaultValue);
    }

    public static int getMergeJsonConfigInt(String key, int defaultValue) {
        try {
            // The default goes in as text so a missing key parses back to it; a value like 3.5 or
            // "abc" throws here and also yields the default.
            return Integer.parseInt(getMergeJsonConfigString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static JsonObject getMergeJsonConfigObject(String key, JsonObject defaultValue) {
        return GetJsonValObject(getMergeJsonObjectByCopAndConfig(), key, defaultValue);
    }

    private static JsonValue get(JsonObject obj, String key) {
        // A null object, a missing key and a JSON null all become null, so every getter returns
        // its default for them.
        JsonValue value = obj == null ? null : obj.get(key);
        return value == null || value.isNull() ? null : value;
    }

    /**
     * 取字符串值，数字与布尔值以文本返回
     */
    public static String GetJsonVal(JsonObject obj, String key, String defaultValue) {
        JsonValue value = get(obj, key);
        if (value == null) {
            return defaultValue;
        }
        // Other types use their JSON text: 3 gives "3", true gives "true", an object its
        // serialized form.
        return value.isString() ? value.asString() : value.toString();
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean defaultValue) {
        JsonValue value = get(obj, key);
        // A value of another type, such as the string "x", gives the default, not a conversion.
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defaultValue) {
        JsonValue value = get(obj, key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public static JsonArray GetJsonValArray(JsonObject obj, String key, JsonArray defaultValue) {
        JsonValue value = get(obj, key);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public static double asDouble(JsonValue value, double defaultValue) {
        return value != null && value.isNumber() ? value.asDouble() : defaultValue;
    }

    public static String asString(JsonValue value, String defaultValue) {
        return value != null && value.isString() ? value.asString() : defaultValue;
    }

    /**
     * 合并两个 json：a 的全部成员加上 b 的成员，同名时仅在 cover 为 true 时取 b 的值
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b, boolean cover) {
        // a's members are copied into a new object, so neither input changes; a name already
        // present is replaced in place and keeps its position.
        JsonObject result = new JsonObject().merge(a);
        if (b != null) {
            for (JsonObject.Member member : b) {
                // Example: a {k:1,a:1}, b {k:2,b:2}: without cover gives {k:1,a:1,b:2}, with cover
                // {k:2,a:1,b:2}.
                if (cover || result.get(member.getName()) == null) {
                    result.set(member.getName(), member.getValue());
                }
            }
        }
        return result;
    }

    public static void showToast(final Activity activity, final String msg) {
        // Toasts must be shown on the UI thread, so this may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 生成唯一订单号
     */
    public static String createOrderNo(Context context) {
        // Millisecond time then the counter mod 10000 in four digits: the 7th call at time 123456
        // gives "1234560007"; two numbers match only if 10000 calls share one millisecond.
        return String.format("%d%04d", System.currentTimeMillis(), orderSerial.incrementAndGet() % 10000);
    }

    public static String[] getStrArray(String... strings) {
        return strings;
    }

    public static boolean isInteger(String str) {
        // Optional minus then digits, with no length limit: "-12" passes, "+1" and "1.0" fail, and
        // passing does not mean it fits in an int.
        return str != null && str.matches("-?\\d+");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
