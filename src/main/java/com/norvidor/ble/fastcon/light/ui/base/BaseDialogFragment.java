/*
 * Shows a dialog fragment whose content is inflated from a layout id the subclass supplies, inside
 * a Dialog built with the app's dialog theme. The lifecycle calls the subclass hooks in a fixed
 * order: initView once the view exists, then configDialog, configWindow and initData once the
 * activity is created. showDialog skips calling show while the cached dialog is on screen, and one
 * dismiss listener is told whenever the view is destroyed.
 */
package com.norvidor.ble.fastcon.light.ui.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.view.OnDismissListener;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    private Dialog mDialog;

    public BaseDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), R.style.AppTheme_DialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getInflateResourceId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mDialog is only cached here, so before the first onActivityCreated showDialog sees null
        // and always calls show.
        mDialog = getDialog();
        Window window = mDialog.getWindow();
        configDialog(mDialog);
        configWindow(window);
        initData();
    }

    protected void configDialog(Dialog dialog) {
    }

    protected void configWindow(Window window) {
    }

    protected abstract int getInflateResourceId();

    protected abstract void initView(View view);

    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs on every view destruction, not only when the user dismisses the dialog. Only
        // the last listener passed to addOnDismissListener is kept, because it overwrites the
        // field.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        if (mDialog == null || !mDialog.isShowing()) {
            // The class's simple name is used as the fragment tag.
            show(fragmentManager, getClass().getSimpleName());
        }
    }

    private OnDismissListener mOnDismissListener;

    public void addOnDismissListener(OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

}
