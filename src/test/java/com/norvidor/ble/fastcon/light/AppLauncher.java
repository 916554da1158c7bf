package com.norvidor.ble.fastcon.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvidor.ble.fastcon.light.helper.UUIDHelper;
import com.norvidor.ble.fastcon.light.service.MusicService;

import cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Starts the app as Android would, from the manifest's launcher, under Robolectric (the host),
 * with the clouds' local stand-in (cloud.CloudServer) up and the app pointed at it: accepts the privacy dialog on the first run, prints what the main screen shows, then taps each
 * bottom tab and prints it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Activity main = launch();
        print("main screen", main.getWindow().getDecorView());
        ViewGroup menu = main.findViewById(R.id.ll_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View tab = menu.getChildAt(i);
            tab.performClick();
            idle();
            print("tab " + tab.getTag(), main.findViewById(R.id.fl_content));
        }
    }

    /**
     * Starts the launcher activity, follows the activities it starts, accepts the privacy dialog
     * if one shows, and waits for the start's background set-up. Returns the screen the user is
     * left on.
     */
    public static Activity launch() {
        CloudServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The phone's Wi-Fi network is this machine (127.0.0.1/32): the LAN devices' stand-in (stubs/lan/).
        DhcpInfo wifi = new DhcpInfo();
        wifi.ipAddress = 0x0100007F;
        wifi.netmask = -1;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
        // As Android does, a bound service hands its binder to the screen that binds it.
        Service music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                music.onBind(null));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = start(intent);
            intent = shadowOf(app).getNextStartedActivity();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The start's family, rooms and push set-up run on their own thread (initLater), which sets
        // this phone's id last: wait for it, as a user waits for the screen to fill.
        for (int i = 0; i < 1200 && UUIDHelper.UUID == null; i++) {
            LockSupport.parkNanos(25_000_000);
            idle();
        }
        return activity;
    }

    /**
     * Opens the screen that the last started screen asked for, as Android would; null if none.
     */
    public static Activity follow() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * The next screen started, null if none; a system permission request (the main screen asks
     * for Bluetooth) is skipped.
     */
    public static Intent nextScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the shown text views, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(String title, View view) {
        System.out.println("== " + title + ": " + String.join(" | ", texts(view)));
    }
}
