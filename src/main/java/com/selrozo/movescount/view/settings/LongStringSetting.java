/*
 * An expandable setting that shows a multi-line string in a scrolling text view and edits it in a
 * text-input dialog. A touch listener on the scroll container tells a tap from a scroll by adding
 * up scroll movement between down and up: a tap opens the editor, a scroll does not. Confirming
 * the dialog stores the text through updateValue, shows it and toggles the expansion. The optional
 * android:maxLength attribute caps the input length.
 */
package com.selrozo.movescount.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.If;

public class LongStringSetting extends ExpandableSetting<String> {

    @BindView(R.id.long_string_container)
    ScrollView container;

    @BindView(R.id.long_string)
    TextView textView;

    /**
     * Zero means no limit. The value is read from android:maxLength when the view is created.
     */
    private int maxLength;

    public LongStringSetting(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public LongStringSetting(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(final Context context, final AttributeSet attrs) {
        ButterKnife.bind(this, this);
        // The array holds a single attribute, so its value sits at index 0; a missing attribute
        // gives the default 0.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLength});
        maxLength = attributes.getInt(0, 0);
        attributes.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener keeps its own scroll state across the events of one gesture, and resets it
        // on each down event.
        container.setOnTouchListener(new OnTouchListener() {

            private int lastScrollY = -1;
            private int scrollDistance = 0;


            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                ScrollView scrollView = (ScrollView) view;

                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Adds how far the scroll position moved since the last event, in either
                    // direction. Example: down at scrollY 40, then moves to 55 and back to 50,
                    // give 15 + 5 = 20.
                    scrollDistance += Math.abs(scrollView.getScrollY() - lastScrollY);
                    lastScrollY = scrollView.getScrollY();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollDistance = 0;
                    lastScrollY = scrollView.getScrollY();

                    // scrollView disallow list and scroll view touch interception since we handle touch events
                    View nextView = view;
                    // Walks up from the container and asks each ListView or ScrollView ancestor
                    // not to intercept. This keeps the outer list or page from taking the gesture
                    // away from this inner scroll view.
                    while (nextView.getParent() != null && nextView.getParent() instanceof View) {
                        View parent = (View) nextView.getParent();
                        if (parent instanceof ListView || parent instanceof ScrollView) {
                            nextView.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        nextView = parent;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                    // allow list and scrollview to touch and scrollView to consume events again
                    View nextView = view;
                    // The same ancestors get interception back when the gesture ends or is
                    // cancelled.
                    while (nextView.getParent() != null && nextView.getParent() instanceof View) {
                        View parent = (View) nextView.getParent();
                        if (parent instanceof ListView || parent instanceof ScrollView) {
                            nextView.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        nextView = parent;
                    }

                    int scrollYPositionInDp = scrollView.getScrollY();
                    // No scroll movement over the whole gesture counts as a tap, so the editor
                    // opens; any movement at all, such as the 20 above, suppresses it. A cancelled
                    // gesture with no movement also opens the editor.
                    if (scrollDistance == 0) {
                        showEditDialog();
                    }
                    // Reset for the next gesture, with the current position as the new reference.
                    scrollDistance = 0;
                    lastScrollY = scrollYPositionInDp;
                }

                // we do not consume event by returning false so scroll view can still handle the scrolling and item
                // selection via the click event
                return false;
            }
        });
    }

    @Override
    protected final void onSettingClick() {
        super.onSettingClick();
        if (If.isEmpty(getValue())) {
            showEditDialog();
        }
    }

    @Override
    protected ViewGroup getExpandableView() {
        return container;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.setting_long_string;
    }

    @Override
    public void setValue(final String value) {
        // The summary also shows the full string. This path does not notify the value listener.
        setValueSilently(value, value);
        textView.setText(value);
    }

    final void showEditDialog() {
        final EditText editText = new EditText(getContext());
        // Starts from the text currently shown, with the cursor placed at its end.
        editText.setText(textView.getText());
        editText.setSelection(editText.getText().length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // With maxLength 0, no filter is set and input length is unbounded. With 20, typing or
        // pasting past 20 characters is cut off.
        if (maxLength != 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle())
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Stores the text even when it is unchanged, so the listener still gets a
                        // call with equal old and new values.
                        final String value = editText.getText().toString();
                        updateValue(value, value);
                        textView.setText(value);
                        toggleExpanded();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        //Cancel
                    }
                })
                .show();
    }
}
