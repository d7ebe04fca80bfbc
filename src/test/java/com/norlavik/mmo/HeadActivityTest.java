/*
 * Robolectric tests for HeadActivity, which MainSDKActivity.ChooseCustomHead starts with a save
 * path and a node name. Each test asks for a head saved as head.jpg in the SDK activity's files
 * dir under node HeadNode, then launches HeadActivity from the intent that call queued. The tests
 * answer its chooser dialog, permission requests and started activities by hand, then check the
 * file written, the dialogs shown and the messages sent to HeadNode.
 */
package com.norlavik.mmo;

import static com.cydemex.rpg.forlands.AppTestSupport.tapMenu;
import static com.cydemex.rpg.forlands.AppTestSupport.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import com.cydemex.rpg.forlands.R;

@RunWith(RobolectricTestRunner.class)
public class HeadActivityTest {
    private File savePath;
    private HeadActivity head;

    @Before
    public void start() {
        MainSDKActivity sdk = Robolectric.buildActivity(MainSDKActivity.class).setup().get();
        savePath = new File(sdk.getFilesDir(), "head.jpg");
        sdk.ChooseCustomHead(savePath.getPath(), "HeadNode");
        // Launching from the queued intent carries the path and node into HeadActivity; its
        // chooser dialog is expected to be open right after setup.
        head = Robolectric.buildActivity(HeadActivity.class, shadowOf(sdk).getNextStartedActivity()).setup().get();
    }

    private void grant() {
        // Granting both permissions up front lets a tap go straight to the camera or gallery;
        // tests that skip this see a permission request instead.
        shadowOf(head.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void offersCameraAndGallery() {
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is expected to be the camera and item 1 the gallery, which is the order the
        // tapMenu indexes in these tests rely on.
        assertEquals(head.getString(R.string.crop__take_camera), chooser.getListView().getItemAtPosition(0));
        assertEquals(head.getString(R.string.crop__take_photo), chooser.getListView().getItemAtPosition(1));
        grant();
        tapMenu(1);
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
    }

    @Test
    public void cameraShotIsCroppedAndSavedAsASmallJpeg() throws IOException {
        grant();
        tapMenu(0);
        Intent camera = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content Uri from the app's provider whose path ends with the save
        // path, so the photo lands where ChooseCustomHead asked.
        assertEquals("com.cydemex.rpg.forlands.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith(savePath.getPath()));

        // 900 by 900 seeded random pixels, written as PNG where the camera would write. Random
        // pixels compress poorly, so the size limit below is not met just by easy content, and
        // seed 1 keeps every run the same.
        int[] pixels = new Random(1).ints(900 * 900).toArray();
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            Bitmap.createBitmap(pixels, 900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A RESULT_OK from the camera is expected to start a crop activity; answering that too
        // makes HeadActivity save the image.
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
        shadowOf(head).receiveResult(crop, Activity.RESULT_OK, new Intent());

        byte[] saved = Files.readAllBytes(savePath.toPath());
        // 500 * 1024 + 1023 = 513023 bytes is the most the saved file may have.
        assertTrue(saved.length <= 500 * 1024 + 1023);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG written above must have been
        // re-encoded.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{saved[0], saved[1]});
        assertTrue(unityMessages().contains("HeadNode.UploadLoadHead()"));
        assertTrue(head.isFinishing());
    }

    @Test
    public void cancelIsReported() {
        grant();
        tapMenu(0);
        // A canceled camera result with no data intent is expected to send
        // HeadNode.OnCancelChoose().
        shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(unityMessages().contains("HeadNode.OnCancelChoose()"));
    }

    @Test
    public void permissionRefusedForGoodShowsTheNotice() {
        tapMenu(0);
        // Without grant(), the camera tap asks for CAMERA first; a denial under request code 1 is
        // expected to show the notice dialog with the camera text.
        assertEquals(Manifest.permission.CAMERA, shadowOf(head).getLastRequestedPermission().requestedPermissions[0]);
        head.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog notice = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(head.getString(R.string.crop__notice), notice.getTitle());
        assertEquals(head.getString(R.string.crop__permissions_camera), notice.getMessage());
    }

    @Test
    public void interruptedPermissionRequestIsACancel() {
        tapMenu(0);
        // Android delivers empty permission and result arrays when the request is interrupted; the
        // activity is expected to treat that as a cancel, tell the node and finish.
        head.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(unityMessages().contains("HeadNode.OnCancelChoose()"));
        assertTrue(head.isFinishing());
    }
}
