/*
 * Drives MainActivity under Robolectric against a local HTTP server that serves
 * stubs/ad_config.json. The tests check the screen layout, what each button does and the back key.
 * Each test first clears the SDK's static state and points AdController at a new server, because
 * the sandbox keeps statics between tests. Results are read from the Unity log tag as object,
 * method and PushType value, so "aaaaa OnSuccess 3" is a banner success for the object aaaaa.
 */
package com.games.gp.sdk;

import static com.games.gp.sdk.TestSupport.closeLatestDialog;
import static com.games.gp.sdk.TestSupport.idle;
import static com.games.gp.sdk.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.TestChannel;
import com.games.gp.sdks.ad.models.ShowData;
import com.ltad.core.Adunion4Unity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;

/**
 * Starts the test screen with the config stand-in served, as the README's start command does, and
 * taps its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer mServer;
    private MainActivity mActivity;
    private ViewGroup mContent;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        // Passing null serves the stub file. The URL is set before the activity is built, so any
        // load the activity starts uses this server.
        mServer = TestSupport.serveConfig(null);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mContent = mActivity.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        // Frees the port; the next test starts its own server.
        mServer.stop(0);
    }

    /**
     * Clicks every direct Button child of the root layout whose text matches, then runs the looper
     * for 10 ms so that posted work runs.
     */
    private void click(String text) {
        ViewGroup main = (ViewGroup) mContent.getChildAt(0);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof Button && text.equals(((Button) main.getChildAt(i)).getText().toString()))
                main.getChildAt(i).performClick();
        }
        idle(10);
    }

    private void init() throws InterruptedException {
        click("初始化");
        // The load runs off the main thread, so this polls until any position is present; Null
        // matches any entry.
        TestSupport.waitFor(() -> AdController.getInstance().HasData(ShowData.PushType.Null));
    }

    @Test
    public void startShowsEditTextAndButtonsTopToBottom() {
        ViewGroup main = (ViewGroup) mContent.getChildAt(0);
        assertTrue(main.getChildAt(0) instanceof EditText);
        // Every child after the EditText must be a Button, or the cast fails.
        String[] texts = new String[main.getChildCount() - 1];
        for (int i = 1; i < main.getChildCount(); i++)
            texts[i - 1] = ((Button) main.getChildAt(i)).getText().toString();
        assertEquals(Arrays.asList("初始化", "banner", "全屏", "视频", "关闭banner"), Arrays.asList(texts));
    }

    @Test
    public void initLoadsServedConfigAndNamesUnityObject() throws Exception {
        init();
        // The stub config must hold positions 8, 11 and 41.
        for (int position : new int[]{8, 11, 41})
            assertEquals(position, AdController.getInstance().CheckTypeOfPosition(position).position);
        // After init, some GPSDK log line must contain 207.
        assertTrue(TestSupport.logged("207"));
        // Position 99 is not in the config, so the show answers OnFail with AD's value 1 to the
        // named object.
        Adunion4Unity.showAd(mActivity, "99");
        assertEquals(Arrays.asList("aaaaa OnFail 1"), unityMessages());
    }

    @Test
    public void bannerShowsAtBottomAndCloseBannerHidesIt() throws Exception {
        init();
        click("banner");
        // The banner is added as the content view's second child, after the layout.
        TextView banner = (TextView) mContent.getChildAt(1);
        assertEquals("banner", banner.getText().toString());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(Arrays.asList("aaaaa OnSuccess 3"), unityMessages());
        click("关闭banner");
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(AdSDKApi.HasBannerShow());
    }

    @Test
    public void fullScreenShowsAdAndClosingReportsSuccess() throws Exception {
        init();
        click("全屏");
        // A full-screen AD shows as an alert dialog whose message is the type name.
        assertEquals("AD", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        closeLatestDialog();
        assertEquals(Arrays.asList("aaaaa OnSuccess 1"), unityMessages());
    }

    @Test
    public void videoLoadsThenShowsAndClosingReportsSuccess() throws Exception {
        init();
        click("视频");
        // A Video first shows a loading ProgressDialog. Idling for mLoadTime lets the load finish
        // and the video dialog appear.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle(TestChannel.mLoadTime);
        assertEquals("Video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        closeLatestDialog();
        assertEquals(Arrays.asList("aaaaa OnSuccess 2"), unityMessages());
    }

    @Test
    public void backToastsFinishesAndExits() {
        // The security manager turns System.exit into a SecurityException so the test JVM
        // survives. checkPermission is left empty so that installing it, and every other check,
        // passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("System.exit was not reached");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        // The toast and finish happen before exit, so they are visible even though the exit was
        // stopped.
        assertEquals("退出", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }
}
