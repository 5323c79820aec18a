/*
 * Configures the shared native base for the interVideo type with advKey class name, "_" and arg;
 * no statistics type is set.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

// OPPO广告 插屏视频
public class ULAdvOppoNativeInterVideo extends ULAdvOppoNativeBase {

    public ULAdvOppoNativeInterVideo(String arg) {
        super(arg, ULAdvManager.typeExp.interVideo.name(),
                String.format("%s%s%s", ULAdvOppoNativeInterVideo.class.getSimpleName(),
                        "_", arg));
    }
}
