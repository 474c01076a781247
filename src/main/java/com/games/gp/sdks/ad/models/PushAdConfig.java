package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request, handed from AdSDKApi through AdController to a channel.
 */
public class PushAdConfig {
    public ShowData.PushType type = ShowData.PushType.Null;
    public AdResultCallback callback = null;
    public int position = 0;
    public boolean isConvertFromVideo = false;
    public ChannelType signChannel = ChannelType.Null;
}
