/*
 * Single-method callback to notify that an ad did not load in time.
 */
package cn.norrovia.base.adv;

/**
 * 广告加载超时回调
 */
public interface ULAdvITimeOut {
    void onAdTimeOut();
}
