/*
 * Configures the shared native base for the embed type, with advKey built as class name, "_" and
 * arg, and the embedded statistics type.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

// OPPO-原生广告-嵌入式
public class ULAdvOppoNativeEmbed extends ULAdvOppoNativeBase {
    public ULAdvOppoNativeEmbed(String arg) {
        super(arg, ULAdvManager.typeExp.embed.name(),
                String.format("%s%s%s", ULAdvOppoNativeEmbed.class.getSimpleName(),
                        "_", arg));
        setStatisticsType(ULAdvManager.oldTypeExp.embedded.name());
    }

}
