package com.games.gp.sdks.ad.util;

public class DataCenter {
    /**
     * True while AdSDKApi's loading dialog is up. An AD or Video shown meanwhile answers OnPlaying.
     */
    public static boolean isPlaying = false;
}
