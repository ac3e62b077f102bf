/*
 * Adapts the DianView video SDK to the VideoAd contract. onInit registers the DV_APPID metadata
 * value, and the SDK's completion callback starts VideoAdService on the main thread. show() checks
 * whether the DV_POS_ID position can play and reports the outcome to the AdListener. It then
 * starts playback, whose callbacks map an award success to VideoAdService.reward followed by
 * onActive, and a playback or award failure to onError on both the listener and the service.
 * Service calls are moved to the UI thread, while listener error calls run on whatever thread the
 * SDK uses.
 */
package com.dorletor.libaddianview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalbevo.video.DianViewListener;
import com.zalbevo.video.DianViewVideo;
import com.zalbevo.video.DianViewVideoPlayListener;
import com.zalbevo.video.ScreenOrientationTpye;

import kengsdk.dorletor.ad.AdListener;
import kengsdk.dorletor.ad.VideoAd;
import kengsdk.dorletor.general.RUtils;
import kengsdk.dorletor.service.VideoAdService;

public class SDKAd extends VideoAd {
    public SDKAd(Context context) {
        super(context);
    }

    public SDKAd(Context context, AdListener adListener) {
        super(context, adListener);
    }

    @Override
    protected void onInit() {
        // Only the app id is registered here. The position id DV_POS_ID is read later, each time
        // show() is called.
        DianViewVideo.init(mContext, RUtils.getMetaDataKey(mContext, "DV_APPID"), new DianViewListener() {
            @Override
            public void onVideoError(Object error) {
                // Load errors are only logged, so neither the listener nor VideoAdService is told
                // of them.
                Log.i("KengSDK", "DianView Error:" + error.toString());
            }

            @Override
            public void onComplete(Object o) {
                Log.i("KengSDK", "DianView onComplete!");
                // The service starts on the main looper, whatever thread this callback runs on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdService.start();
                    }
                });
            }
        });
    }


    @Override
    public void destroy() {

    }

    @Override
    public boolean show() {
        // The return value reports only whether playback was started. Later failures arrive
        // through the play listener's callbacks.
        boolean ret = true;
        if (!DianViewVideo.canShow(mContext, RUtils.getMetaDataKey(mContext, "DV_POS_ID"))) {
            Log.i("KengSDK", "暂不能播放！");
            ret = false;
            // The message embeds the position id: a DV_POS_ID of 123 gives "广告位123异常，无法播放".
            mAdListener.onError("广告位" + RUtils.getMetaDataKey(mContext, "DV_POS_ID") + "异常，无法播放");
        } else {
            // onShow fires before play is called, so the listener hears of the show even if
            // playback then fails.
            mAdListener.onShow();
            DianViewVideo.play(mContext, RUtils.getMetaDataKey(mContext, "DV_POS_ID"), ScreenOrientationTpye.AUTO, new DianViewVideoPlayListener() {
                @Override
                public void onVideoPlaySuccess() {
                    Log.i("KengSDK", "onVideoPlaySuccess");
                }

                @Override
                public void onVideoPlaySkip() {
                    Log.i("KengSDK", "onVideoPlaySkip");
                }

                @Override
                public void onVideoPlayFail() {
                    Log.i("KengSDK", "onVideoPlayFail");
                    // The listener is told on the callback's own thread, while
                    // VideoAdService.onError is posted to the UI thread of the Activity from
                    // RUtils.getContext().
                    mAdListener.onError("onVideoPlayFail");
                    Activity activity = (Activity) RUtils.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoAdService.onError();
                        }
                    });
                }

                @Override
                public void onVideoPlayAwardSuccess() {
                    Log.i("KengSDK", "onVideoPlayAwardSuccess");
                    Activity activity = (Activity) RUtils.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("test", "获取奖励成功");
                            VideoAdService.reward();
                            mAdListener.onActive();
                        }
                    });
                }

                @Override
                public void onVideoPlayAwardFail() {
                    Log.i("KengSDK", "onVideoPlayAwardFail");
                    mAdListener.onError("onVideoPlayAwardFail");
                    Activity activity = (Activity) RUtils.getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoAdService.onError();
                        }
                    });
                }

                @Override
                public void onVideoPlayClose() {
                    Log.i("KengSDK", "onVideoPlayClose");
                }
            });
        }
        return ret;
    }
}
