package com.norvidor.ble.fastcon.light.ui.base;

public class EBaseActivity extends androidx.appcompat.app.AppCompatActivity {
}
