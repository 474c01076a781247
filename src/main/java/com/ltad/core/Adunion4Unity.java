package com.ltad.core;

import android.app.Activity;

import com.games.gp.sdks.ad.AdSDKApi;

/**
 * The bridge that a Unity game calls. Results go to the Unity object named by setHandleName.
 */
public class Adunion4Unity {
    public static boolean isVip = false;

    private static String mHandleName = "";

    public static void init(Activity activity) {
        AdSDKApi.initAd(activity);
    }

    public static void setHandleName(Activity activity, String handleName) {
        mHandleName = handleName;
    }

    public static void showAd(Activity activity, String position) {
        AdSDKApi.Show(Integer.parseInt(position), AdSDKApi.CreateNewAdResultCallback(mHandleName));
    }

    public static void closeBannerAd(Activity activity) {
        AdSDKApi.HideBanner();
    }
}
