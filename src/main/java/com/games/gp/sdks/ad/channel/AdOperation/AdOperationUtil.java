package com.games.gp.sdks.ad.channel.AdOperation;

import android.app.Activity;

public class AdOperationUtil {
    private static AdOperationUtil mInstance = new AdOperationUtil();

    public static AdOperationUtil getInstance() {
        return mInstance;
    }

    /**
     * No operation dialog is configured in this build, so the ad may show at once, on the
     * activity's UI thread.
     */
    public void getAdDialogShow(Activity activity, final DialogListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.canShow();
            }
        });
    }
}
