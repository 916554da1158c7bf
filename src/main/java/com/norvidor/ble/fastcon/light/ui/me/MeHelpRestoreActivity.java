/*
 * Shows a static restore help page; it only sets the shared help title and supplies its layout,
 * with no data, views or listeners of its own.
 */
package com.norvidor.ble.fastcon.light.ui.me;

import android.os.Bundle;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;

public class MeHelpRestoreActivity extends ETitleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_third_party_help);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected int provideLayout() {
        // All of the page's content comes from this layout resource.
        return R.layout.activity_help_restore;
    }

    @Override
    protected void setListener() {

    }
}
