package com.norvidor.ble.fastcon.light.ui.base;

public class BaseFragment extends androidx.fragment.app.Fragment {
}
