/*
 * Sets up the OctoMob SDK in Application.onCreate, which runs before any activity, then picks the
 * Google publish type for it.
 */
package com.cydemex.rpg.forlands;

import android.app.Application;
import android.util.Log;

import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.shared.PublishType;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("INFO", "APP onCreate");
        OctoMobHelper.init(this, "YOUR_SERVER_KEY", "studio.example");
        OctoMobHelper.getInstance().setPublishType(PublishType.GOOGLE);
    }
}
