/*
 * Shows a help page opened from the help icon of DevGrooveEditActivity; it only supplies a layout
 * and sets its title in onCreate, leaving the view, listener and data hooks empty.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;

public class DevGrooveEditHelpActivity extends ETitleActivity {
    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_groove_help;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.rhythm_help_title);
    }
}
