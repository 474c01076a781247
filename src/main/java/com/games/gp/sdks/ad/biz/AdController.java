/*
 * Loads the config server's position entries into a map keyed by position, counts successful shows
 * per position, and routes each show request to a channel. loadNetData builds a fresh map and
 * swaps it into the volatile field in one assignment, so a reader sees the old map or the new one
 * whole. show takes the requested channel if there is one, else the first fit in ChannelType
 * order. When it cannot show, it answers OnNoData or OnPlaying through the request's own callback.
 */
package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds the position config from the ad config server and picks the channel for each show.
 */
public class AdController {
    /**
     * Where the ad config server answers: by default the stand-in on this machine.
     */
    public static String mConfigUrl = "http://127.0.0.1:18080/ad_config.json";

    private static AdController mInstance = null;

    /**
     * In the code shown it is only ever replaced whole. It is volatile so that a load on another
     * thread publishes the new map to readers.
     */
    private volatile HashMap<Integer, ReverseItem> mItems = new HashMap<>();
    /**
     * Successful shows per position, raised by AdPlayCallbackImpl.OnSuccess. A config reload does
     * not clear it.
     */
    private HashMap<Integer, Integer> mPositionTimes = new HashMap<>();

    public static synchronized AdController getInstance() {
        if (mInstance == null)
            mInstance = new AdController();
        return mInstance;
    }

    /**
     * Replaces the config with the server's JSON array. On any failure the old config stays.
     */
    public void loadNetData() {
        try {
            JSONArray array = new JSONArray(HttpClientUtil.getString(mConfigUrl));
            HashMap<Integer, ReverseItem> items = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ReverseItem item = new ReverseItem();
                item.position = obj.getInt("position");
                // valueOf throws on an unknown name, as getInt and getString do on a missing key,
                // and any of these aborts the whole load and keeps the old map.
                item.mPushType = ShowData.PushType.valueOf(obj.getString("mPushType"));
                item.mPushRate = obj.getInt("mPushRate");
                item.maxPlayTime = obj.getInt("maxPlayTime");
                item.signChannel = ChannelType.valueOf(obj.getString("signChannel"));
                // A repeated position keeps the later entry.
                items.put(item.position, item);
            }
            mItems = items;
            Logger.i("loadNetData: " + items.size() + " positions");
        } catch (Exception e) {
            Logger.e("loadNetData failed: " + e.getMessage());
        }
    }

    /**
     * Null asks for any entry.
     */
    public boolean HasData(ShowData.PushType type) {
        for (ReverseItem item : mItems.values()) {
            // Null matches the first entry, so any non-empty config answers true. An empty map
            // answers false for every type.
            if (type == ShowData.PushType.Null || item.mPushType == type)
                return true;
        }
        return false;
    }

    public ReverseItem CheckTypeOfPosition(int position) {
        return mItems.get(position);
    }

    public int getPositionTimes(int position) {
        Integer times = mPositionTimes.get(position);
        // A position never shown counts 0.
        return times == null ? 0 : times;
    }

    public void addPositionTimes(int position) {
        mPositionTimes.put(position, getPositionTimes(position) + 1);
    }

    public void showAd(PushAdConfig config) {
        show(config);
    }

    public void showVideo(PushAdConfig config) {
        show(config);
    }

    public void showBanner(PushAdConfig config) {
        show(config);
    }

    /**
     * The requested channel, or else the first that has the type and has not failed too often.
     */
    private void show(PushAdConfig config) {
        // Null has no channel, so it falls through to the default choice.
        BaseChannel channel = ChannelManager.GetChannel(config.signChannel);
        if (channel == null) {
            // Declaration order: Null comes first, and GetChannel gives no channel for it, so Test
            // is tried next.
            for (ChannelType ctp : ChannelType.values()) {
                BaseChannel c = ChannelManager.GetChannel(ctp);
                // Only this fallback checks the failure cap; a requested channel is taken without
                // it.
                if (c != null && c.HasAdType(config.type) && !c.IsErrorMax(config.type)) {
                    channel = c;
                    break;
                }
            }
        }
        if (channel == null) {
            Logger.d("no channel has " + config.type);
            if (config.callback != null)
                config.callback.OnNoData(config.type.value);
            return;
        }
        // This is checked after the channel lookup, so with no channel OnNoData comes first even
        // while playing. For example, a Video request while isPlaying is true answers OnPlaying(2)
        // and reaches no channel. Banners skip this check.
        if (config.type != ShowData.PushType.Banner && DataCenter.isPlaying) {
            if (config.callback != null)
                config.callback.OnPlaying(config.type.value);
            return;
        }
        channel.Show(config);
    }
}
