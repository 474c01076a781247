package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData;

import java.util.HashMap;

/**
 * One ad network. It reports each finished show to mCallback.
 */
public abstract class BaseChannel {
    public final static int MAX_ERROR_TIMES = 3;

    /**
     * The channel that showed the last banner.
     */
    public static BaseChannel mCurrentBannerChannel = null;

    /**
     * Failures in a row, per type. A success clears the count.
     */
    public HashMap<ShowData.PushType, Integer> mErrorTimes = new HashMap<>();

    protected AdPlayCallbackImpl mCallback = null;

    public void SetCallback(AdPlayCallbackImpl callback) {
        mCallback = callback;
    }

    public boolean IsErrorMax(ShowData.PushType type) {
        Integer times = mErrorTimes.get(type);
        return times != null && times >= MAX_ERROR_TIMES;
    }

    public abstract boolean HasAdType(ShowData.PushType type);

    public abstract void Show(PushAdConfig config);

    /**
     * The pending load of this type took too long: it fails.
     */
    public abstract void TimeOut(ShowData.PushType type);

    public abstract void HideBanner();

    public abstract void DestroyBanner();

    public abstract void ResumeBanner();

    public abstract boolean HasBannerShow();
}
