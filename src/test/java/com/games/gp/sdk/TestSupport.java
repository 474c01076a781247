package com.games.gp.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.TestChannel;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Serves the ad config on this machine and clears the SDK's static state, which outlives a test
 * in Robolectric's shared sandbox.
 */
public class TestSupport {
    /** Answers body on a free port of this machine; the path /missing answers 404. */
    public static HttpServer serve(String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Serves body as the config and points AdController at it; null serves stubs/ad_config.json. */
    public static HttpServer serveConfig(String body) throws Exception {
        if (body == null)
            body = new String(Files.readAllBytes(Paths.get("stubs/ad_config.json")), StandardCharsets.UTF_8);
        HttpServer server = serve(body);
        AdController.mConfigUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad_config.json";
        return server;
    }

    public static void resetSdk() throws Exception {
        setStatic(AdSDKApi.class, "isInitialized", false);
        setStatic(AdController.class, "mInstance", null);
        setStatic(ChannelManager.class, "mChannels", new HashMap<>());
        BaseChannel.mCurrentBannerChannel = null;
        DataCenter.isPlaying = false;
        Adunion4Unity.isVip = false;
        TestChannel.mLoadTime = 3000;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper for ms of its clock, in steps, so that what a task posts runs in time. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until done holds, for work on other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    public static void closeLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Whether the SDK logged text. */
    public static boolean logged(String text) {
        return ShadowLog.getLogsForTag("GPSDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    /** What the Unity object would have received, as "object method arg". */
    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
