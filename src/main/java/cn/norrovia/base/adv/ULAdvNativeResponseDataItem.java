/*
 * Wraps a native ad response object with the view that contains it and an optional view that
 * receives clicks. The manager clicks the ad and removes it from the screen through this wrapper.
 */
package cn.norrovia.base.adv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一条原生广告数据及其容器视图与点击视图
 */
public class ULAdvNativeResponseDataItem {
    private Object response;
    private ViewGroup containerView;
    private View clickView;

    /**
     * The no-argument and Activity-only constructors leave response and both views null, so
     * onClick and onDispose do nothing.
     */
    public ULAdvNativeResponseDataItem() {
    }

    public ULAdvNativeResponseDataItem(Activity activity) {
    }

    public ULAdvNativeResponseDataItem(Activity activity, Object response, ViewGroup containerView) {
        this(activity, response, containerView, null);
    }

    public ULAdvNativeResponseDataItem(Activity activity, Object response, ViewGroup containerView, View clickView) {
        this.response = response;
        this.containerView = containerView;
        this.clickView = clickView;
    }

    public ULAdvNativeResponseDataItem(Activity activity, Object response, ViewGroup containerView, View clickView,
                                       ULAdvINativeItemCallBack callBack) {
        // Delegates to the four-argument constructor, which stores the response and both views.
        this(activity, response, containerView, clickView);
    }

    public Object getResponse() {
        return response;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    /**
     * 点击广告的点击视图
     */
    public void onClick() {
        if (clickView != null) {
            // Sends a normal click to the stored view, so the ad SDK's own click handling on that
            // view runs.
            clickView.performClick();
        }
    }

    /**
     * 从界面移除容器视图
     */
    public void onDispose() {
        // Removes the view only when it is attached to a ViewGroup parent; a detached container is
        // left alone.
        if (containerView != null && containerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerView.getParent()).removeView(containerView);
        }
    }
}
