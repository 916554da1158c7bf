/*
 * Wraps one explicit Intent aimed at the target class and built from the calling activity. Each
 * with or addFlag call changes that Intent and returns the helper so calls chain, and navigation
 * starts it from the same activity. The private constructor leaves build as the only way in.
 * Calling navigation again on the same helper starts the screen again with every extra gathered so
 * far.
 */
package com.norvidor.ble.fastcon.light.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Starts a screen: build(from, to), then withX(key, value) extras and flags, then navigation()
 * or navigation(requestCode) for a result.
 */
public class EActivityStartHelper {
    /**
     * Serves both as the Intent's source context and as the activity that starts it.
     */
    private final Activity mActivity;
    private final Intent mIntent;

    private EActivityStartHelper(Activity activity, Class<?> target) {
        mActivity = activity;
        mIntent = new Intent(activity, target);
    }

    public static EActivityStartHelper build(Activity activity, Class<?> target) {
        return new EActivityStartHelper(activity, target);
    }

    public EActivityStartHelper withString(String key, String value) {
        // A key that is repeated overwrites its earlier value.
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withInt(String key, int value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withBoolean(String key, boolean value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withParcelable(String key, Parcelable value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withSerializable(String key, Serializable value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withArray(String key, int[] value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withStringArray(String key, ArrayList<String> value) {
        // Read back on the other side with getStringArrayListExtra.
        mIntent.putStringArrayListExtra(key, value);
        return this;
    }

    public EActivityStartHelper withParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        mIntent.putParcelableArrayListExtra(key, value);
        return this;
    }

    public EActivityStartHelper addFlag(int flags) {
        // addFlags ORs the flags into those already set, so repeated calls add up.
        mIntent.addFlags(flags);
        return this;
    }

    public void navigation() {
        mActivity.startActivity(mIntent);
    }

    public void navigation(int requestCode) {
        // The result returns to this activity's onActivityResult with the same requestCode.
        mActivity.startActivityForResult(mIntent, requestCode);
    }
}
