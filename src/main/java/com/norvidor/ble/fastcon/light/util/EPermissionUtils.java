/*
 * Asks Android for runtime permissions through a fluent builder: permission() expands group names
 * into single permissions, callback() stores one or both callbacks, and request() compares them
 * with what is already granted. The missing ones go to a headless fragment added to the top
 * FragmentActivity, which shows the system dialog and, in onRequestPermissionsResult, reports back
 * through onResult before removing itself. onResult works out the granted list and calls whichever
 * callbacks are set, the simple one first. Static isGranted answers without asking anyone.
 */
package com.norvidor.ble.fastcon.light.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions: isGranted checks, and permission(...).callback(...).request() asks the user
 * from the top activity. Permission groups (STORAGE, MICROPHONE) stand for their permissions.
 */
public class EPermissionUtils {
    private static final String TAG_FRAGMENT = "EPermissionUtils";
    /**
     * The fragment passes this code to requestPermissions and checks it in the result, so answers
     * to other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x5E01;

    /**
     * Expanded, de-duplicated permissions in first-seen order; set once in the constructor.
     */
    private final List<String> mPermissions;
    /**
     * Both callbacks may be set; onResult calls each non-null one.
     */
    private SimpleCallback mSimpleCallback;
    private FullCallback mFullCallback;

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    public interface FullCallback {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedForever, List<String> denied);
    }

    private EPermissionUtils(String... permissions) {
        mPermissions = expand(permissions);
    }

    public static EPermissionUtils permission(String... permissions) {
        return new EPermissionUtils(permissions);
    }

    public EPermissionUtils callback(SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    public EPermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * Replaces each group name with its members and drops repeats: permission(STORAGE,
     * READ_EXTERNAL_STORAGE, CAMERA) gives [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
     * CAMERA]. Other names pass through unchanged.
     */
    private static List<String> expand(String... permissions) {
        Set<String> result = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (Manifest.permission_group.MICROPHONE.equals(permission)) {
                result.add(Manifest.permission.RECORD_AUDIO);
            } else {
                result.add(permission);
            }
        }
        return new ArrayList<>(result);
    }

    private static boolean isGranted(List<String> permissions) {
        // Before Android 6.0 permissions are granted at install time, so every one counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Checked against the application context; the first missing permission ends the loop
            // with false.
            if (ContextCompat.checkSelfPermission(EAppUtils.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(String... permissions) {
        return isGranted(expand(permissions));
    }

    /**
     * Opens the system page of this app, where the user can grant permissions.
     */
    public static void launchAppDetailsSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", EAppUtils.getAppPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EAppUtils.getApp().startActivity(intent);
    }

    /**
     * Asks for the permissions not yet granted; the callback hears the outcome. With all granted it
     * is told at once; without an activity on screen to ask from, the missing ones count as denied.
     */
    public void request() {
        // Each permission is checked on its own; isGranted(String...) expands it again, which
        // leaves an already expanded name unchanged.
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        // Nothing missing: the callbacks hear onGranted with the full list and no dialog is shown.
        if (denied.isEmpty()) {
            onResult(new ArrayList<String>(), new ArrayList<String>());
            return;
        }
        Activity top = EAppUtils.getTopActivity();
        // The fragment needs a FragmentActivity; otherwise every missing permission is reported as
        // denied and none as denied forever.
        if (!(top instanceof FragmentActivity)) {
            onResult(denied, new ArrayList<String>());
            return;
        }
        // The fragment gets this request and the names to ask as plain fields, so a fragment the
        // system recreates has neither, which onCreate handles.
        PermissionFragment fragment = new PermissionFragment();
        fragment.mRequest = this;
        fragment.mAsked = denied.toArray(new String[0]);
        ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_FRAGMENT).commitAllowingStateLoss();
    }

    private void onResult(List<String> denied, List<String> deniedForever) {
        // granted is mPermissions minus denied, keeping order: [A, B, C] with B denied gives [A,
        // C]. Permissions granted before the dialog count as granted.
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            if (mSimpleCallback != null) {
                mSimpleCallback.onGranted();
            }
            if (mFullCallback != null) {
                mFullCallback.onGranted(granted);
            }
        } else {
            if (mSimpleCallback != null) {
                mSimpleCallback.onDenied();
            }
            if (mFullCallback != null) {
                // Argument order is denied-forever first, then all denied.
                mFullCallback.onDenied(deniedForever, denied);
            }
        }
    }

    /**
     * Headless fragment that puts the system question and hands the answer back.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * Set by request() before the fragment is added; cleared after the result so a second
         * delivery is ignored.
         */
        EPermissionUtils mRequest;
        String[] mAsked;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has no request, so it removes itself without asking.
            if (mRequest == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Only the permissions still missing are asked; the answer arrives in
            // onRequestPermissionsResult.
            requestPermissions(mAsked, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || mRequest == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            List<String> deniedForever = new ArrayList<>();
            // permissions and grantResults are parallel arrays: index i of one matches index i of
            // the other.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                    // A denied permission for which the system no longer wants a rationale is also
                    // put in deniedForever; it stays in denied too.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        deniedForever.add(permissions[i]);
                    }
                }
            }
            mRequest.onResult(denied, deniedForever);
            // Dropping the request first means a later result cannot call back twice; the fragment
            // then detaches itself.
            mRequest = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
