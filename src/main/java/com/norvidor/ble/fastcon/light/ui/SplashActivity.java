package com.norvidor.ble.fastcon.light.ui;

import android.content.Intent;
import android.os.Bundle;

import com.norvidor.ble.fastcon.light.ui.base.EBaseActivity;

/**
 * Launcher screen: hands the start (and any extras, such as a push message id) on to
 * MainActivity, which shows the privacy dialog on first run, then closes itself.
 */
public class SplashActivity extends EBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
