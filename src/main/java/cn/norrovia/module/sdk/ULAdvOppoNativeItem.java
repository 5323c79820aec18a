/*
 * Loads native ads for one placement arg through the SDK's NativeAdvanceAd, one request at a time.
 * load queues the caller's JSON, and handleAdItemQueue takes the next entry unless a request is in
 * flight. It keeps a 2100 ms gap between loads by failing early entries with "in cd". A single
 * load listener, shared by every request, builds a container view, binds the ad, and reports
 * through the callback with the in-flight entry's JSON. rehandleAdItemQueue then clears the busy
 * flag and serves the next queued entry.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeViewMaker;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ULAdvOppoNativeItem implements ULAdvINativeObjectItem {
    private static final String TAG = "ULAdvOppoNativeItem";
    /**
     * The cooldown is in milliseconds and is measured from the time the last loadAd was issued.
     */
    private static final int OPPO_NATIVE_REQUEST_CD = 2100;
    private NativeAdvanceAd aNative;
    private INativeAdvanceData mINativeAdvanceData;
    private String advParam;
    private ULAdvINativeItemCallBack mCallBack;
    /**
     * Starting at 0 lets the first request pass the cooldown check.
     */
    private long lastRequestTime = 0;
    private Queue<MyAdDataItem> loadAdRequestQueue = new LinkedList<>();
    /**
     * Only one SDK load runs at a time, because the single listener cannot tell requests apart.
     */
    private boolean loadingAdItem = false;// 是否正在请求ad item
    /**
     * Holds the entry whose JSON every listener callback hands back, so it must not change while a
     * load is in flight.
     */
    private MyAdDataItem loadingAdDataItem = null;// 记录正在请求的队列item

    public ULAdvOppoNativeItem(final Activity mainActivity, String param,
                               final ULAdvINativeItemCallBack callBack) {
        advParam = param;
        mCallBack = callBack;
        INativeAdvanceLoadListener listener = new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                ULLog.i(TAG, "onAdSuccess");
                // Only the first ad in the list is used. A null or invalid first ad is reported as
                // "no ad", the same as an empty list.
                if (list != null && list.size() > 0) {
                    INativeAdvanceData nativeAdvanceData = list.get(0);
                    if (nativeAdvanceData == null || !nativeAdvanceData.isAdValid()) {
                        ULAdvNativeManager.reportNativeLoadRequestFailed("ULOppoNativeAdv", advParam, "no ad");
                        callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param, "no ad");
                    } else {
                        // 上报异步请求广告成功
                        ULAdvNativeManager.reportNativeLoadRequestSuccess("ULOppoNativeAdv", advParam);
                        // 创建NativeAdvanceContainer，获取视图布局
                        Activity activity = ULSplashActivity.splashActivity == null ? NorroViaManager.getGameActivity() : ULSplashActivity.splashActivity;
                        NativeAdvanceContainer nativeAdvanceContainer = (NativeAdvanceContainer) ULAdvNativeViewMaker.getViewGroup(activity, NativeAdvanceContainer.class);
                        ViewGroup.LayoutParams layoutParams = ULAdvNativeViewMaker.getViewGroupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        RelativeLayout relativeLayout = (RelativeLayout) ULAdvNativeViewMaker.getViewGroup(activity, RelativeLayout.class);
                        ViewGroup.LayoutParams rParams = ULAdvNativeViewMaker.getRelativeLayoutLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The relative layout sits inside the SDK container, which is added to the
                        // activity content at wrap-content size. The relative layout is also the
                        // only click view passed to bindToView.
                        nativeAdvanceContainer.addView(relativeLayout, rParams);

                        activity.addContentView(nativeAdvanceContainer, layoutParams);
                        // Per the base constructor order, the container becomes the containerView
                        // and the relative layout the clickView.
                        ULAdvOppoNativeResponseDataItem nativeDataItem = new ULAdvOppoNativeResponseDataItem(activity, nativeAdvanceData,
                                nativeAdvanceContainer, relativeLayout, callBack);
                        nativeAdvanceData.setInteractListener(new INativeAdvanceInteractListener() {

                            @Override
                            public void onClick() {
                                ULLog.i(TAG, "onClick");
                                // 通知上层用户点击
                                ULEventDispatcher.getInstance().dispatchEventWith("eventNativeAdRenderClickCallBack", null);
                            }

                            @Override
                            public void onShow() {
                                ULLog.i(TAG, "onShow");
                            }

                            @Override
                            public void onError(int err, String message) {
                                ULLog.i(TAG, "onError:" + "code=" + err + ";msg=" + message);
                            }
                        });
                        List<View> clickViews = new ArrayList<>();
                        clickViews.add(relativeLayout);
                        nativeAdvanceData.bindToView(activity, nativeAdvanceContainer, clickViews);

                        callBack.onGetItemSuccessed(loadingAdDataItem.getGameJson(), nativeDataItem, param);
                    }
                } else {
                    ULAdvNativeManager.reportNativeLoadRequestFailed("ULOppoNativeAdv", advParam, "no ad");
                    callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param, "no ad");
                }
                // Every outcome of onAdSuccess ends here, so the queue moves on after both success
                // and failure.
                rehandleAdItemQueue();
            }

            @Override
            public void onAdFailed(int err, String message) {
                String errMsg = "errCode = " + err + ";errMsg = " + message;
                ULLog.i(TAG, "errMsg:" + errMsg);
                ULAdvNativeManager.reportNativeLoadRequestFailed("ULOppoNativeAdv", advParam, errMsg);
                callBack.onGetItemFailed(loadingAdDataItem.getGameJson(), param, errMsg);
                // Failures also release the busy flag and continue with the queue.
                rehandleAdItemQueue();
            }
        };
        aNative = new NativeAdvanceAd(mainActivity, param, listener);
    }

    /**
     * 取广告请求队列中item进行广告加载
     */
    private void handleAdItemQueue() {
        // While a load is in flight, new entries wait in the queue and are picked up by
        // rehandleAdItemQueue.
        if (loadingAdItem)
            return;
        MyAdDataItem item = loadAdRequestQueue.poll();
        if (item != null) {
            long nowTime = System.currentTimeMillis();
            // Inside the cooldown the request is failed with "in cd", not delayed, and the next
            // queued one is taken. For example, the last load at 10000 ms and this one at
            // 11000 ms is only 1000 ms apart, so it fails.
            if (nowTime - lastRequestTime >= OPPO_NATIVE_REQUEST_CD) {
                loadingAdItem = true;
                loadingAdDataItem = item;
                ULAdvNativeManager.reportNativeLoadRequest("ULOppoNativeAdv", advParam);
                aNative.loadAd();
                // The timestamp is updated only when a load is actually issued, so entries failed
                // with "in cd" do not extend the window.
                lastRequestTime = nowTime;
            } else {
                mCallBack.onGetItemFailed(item.getGameJson(), advParam, "in cd");
                // The recursion drains the queue during the cooldown: three entries queued within
                // it all fail "in cd" in one call, and an empty queue ends it.
                handleAdItemQueue();
            }
        }
    }

    /**
     * 广告请求处理完后回到的操作
     */
    private void rehandleAdItemQueue() {
        // The flag must be cleared first, or the guard in handleAdItemQueue would return at once
        // and stall the queue.
        loadingAdItem = false;
        handleAdItemQueue();
    }

    /**
     * 自定义类，记录广告请求队列中的广告请求信息
     */
    class MyAdDataItem {
        /**
         * Holds the caller's request JSON, which is returned unchanged in the success or failure
         * callback.
         */
        private JsonObject gameJson = null;

        public MyAdDataItem(JsonObject gameJson) {
            this.gameJson = gameJson;
        }

        public JsonObject getGameJson() {
            return gameJson;
        }

        public void setGameJson(JsonObject gameJson) {
            this.gameJson = gameJson;
        }


    }

    @Override
    public void load(JsonObject jData) {
        MyAdDataItem item = new MyAdDataItem(jData);
        loadAdRequestQueue.offer(item);
        // Offering before handling keeps requests in arrival order even when a load is already
        // running.
        handleAdItemQueue();// 放入请求队列后,进行广告操作
    }

    @Override
    public void onDispose() {
        // The SDK ad is destroyed once and the field is nulled, so a second dispose does nothing.
        if (this.aNative != null) {
            this.aNative.destroyAd();
            this.aNative = null;
        }
    }


}
