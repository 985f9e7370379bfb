/*
 * A ProgressBar that is made indeterminate on creation and takes its spinner tint from the first
 * colour resource it is given, resolved through its own context.
 */
package com.calvevik.prilo.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round progress spinner of CustomProgressDialog, tinted with the scheme's first colour.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Only the first id is used; with no ids the call does nothing and the current tint stays.
     */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0)
            setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorResIds[0])));
    }
}
