package com.norvidor.ble.fastcon.light.ui.scan.pick;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.norvidor.ble.fastcon.light.util.EPermissionUtils;

/**
 * Lets the user pick a picture from the gallery (asking for read access first) and reports the
 * picked file's path.
 */
public class PictureSelectHelper {

    public static final int REQUEST_PICK = 0x5110;

    /** Told the path of the picked picture. */
    public interface OnPictureSelectedLister {
        void onChoose(String localMediaPath);
    }

    private final Activity mActivity;
    private OnPictureSelectedLister mLister;

    public PictureSelectHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnPictureSelectedLister(OnPictureSelectedLister lister) {
        mLister = lister;
    }

    /** Opens the gallery once reading pictures is allowed. */
    public void checkPicReadPermiss() {
        String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
        if (EPermissionUtils.isGranted(perm)) {
            pick();
            return;
        }
        EPermissionUtils.permission(perm).callback(new EPermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                pick();
            }

            @Override
            public void onDenied() {
            }
        }).request();
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mActivity.startActivityForResult(intent, REQUEST_PICK);
    }

    /** Reads a pick result; crop is kept for callers (the picture is used as picked). */
    public void onActivityResult(int requestCode, int resultCode, Intent data, boolean crop) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = pathOf(data.getData());
        if (path != null && mLister != null) {
            mLister.onChoose(path);
        }
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
