/*
 * Wraps an OPPO rewarded video ad behind the VideoAd module. onInit keeps the listener, builds the
 * RewardVideoAd from the "oppo" config and starts the first load at once. onShow plays the ad when
 * it is ready and, whether or not it played, starts the next load, so the ad stays preloaded. SDK
 * events are translated into listener calls: play start to onShow, errors to onError, early close
 * to onChannel and reward to onReward. onDestroy releases the ad object.
 */
package lib.core.liboppo;

import android.app.Activity;
import android.content.Intent;

import com.opos.mobad.api.ad.RewardVideoAd;
import com.opos.mobad.api.listener.IRewardVideoAdListener;
import com.opos.mobad.api.params.RewardVideoAdParams;

import rentebex.config.PublicizesPlatformConfig;
import rentebex.handler.PublicizesHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class VideoSDK extends VideoAd implements ActivityLifeCycle {

    /**
     * Rebuilt on every onLoad, each time with a 5000 ms fetch timeout.
     */
    private RewardVideoAdParams rewardVideoAdParams;
    private RewardVideoAd mRewardVideoAd;
    private VideoAdListener mAdListener;

    @Override
    public void onInit(VideoAdListener mNativeAdListener) {
        // The listener is stored before the config check, so it is set even when onInit returns
        // early.
        mAdListener = mNativeAdListener;
        PublicizesPlatformConfig config = PublicizesHandler.getInstance().plans.getPubliceizesPlatformConfig("oppo");
        if(null == config){
            ZLog.error("无法读取后台广告位参数配置");
            return;
        }
        ZLog.log("oppo视频广告开始初始化，当前视频广告位："+config.getValue("VIDEOAD_ID"));
        // mRewardVideoAd is assigned only here. Until onInit has found the config, isLoaded
        // answers null and onLoad and onShow do nothing.
        mRewardVideoAd = new RewardVideoAd(Utils.getContext(), config.getValue("VIDEOAD_ID"), new IRewardVideoAdListener() {
            @Override
            public void onVideoPlayStart() {
                ZLog.log("oppo视频开始播放时");
                mAdListener.onShow();
            }

            @Override
            public void onVideoPlayError(String msg) {
                ZLog.log("oppo视频播放错误，错误原因："+msg);
                // Playback errors append the "VIDEOAD_ID" slot to the message; request failures
                // below pass the message unchanged. Both use code 404.
                mAdListener.onError(404, msg+"，当前广告参数："+config.getValue("VIDEOAD_ID"));
            }

            @Override
            public void onVideoPlayComplete() {
                ZLog.log("oppo频播放完成");
            }

            @Override
            public void onVideoPlayClose(long time) {
                ZLog.log("oppo视频播放过程中被关闭");
                // Closing during playback reports onChannel, not onReward, so the caller can tell
                // the user gave up.
                mAdListener.onChannel();
            }

            @Override
            public void onLandingPageOpen() {
                ZLog.log("oppo视频播放完毕落地页打开");
            }

            @Override
            public void onLandingPageClose() {
                ZLog.log("oppo视频落地页关闭");
            }

            @Override
            public void onAdSuccess() {
                ZLog.log("oppo视频广告请求成功");
            }

            @Override
            public void onAdFailed(String msg) {
                ZLog.log("oppo视频广告请求失败，失败原因："+msg);
                mAdListener.onError(404, msg);
            }

            @Override
            public void onAdClick(long time) {
                ZLog.log("oppo视频广告被点击");
            }

            @Override
            public void onReward(Object... objects) {
                ZLog.log("oppo视频播放成功，发放奖励");
                ((Activity) Utils.getContext()).runOnUiThread(() -> mAdListener.onReward());
            }

            @Override
            public void onAdFailed(int code, String msg) {
                ZLog.log("oppo视频广告请求失败，错误代码："+code+"，失败原因："+msg);
            }
        });
        // Loading starts as soon as the ad object exists, so a later onShow may already find it
        // ready.
        onLoad();
    }

    @Override
    public Boolean isLoaded() {
        // Three states: null when no ad object exists yet, otherwise the SDK's readiness.
        return mRewardVideoAd == null ? null : mRewardVideoAd.isReady();
    }

    @Override
    public void onLoad() {
        ZLog.log("oppo视频广告开始加载");
        if(mRewardVideoAd == null) return;
        rewardVideoAdParams = new RewardVideoAdParams.Builder()  //视频参数构建
                .setFetchTimeout(5000).build();  //广告请求超时时间
        mRewardVideoAd.loadAd(rewardVideoAdParams);
        // onDataResuest is signalled as soon as the request has been issued, not on success;
        // onAdSuccess only logs.
        mAdListener.onDataResuest();
    }

    @Override
    public void onShow() {
        ZLog.log("oppo视频广告开始展示");
        // Boolean.TRUE.equals treats a null answer as not ready and avoids unboxing null. Both
        // branches end in onLoad, so when an ad is shown the next load begins right after showAd.
        if(Boolean.TRUE.equals(isLoaded())){ mRewardVideoAd.showAd(); rewardVideoAdParams = null; onLoad();
        }else{ rewardVideoAdParams = null; onLoad(); }
    }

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
        ZLog.log("oppo视频广告销毁");
        if(mRewardVideoAd!=null) mRewardVideoAd.destroyAd();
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
