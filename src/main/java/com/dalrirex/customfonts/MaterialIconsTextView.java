/*
 * Shows its text in the font from fonts/MaterialIcons-Regular.ttf in the app assets, which is
 * loaded once into a static field shared by all instances. The two-argument constructor passes a
 * defStyleAttr of 0 to the three-argument one, and only that one loads the font.
 */
package com.dalrirex.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialIconsTextView extends TextView {
    private static Typeface typeface;

    public MaterialIconsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadFont() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        }
        setTypeface(typeface);
    }

    public MaterialIconsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout previews return here and keep the default font.
        if (isInEditMode()) {
            return;
        }
        loadFont();
    }
}
