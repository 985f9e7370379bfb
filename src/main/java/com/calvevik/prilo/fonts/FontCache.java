/*
 * Loads Typeface objects from app assets by path and keeps them in one static map, so each font
 * file is read at most once per process while loads succeed.
 */
package com.calvevik.prilo.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontCache {
    private static Hashtable<String, Typeface> fontCache = new Hashtable<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);

        // A failed load returns null and is not cached, so a later call with the same name tries
        // the asset again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontName, typeface);
        }

        return typeface;
    }

}
