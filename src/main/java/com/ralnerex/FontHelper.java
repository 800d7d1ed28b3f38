package com.ralnerex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormetix.common.TypefaceCache;

// Font loading helper for TextView styles defined in app resources.
public class FontHelper {

    public static void applyCustomFont(TextView target,
                                       Context context,
                                       AttributeSet attrs) {
        // The font name is read from the CustomFont styleable; the array is recycled after use.
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFont);
        String fontName = attributeArray.getString(R.styleable.CustomFont_fontName);
        setFont(target, fontName, context);
        attributeArray.recycle();
    }

    public static void setFont(TextView target,
                               String fontName,
                               Context context) {
        // A null name or a typeface that fails to load leaves the current typeface unchanged.
        if (fontName != null) {
            Typeface customFont = TypefaceCache
                    .loadTypeface(fontName, context);
            if (customFont != null) {
                target.setTypeface(customFont);
            }
        }
    }
}
