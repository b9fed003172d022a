package com.ralnevex.casinoslotclassic2015.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The witch animation's place on the screen. The game hides it at start.
 */
public class WitchAnimationView extends View {
    public WitchAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales about the pivot, which is the view's centre unless set. A scale of 2 doubles both
     * sides and 1 restores them.
     */
    public void setScale(int scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
