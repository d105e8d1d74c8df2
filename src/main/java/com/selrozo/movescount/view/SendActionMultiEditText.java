/*
 * Adjusts the editor options passed to the keyboard. When the action bits include Send, the action
 * is set to exactly Send. The no-enter-action flag is always cleared, so the keyboard shows the
 * action key instead of a newline.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Custom EditText which replaces the default "Enter" keyboard action with "Send".
 */
public class SendActionMultiEditText extends EditText {

    public SendActionMultiEditText(final Context context) {
        super(context);
    }

    public SendActionMultiEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SendActionMultiEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Only the action field is kept here. Flags are tested separately below.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;

        if ((imeActions & EditorInfo.IME_ACTION_SEND) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;

            // set the Send action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_SEND;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // Clearing this flag lets the keyboard show the action key in place of Enter. It is
            // done whatever the action is.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }
}
