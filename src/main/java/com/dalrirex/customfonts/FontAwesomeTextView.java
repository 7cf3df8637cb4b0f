/*
 * Shows its text in the font from fonts/fontawesome.ttf in the app assets. The font is loaded on
 * first use into a static field that every instance then shares.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesomeTextView extends TextView{
    private static Typeface typeface;
    private void loadFont() {

        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome.ttf");
        }
        setTypeface(typeface);
    }

    public FontAwesomeTextView(Context mContext, AttributeSet attrs){
        super(mContext, attrs);
        // Layout previews return here and keep the default font.
        if (isInEditMode()) {
            return;
        }
        loadFont();
    }
}
