/*
 * Runs the game's usual call sequence on one MainSDKActivity and prints every reply, as a readable
 * example rather than a check. Login only opens the menu and nobody signs in, so
 * UploadOnEnterServer is expected to fail. The run therefore waits for OnServerChangeError before
 * printing, and answerStore answers the unpaid purchase on the way.
 */
package com.norlavik.mmo;

import static com.cydemex.rpg.forlands.AppTestSupport.answerStore;
import static com.cydemex.rpg.forlands.AppTestSupport.await;
import static com.cydemex.rpg.forlands.AppTestSupport.unityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's example: the game's calls into MainSDKActivity, and the messages it sends back. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeRun {
    @Test
    public void run() {
        MainSDKActivity sdk = Robolectric.buildActivity(MainSDKActivity.class).setup().get();
        sdk.ReInitSDK("SDKInterface");
        sdk.Login("SDKInterface");
        sdk.Pay(new String[]{"3", "role-1", "USD", "0.99", "gems", "1", "cp-1", "1700000000", "sig", "com.example.gems"});
        answerStore(sdk);
        sdk.UploadOnEnterServer(new String[]{"3", "role-1", "Knight", "", "", "12"});
        sdk.Exit();
        await(() -> unityMessages().stream().anyMatch(message -> message.contains("OnServerChangeError")));
        unityMessages().forEach(message -> System.out.println("Unity got " + message));
    }
}
