package com.games.gp.sdks.ad.channel;

/**
 * Null asks for no channel. Each other value is one ad network in the build.
 */
public enum ChannelType {
    Null,
    Test
}
