/*
 * Hosts MainFragment in a sticky immersive full-screen window and receives the OctoMob SDK's
 * callbacks. It registers itself with the SDK in onCreate, unregisters in onDestroy, and forwards
 * activity results to the SDK in between. The immersive flags are reapplied on create, on resume
 * and on regained focus, so the bars stay hidden after the window is shown again. Most callbacks
 * only log or show a toast.
 */
package com.cydemex.rpg.forlands;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import octomob.octomobsdk.OctoMob;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.features.billing.Transaction;

public class MainActivity extends AppCompatActivity implements OctoMob.OctoMobCallBack {

    private static final String TAG = "Octomob";

    /**
     * Fetched when the activity is constructed, which happens after App.onCreate has initialized
     * the SDK.
     */
    OctoMob octoMob = OctoMobHelper.getInstance();
    // Sticky immersive full screen
    private static int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("INFO APP_ID", getString(R.string.app_id));
        Log.i("INFO", "Activity OnCreate");
        getWindow().getDecorView().setSystemUiVisibility(flags);
        setContentView(R.layout.main_activity);
        // Only on first creation; after a recreation the fragment manager restores MainFragment
        // itself, and commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MainFragment.newInstance())
                    .commitNow();
        }

        // Paired with unRegister in onDestroy, so registration lasts exactly as long as the
        // activity is created.
        octoMob.register(this,this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        octoMob.unRegister();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(flags);
        Log.i(TAG, "on resume executed" );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only on gaining focus; losing focus needs no change.
        if(hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
            Log.i(TAG, "on focus change executed" );
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        octoMob.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPayError(int errorCode, Throwable throwable) {
        // Only the error code is logged, at info and at error level; the throwable is not used.
        Log.i(TAG, "purchase error "+errorCode);
        Log.e(TAG,"errorCode="+errorCode);
    }

    @Override
    public void onPurchased(String transactionId, Transaction payInfo) {
        Log.i("INFO","purchase done ");
    }



    @Override
    public void onUserLogOut() {
        Log.i("INFO","onUserLogOut");
    }

    @Override
    public void onUserAuthFailure(Throwable throwable) {
        Toast.makeText(this,"User login error "+throwable.getLocalizedMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserAuthSuccess(long uid, String signature) {
        // The signature is not used; only the uid is logged and shown.
        Log.i("INFO","User logged by "+uid);
        Toast.makeText(this,"User logged by "+uid,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLanguageChanged(String language) {

    }

    @Override
    public void onServerChanged(String serverId) {
        Toast.makeText(this,"Server was changed "+serverId,Toast.LENGTH_LONG).show();
    }

    @Override
    public void onServerChangeError(Throwable throwable) {
        Log.e(TAG,"server error = "+throwable.getLocalizedMessage());
    }

}
