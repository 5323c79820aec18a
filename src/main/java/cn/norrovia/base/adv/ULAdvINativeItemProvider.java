/*
 * Factory that creates the native ad request object for one ad slot, given the activity, the slot
 * argument and the callback.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * 创建一个广告位的原生广告请求对象
 */
public interface ULAdvINativeItemProvider {
    ULAdvINativeObjectItem getItem(Activity activity, String arg, ULAdvINativeItemCallBack callBack);
}
