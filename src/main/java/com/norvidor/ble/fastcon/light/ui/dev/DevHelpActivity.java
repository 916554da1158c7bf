/*
 * Shows a static help page: it supplies its own layout and sets a help title in onCreate after the
 * base setup, while the view, listener and data hooks are left empty.
 */
package com.norvidor.ble.fastcon.light.ui.dev;

import android.os.Bundle;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;

public class DevHelpActivity extends ETitleActivity {
    @Override
    protected int provideLayout() {
        return R.layout.activity_dev_opr_fail_help;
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
        setTitle(R.string.common_third_party_help);
    }
}
