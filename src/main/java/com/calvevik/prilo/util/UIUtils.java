/*
 * Links each box to its neighbours in the order the boxes are given. A text watcher moves focus to
 * the next box once a box holds exactly one character. A key listener handles delete pressed in an
 * empty box by clearing the previous box and focusing it. The first box has no previous box and
 * the last has no next, so focus moves stop at both ends.
 */
package com.calvevik.prilo.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Moves focus along a row of single-digit boxes: forward once a digit is typed, back on delete in
 * an empty box.
 */
public class UIUtils {

    public void setEditTextFocus(EditText... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            final EditText previous = i > 0 ? boxes[i - 1] : null;
            final EditText next = i < boxes.length - 1 ? boxes[i + 1] : null;
            final EditText box = boxes[i];
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The check is for length 1, not for non-empty, so pasting several characters
                    // into a box leaves focus where it is; the last box keeps focus because next
                    // is null.
                    if (s.length() == 1 && next != null)
                        next.requestFocus();
                }
            });
            box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the down action of delete is handled, so one press moves back one box;
                    // returning true keeps the key from also reaching the empty box.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && box.getText().length() == 0 && previous != null) {
                        // The previous box is cleared before it gets focus, so repeated deletes
                        // walk back through the boxes one digit at a time.
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
