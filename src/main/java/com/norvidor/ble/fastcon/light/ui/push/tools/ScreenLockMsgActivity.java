/*
 * Shows a pooled push message over the lock screen, with the system wallpaper as the window
 * background. onCreate sets window flags so the activity shows while locked and turns the screen
 * on. It then requires storage read permission and fills the text from PushMessagePool using the
 * id extra. onNewIntent refreshes the id, the title and the text for a later push. Tapping the
 * message disables the keyguard, opens SplashActivity or PushMsgHandleActivity in screen mode
 * depending on isAppaLive, then finishes. The close icon only finishes.
 */
package com.norvidor.ble.fastcon.light.ui.push.tools;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.SplashActivity;
import com.norvidor.ble.fastcon.light.ui.push.bean.PushMessageInfo;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

public class ScreenLockMsgActivity extends Activity {

    private static final String TAG = "ScreenLockMsgActivity";
    private ImageView              mMsgClose;
    private TextView               mPushMsgView;
    private LinearLayout           mMessageLayout;
    private String                 mPushMsgID;
    private String                 mPushTitle;
    private PushMessageInfo        mPushMessageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        // Together these flags show the window over the keyguard, ask to dismiss the keyguard,
        // wake the screen and keep it on while visible.
        int flag = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.addFlags(flag);

        // Reading the wallpaper needs storage read permission. Without it, the screen finishes at
        // once, before any layout, extras or listeners are set.
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        Drawable wallPaper = WallpaperManager.getInstance(this).getDrawable();
        window.setBackgroundDrawable(wallPaper);

        setContentView(R.layout.sceen_msg_activity_layout);
        Intent intent = getIntent();
        mPushMsgID = intent.getStringExtra("INTENT_MESSAGE_ID");
        mPushTitle = intent.getStringExtra("INTENT_TITLE");
        // Order matters: initView and setListener use the views that findView looks up.
        findView();
        initView();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The click listeners read these fields when a tap happens, so a tap acts on the most
        // recent push.
        mPushMsgID = intent.getStringExtra("INTENT_MESSAGE_ID");
        mPushTitle = intent.getStringExtra("INTENT_TITLE");
        initView();
    }

    private void findView() {
        mMsgClose = findViewById(R.id.msg_close);
        mPushMsgView = findViewById(R.id.push_msg);
        mMessageLayout = findViewById(R.id.message_layout);
    }

    private void initView() {
        mPushMessageInfo = PushMessagePool.getInstance().getMessage(mPushMsgID);
        // When the pool has no entry for the id, the text from the previous message stays on
        // screen.
        if (mPushMessageInfo != null) {
            mPushMsgView.setText(mPushMessageInfo.getMsg());
        }
    }

    private void setListener() {
        mMessageLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Uses the legacy KeyguardLock API to drop the lock screen before starting the
                // next activity.
                KeyguardManager.KeyguardLock lock = ((KeyguardManager) ScreenLockMsgActivity.this.getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("");
                lock.disableKeyguard();
                // When isAppaLive is true, the splash screen receives only the message id.
                // Otherwise PushMsgHandleActivity receives the id, the title and screen mode, and
                // marks the message opened without a dialog.
                if (EAppUtils.isAppaLive(ScreenLockMsgActivity.this, "com.norvidor.ble.light")) {
                    Intent intent = new Intent(ScreenLockMsgActivity.this, SplashActivity.class);
                    intent.putExtra("INTENT_MESSAGE_ID", mPushMsgID);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ScreenLockMsgActivity.this, PushMsgHandleActivity.class);
                    intent.putExtra("INTENT_MESSAGE_ID", mPushMsgID);
                    intent.putExtra("INTENT_TITLE", mPushTitle);
                    intent.putExtra("INTENT_VALUE", PushMsgHandleActivity.NOTIFY_TYPE_SCREEN);
                    startActivity(intent);
                }
                // Finishes in both branches, so this overlay does not remain behind the opened
                // page.
                finish();
            }
        });

        mMsgClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });
    }
}
