/*
 * Configures the shared native base for the inter type, with advKey built as class name, "_" and
 * arg, and the interstitial statistics type.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

// OPPO-原生广告-插屏
public class ULAdvOppoNativeInter extends ULAdvOppoNativeBase {
    public ULAdvOppoNativeInter(String arg) {
        super(arg, ULAdvManager.typeExp.inter.name(),
                String.format("%s%s%s", ULAdvOppoNativeInter.class.getSimpleName(),
                        "_", arg));
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

}
