/*
 * Tests AdSDKApi's show rules, banner control, loading dialog timing and config reload under
 * Robolectric. Each test runs against a local server that serves CONFIG. setUp clears static
 * state, starts the server, initialises the SDK on a bare activity and waits for the config to
 * load. Results are read as Unity log lines: object, method and PushType value.
 */
package com.games.gp.sdks.ad;

import static com.games.gp.sdk.TestSupport.closeLatestDialog;
import static com.games.gp.sdk.TestSupport.idle;
import static com.games.gp.sdk.TestSupport.logged;
import static com.games.gp.sdk.TestSupport.unityMessages;
import static com.games.gp.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;

import com.games.gp.sdk.TestSupport;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.TestChannel;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdSDKApiTest {
    /**
     * org.json accepts the unquoted keys. Position 11 is AD at full rate capped at one play, 12 is
     * AD at rate 0, and 41 is a Video bound to the Test channel.
     */
    private static final String CONFIG = "["
            + "{position:11,mPushType:AD,mPushRate:1000,maxPlayTime:1,signChannel:\"Null\"},"
            + "{position:12,mPushType:AD,mPushRate:0,maxPlayTime:0,signChannel:\"Null\"},"
            + "{position:41,mPushType:Video,mPushRate:1000,maxPlayTime:0,signChannel:Test}]";

    private HttpServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        mServer = TestSupport.serveConfig(CONFIG);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSDKApi.initAd(mActivity);
        waitFor(() -> AdController.getInstance().HasData(ShowData.PushType.Null));
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Shows for the object game, then runs the looper for 10 ms.
     */
    private void show(int position) {
        AdSDKApi.Show(position, AdSDKApi.CreateNewAdResultCallback("game"));
        idle(10);
    }

    @Test
    public void showFollowsThePositionRules() {
        // Position 99 has no entry and 12 has rate 0, so each answers OnFail 1.
        show(99);
        show(12);
        Adunion4Unity.isVip = true;
        // A VIP show adds no message and opens no dialog.
        show(11);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Adunion4Unity.isVip = false;
        // A negative position starts a Video load though it has no entry, and its loading dialog
        // stays up.
        show(-5);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Showing 11 during that load answers OnPlaying 1. Once the load ends and the dialog is
        // closed, OnSuccess 2 follows.
        show(11);
        idle(TestChannel.mLoadTime);
        closeLatestDialog();
        // Showing 11 now succeeds and counts one play, so the next show of 11 reaches maxPlayTime
        // 1 and answers OnLimit 1.
        show(11);
        closeLatestDialog();
        show(11);
        // Three failed loads of the requested channel: it falls back to the default choice, which
        // has failed as often, so no channel is left.
        TestChannel.mLoadTime = 60000;
        for (int i = 0; i < BaseChannel.MAX_ERROR_TIMES; i++) {
            show(41);
            // Each round waits out both dialog timers, so the load times out and counts one
            // failure for the Test channel.
            idle(AdSDKApi.TIME_WAITDIALOG_CANCELABLE + AdSDKApi.TIME_WAITDIALOG_AUTO_CLOSE);
        }
        show(41);
        assertEquals(Arrays.asList("game OnFail 1", "game OnFail 1", "game OnPlaying 1", "game OnSuccess 2",
                "game OnSuccess 1", "game OnLimit 1", "game OnFail 2", "game OnFail 2", "game OnFail 2",
                "game OnNoData 2"), unityMessages());
    }

    @Test
    public void bannerForCallerReportsToItsObjectAndObeysHideResumeDestroy() {
        // ShowBanner reports to the object named in the call, not to game.
        AdSDKApi.ShowBanner(8, "bannerObj");
        idle(10);
        // OnCD sends the type, then the cd, joined by an underscore.
        AdSDKApi.CreateNewAdResultCallback("bannerObj").OnCD(3.5f, 3);
        assertEquals(Arrays.asList("bannerObj OnSuccess 3", "bannerObj OnCD 3_3.5"), unityMessages());
        assertTrue(AdSDKApi.HasBannerShow());
        AdSDKApi.HideBanner();
        assertFalse(AdSDKApi.HasBannerShow());
        AdSDKApi.ResumeBanner();
        assertTrue(AdSDKApi.HasBannerShow());
        // Hide and Resume only toggle the banner; it stays the content view's only child until
        // DestroyBanner removes it.
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        AdSDKApi.DestroyBanner();
        assertFalse(AdSDKApi.HasBannerShow());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void loadingDialogBecomesCloseableThenTimesOutTheChannel() {
        TestChannel.mLoadTime = 60000;
        show(41);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // At first the dialog has its positive button hidden and cannot be cancelled.
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertFalse(shadowOf(first).isCancelable());
        // After TIME_WAITDIALOG_CANCELABLE the loading dialog closes and a closeable one replaces
        // it. Closing that one reports OnFail 2 and clears isPlaying.
        idle(AdSDKApi.TIME_WAITDIALOG_CANCELABLE);
        assertFalse(first.isShowing());
        closeLatestDialog();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(DataCenter.isPlaying);
        show(41);
        // Left alone, the closeable dialog closes itself after TIME_WAITDIALOG_AUTO_CLOSE and also
        // reports OnFail 2.
        idle(AdSDKApi.TIME_WAITDIALOG_CANCELABLE + AdSDKApi.TIME_WAITDIALOG_AUTO_CLOSE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Arrays.asList("game OnFail 2", "game OnFail 2"), unityMessages());
        // HideLoading ends it early: no closeable dialog follows.
        AdSDKApi.ShowLoading(ChannelType.Test, ShowData.PushType.Video);
        idle(10);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        AdSDKApi.HideLoading(ChannelType.Test, ShowData.PushType.Video);
        idle(AdSDKApi.TIME_WAITDIALOG_CANCELABLE + AdSDKApi.TIME_WAITDIALOG_AUTO_CLOSE);
        // The same instance means no later dialog was created.
        assertSame(loading, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(loading.isShowing());
        assertFalse(DataCenter.isPlaying);
    }

    @Test
    public void loadDataReloadsAndAFailedLoadKeepsTheOldConfig() throws Exception {
        // Points AdController at a second server whose config holds only position 50. The reload
        // replaces the map whole, so 11 is gone.
        HttpServer other = TestSupport.serveConfig("[{position:50,mPushType:Banner,mPushRate:1000,maxPlayTime:0,signChannel:\"Null\"}]");
        AdSDKApi.LoadData();
        waitFor(() -> AdController.getInstance().CheckTypeOfPosition(50) != null);
        assertNull(AdController.getInstance().CheckTypeOfPosition(11));
        // The server answers /missing with 404, which shows up as HttpClientUtil's status message
        // in the log.
        AdController.mConfigUrl = AdController.mConfigUrl.replace("ad_config.json", "missing");
        AdSDKApi.LoadData();
        waitFor(() -> logged("HTTP status 404"));
        // With the server stopped, the connection fails. After both failures, position 50 is still
        // loaded.
        other.stop(0);
        AdSDKApi.LoadData();
        waitFor(() -> logged("connection to " + AdController.mConfigUrl + " failed"));
        assertNotNull(AdController.getInstance().CheckTypeOfPosition(50));
    }
}
