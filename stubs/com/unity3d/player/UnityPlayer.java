// Stand-in for Unity's UnityPlayer (the engine is not part of this build): a message to the engine
// is written as one log line (tag "Unity") so a run can read what the app sent.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
