package com.norvidor.ble.fastcon.light.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the page fragments: inflates provideLayout(), then runs initView, addListener and
 * initData, and disposes the page's subscriptions when its view goes.
 */
public abstract class BaseFragment extends Fragment {

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected abstract int provideLayout();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected void addListener() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(provideLayout(), container, false);
        initView(view);
        addListener();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Ties a subscription to this page: it is disposed when the page's view is destroyed.
     */
    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }
}
