/*
 * Stand-in for a real ad network's SDK. Its banner is a solid view with the word "banner" at the
 * bottom of the window, its AD and Video are dialogs with a close button; a Video first "loads"
 * behind AdSDKApi's loading dialog for mLoadTime ms.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData;

public class TestChannel extends BaseChannel {
    public static int mLoadTime = 3000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mBanner = null;
    private PushAdConfig mLoadingVideo = null;

    private Runnable mVideoLoaded = new Runnable() {
        @Override
        public void run() {
            AdSDKApi.HideLoading(ChannelType.Test, ShowData.PushType.Video);
            ShowDialog("Video", mLoadingVideo);
            mLoadingVideo = null;
        }
    };

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        return type != ShowData.PushType.Null;
    }

    @Override
    public void Show(PushAdConfig config) {
        switch (config.type) {
            case Banner:
                Activity activity = AdSDKApi.GetContext();
                if (mBanner == null) {
                    mBanner = new TextView(activity);
                    mBanner.setText("banner");
                    mBanner.setTextColor(Color.WHITE);
                    mBanner.setBackgroundColor(Color.rgb(0, 90, 160));
                    mBanner.setGravity(Gravity.CENTER);
                    activity.addContentView(mBanner, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM));
                }
                mBanner.setVisibility(View.VISIBLE);
                mCurrentBannerChannel = this;
                mCallback.OnSuccess(this, config);
                break;
            case AD:
                ShowDialog("AD", config);
                break;
            case Video:
                mLoadingVideo = config;
                AdSDKApi.ShowLoading(ChannelType.Test, ShowData.PushType.Video);
                mHandler.postDelayed(mVideoLoaded, mLoadTime);
                break;
        }
    }

    private void ShowDialog(String text, final PushAdConfig config) {
        new AlertDialog.Builder(AdSDKApi.GetContext())
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallback.OnSuccess(TestChannel.this, config);
                    }
                })
                .show();
    }

    @Override
    public void TimeOut(ShowData.PushType type) {
        if (type == ShowData.PushType.Video && mLoadingVideo != null) {
            mHandler.removeCallbacks(mVideoLoaded);
            mCallback.OnFail(this, mLoadingVideo);
            mLoadingVideo = null;
        }
    }

    @Override
    public void HideBanner() {
        if (mBanner != null)
            mBanner.setVisibility(View.GONE);
    }

    @Override
    public void DestroyBanner() {
        if (mBanner != null)
            ((FrameLayout) mBanner.getParent()).removeView(mBanner);
        mBanner = null;
    }

    @Override
    public void ResumeBanner() {
        if (mBanner != null)
            mBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean HasBannerShow() {
        return mBanner != null && mBanner.getVisibility() == View.VISIBLE;
    }
}
