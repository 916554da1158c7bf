/*
 * Fades two control groups in and out over 200 ms with ViewPropertyAnimator. RealPlayAnimator
 * reuses the static show and hide helpers for its extra groups.
 */
package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.content.Context;
import android.view.View;

/**
 * Fades the controls of the SD card player in and out: the small-screen bar and the full-screen
 * bar.
 */
public class BackPlayAnimator {
    static final long DURATION = 200;

    protected final View mSmallGroup;
    protected final View mBigGroup;

    public BackPlayAnimator(Context context, View smallGroup, View bigGroup) {
        mSmallGroup = smallGroup;
        mBigGroup = bigGroup;
    }

    static void show(View view) {
        // Cancelling first stops a running hide, whose end action would otherwise set the view
        // GONE after it is shown, since end actions run only when an animation ends normally.
        view.animate().cancel();
        // Starting from alpha 0 makes every show fade in from fully transparent, even if the view
        // was part-way through a fade.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }

    static void hide(View view) {
        view.animate().cancel();
        // The view becomes GONE only when the fade ends, and from then on it takes no touches and
        // no layout space.
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    public void showSmallController() {
        show(mSmallGroup);
    }

    public void hideSmallController() {
        hide(mSmallGroup);
    }

    public void showBigController() {
        show(mBigGroup);
    }

    public void hideBigController() {
        hide(mBigGroup);
    }
}
