/*
 * Holds a fixed number of PPSGLSurfaceView children in a LinearLayout and sizes them to 16:9 from
 * a width the caller supplies. Children are added at construction, but nothing is sized until
 * layoutSurfaceViews is called, and that call also sets the orientation. The count constructor
 * rejects counts of zero or less, while the XML constructors keep the default of one view.
 */
package com.dormelin.ppsplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PPSMultipleSurfaceView extends LinearLayout {





    private List<PPSGLSurfaceView> surfaceViewList = new ArrayList<>();
    /**
     * Stays 1 for the XML constructors, which never call defaultParams.
     */
    private int surfaceCount = 1;


    public PPSMultipleSurfaceView(Context context, int surfaceCount) {
        super(context);
        defaultParams();
        if(surfaceCount<=0) {
            throw new IllegalArgumentException("[count <= 0] error!");
        } else {
            this.surfaceCount = surfaceCount;
        }
        init();
    }

    public PPSMultipleSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPSMultipleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PPSMultipleSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void defaultParams(){
        surfaceCount = 0;

    }

    private void init(){
        attachAndCreateSurfaceViews();
        if(isInEditMode()){

        }
    }

    // Portrait stacks full-width 16:9 views vertically; landscape puts half-width 16:9 views side by side.
    public void layoutSurfaceViews(boolean isPortrait,int width) {
        // In portrait with width 1080, each view is as wide as the parent and 1080*9/16 = 607 tall
        // after integer division, stacked vertically.
        if(isPortrait){
            for(int i=0;i<surfaceCount;i++) {
                PPSGLSurfaceView surfaceView = surfaceViewList.get(i);
                // The cast holds because addView gives LinearLayout children
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = (width * 9) / 16;
                // The orientation is set inside the loop to the same value on each pass.
                setOrientation(VERTICAL);
                surfaceView.requestLayout();
            }
        }else {
            for (int i = 0; i < surfaceCount; i++) {
                PPSGLSurfaceView surfaceView = surfaceViewList.get(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();

                // In landscape with width 1920, each view is 960 wide and 1920*9/32 = 540 tall, so
                // two views fill the row.
                layoutParams.width =  (width / 2);
                layoutParams.height = (width * 9) / 32;
                setOrientation(HORIZONTAL);
                surfaceView.requestLayout();
            }
        }
    }

    private void attachAndCreateSurfaceViews(){
        if(surfaceCount>0) {
            for(int i=0;i<surfaceCount;i++) {
                PPSGLSurfaceView surfaceView = newSurfaceView();
                // The list keeps creation order, which is the order layoutSurfaceViews walks.
                surfaceViewList.add(surfaceView);
                addView(surfaceView);
            }
        }
    }

    private PPSGLSurfaceView newSurfaceView(){
        PPSGLSurfaceView surfaceView = new PPSGLSurfaceView(getContext(),0,0);
        surfaceView.setId(View.generateViewId());
        return surfaceView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
