/*
 * An EditText that gets the same font setup as the other Roboto views and also changes how
 * input-method deletions arrive. onCreateInputConnection wraps the framework's connection in
 * ZanyInputConnection, which turns a one-character backspace into a DEL key press and release and
 * passes every other call through to the wrapped connection.
 */
package com.calvevik.prilo.fonts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class RobotoEditText extends EditText {

    public RobotoEditText(Context context) {
        super(context);
        CustomFontUtils.applyCustomFont(this, context, null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }


    /**
     * The superclass connection is built first so outAttrs is filled as usual; the wrapper then
     * sits between the keyboard and it, and mutable is passed as true.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        return new ZanyInputConnection(this, ic, true);
    }

    // Turns a single-character backward delete into DEL key events
    static class ZanyInputConnection extends InputConnectionWrapper {

        final RobotoEditText editText;

        public ZanyInputConnection(RobotoEditText targetView,
                                   InputConnection target, boolean mutable) {

            super(target, mutable);
            this.editText = targetView;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            boolean rtn = false;
            // Only (1, 0), one character before the cursor and none after, becomes key events, so
            // key listeners watching KEYCODE_DEL also see this case. The up event is sent only if
            // the down event returned true, and the result is true only when both succeed.
            if (beforeLength == 1 && afterLength == 0) {
                rtn = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
            } else {
                // Any other pair, such as (2, 0) or (0, 1), goes to the wrapped connection
                // unchanged.
                rtn = super.deleteSurroundingText(beforeLength, afterLength);
            }
            return rtn;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            }
            return super.sendKeyEvent(event);
        }
    }
}
