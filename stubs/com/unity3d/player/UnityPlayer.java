package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's player view, which is not rebuilt here. UnitySendMessage logs
 * what would reach the game, under the tag "Unity", as "object.method(message)".
 */
public class UnityPlayer extends View {
    /**
     * This constructor only builds a plain View; Unity's own UnityPlayer constructor starts the
     * engine.
     */
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
