package com.norvidor.ble.fastcon.light.fenrofen.player;

import android.content.Context;
import android.view.View;

/**
 * Fades the controls of the live player in and out. In full screen one of the bar, the PTZ pad
 * and the level list shows at a time.
 */
public class RealPlayAnimator extends BackPlayAnimator {
    private final View mDirectionGroup;
    private final View mLevelGroup;

    public RealPlayAnimator(Context context, View smallGroup, View bigGroup, View directionGroup, View levelGroup) {
        super(context, smallGroup, bigGroup);
        mDirectionGroup = directionGroup;
        mLevelGroup = levelGroup;
    }

    @Override
    public void showBigController() {
        mDirectionGroup.setVisibility(View.GONE);
        mLevelGroup.setVisibility(View.GONE);
        super.showBigController();
    }

    public void showLevelController() {
        mBigGroup.setVisibility(View.GONE);
        mDirectionGroup.setVisibility(View.GONE);
        show(mLevelGroup);
    }

    public void showMoveController() {
        mBigGroup.setVisibility(View.GONE);
        mLevelGroup.setVisibility(View.GONE);
        show(mDirectionGroup);
    }
}
