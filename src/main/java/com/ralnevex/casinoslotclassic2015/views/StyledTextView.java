package com.ralnevex.casinoslotclassic2015.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The game's text view. It keeps the default typeface.
 */
public class StyledTextView extends TextView {
    public StyledTextView(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this (Context, AttributeSet) form, so XML use needs it.
     */
    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
