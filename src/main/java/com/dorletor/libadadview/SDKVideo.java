/*
 * Wraps an AdViewVideoManager as a VideoAd. onInit builds the manager from the APP_ID and POS_ID
 * metadata keys, and its callbacks drive VideoAdService: they start it when a video arrives,
 * reward when one finishes and report errors when loading fails. The isexist flag links the load
 * callback to show(), which plays only after a video has been received. Service calls are posted
 * to an Activity's UI thread.
 */
package com.dorletor.libadadview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.kuaiyou.video.AdViewVideoInterface;
import com.kuaiyou.video.AdViewVideoManager;

import kengsdk.dorletor.ad.AdListener;
import kengsdk.dorletor.ad.VideoAd;
import kengsdk.dorletor.general.RUtils;
import kengsdk.dorletor.service.VideoAdService;

public class SDKVideo extends VideoAd {
    private AdViewVideoManager videoMgr;
    /**
     * Set to false by onInit and to true by onReceivedVideo. show() reads it, so onInit must run
     * before show().
     */
    private Boolean isexist;

    public SDKVideo(Context context) {
        super(context);
    }

    public SDKVideo(Context context, AdListener adListener) {
        super(context, adListener);
    }

    @Override
    protected void onInit() {
        isexist = false;
        String APP_ID = RUtils.getMetaDataKey(mContext, "APP_ID");
        String POS_ID = RUtils.getMetaDataKey(mContext, "POS_ID");
        videoMgr = new AdViewVideoManager(mContext, APP_ID, POS_ID, new AdViewVideoInterface() {
            @Override
            public void onVideoStartPlayed() {
                Log.i("KengSDK", "Adview开始播放！");
            }

            @Override
            public void onVideoFinished() {
                Log.i("KengSDK", "Adview视频播放成功，发放奖励");
                // The reward runs on the UI thread of the Activity returned by
                // RUtils.getContext(). That context must be an Activity, or the cast throws
                // ClassCastException.
                Activity activity = (Activity) RUtils.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdService.reward();
                    }
                });
            }

            @Override
            public void onVideoClosed() {
                // 视频被关闭
                Log.i("KengSDK", "AdView视频被关闭");
            }

            @Override
            public void onReceivedVideo(String video_url) {
                // 视频接收成功
                isexist = true;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdService.start();
                    }
                });
            }

            @Override
            public void onFailedReceivedVideo(String error_info) {
                // 视频接收失败
                Log.i("KengSDK", "AdView视频播放错误，错误信息" + error_info);
                Activity activity = (Activity) RUtils.getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoAdService.onError();
                    }
                });
            }
        }, false);
    }

    @Override
    public boolean show() {
        // Returns false without playing while no video has been received, for example before
        // onReceivedVideo fires.
        boolean ret = false;
        if (isexist) {
            videoMgr.play(mContext);
            ret = true;
        }
        return ret;
    }

    @Override
    public void destroy() {

    }


}
