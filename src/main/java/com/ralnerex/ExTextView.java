/*
 * A TextView whose three constructors each pass the view, context and XML attributes (null when
 * built in code) to FontHelper.applyCustomFont right after the superclass constructor.
 */
package com.ralnerex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExTextView extends TextView {

    public ExTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontHelper.applyCustomFont(this, context, attrs);
    }

    public ExTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontHelper.applyCustomFont(this, context, attrs);
    }

    public ExTextView(Context context) {
        super(context);
        FontHelper.applyCustomFont(this, context, null);
    }

}
