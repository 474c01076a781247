/*
 * Records each channel's outcome before it tells the request's own callback. A success clears the
 * channel's failure count for that type and counts one show for the position. A failure adds one
 * to that count, so three in a row make IsErrorMax true.
 */
package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.models.PushAdConfig;

/**
 * Shared by every channel, which reports each finished show here.
 */
public class AdPlayCallbackImpl {
    public void OnSuccess(BaseChannel channel, PushAdConfig config) {
        channel.mErrorTimes.remove(config.type);
        AdController.getInstance().addPositionTimes(config.position);
        if (config.callback != null)
            config.callback.OnSuccess(config.type.value);
    }

    public void OnFail(BaseChannel channel, PushAdConfig config) {
        Integer times = channel.mErrorTimes.get(config.type);
        channel.mErrorTimes.put(config.type, times == null ? 1 : times + 1);
        if (config.callback != null)
            config.callback.OnFail(config.type.value);
    }
}
