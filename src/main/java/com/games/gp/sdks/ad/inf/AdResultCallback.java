package com.games.gp.sdks.ad.inf;

/**
 * The result of one show. netType is the ShowData.PushType value.
 */
public interface AdResultCallback {
    void OnSuccess(int netType);

    void OnVIPSkip(int netType);

    void OnFail(int netType);

    void OnNoData(int netType);

    void OnPlaying(int netType);

    void OnLimit(int netType);

    void OnCD(float cd, int netType);
}
