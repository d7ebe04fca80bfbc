/*
 * Lets the player pick a new head image for the game: a dialog offers camera or gallery, the Crop
 * library cuts the picture to a square, and the result is re-encoded as JPEG of at most 500 KB and
 * written to the path given in the starting intent's savePath extra. onCreate reads that path and
 * the nodePath extra, then opens the chooser. Each later step is chained through
 * startActivityForResult and onActivityResult using the OPEN_* request codes. Missing camera or
 * storage permissions are requested first, and a grant re-enters the same click handler. Success
 * sends UploadLoadHead and OnCancelChoose sends OnCancelChoose to the Unity object named by
 * nodePath before finishing, while some paths, such as an empty gallery query, finish without any
 * message.
 */
package com.norlavik.mmo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.ResourceUtil;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadActivity extends Activity {
    /**
     * Returned to callers by MainSDKActivity.GetCustomHeadVersion.
     */
    public static final int VERSION = 1;

    static final String TAG = "unitysdk";

    /**
     * File path from the savePath extra. The camera writes here, the crop writes here, and
     * SaveCrop reads, deletes and rewrites it, so one path serves as both intermediate and final
     * output.
     */
    private String SavePath = "";

    /**
     * Unity object name from the nodePath extra, which receives OnCancelChoose and UploadLoadHead.
     */
    private String GameObjectName = "";

    /**
     * Chooser dialog from ChooseCustomHead; null until shown and reset in onDestroy.
     */
    private AlertDialog dialog = null;

    Context mContext = null;

    private String cameraStr = Manifest.permission.CAMERA;

    private String storageStr = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        SavePath = getIntent().getStringExtra("savePath");
        GameObjectName = getIntent().getStringExtra("nodePath");
        // The activity sets no content view, so the chooser dialog is its only visible UI.
        ChooseCustomHead();
    }

    public void ChooseCustomHead() {
        // onCreate already runs on the UI thread, so runOnUiThread executes the runnable
        // immediately instead of posting it.
        runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(HeadActivity.this);
                // Back or an outside tap cancels the dialog, which is reported to Unity as
                // OnCancelChoose and closes the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OnCancelChoose();
                    }
                });

                // Labels are looked up by resource name through ResourceUtil.getString, whose
                // result is passed to getResources().getString as an id.
                String strCamera = getResources().getString(
                        ResourceUtil.getString(mContext, "crop__take_camera"));
                String strGallery = getResources().getString(
                        ResourceUtil.getString(HeadActivity.this, "crop__take_photo"));

                // Item order fixes the which values below: 0 is camera, 1 is gallery.
                String[] items = {strCamera, strGallery};

                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                OnClickOpenCamera();
                                break;

                            case 1:
                                OnClickOpenPhoto();
                                break;
                            default:
                                break;
                        }

                    }
                });
                // show() builds and displays the dialog, and the returned instance is kept so
                // onDestroy can dismiss it.
                dialog = builder.show();

            }
        });
    }

    void OnClickOpenCamera() {
        // Below API 23 permissions are granted at install time, so the camera opens directly.
        // Otherwise a missing CAMERA permission is requested with request code 1, and
        // onRequestPermissionsResult calls this method again once it is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OpenCamera("", "");
        } else {
            if (CheckHasPermission(cameraStr)) {
                Log.e(TAG, "camera true");
                OpenCamera("", "");
            } else {
                ApplyPermission(new String[]{
                        cameraStr, "1"
                });
            }
        }

    }


    /**
     * Open the camera.
     */
    public void OpenCamera(String str, String str2) {

        // With EXTRA_OUTPUT the camera app writes the full-size photo to SavePath, which is why
        // OnChooseCamera reads SavePath rather than the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Log.e(TAG, "Build.VERSION.SDK_INT > 23");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(mContext, getApplicationContext().getPackageName() + ".provider", new File(this.SavePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.SavePath)));
        }
        Log.e(TAG, "OpenCamera");
        // The result comes back to onActivityResult under OPEN_CAMERA.
        this.startActivityForResult(intent, OPEN_CAMERA);

    }

    /**
     * Same permission pattern as OnClickOpenCamera, but for READ_EXTERNAL_STORAGE, also with
     * request code 1.
     */
    void OnClickOpenPhoto() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            OpenPhoto("", "");
        } else {
            if (CheckHasPermission(storageStr)) {
                OpenPhoto("", "");
            } else {
                ApplyPermission(new String[]{
                        storageStr, "1"
                });
            }
        }

    }


    /**
     * Open photo.
     */
    @SuppressLint("NewApi")
    public void OpenPhoto(String str, String str2) {
        // ACTION_PICK on the MediaStore images collection lets the user choose one picture, whose
        // content Uri arrives in onActivityResult under OPEN_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK,
                null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE
        );
        this.startActivityForResult(intent, OPEN_PHOTO);

    }

    /**
     * Request codes for startActivityForResult. OPEN_CANCEL is compared only against resultCode,
     * where 0 equals Activity.RESULT_CANCELED.
     */
    static final int OPEN_CANCEL = 0;

    static final int OPEN_CAMERA = 1;

    static final int OPEN_PHOTO = 2;

    static final int OPEN_CROP = 3;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The switch is on resultCode first: any cancelled child (result 0) ends the flow, and
        // only other results reach the request-code switch. Example: a gallery pick returning
        // RESULT_OK (-1) with request 2 goes to OnChoosePhoto.
        switch (resultCode) {
            case OPEN_CANCEL:
                OnCancelChoose();
                break;
            default:
                switch (requestCode) {
                    case OPEN_CAMERA:
                        OnChooseCamera();
                        break;

                    case OPEN_PHOTO:
                        OnChoosePhoto(data);
                        break;

                    case OPEN_CROP:
                        // Inside this branch resultCode is already non-zero, so any crop result
                        // other than RESULT_OK is treated as a cancel.
                        if (resultCode != RESULT_OK) {
                            OnCancelChoose();
                        } else {
                            SaveCrop();
                        }
                        break;

                    default:
                        OnCancelChoose();
                        break;
                }

                break;
        }

    }

    void OnCancelChoose() {

        // Tells Unity the choice was abandoned, with an empty payload, and closes this activity.
        // It is also the fallback for a missing crop file or a failed write.
        UnityPlayer.UnitySendMessage(this.GameObjectName, "OnCancelChoose", "");
        this.finish();
    }

    void OnChooseCamera() {
        // For a camera shot the source and destination are the same file, so the square crop
        // overwrites the captured photo in place.
        CutHead(SavePath, SavePath);
    }

    void OnChoosePhoto(Intent intent) {
        ContentResolver resolver = getContentResolver();
        //The photo path of the picture in the mobile phone obtained from the uri returned after selecting the photo.
        Uri originalUri = intent.getData();
        Log.e(TAG, originalUri.getPath());
        // The MediaStore DATA column gives a file-system path, which CutHead turns into a file Uri
        // for the crop. getColumnIndexOrThrow throws if the result has no such column.
        Cursor cursor = resolver.query(originalUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            CutHead(imgPath, SavePath);

        } else {
            if (cursor != null) cursor.close();
            // A null or empty query result closes the activity without sending anything to Unity.
            finish();
        }

    }


    /**
     * Crop the image.
     * @param image_path File path
     * @param save_path Save path
     */
    void CutHead(String image_path, String save_path) {
        // Crop writes the square result to save_path and reports back to onActivityResult under
        // OPEN_CROP, where SaveCrop takes over.
        Crop.of(Uri.fromFile(new File(image_path)), Uri.fromFile(new File(save_path))).asSquare().start(HeadActivity.this, OPEN_CROP);
    }

    void SaveCrop() {
        File file = new File(SavePath);

        // If the crop produced no file there is nothing to upload, so the flow ends as a cancel.
        if (!file.exists()) {
            OnCancelChoose();
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(SavePath);
        ByteArrayOutputStream baos = CompressImage(bitmap);

        // Deleting before rewriting is safe here because the JPEG bytes are already held in memory
        // by baos.
        file.delete();

        // A failed write saves no head, so it is reported as a cancel rather than UploadLoadHead.
        try (FileOutputStream fos = new FileOutputStream(file)) {

            fos.write(baos.toByteArray());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            OnCancelChoose();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            OnCancelChoose();
            return;
        }

        // UploadLoadHead is sent only after a successful write, with an empty payload.
        UnityPlayer.UnitySendMessage(this.GameObjectName, "UploadLoadHead", "");
        this.finish();
    }


    /**
     * Image compression: lowers the JPEG quality step by step until the data is at most 500 KB.
     * @param image The Bitmap to compress
     * @return The stream holding the compressed JPEG data
     */
    private ByteArrayOutputStream CompressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();//Output stream
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);   //Compress the quality, and the compressed data is stored in baos.
        // Quality starts at 100 and falls by 10 per pass. The size test uses integer KB, so
        // 512,000 bytes (500 KB) stops the loop while 513,024 bytes (501 KB) runs another pass.
        // Example: 1,300 KB at 100, then 700 KB at 90, then 450 KB at 80 returns the quality-80
        // data.
        int options = 100;
        while (baos.toByteArray().length / 1024 > 500) {  //Loop while the compressed image is greater than 500kb and continue compressing.
            options -= 10;//Reduce by 10 per cycle.
            baos.reset();//Reset the memory
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//Compress again with the lower quality to make the data stream shorter.
        }
        return baos;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error when the activity is destroyed with the
        // chooser still open.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }


    /********************** application permissions ***********************/

    void OnSwitchPermissionYes(String str) {
        // str has the form requestCode&permission&true, for example
        // 1&android.permission.CAMERA&true. Only the first two parts are used, and the matching
        // click handler runs again now that the permission is granted.
        String[] data = str.split("&");
        String requestCode = data[0];
        // Codes arrive as text because onRequestPermissionsResult builds this string. This class
        // requests only with "1", and permissions not listed under a code are ignored.
        switch (requestCode) {
            case "0":
                switch (data[1]) {
                    case Manifest.permission.CAMERA:
                        this.OnClickOpenCamera();
                        break;

                }
                break;

            case "1":
                switch (data[1]) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        this.OnClickOpenPhoto();
                        break;

                    case Manifest.permission.CAMERA:
                        this.OnClickOpenCamera();
                        break;

                }
                break;

        }
    }

    void OnSwitchPermissionNo(String str) {
        // Same requestCode&permission format. For a permission that can no longer be requested, a
        // dialog names the missing permission and offers the Settings screen.
        String[] data = str.split("&");
        String requestCode = data[0];
        switch (requestCode) {
            case "0":

                switch (data[1]) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        // Five texts: title, message, negative label, positive label, and finally
                        // a marker that the negative button compares with the crop__exit string.
                        String[] dialogTexts = new String[]{
                                getResources().getString(ResourceUtil.getString(mContext, "crop__notice")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__permissions_read_write")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__cancel")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__setting")), ""};

                        OnNeedPermissionNo(dialogTexts);
                        break;

                }
                break;

            case "1":
                switch (data[1]) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE: {
                        String[] dialogTexts = new String[]{
                                getResources().getString(ResourceUtil.getString(mContext, "crop__notice")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__permissions_read_write")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__cancel")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__setting")), ""};

                        OnNeedPermissionNo(dialogTexts);
                        break;
                    }

                    case Manifest.permission.CAMERA: {
                        String[] dialogTexts = new String[]{
                                getResources().getString(ResourceUtil.getString(mContext, "crop__notice")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__permissions_camera")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__cancel")),
                                getResources().getString(ResourceUtil.getString(mContext, "crop__setting")), ""};

                        OnNeedPermissionNo(dialogTexts);
                        break;
                    }

                }
                break;
        }
    }

    public void OnNeedPermissionNo(String[] params) {
        // Texts are read from the end of the array, so extra leading entries are ignored. With
        // exactly five, index 0 is the title and index 4 is the exit marker. With fewer than five
        // the method only logs and leaves the activity open without a dialog.
        if (params.length < 5) {
            Log.e(TAG, "params.length < 5");
            return;
        }

        // Not cancelable, so the user must press one of the two buttons, and either one finishes
        // the activity.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(params[params.length - 5])
                .setMessage(params[params.length - 4])
                .setNegativeButton(params[params.length - 3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (params[params.length - 1] == getResources().getString(ResourceUtil.getString(mContext, "crop__exit"))) {
                            // ConfirmExit goes to the static NODE_PATH set through SendMessage,
                            // not to GameObjectName.
                            UnityPlayer.UnitySendMessage(NODE_PATH, "ConfirmExit", "");
                        }
                        finish();
                    }
                })

                .setPositiveButton(params[params.length - 2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the general system Settings screen, not this app's detail page,
                        // then closes the picker without a Unity message.
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                }).show();

    }

    /**
     * Gets whether you have a specific permission
     * @param permissionName permission name
     * @return true if the permission is already granted, otherwise false
     */
    public boolean CheckHasPermission(String permissionName) {
        return ContextCompat.checkSelfPermission(mContext, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * dynamic permissions
     * @param params Permissions and request codes
     */
    public void ApplyPermission(String[] params) {
        // The last entry is the request code as a decimal string and every entry before it is a
        // permission. For example, {CAMERA, "1"} requests CAMERA with code 1. At least one
        // permission must precede the code, or permissions[0] fails.
        String[] permissions = new String[params.length - 1];
        for (int i = 0; i < params.length - 1; i++) {
            permissions[i] = params[i];
        }
        Log.e(TAG, "permissions[0]: " + permissions[0]);
        // The answer arrives in onRequestPermissionsResult with the parsed code.
        ActivityCompat.requestPermissions(this, permissions, Integer.parseInt(params[params.length - 1]));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays; it counts as a cancel.
        if (permissions.length == 0) {
            OnCancelChoose();
            return;
        }

        // Only the first permission is named in the result string. For example, code 1 with CAMERA
        // gives 1&android.permission.CAMERA.
        String resultstr = requestCode + "&" + permissions[0];
        Log.e(TAG, resultstr);
        StringBuilder permissionLines = new StringBuilder();
        for (String s : permissions) {

            Log.e(TAG, "permissions  : " + s);
            permissionLines.append(s + "\r\n");
            Log.e(TAG, "permissions  : " + permissionLines);
        }

        // One denial decides the outcome. If Android would still show a rationale, the permission
        // can be asked again later, so the activity just finishes. Otherwise it can no longer be
        // requested from here, and OnSwitchPermissionNo points the user to Settings.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                Log.e(TAG, "OnPermissionBack false: " + permissions[0]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    finish();

                } else {
                    OnSwitchPermissionNo(resultstr);
                }
                return;
            }
        }

        Log.e(TAG, "OnPermissionBack true");
        // When everything is granted, the appended &true forms the third part that
        // OnSwitchPermissionYes splits off.
        OnSwitchPermissionYes(resultstr + "&true");
    }

    /**
     * Static target for ConfirmExit in OnNeedPermissionNo, shared across all instances and
     * replaced through SendMessage.
     */
    static String NODE_PATH = "SDKInterface";
    public static void SendMessage(String nodePath) {
        NODE_PATH = nodePath;
    }

    /**
     * MIME filter for the gallery pick that matches every image type.
     */
    private static final String IMAGE_TYPE = "image/*";
}
