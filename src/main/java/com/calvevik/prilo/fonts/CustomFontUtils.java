package com.calvevik.prilo.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Gives the Roboto views the app's font from assets, keeping the bold / italic style that the
 * layout asks for through android:textStyle.
 */
public class CustomFontUtils {
    static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    static final String FONT = "fonts/Roboto-Regular.ttf";

    public static void applyCustomFont(TextView view, Context context, AttributeSet attrs) {
        int style = attrs == null ? Typeface.NORMAL : attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        Typeface typeface = FontCache.getTypeface(FONT, context);
        if (typeface != null)
            view.setTypeface(typeface, style);
    }
}
