/*
 * Creates a fixed number of PPSGLSurfaceView children in a ConstraintLayout and chains them
 * horizontally, so each gets full height and a share of the width. The count-taking constructor
 * rejects counts of zero or less, while the XML constructors keep the field default of one view.
 * init adds the children before layoutSurfaceViews runs, because the constraints reference
 * neighbours by generated id and rely on the layout params that addView assigns.
 */
package com.dormelin.ppsplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

public class PPSMultiSurfaceView extends ConstraintLayout {

    public static final int VIEW_MODE_STANDARD = 0;


    private List<PPSGLSurfaceView> surfaceViewList = new ArrayList<>();
    /**
     * Stays 1 for the XML constructors, which never call defaultParams.
     */
    private int surfaceCount = 1;

    private int viewMode = VIEW_MODE_STANDARD;


    public PPSMultiSurfaceView(Context context,int surfaceCount) {
        super(context);
        // Resets the count to 0 and the mode to standard before the argument is checked and
        // stored.
        defaultParams();
        if(surfaceCount<=0) {
            throw new IllegalArgumentException("[count <= 0] error!");
        } else {
            this.surfaceCount = surfaceCount;
        }
        init();
    }

    public PPSMultiSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPSMultiSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PPSMultiSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void defaultParams(){
        surfaceCount = 0;
        viewMode = VIEW_MODE_STANDARD;
    }

    private void init(){
        attachAndCreateSurfaceViews();
        layoutSurfaceViews();
        if(isInEditMode()){

        }
    }

    // Chains the surface views side by side, each stretched to the full height.
    private void layoutSurfaceViews() {
        if(viewMode == VIEW_MODE_STANDARD) {
            int maxIndex = surfaceCount - 1;
            for(int i=0;i<surfaceCount;i++) {
                PPSGLSurfaceView surfaceView = surfaceViewList.get(i);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
                // A width of 0 means match constraints, so the chain sizes each view between its
                // anchors.
                layoutParams.width = 0;
                layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
                // With three views, view 0 runs from the parent start to view 1, view 1 from view
                // 0 to view 2, and view 2 from view 1 to the parent end. A single view is pinned
                // to both parent edges.
                if(i == 0) {
                    if(i == maxIndex) {
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    } else {
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.endToStart = surfaceViewList.get(i+1).getId();
                    }
                } else if(i == maxIndex){
                    layoutParams.startToEnd = surfaceViewList.get(i-1).getId();
                    layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                } else {
                    int topId = surfaceViewList.get(i-1).getId();
                    int bottomId = surfaceViewList.get(i+1).getId();
                    layoutParams.startToEnd = topId;
                    layoutParams.endToStart = bottomId;
                }
                surfaceView.requestLayout();
            }
        }
    }

    private void attachAndCreateSurfaceViews(){
        if(surfaceCount>0) {
            for(int i=0;i<surfaceCount;i++) {
                PPSGLSurfaceView surfaceView = newSurfaceView();
                // Each view's stream tag is its index, from 0 to surfaceCount-1.
                surfaceView.setStreamTag(i);
                surfaceViewList.add(surfaceView);
                addView(surfaceView);
            }
        }
    }

    private PPSGLSurfaceView newSurfaceView(){
        PPSGLSurfaceView surfaceView = new PPSGLSurfaceView(getContext(),0,0);
        // Generated ids give the chain constraints distinct targets to reference.
        surfaceView.setId(View.generateViewId());
        return surfaceView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
