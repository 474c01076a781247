/*
 * Static entry point that prepares ad channels, decides whether a given position may show an ad
 * and of which kind, and drives a loading dialog with timeouts. initAd runs once, storing the
 * activity that later dialogs use, and posts run_Init. run_Init gives every channel one shared
 * play callback and starts a data load if none is held. Show checks the position's server item
 * against a play-count cap, a per-mille chance and channel health, then queues AdController work.
 * Queued work, the loading dialog and its two-stage timeout all run on one lazily created
 * main-looper Handler, with the loading channel and type kept in static fields.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.AdOperation.AdOperationUtil;
import com.games.gp.sdks.ad.channel.AdOperation.DialogListener;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.test.TestBiz;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;
import com.ltad.core.UnityAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class AdSDKApi {
    /**
     * Milliseconds from when the close button appears until MSG_TIME_OUT fires on its own.
     */
    public final static int TIME_WAITDIALOG_AUTO_CLOSE = 10000;
    /**
     * Milliseconds the loading dialog stays without a close button. With the value above, an
     * unanswered load times out 30000 ms after ShowLoading.
     */
    public final static int TIME_WAITDIALOG_CANCELABLE = 20000;

    public static String ad_version = "207";

    public static boolean test = false;
    public static boolean needSendShellShowLog = false;

    /**
     * Set only by the first initAd call. It is the activity used for progress dialogs and for the
     * AdOperation check in Show, so those need initAd to have run first.
     */
    private static Activity mContext = null;

    public static Activity GetContext() {
        return mContext;
    }

    private static String labLoading = "";
    private static String labClose = "";

    public static void initAd(Activity context) {

        // A second call returns here, so a later activity never replaces the first one in
        // mContext.
        if (isInitialized == false)
            isInitialized = true;
        else
            return;

        Logger.i("initAd");

        mContext = context;

        labLoading= "Loading...";
        labClose = "close";

        TestBiz.initLog();
        // Deferring by 1 ms moves channel setup onto the main looper, after the work that called
        // initAd.
        GetHandler().postDelayed(run_Init, 1);
    }

    /**
     * Removes any queued MSG_LOAD_DATA so a load already waiting does not start a second one. The
     * network load itself runs on a new thread.
     */
    public static void LoadData() {
        GetHandler().removeMessages(MSG_LOAD_DATA);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
    }

    private static Runnable run_Init = new Runnable(){
        @Override
        public void run() {
            AdPlayCallbackImpl playCallback = new AdPlayCallbackImpl();
            // Every type except Null gets the same AdPlayCallbackImpl instance.
            for (ChannelType ctp : ChannelType.values()) {

                if (ctp != ChannelType.Null) {
                    ChannelManager.GetChannel(ctp).SetCallback(playCallback);
                }
            }
            // A load is requested only when AdController reports no data for the Null push type.
            if (AdController.getInstance().HasData(ShowData.PushType.Null) == false )
                GetHandler().sendEmptyMessage(MSG_LOAD_DATA);

        }
    };

    /**
     * The type is stamped before queuing, so AdController receives a config already marked as AD.
     * ShowVideo below does the same for Video.
     */
    private static void ShowAd(final PushAdConfig config) {
        config.type = ShowData.PushType.AD;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showAd(config);
            }
        }, 1);
    }

    private static void ShowVideo(final PushAdConfig config) {
        config.type = ShowData.PushType.Video;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        }, 1);
    }

    /**
     * Each event becomes a UnitySendMessage to the object named callbackName, with the event's own
     * name as the method and netType as the text. OnCD instead sends netType, an underscore, then
     * cd. For example, netType 1 and cd 2.5 give "1_2.5".
     */
    public static AdResultCallback CreateNewAdResultCallback(final String callbackName) {
        return new AdResultCallback() {
            @Override
            public void OnSuccess(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnSuccess",""+netType);
            }

            @Override
            public void OnVIPSkip(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnVIPSkip",""+netType);
            }

            @Override
            public void OnFail(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnFail",""+netType);
            }

            @Override
            public void OnNoData(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnNoData",""+netType);
            }

            @Override
            public void OnPlaying(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnPlaying",""+netType);
            }

            @Override
            public void OnLimit(int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnLimit",""+netType);
            }


            /**
             * 广告CD中
             *
             * @param cd
             */
            @Override
            public void OnCD(float cd, int netType) {
                UnityPlayer.UnitySendMessage(callbackName,"OnCD",netType+"_"+cd);
            }
        };
    }

    /**
     * With no server item, a negative position is sent to video and any other position fails with
     * the AD type value. With an item, the play-count cap, the AD chance and the channel fallback
     * are applied in that order before dispatching by push type.
     */
    public static void Show(final int position, final AdResultCallback callback) {

        ReverseItem data = AdController.getInstance().CheckTypeOfPosition(position);
        Logger.i("show()");


        PushAdConfig config = new PushAdConfig();
        config.callback = callback;
        config.position = position;
        config.isConvertFromVideo = false;
        config.signChannel = ChannelType.Null;

        //服务器没数据
        if (data == null) {
            //从AD切换视频
            if (position < 0) {
                ShowVideo(config);
            } else {
                Logger.e(String.format("位置%d的广告不能显示(服务器控制)", position));
                if (config.callback != null) {
                    config.callback.OnFail(ShowData.PushType.AD.value);
                }
            }

        } else {

            // A cap of 0 or less means unlimited. With maxPlayTime 3, a position already played 3
            // times gets OnLimit and nothing is shown.
            if (data.maxPlayTime > 0) {
                int curTime = AdController.getInstance().getPositionTimes(position);
                if (curTime >= data.maxPlayTime) {
                    if (callback != null)
                        callback.OnLimit(data.mPushType.value);
                    return;
                }
            }

            //从AD切换视频
            if (data.mPushType == ShowData.PushType.AD && data.position < 0) {
                config.isConvertFromVideo = true;
            }

            //概率判定
            if (data.mPushType == ShowData.PushType.AD) {
                // rate is between 0 and 999 and the ad shows only when rate < mPushRate, so the
                // value is per mille. 250 gives a 25% chance, 0 never shows, and 1000 or more
                // always shows. Only AD items are subject to this.
                Random rdm = new Random();
                int rate = rdm.nextInt(1000);
                if (rate >= data.mPushRate) {
                    if (callback != null){
                        Logger.d("概率控制不显示");
                        callback.OnFail(data.mPushType.value);
                    }
                    return;
                }
            }

            // A named channel falls back to Null, meaning no fixed channel, when it has no ad of
            // this type or has hit its error limit.
            config.signChannel = data.signChannel;
            //指定了渠道
            if (config.signChannel != ChannelType.Null) {
                //判断是否有数据
                if (ChannelManager.GetChannel(config.signChannel).HasAdType(data.mPushType) == false) {
                    Logger.d(config.signChannel + " 没有 " + data.mPushType + " 广告");
                    config.signChannel = ChannelType.Null;
                }
                //判断播放失败是否太多次了
                else if (ChannelManager.GetChannel(config.signChannel).IsErrorMax(data.mPushType)) {
                    Logger.d(config.signChannel + " 的 " + data.mPushType + " 广告播放失败次数太多，切换为默认广告");
                    config.signChannel = ChannelType.Null;
                }
            }


            if(data.mPushType == ShowData.PushType.AD){
                try {
                    // The ad is queued only from canShow. If this check throws, the ad is queued
                    // directly instead. In either path, nothing is queued while
                    // Adunion4Unity.isVip is set.
                    AdOperationUtil.getInstance().getAdDialogShow(mContext, new DialogListener() {
                        @Override
                        public void canShow() {
                            Logger.d("AdOperation canShow");
                            if(!Adunion4Unity.isVip) {
                                ShowAd(config);
                            }
                        }
                    });
                }catch (Exception e){
                    Logger.printStackTrace(e);
                    if(!Adunion4Unity.isVip) {
                        ShowAd(config);
                    }
                }


            }else if(data.mPushType == ShowData.PushType.Video){
                // Push types other than AD and Video go to ShowBanner, which builds its own
                // config. That config always has signChannel Null, so the channel chosen above is
                // not used for them.
                ShowVideo(config);
            }else {
                if(!Adunion4Unity.isVip)
                    ShowBanner(position, callback);
            }

        }
    }

    private static UnityAdListener mUnityAdListener = null;

    /**
     * Overload for callers that pass a Unity object name instead of a callback.
     */
    public static void ShowBanner(int position,final String callbackName) {
        ShowBanner(position, CreateNewAdResultCallback(callbackName));
    }


    public static void setUnityAdListener(UnityAdListener unityAdListener) {
        mUnityAdListener = unityAdListener;
    }

    public static void ShowBanner(int position, final AdResultCallback callback) {

        final PushAdConfig config = new PushAdConfig();
        config.callback = callback;
        config.position = position;
        config.isConvertFromVideo = false;
        config.signChannel = ChannelType.Null;
        config.type = ShowData.PushType.Banner;
        // Queued on the main-looper Handler like ShowAd, then handed to AdController as a Banner
        // config.
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showBanner(config);
            }
        }, 1);
    }

    /**
     * These banner methods act on whichever channel BaseChannel last recorded as current. Each one
     * does nothing when that is null, and HasBannerShow then returns false.
     */
    public static void HideBanner() {
        if (BaseChannel.mCurrentBannerChannel != null)
            BaseChannel.mCurrentBannerChannel.HideBanner();
    }

    public static void DestroyBanner() {
        if (BaseChannel.mCurrentBannerChannel != null)
            BaseChannel.mCurrentBannerChannel.DestroyBanner();
    }

    public static void ResumeBanner() {
        if (BaseChannel.mCurrentBannerChannel != null)
            BaseChannel.mCurrentBannerChannel.ResumeBanner();
    }

    public static boolean HasBannerShow() {
        if (BaseChannel.mCurrentBannerChannel == null) {
            return false;
        } else {
            return BaseChannel.mCurrentBannerChannel.HasBannerShow();
        }
    }


    /**
     * 视频加载管理
     */

    private static ProgressDialog mDialog = null;
    /**
     * Created on first use by GetHandler, bound to the main looper. All posts and the dialog
     * messages below therefore run on the UI thread whatever thread calls them.
     */
    private static Handler mHandler = null;

    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_SET_CAN_CLOSE = 3;
    private static final int MSG_LOAD_DATA = 4;
    private static final int MSG_TIME_OUT = 5;

    private static boolean isInitialized = false;

    /**
     * This pair names the load in progress. HideLoading must match it, and MSG_TIME_OUT reports to
     * it.
     */
    private static ChannelType mCurLoadingChannel = null;
    private static ShowData.PushType mCurLoadPushType = ShowData.PushType.Video;

    /**
     * Overwrites the recorded pair, so a later ShowLoading takes over from an earlier one.
     */
    public static void ShowLoading(ChannelType _channel, ShowData.PushType _type) {
        mCurLoadingChannel = _channel;
        mCurLoadPushType = _type;
        GetHandler().sendEmptyMessage(MSG_SHOW_LOADING);
    }

    /**
     * A hide for any other channel or type is ignored. On a match, the pending timeout is
     * cancelled and the pair is reset to Null, so a repeated hide does nothing.
     */
    public static void HideLoading(ChannelType _channel, ShowData.PushType _type) {
        if (mCurLoadingChannel == _channel && mCurLoadPushType == _type) {
            GetHandler().removeMessages(MSG_TIME_OUT);
            GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
            mCurLoadPushType = ShowData.PushType.Null;
            mCurLoadingChannel = ChannelType.Null;
        }
    }

    private static Handler GetHandler() {
        if (mHandler == null) {

            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SHOW_LOADING:
                            // Stage one: a dialog the user cannot dismiss, marked as playing. The
                            // close-button stage is scheduled for 20000 ms later.
                            DataCenter.isPlaying = true;
                            mDialog = new ProgressDialog(mContext);
                            mDialog.setMessage(labLoading);
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                            GetHandler().sendEmptyMessageDelayed(MSG_SET_CAN_CLOSE, TIME_WAITDIALOG_CANCELABLE);
                            break;
                        case MSG_SET_CAN_CLOSE:
                            // Stage two swaps in a new dialog with a close button. Pressing it
                            // reports a timeout at once, and otherwise MSG_TIME_OUT fires after
                            // another 10000 ms.
                            if(mDialog != null) mDialog.dismiss();

                            mDialog = new ProgressDialog(mContext);
                            mDialog.setMessage(labLoading);
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, labClose, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    GetHandler().sendEmptyMessage(MSG_TIME_OUT);
                                    mDialog = null;
                                }
                            });
                            // However this dialog goes away, a pending hide message is dropped and
                            // isPlaying is cleared.
                            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    GetHandler().removeMessages(MSG_HIDE_LOADING);
                                    DataCenter.isPlaying = false;
                                }
                            });
                            mDialog.show();
                            GetHandler().sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_WAITDIALOG_AUTO_CLOSE);
                            break;
                        case MSG_HIDE_LOADING:
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            DataCenter.isPlaying = false;
                            // Cancelling MSG_SET_CAN_CLOSE stops the second-stage dialog from
                            // appearing after an early hide.
                            GetHandler().removeMessages(MSG_SET_CAN_CLOSE);
                            GetHandler().removeMessages(MSG_HIDE_LOADING);
                            break;

                        case MSG_LOAD_DATA:
                            LoadData();
                            break;

                        case MSG_TIME_OUT:
                            // Tells the recorded channel that its load of the recorded type timed
                            // out, then closes the dialog through the normal hide path.
                            ChannelManager.GetChannel(mCurLoadingChannel).TimeOut(mCurLoadPushType);
                            GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

        }
        return mHandler;
    }
}
