/*
 * Declares a banner-type native ad whose key is the class simple name, an underscore and the ad
 * id.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvOppoNativeBanner extends ULAdvOppoNativeBase {
    public ULAdvOppoNativeBanner(String advId) {
        super(advId, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvOppoNativeBanner.class.getSimpleName(), "_", advId));
    }
}
