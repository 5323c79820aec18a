/*
 * Starts the OPPO ad sdk once per process, from onSplashCreate with the splash Activity or else
 * from onInitModule with the game Activity, and reports success or failure to ULAdvManager under
 * the tag ULAdvOppo. The outcome is kept in initResult so onInitModule can report it again instead
 * of starting a second init. Module init and dispose are then passed to every ad object whose main
 * class name equals that tag.
 */
package cn.norrovia.module.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;

/**
 * OPPO 广告模块：初始化广告 sdk，并把结果告知其广告对象
 */
public class ULAdvOppo extends ULModuleBaseSdk implements ULISplashLifeCycle {
    private static final String TAG = "ULAdvOppo";
    /**
     * Never reset, so the sdk init is requested at most once, and a failed init is not tried again
     * in this process.
     */
    private static boolean initStarted = false;
    // 广告 sdk 初始化结果，未知时为 null
    private static Boolean initResult = null;
    private static ULAdvNativeManager nativeManager;

    /**
     * 各原生广告共用的原生广告管理
     */
    public static synchronized ULAdvNativeManager getNativeManager() {
        // Created lazily under the class lock, so concurrent first callers share one instance.
        if (nativeManager == null) {
            nativeManager = new ULAdvNativeManager();
        }
        return nativeManager;
    }

    private void initSdk(Context context) {
        if (initStarted) {
            return;
        }
        // Set before the call, so a second initSdk while the result is pending returns at once.
        initStarted = true;
        MobAdManager.getInstance().init(context, ULTool.getMergeJsonConfigString("s_sdk_adv_oppo_app_id", ""), new IInitListener() {
            @Override
            public void onSuccess() {
                ULLog.i(TAG, "init onSuccess");
                initResult = true;
                ULAdvManager.receiveInitState(TAG, true);
            }

            @Override
            public void onFailed(String msg) {
                ULLog.e(TAG, "init onFailed:" + msg);
                initResult = false;
                ULAdvManager.receiveInitState(TAG, false);
            }
        });
    }

    @Override
    public void onSplashCreate(Bundle savedInstanceState) {
        initSdk(ULSplashActivity.splashActivity);
    }

    @Override
    public void onInitModule() {
        if (initResult != null) {
            // 开屏时创建的广告对象在游戏 Activity 创建后初始化
            ULAdvManager.receiveInitState(TAG, initResult);
        } else {
            // Result still unknown: either no splash start ran, so init starts here with the game
            // Activity, or init is pending, so initSdk returns and the listener reports later.
            initSdk(NorroViaManager.getGameActivity());
        }
        // Matching ad objects are initialised whether or not the sdk result is known yet.
        for (ULAdvObjectBase advObject : ULAdvManager.getAdvObjects()) {
            if (TAG.equals(advObject.getMainClassName())) {
                advObject.onInitModule();
            }
        }
    }

    @Override
    public void onDisposeModule() {
        // Same tag filter as onInitModule, so only this module's ad objects are disposed.
        for (ULAdvObjectBase advObject : ULAdvManager.getAdvObjects()) {
            if (TAG.equals(advObject.getMainClassName())) {
                advObject.onDisposeModule();
            }
        }
    }
}
