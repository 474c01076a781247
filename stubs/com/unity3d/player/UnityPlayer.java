/*
 * Stand-in for the Unity engine, the host that loads this SDK. It is not rebuilt here: each
 * message that the game object would receive is logged under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + " " + method + " " + arg);
    }
}
