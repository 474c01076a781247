/*
 * Caches one channel per ChannelType in a static map and creates a TestChannel the first time Test
 * is asked for. Every other type yields null and is not cached, so it is looked up again on each
 * call.
 */
package com.games.gp.sdks.ad.channel;

import java.util.HashMap;

public class ChannelManager {
    private static HashMap<ChannelType, BaseChannel> mChannels = new HashMap<>();

    /**
     * One channel per type, made on first use. Null has none.
     */
    public static BaseChannel GetChannel(ChannelType type) {
        BaseChannel channel = mChannels.get(type);
        if (channel == null) {
            switch (type) {
                case Test:
                    channel = new TestChannel();
                    break;
                default:
                    return null;
            }
            mChannels.put(type, channel);
        }
        return channel;
    }
}
