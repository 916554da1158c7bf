/*
 * Wraps every subclass screen in a shared title-bar layout. onCreate installs that layout, binds
 * its views, pads for the status bar and wires the back icon, then inflates the subclass layout
 * into the body frame. It then calls initData, initView and setListener in that order. Because
 * setContentView is overridden to inflate into mBody, a subclass layout never replaces the title
 * bar. The other methods let subclasses restyle the bar, set its title and right-hand action,
 * choose status-bar icon contrast, and show one loading dialog at a time.
 */
package com.norvidor.ble.fastcon.light.ui.base;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.ColorUtils;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.util.ESettings;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * 带标题栏的BaseActivity
 */
public abstract class ETitleActivity extends EBaseActivity {

    private FrameLayout mBody;
    /**
     * Root view
     */
    protected FrameLayout mContentLayout;
    /**
     * 标题栏
     */
    protected TextView mTvTitle, mTvRight;
    protected BLProgressDialog mLoadingDialog;
    /**
     * 左退出by image
     */
    private ImageView mIvBack;
    private RelativeLayout mRlTitleBar;

    protected abstract int provideLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The super call is needed because this class's own setContentView inflates into mBody,
        // which stays null until findViewPrivate runs.
        super.setContentView(R.layout.title_layout);
        findViewPrivate();
        initPrivate();
        setListenerPrivate();

        // A return of 0 means the subclass adds no body layout. initData runs before initView, so
        // views that initView binds are still unset while initData runs.
        if (provideLayout() != 0) {
            setContentView(provideLayout());
        }

        initData();
        initView();
        setListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        // attachToRoot is true, so the layout becomes a child of mBody below the title bar. This
        // only works after findViewPrivate has assigned mBody.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    //实现默认操作
    private void findViewPrivate() {
        mBody = findViewById(R.id.body);
        mContentLayout = findViewById(R.id.content_layout);
        mTvTitle = findViewById(R.id.tv_title);
        mIvBack = findViewById(R.id.iv_left);
        mTvRight = findViewById(R.id.tv_right);
        mRlTitleBar = findViewById(R.id.rl_title_bar);
    }

    private void setListenerPrivate() {
        mIvBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The system back key reaches the same back() method through onBackPressed.
                back();
            }
        });
    }

    @SuppressLint("NewApi")
    private void initPrivate() {

        // mSystemBarTintManager comes from EBaseActivity. When the status bar is available, the
        // title bar grows by the status-bar height and fitsSystemWindows is turned off, so the bar
        // draws under the status bar instead of being pushed down.
        if (mSystemBarTintManager.isStatusBarAvailable()) {
            setTitleTopMargin(ESettings.STATUS_HEIGHT);
            setFitsSystemWindows(false);
        }
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status-bar icons. setSystemUiVisibility
        // replaces any other flags already set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果是 6.0 以上，修改状态栏字体
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void setTitleTopMargin(int topMargin) {
        // The cast requires the title bar's parent to be a FrameLayout.
        LayoutParams layoutParams = (LayoutParams) mRlTitleBar.getLayoutParams();
        // The bar grows by topMargin, and the same amount becomes its top padding, so the visible
        // bar keeps its old height. For example, a bar 48 tall with a status height of 24 becomes
        // 72 tall with 24 of padding.
        layoutParams.height += topMargin;
        mRlTitleBar.setLayoutParams(layoutParams);

        mRlTitleBar.setPadding(0, topMargin, 0, 0);

        // The body's top padding equals the enlarged bar height, so content starts below the bar.
        // This only works when the height is a fixed size, not WRAP_CONTENT or MATCH_PARENT, which
        // are negative constants.
        mBody.setPadding(0, layoutParams.height, 0, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initStatusBar(@ColorInt int statusBarColor) {
        int option;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果是 6.0 以上，修改状态栏字体
            // A light background (luminance 0.5 or more, e.g. white at 1.0) gets dark icons
            // through the light flag. A darker colour clears all flags, e.g. black at 0.0 gives 0,
            // so the icons are light.
            if (ColorUtils.calculateLuminance(statusBarColor) >= 0.5) {
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                option = 0;
            }
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        mContentLayout.setFitsSystemWindows(fitsSystemWindows);
    }

    @Override
    public void onBackPressed() {
        back();
    }


    //内部实现默认操作
    protected void setBodyFullScreen() {
        // Removes the top padding set by setTitleTopMargin, so the body draws under the title bar.
        mBody.setPadding(0, 0, 0, 0);
    }

    //设置TITLEBAR的背景色和标题的颜色


    protected void setStyle(@ColorInt int txtColor, Integer bgColor) {
        // A txtColor of 0 keeps the current title colour. bgColor is applied to both the title bar
        // and the root layout.
        if (txtColor != 0) {
            mTvTitle.setTextColor(txtColor);
        }

        setTitleBackgroundColor(bgColor);

        mContentLayout.setBackgroundColor(bgColor);
    }

    public void setTitleBackgroundColor(Integer bgColor) {
        if (bgColor != null) {
            mRlTitleBar.setBackgroundColor(bgColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initStatusBar(bgColor);
            }
        }
    }

    public void setTitleBackgroundColorRes(Integer bgColorRes) {
        if (bgColorRes != null) {
            // bgColorRes is a colour resource id, and it is resolved to a colour before use.
            mRlTitleBar.setBackgroundColor(getColor(bgColorRes));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                initStatusBar(getColor(bgColorRes));
            }
        }
    }

    public void setStatusBarLightStyle(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light=true passes black, whose luminance is below 0.5, so initStatusBar clears the
            // flag and the icons turn light. false passes white, which gives dark icons.
            initStatusBar(light ? Color.BLACK : Color.WHITE);
        }
    }


    //标题设置，左按钮设置，右按钮设置
    public void setTitle(String strId) {
        setTitle(strId, null);
    }

    public void setTitle(int strId) {
        setTitle(getString(strId), null);
    }

    //左退出按钮点击事件可以不用自己监听了
    protected void setTitle(String strId, Integer color) {
        mTvTitle.setVisibility(View.VISIBLE);
        // This makes the title visible even if it was hidden before.
        mTvTitle.setText(strId);
        if (color != null) {
            mTvTitle.setTextColor(color);
        }
    }

    protected void setTitle(String strId, int drawableId, OnSingleClickListener onSingleClickListener) {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(strId);
        if (drawableId != 0) {
            // The drawable sits at the end of the title text, and 0 leaves the current drawables
            // unchanged.
            mTvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableId, 0);
        }
        mTvTitle.setOnClickListener(onSingleClickListener);
    }

    protected void setTitleClickListener(View.OnClickListener onClickListener) {
        mTvTitle.setOnClickListener(onClickListener);
    }

    protected void setBackGone() {
        mIvBack.setVisibility(View.GONE);
    }

    protected void setBackVisible() {
        mIvBack.setVisibility(View.VISIBLE);
    }

    protected void setLeftImg(int id) {
        mIvBack.setImageResource(id);
    }

    //右点击同理
    protected void setRightOnClickListener(int text, int color, View.OnClickListener onClickListener) {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(text);
        mTvRight.setTextColor(color);
        mTvRight.setOnClickListener(onClickListener);
    }

    protected void setRightOnClickListener(String text, View.OnClickListener onClickListener) {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(text);
        mTvRight.setOnClickListener(onClickListener);
    }

    protected void setRightOnClickListener(int strId, View.OnClickListener onClickListener) {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(strId);
        mTvRight.setOnClickListener(onClickListener);
    }

    protected void setRightImgOnClickListener(int resId, View.OnClickListener onClickListener) {
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(null);
        // Neither the text setters nor setRightGone clear this end drawable, so it stays if the
        // view is later used for text.
        mTvRight.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0);
        mTvRight.setOnClickListener(onClickListener);
    }

    protected void setRightGone() {
        // INVISIBLE rather than GONE keeps the view's slot in the bar's layout. Its text and click
        // listener are also cleared.
        mTvRight.setVisibility(View.INVISIBLE);
        mTvRight.setText(null);
        mTvRight.setOnClickListener(null);
    }


    //通用dialog处理，ACTIVITY 可直接使用loadingDialog
    protected void showProgressDialog() {
        // Any existing dialog is dismissed first, so at most one loading dialog from this activity
        // is showing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = BLProgressDialog.createDialog(this);
        mLoadingDialog.show();
    }

    protected void dismissProgressDialog() {
        // The dismissed instance is kept, and showProgressDialog always builds a new one.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
