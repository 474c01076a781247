/*
 * Called on the UI thread by AdOperationUtil when the ad may show.
 */
package com.games.gp.sdks.ad.channel.AdOperation;

public interface DialogListener {
    void canShow();
}
