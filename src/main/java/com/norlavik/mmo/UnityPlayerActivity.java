/*
 * Creates the UnityPlayer once in onCreate, with this activity as its context, and makes it the
 * whole content view; subclasses reach it through mUnityPlayer.
 */
package com.norlavik.mmo;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * The game's Unity activity: shows the engine's player view. A FragmentActivity, so the SDK's
 * dialogs can open on it.
 */
public class UnityPlayerActivity extends FragmentActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
