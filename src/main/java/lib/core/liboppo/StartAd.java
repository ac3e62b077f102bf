/*
 * Requests a single OPPO splash ad for the host app once the "oppo" platform config is available.
 * onInit checks the config, then schedules a task that runs 2000 ms later, reads the config again
 * and builds either a landscape or a portrait splash, depending on Utils.getIsLandScape(). SDK
 * callbacks are forwarded to the AdListener passed to onInit. Of the lifecycle hooks, only
 * onDestroy does any work: it releases whichever splash was built.
 */
package lib.core.liboppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.opos.mobad.api.ad.LandSplashAd;
import com.opos.mobad.api.ad.SplashAd;
import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.AdListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class StartAd extends rentebex.modules.StartAd implements ActivityLifeCycle {

    /**
     * Portrait splash, assigned only by the delayed task and only when the app is not in
     * landscape.
     */
    private SplashAd mSplashAd;
    /**
     * Request parameters for the portrait splash, built just before it.
     */
    private SplashAdParams splashAdParams;
    /**
     * Landscape splash, assigned only by the delayed task when Utils.getIsLandScape() is true.
     */
    private LandSplashAd mLandSplashAd;


    @Override
    public void onInit(AdListener mNativeListener) {
        // With no "oppo" config, nothing is scheduled and the listener never receives a callback.
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("oppo");
        if(null == config){
            ZLog.error("无法读取后台广告位参数配置");
            return;
        }
        // new Handler() binds to the Looper of the calling thread, so onInit must be called on a
        // thread that has one, such as the main thread, or the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ZLog.log("oppo开屏广告开始初始化");
                // The config is read again when the task runs, so the ad uses the config current
                // after the 2000 ms delay and the task quits silently if it has since gone.
                PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("oppo");
                if(null == config){
                    ZLog.error("无法读取后台广告位参数配置");
                    return;
                }

                //如果是横版游戏则走横版广告
                if(Utils.getIsLandScape()){
                    ZLog.log("Oppo横版普通开屏广告开始初始化");
                    // The landscape request waits up to 5000 ms for an ad, against 3000 ms on the
                    // portrait path.
                    SplashAdParams landSplashAdParams = new SplashAdParams.Builder()
                            .setFetchTimeout(5000)
                            .setTitle("示例游戏")
                            .setDesc(Utils.getAppName())
                            .build();
                    // The cast requires Utils.getContext() to be an Activity; otherwise the task
                    // throws ClassCastException when it runs.
                    mLandSplashAd = new LandSplashAd((Activity) Utils.getContext(), config.getValue("StartH_POS_ID"), new ISplashAdListener() {
                        @Override
                        public void onAdShow() {
                            ZLog.log("oppo横版开屏广告展示");
                            mNativeListener.onShow();
                        }
                        @Override
                        public void onAdFailed(String msg) {
                            ZLog.log("oppo横版开屏广告展示失败，失败原因："+msg);
                            // Every failure is reported with the fixed code 404, and the SDK
                            // message gets the position id appended so the failing slot can be
                            // identified.
                            mNativeListener.onError(404, msg+"，当前广告参数："+config.getValue("StartH_POS_ID"));
                        }
                        @Override
                        public void onAdClick() {
                            ZLog.log("oppo横版开屏广告点击");
                            mNativeListener.onClick();
                        }
                        @Override
                        public void onAdFailed(int code, String msg) {

                        }
                        @Override
                        public void onAdDismissed() {
                            ZLog.log("oppo横版开屏广告点击");
                            mNativeListener.onClose();
                        }
                    }, landSplashAdParams);
                    // Returning here keeps the portrait splash from being built too, so at most
                    // one splash object exists per onInit.
                    return;
                }

                splashAdParams = new SplashAdParams.Builder()  //开屏参数构建
                        .setFetchTimeout(3000)  //开屏广告请求超时时间
                        .setTitle(Utils.getAppName())  //设置开屏广告标题
                        .setDesc("示例游戏 带给你快乐")  //设置开屏广告描述
                        .build();
                // Uses the "Start_POS_ID" slot; show, click and dismiss are forwarded to onShow,
                // onClick and onClose, as on the landscape path.
                mSplashAd = new SplashAd((Activity) Utils.getContext(), config.getValue("Start_POS_ID"), new ISplashAdListener() {
                    @Override
                    public void onAdShow() {
                        ZLog.log("oppo竖版开屏广告展示");
                        mNativeListener.onShow();
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        ZLog.log("oppo竖版开屏广告展示失败，失败原因："+msg);
                        mNativeListener.onError(404, msg+"，当前广告参数："+config.getValue("Start_POS_ID"));
                    }

                    @Override
                    public void onAdFailed(int code, String msg) {

                    }

                    @Override
                    public void onAdClick() {
                        ZLog.log("oppo竖版开屏广告点击");
                        mNativeListener.onClick();
                    }

                    @Override
                    public void onAdDismissed() {
                        ZLog.log("oppo竖版开屏广告关闭");
                        mNativeListener.onClose();
                    }
                }, splashAdParams);
            }
        }, 2000);
    }

    /**
     * Apart from onDestroy, the lifecycle hooks leave the splash untouched.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Each splash stays null until the delayed task has run, and only one of them is built.
        if(mSplashAd!=null){
            mSplashAd.destroyAd();
        }
        if(mLandSplashAd!=null){
            mLandSplashAd.destroyAd();
        }
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
