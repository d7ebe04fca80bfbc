/*
 * Bridges the Unity game and the OctoMob SDK. Public methods act as the game's entry points: most
 * post to the UI thread and run a do* helper that calls OctoMob, and results come back through the
 * OctoMobCallBack overrides. Helpers and callbacks reply with UnityPlayer.UnitySendMessage to the
 * static NODE_PATH, so ReInitSDK or Login must set it before replies can reach an object.
 * Registration with OctoMob happens in Init during onCreate, is repeated by ReInitSDK, and is
 * undone in onDestroy. Immersive full-screen flags are reapplied on resume and on focus gain.
 */
package com.norlavik.mmo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import octomob.octomobsdk.OctoMob;
import octomob.octomobsdk.OctoMobHelper;
import octomob.octomobsdk.features.billing.Transaction;
import octomob.octomobsdk.network.request.billing.BillingTransitData;

public class MainSDKActivity extends UnityPlayerActivity implements OctoMob.OctoMobCallBack {

    /**
     * Static, so it survives activity recreation. It is null until ReInitSDK or Login sets it,
     * which is why Init and onWindowFocusChanged check it before sending.
     */
    static String NODE_PATH;
    Context mContext = null;
    /**
     * Set to true by Init once register returns; nothing here sets it back to false.
     */
    static boolean IS_INIT_SUCCESS;
    /**
     * Reported by IsSupportLogout and IsSupportExit; no code here changes either flag.
     */
    static boolean Is_SUPPORTLOGOUT = true;
    static boolean IS_SUPPORTEXIT = true;
    /**
     * Immersive sticky full screen with hidden status and navigation bars, laid out as if the bars
     * were absent. Init, onResume and focus gain reapply these flags so the bars are hidden again
     * after the activity returns or regains focus.
     */
    private static int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Static login reply filled by onUserAuthSuccess and replayed by doLogOn while it is
     * non-empty.
     */
    static String  UserToken = "";
    /**
     * Written as the type field of UserToken.
     */
    private int Type = 1;
    private String Sdkuid = "666";
    private boolean Is_LEVLE = true;
    /**
     * doLogOn registers only while this is still true. Init and onDestroy both clear it.
     */
    private boolean Is_INIT_SDK = true;
    private static final String TAG = "Octomob";

    /**
     * Instance used for register, unRegister and activityResult; other calls fetch
     * OctoMobHelper.getInstance() again.
     */
    OctoMob octoMob = OctoMobHelper.getInstance();





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // NODE_PATH is still null on a first launch, so this Init registers with OctoMob but sends
        // no OnSDKInitSuccess. The game receives that only after ReInitSDK supplies a node.
        SdkInit();
    }

    public void ChooseCustomHead(String savePath, String nodePath) {
        //CustomHead part
        Intent intent = new Intent(mContext,HeadActivity.class);
        intent.putExtra("savePath",savePath);
        intent.putExtra("nodePath",nodePath);
        startActivity(intent);
    }

    public void ReInitSDK(String nodePath){
        // The reply target is set before Init runs, so Init's OnSDKInitSuccess reaches this node.
        // Init also registers with OctoMob again.
        NODE_PATH = nodePath;
        Log.e(TAG,"ReInitSDK start");
        runOnUiThread(new Runnable() {
            public void run() {
                Init();
            }
        });
        Log.e(TAG,"ReInitSDK end");
    }

    public boolean IsInitSuccess(){
        return IS_INIT_SUCCESS;
    }

    // Is_SUPPORTLOGOUT
    public boolean IsSupportLogout(){
        return Is_SUPPORTLOGOUT;
    }
    public void ChangeUser(){

    }
    //Login(logon data) | null
    //login success OnAuthLogin--userid,token,type
    public void  Login(String nodePath){
        // Sets the reply target, then doLogOn chooses between registering, replaying the cached
        // token and opening the SDK menu.
        NODE_PATH = nodePath;
        runOnUiThread(new Runnable() {
            public void run() {
                doLogOn();
            }
        });
    }
    //PayFixed(string array) | null
    //OnPaySuccess
    public void  PayFixed(String[] str){
        // Same path as Pay: both hand the array to doPay, and the outcome arrives later as
        // OnPaySuccess or OnPayFail.
        runOnUiThread(new Runnable() {
            public void run() {
                doPay(str);
            }
        });
    }

    public void  OnFreePurchase(String[] str){
        Log.e(TAG,"OnFreePurchase==> end");
    }
    //Pay(string array) | null
    public void  Pay(String[] str){
        runOnUiThread(new Runnable() {
            public void run() {
                doPay(str);
            }
        });
    }

    //IsSupportExit|true
    public boolean IsSupportExit(){
        return IS_SUPPORTEXIT;
    }


    //Exit | null
    //ConfirmExit.
    public void  Exit(){
        runOnUiThread(new Runnable() {
            public void run() {
                doExit();
            }
        });
    }

    //Logout | null
    public void  Logout(){
        runOnUiThread(new Runnable() {
            public void run() {
                doLogOff();
            }
        });
    }

    //UserCenter | null
    public void  UserCenter()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                doUserCenter();
            }
        });
    }

    //SubmitExtraData | null
    public void SubmitExtraData(String[] str)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                doSetRoleData(str);
            }
        });
    }

    public void SubmitExtendData(String[] str)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                doSetRoleData(str);
            }
        });
    }

    //SdkInit | null
    public void  SdkInit(){
        // Called from onCreate, where the UI thread runs Init at once.
        runOnUiThread(new Runnable() {
            public void run() {
                Init();
            }
        });
    }

    public int GetCustomHeadVersion(){
        return HeadActivity.VERSION;
    }

    public String GetPlatformName() {
        return "google";
    }
    public boolean OnGetIsArea(){return false;}

    /** All private methods below respond to the public interfaces above */
    public void Init(){
        // From API 28 the window also goes full screen and draws into the display cutout along the
        // short edges. The UI flags set in this block are then overwritten by FLAGS a few lines
        // below.
        if (Build.VERSION.SDK_INT >= 28){
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            //Android 9.0 full screen display immersion without covering black
            View decorView = getWindow().getDecorView();
            int option =    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
        }
        Log.i(TAG, "Init start");
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(FLAGS);
        // This activity serves as both the context and the receiver of OctoMob's callbacks.
        octoMob.register(this, this);

        Is_INIT_SDK = false;
        // Success is recorded as soon as register returns, without waiting for any callback.
        IS_INIT_SUCCESS = true;
        if(NODE_PATH != null && NODE_PATH != ""){
            UnityPlayer.UnitySendMessage(NODE_PATH, "OnSDKInitSuccess", "");
        }
        Log.i(TAG, "Init end :" +NODE_PATH);
    }


    /**
     * Needs at least ten entries: 0 server id, 1 role id, 2 currency, 3 money amount, 4 product
     * id, 5 product amount, 6 cpid, 7 ts, 8 sig, and 9, which is passed separately as the first
     * argument to pay. Fewer entries throw ArrayIndexOutOfBoundsException.
     */
    private void doPay(String [] strings){
        Log.i(TAG, "doPay start");

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("cpid",strings[6]);
        map.put("product_id",strings[4]);//productid
        map.put("product_amount",strings[5]);
        map.put("game_sever_id",strings[0]);
        map.put("game_user_id",strings[1]);//roleid
        map.put("money_currency",strings[2]);
        map.put("money_amount",strings[3]);
        map.put("ts",strings[7]);
        map.put("sig",strings[8]);
        BillingTransitData data = new BillingTransitData(map);
        OctoMobHelper.getInstance().getPay().pay(strings[9], data);
        Log.i(TAG, "doPay end");
    }


    public void  doShop(String [] strings){
        Log.i(TAG, "doShop start");

        Log.i("INFO", "Button pressed SHOP");
        OctoMobHelper.getInstance().getPay().pay(null,null);
        Log.i(TAG, "doShop end");
    }

    private void doSetRoleData(String[] strings) {
        // Only logs entries 5 and 2, so the array needs at least six elements.
        Log.i(TAG, "doSetRoleData :" + strings[5] + " + " + strings[2]);
    }


    public void  UploadOnEnterServer(String [] strings){
        // Publishes game.entrance with entry 2, then switches the server to entry 0. The switch
        // result returns through onServerChanged or onServerChangeError, and the log line needs at
        // least six entries.
        Log.i(TAG, "UploadOnEnterServer :" + strings[5] + " + " + strings[2]);
        OctoMobHelper.getInstance().getAnalytic().pubEvent("game.entrance",strings[2]);
        doChangeServer(strings);
    }

    public void  UpgradeRole(String [] strings)
    {
        Log.i(TAG, "UpgradeRole :" + strings[5] + " + " + strings[2]);
        // Publishes game.levelUp with entry 2 as its value.
        OctoMobHelper.getInstance().getAnalytic().pubEvent("game.levelUp",strings[2]);
    }
    public void  doChangeServer(String [] strings){
        Log.i(TAG, "Button pressed SERVER");
        OctoMobHelper.getInstance().getServer().changeServer(strings[0]);
    }

    public void  doUserCenter(){
        Log.i(TAG, "showActionsMenu");
        OctoMobHelper.getInstance().showActionsMenu();
    }
    public void doSetPlayerInfo(String[] strings){
        Integer.parseInt(strings[3]);

    }
    public void  doMorePay(String[] strings){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
    }

    public void startForGift(String[] strings){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnStartForGiftSuccess", "");
    }

    public void  goGooglePlay(String[] strings){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnGoGooglePlaySuccess", "");
    }

    public void  openCustomerService(String[] strings){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
            }
        });
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnOpenCustomerServiceSuccess", "");
    }

    private void doLogOn() {

        Log.i(TAG, "doLogOn start Is_INIT_SDK :" + Is_INIT_SDK);
        // Init already clears this flag during onCreate, so a Login after start-up takes one of
        // the other branches. A cached token is replayed at once; with no token the SDK action
        // menu opens.
        if(Is_INIT_SDK){

            octoMob.register(this, this);
            Is_INIT_SDK = false;
        } else if (UserToken != ""){
            UnityPlayer.UnitySendMessage(NODE_PATH, "OnAuthLogin", UserToken);
        } else {

            OctoMobHelper.getInstance().showActionsMenu();
        }
    }


    private void doLogOff() {
        Log.i(TAG, "doLogOff");
        // Only notifies the game; nothing is sent to OctoMob.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnLogoutSuccess", "");
    }

    private void doExit() {
        Log.i(TAG, "doExit");
        // Confirms the exit at once, without showing a dialog.
        UnityPlayer.UnitySendMessage(NODE_PATH, "ConfirmExit", "");
    }


    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(FLAGS);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        mContext = this;
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregisters from OctoMob after clearing the context and the init flag.
        Is_INIT_SDK = false;
        mContext = null;
        octoMob.unRegister();
        Log.i(TAG, "onDestroy Called");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(FLAGS);
            Log.i(TAG, "on focus change executed");
            String strHasFocus = "IS_WindowFocusChanged=";
            // The outer check already requires focus, so the payload is always
            // IS_WindowFocusChanged=1.
            if (hasFocus) {
                strHasFocus += "1";
            } else {
                strHasFocus += "0";
            }
            // With NODE_PATH null or empty the focus message is skipped.
            if (NODE_PATH != null && !NODE_PATH.isEmpty()) {
                UnityPlayer.UnitySendMessage(NODE_PATH, "OnWindowFocusChanged", strHasFocus);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to OctoMob.
        octoMob.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserLogOut() {
        Log.i("INFO","onUserLogOut");
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnLogoutSuccess", "");
    }

    @Override
    public void onPayError(int errorCode, Throwable throwable) {
        Log.e(TAG, "purchase errorCode=" + errorCode);
        // The payload carries no order id; for example, error code 3 gives orderid=0&errorCode=3.
        String strPayFailinfo = "orderid=0&errorCode="+errorCode;
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnPayFail", strPayFailinfo);
    }

    @Override
    public void onPurchased(String transactionId, Transaction transaction) {
        Log.i(TAG, "purchase done ");
        // Success is sent with an empty payload, and the transaction id is not forwarded.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnPaySuccess","");
    }

    @Override
    public void onUserAuthFailure(Throwable throwable) {
        Log.e(TAG, "onUserAuthFailure: " + throwable.getLocalizedMessage());
        // The payload is error= followed by the throwable's localized message.
        String strAuthFailinfo = "error="+throwable.getLocalizedMessage();
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnUserAuthFailure", strAuthFailinfo);
    }

    @Override
    public void onUserAuthSuccess(long userId, String sig) {
        Log.e(TAG, "User logged by " + userId);
        // Cached so a later Login can replay it. For example, userId 42 with sig abc gives
        // userid=42&token=abc&type=1.
        UserToken = "userid=" + userId + "&token=" + sig + "&type=" + this.Type;


        UnityPlayer.UnitySendMessage(NODE_PATH, "OnAuthLogin", UserToken);
    }

    @Override
    public void onServerChanged(String serverId) {
        Log.i(TAG, "Server was changed " + serverId);
        // Only an empty payload is sent; the new server id is just logged.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnServerChanged","");
    }

    @Override
    public void onServerChangeError(Throwable throwable) {
        Log.e(TAG, "server error = " + throwable.getLocalizedMessage());
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnServerChangeError","");
    }

    @Override
    public void onLanguageChanged(String language) {
        Log.i(TAG, "onLanguageChanged " + language);
        // Only an empty payload is sent; the new language is just logged.
        UnityPlayer.UnitySendMessage(NODE_PATH, "OnLanguageChanged","");
    }
}
