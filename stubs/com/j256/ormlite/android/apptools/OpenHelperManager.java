package com.j256.ormlite.android.apptools;

import android.content.Context;

/**
 * Replacement for ORMLite's OpenHelperManager, kept beside the replaced OrmLiteSqliteOpenHelper:
 * one shared helper, made from its class's (Context) constructor, counted by its users and closed
 * when the last one releases it.
 */
public final class OpenHelperManager {

    private static Class<? extends OrmLiteSqliteOpenHelper> sHelperClass;
    private static OrmLiteSqliteOpenHelper sHelper;
    private static int sUsers;

    private OpenHelperManager() {
    }

    public static synchronized void setOpenHelperClass(Class<? extends OrmLiteSqliteOpenHelper> helperClass) {
        sHelperClass = helperClass;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> helperClass) {
        if (sHelper == null) {
            try {
                sHelper = helperClass.getConstructor(Context.class).newInstance(context.getApplicationContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create helper " + helperClass, e);
            }
            sHelperClass = helperClass;
        }
        sUsers++;
        return (T) sHelper;
    }

    public static synchronized void releaseHelper() {
        if (--sUsers <= 0 && sHelper != null) {
            sHelper.close();
            sHelper = null;
            sUsers = 0;
        }
    }
}
