/*
 * Exercises OfferTestActivity under Robolectric through the root layout's children by index: two
 * offer labels, a generate button, a link field, an open button and a result TextView. The tests
 * check that choosing an offer sets the link base, and that generating appends device ids only
 * when phone-state permission is granted. They also check that opening fires a VIEW intent and
 * then shows either the fetched body or the error message.
 */
package com.games.gp.sdk;

import static com.games.gp.sdk.TestSupport.idle;
import static com.games.gp.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferTestActivityTest {
    private OfferTestActivity mActivity;
    private ViewGroup mMain;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(OfferTestActivity.class).setup().get();
        mMain = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The cast holds because every child is a TextView or a subclass of it.
     */
    private TextView view(int index) {
        return (TextView) mMain.getChildAt(index);
    }

    private void click(int index) {
        view(index).performClick();
        idle(10);
    }

    @Test
    public void startShowsLabelsButtonsAndFields() {
        assertEquals("选择美国订单", view(0).getText().toString());
        assertEquals("选择香港订单", view(1).getText().toString());
        assertTrue(view(2) instanceof Button);
        assertEquals("生成链接地址", view(2).getText().toString());
        assertTrue(view(3) instanceof EditText);
        assertTrue(view(4) instanceof Button);
        assertEquals("跳转浏览器打开", view(4).getText().toString());
        // Compares the exact class, so the last view must be a plain TextView, not an EditText or
        // a Button.
        assertEquals(TextView.class, view(5).getClass());
    }

    @Test
    public void choosingAnOfferToastsAndSetsTheLinkBase() {
        click(0);
        assertEquals("选择美国offer", ShadowToast.getTextOfLatestToast());
        // The link base is read straight from the activity's url field.
        assertTrue(mActivity.url.endsWith("offer_id=YOUR_US_OFFER_ID"));
        click(1);
        assertEquals("选择香港offer", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.url.endsWith("offer_id=YOUR_HK_OFFER_ID"));
    }

    @Test
    public void generateAppendsDeviceIdsOnlyWithPhoneStatePermission() throws Exception {
        // ANDROID_ID and the IMEI are fixed so the expected link can be written out.
        Settings.Secure.putString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid1");
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("imei1");
        click(0);
        String base = mActivity.url;
        shadowOf(tm).setReadPhoneStatePermission(false);
        click(2);
        // Without permission nothing is expected to run. The loop waits up to 500 rounds of 10 ms
        // for work to reach the main looper, then idles it, and the url must still equal the base.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        idle(10);
        assertEquals(base, mActivity.url);
        shadowOf(tm).setReadPhoneStatePermission(true);
        click(2);
        waitFor(() -> view(3).getText().length() > 0);
        // The advertising id comes from the library at test time, so it is fetched rather than
        // written out.
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(mActivity).getId();
        // aid1 appears twice, once as android_id and once as aff_sub1, and sub_affid is fixed at
        // lt_01.
        assertEquals(base + "&gaid=" + gaid + "&sub_affid=lt_01&android_id=aid1&imei=imei1&aff_sub1=aid1",
                view(3).getText().toString());
    }

    @Test
    public void openStartsViewIntentAndShowsTheFetchedBodyOrTheError() throws Exception {
        // Before an offer is chosen the link is empty: no app takes it, and the fetch error shows.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        // Opening with an empty link shows an error line that starts with the error prefix.
        click(4);
        waitFor(() -> view(5).getText().toString().startsWith("异常信息："));
        // Turned off so that startActivity records the intent instead of failing when no activity
        // resolves it.
        shadowOf(mActivity.getApplication()).checkActivities(false);
        HttpServer server = TestSupport.serve("offer page");
        // The server answers every path except /missing with its body.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/offer?aff_id=1";
        mActivity.url = url;
        click(4);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
        waitFor(() -> view(5).getText().toString().startsWith("正常返回："));
        assertEquals("正常返回：offer page", view(5).getText().toString());
        // Once the server is stopped, the same url fails to connect, and HttpClientUtil's
        // connection message shows.
        server.stop(0);
        click(4);
        waitFor(() -> view(5).getText().toString().startsWith("异常信息："));
        assertTrue(view(5).getText().toString().contains("connection to " + url + " failed"));
    }
}
