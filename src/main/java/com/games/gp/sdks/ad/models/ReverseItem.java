package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * One position of the config that the ad config server sends.
 */
public class ReverseItem {
    public int position = 0;
    public ShowData.PushType mPushType = ShowData.PushType.Null;
    /**
     * Per mille: 1000 always shows.
     */
    public int mPushRate = 0;
    /**
     * 0 or less: no cap.
     */
    public int maxPlayTime = 0;
    public ChannelType signChannel = ChannelType.Null;
}
