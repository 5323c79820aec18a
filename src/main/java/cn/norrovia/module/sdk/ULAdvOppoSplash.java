/*
 * Shows a splash ad from the heytap mobad SDK on the launch splash activity and reports each SDK
 * callback to ULAdvManager's lifecycle hooks and to ULAdvRecord. receiveInitState records whether
 * the SDK is ready. showAdv then checks the splash activity and that state, sets the background
 * layout, and builds one listener and one params object. It constructs either a LandSplashAd or a
 * SplashAd depending on orientation and makes no further call on it. The listener callbacks drive
 * the show, close, failure and click reports. removeSplashView and onSplashDestroy destroy
 * whichever ad object exists.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.myinterface.ULISplashLifeCycle;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class ULAdvOppoSplash extends ULAdvObjectBase implements ULISplashLifeCycle{
	private static final String OPPO_TAG = "ULAdvOppoSplash";
	//开屏广告拉取超时时长（毫秒）
	private static final long SPLASH_FETCH_TIME = 3000L;
	//开屏广告副标题
	private static final String SPLASH_AD_DESC = "附近小伙伴都在玩";
	/**
	 * Reset to false in showAdv before each ad and set on the first onAdClick, so the manager gets
	 * at most one click event per show even if the SDK reports several clicks.
	 */
	private boolean clicked = false;
	/**
	 * showAdv assigns only one of these two fields per call, chosen by orientation; both are
	 * destroyed and nulled on failure or splash destroy.
	 */
	private SplashAd splashAd;
	private LandSplashAd landSplashAd;
	
	/**
	 * The key combines the class name and the slot id, so arg "123" gives "ULAdvOppoSplash_123";
	 * getArg() later passes the same id to the SDK constructors.
	 */
	public ULAdvOppoSplash(String arg) {
		super(arg, ULAdvManager.typeExp.splash.name(),
                String.format("%s%s%s", ULAdvOppoSplash.class.getSimpleName(), "_", arg));
		setStatisticsAdvertiser("ULOppoAdv");
	}

	@Override
	public String getMainClassName() {
		return ULAdvOppo.class.getSimpleName();
	}
	
	@Override
	public void receiveInitState(boolean initState) {
		// A false state is kept too, so a later showAdv reports a skip instead of requesting.
		this.initState = initState;
		if (initState) {
			initAdv();
		}
	}
	
	@Override
	public void showAdv(JsonObject data) {
		Activity activity = ULSplashActivity.splashActivity;
		// When the activity is gone, this returns without any lifecycle callback, unlike the init
		// failure below, which reports a skip.
		if(activity == null) {
			ULLog.e(OPPO_TAG, "开屏activity载体已被释放，无法展示开屏广告");
			return;
		}
		if (!initState) {
			ULLog.e(OPPO_TAG, "sdk未初始化，或初始化失败");
			ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", data);
			return;
		}
		// The data is stored before the request so every callback can hand it back through
		// getShowData().
		setShowData(data);
		setOpened(true);
		ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());

		// Replaces the splash activity's content with a layout looked up by resource name.
		activity.setContentView(CPResourceUtil.getLayoutId(activity, "ul_oppo_splash_adv_bg_view"));
		final ISplashAdListener splashAdListener = new ISplashAdListener() {
			/**
			 * 当广告被关闭时被调用
			 */
			@Override
			public void onAdDismissed() {
				ULLog.i(OPPO_TAG, "onAdDismissed");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
						.getRecordFormat(OPPO_TAG, "showAdv", "onAdDismissed", getArg()));
				setOpened(false);
				ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
				// The splash may only jump on once it is not paused; a paused activity is left for
				// its own resume logic.
				if(!ULSplashActivity.isPaused()){
					ULSplashActivity.calcCanJump(true);
				}
			}

			/**
			 * 广告展示，输出广告来源。
			 */
			@Override
			public void onAdShow(String info) {
				ULLog.i(OPPO_TAG, "onAdShow:"+info);
			}

			/**
			 * 广告展示时被调用
			 */
			@Override
			public void onAdShow() {
				ULLog.i(OPPO_TAG, "onAdShow");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
						.getRecordFormat(OPPO_TAG, "showAdv", "onAdShow", getArg()));
				// Reports request success, show and success in that order, then flags the splash
				// as shown.
				setOpened(true);
				ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
				ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
				ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功",
						null, getShowData());
				ULSplashActivity.setSplashShown(true);
			}

			/**
			 * 广告失败，只记录日志
			 */
			@Override
			public void onAdFailed(String errMsg) {
				// This overload only logs: it sends no lifecycle report and leaves the ad objects
				// alive.
				ULLog.e(OPPO_TAG, "onAdFailed(String) errMsg=" + errMsg);
			}

			/**
			 * 广告展示，展示请求失败时被调用
			 */
			@Override
			public void onAdFailed(int errCode, String errMsg) {
				String message = "errCode=" + errCode + " errMsg=" + errMsg;
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
						.getRecordFormat(OPPO_TAG, "showAdv", "onAdFailed", message, getArg()));
				ULLog.e(OPPO_TAG, "onAdFailed(int,String) " + message);
				// Frees the ad objects first, then reports request failure and a skip with a
				// message such as "errCode=5 errMsg=timeout".
				removeSplashView();
				ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), message);
				ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), message, getShowData());
			}

			/**
			 * 当广告被点击时被调用
			 */
			@Override
			public void onAdClick() {
				ULLog.i(OPPO_TAG, "onAdClick");
				ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
						.getRecordFormat(OPPO_TAG, "showAdv", "onAdClick", getArg()));
				if (!clicked) {
					clicked = true;
					ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", 
							null, getShowData());
				}
			}
		};

		// Uses a 3000 ms fetch timeout, the app name as title and the fixed subtitle as
		// description.
		SplashAdParams splashAdParams = new SplashAdParams.Builder()
				/**
				 * 开屏拉取超时时长
				 */
				.setFetchTimeout(SPLASH_FETCH_TIME)
				/**
				 * 标题
				 */
				.setTitle(ULTool.getAppName(ULSplashActivity.splashActivity))
				/**
				 * 副标题
				 */
				.setDesc(SPLASH_AD_DESC)
				.build();
		clicked = false;
		// 横屏时使用横屏开屏广告
		if(ULTool.isLandscape(ULSplashActivity.splashActivity)) {
			landSplashAd = new LandSplashAd(ULSplashActivity.splashActivity, getArg(), 
					splashAdListener, splashAdParams);
		}else {
			splashAd = new SplashAd(ULSplashActivity.splashActivity, getArg(), 
					splashAdListener, splashAdParams);
		}
	}
	
	/**
	 * Posts the destroy to the main looper, so it runs on the UI thread whichever thread the
	 * failure callback comes from.
	 */
	private void removeSplashView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            	if(splashAd != null) {
        			splashAd.destroyAd();
        			splashAd = null;
        		}
        		if(landSplashAd != null) {
        			landSplashAd.destroyAd();
        			landSplashAd = null;
        		}
            }
        });
	}
	
	@Override
	protected void initAdv() {
		// Set to 1 as soon as init succeeds, because loadAdv does nothing and the ad is only
		// requested inside showAdv.
		preLoadState = 1;
	}

	@Override
	protected void loadAdv() {
	}

	@Override
	public void closeAdv(JsonValue data) {
	}

	@Override
	public void onDisposeModule() {
	}

	@Override
	public void onInitModule() {
	}

	@Override
	protected void receiveSetVersion() {
	}

	@Override
	protected void receiveMainActivityCreate() {
	}

	@Override
	public void onSplashCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onSplashStart() {
	}

	@Override
	public void onSplashRestart() {
	}

	@Override
	public void onSplashResume() {
	}

	@Override
	public void onSplashPause() {
	}

	@Override
	public void onSplashStop() {
	}

	@Override
	public void onSplashDispatchTouchEvent(MotionEvent event) {
	}

	@Override
	public void onSplashActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onSplashDestroy() {
		// Same cleanup as removeSplashView, but it runs right away on the calling thread.
		if(splashAd != null) {
			splashAd.destroyAd();
			splashAd = null;
		}
		if(landSplashAd != null) {
			landSplashAd.destroyAd();
			landSplashAd = null;
		}
	}

	@Override
	public String onJsonAPI(String json) {
		// This module answers no JSON API, RPC or channel-info calls and returns null for each.
		return null;
	}

	@Override
	public String onJsonRpcCall(String json) {
		return null;
	}

	@Override
	public JsonObject onResultChannelInfo(JsonObject resultJson) {
		return null;
	}
}
