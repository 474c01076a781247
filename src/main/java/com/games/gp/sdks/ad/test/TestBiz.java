/*
 * Logs AdSDKApi's ad_version and test flags under the SDK tag.
 */
package com.games.gp.sdks.ad.test;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

public class TestBiz {
    public static void initLog() {
        Logger.i("ad_version: " + AdSDKApi.ad_version + ", test: " + AdSDKApi.test);
    }
}
