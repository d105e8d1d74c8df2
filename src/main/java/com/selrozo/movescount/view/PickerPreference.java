/*
 * Shows a preference row whose picker area collapses and expands when the header or the picker
 * itself is clicked, with a summary line kept in sync. onBindView captures the row's views, hides
 * the picker with a negative bottom margin unless expanded, and wires both click targets.
 * setSummary changes the stored text only when it actually differs and pushes it to the view if
 * one is bound.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.animation.CollapseAnimation;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectablePreference;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.view.ContentDescriber;

public class PickerPreference extends InjectablePreference {

    protected View rootView;

    protected UserProfile storage;

    public PickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Without attributes, an empty describer is used, so describe in onBindView always has an
        // object to call.
        describer = attrs != null ? ContentDescriber.fromAttributeSet(attrs) : ContentDescriber.empty();
    }

	@Override
	protected void inject(AppComponent2 component) {
		component.inject(this);
	}

    private ContentDescriber describer;

    private String summaryText;
    private SelrozoTextView summaryTextView;
    private View pickerContainer;

    private boolean expanded;

    @Override
    public CharSequence getSummary() {
        return summaryText;
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Only a real change updates the view: null clears text that was set, and a different
        // non-null value replaces it. An equal value does nothing.
        if (summary == null && summaryText != null) {
            summaryText = null;
            updateSummaryText();
        } else if (summary != null && !summary.equals(summaryText)) {
            summaryText = summary.toString();
            updateSummaryText();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        rootView = view;
        summaryTextView = (SelrozoTextView)view.findViewById(android.R.id.summary);
        summaryTextView.setVisibility(View.VISIBLE);

        pickerContainer = view.findViewById(R.id.picker_container);
        // expanded starts false, so the picker starts hidden. A bottom margin equal to minus its
        // height collapses its space, for example -120 for a height of 120.
        if (!expanded) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)pickerContainer.getLayoutParams();
            layoutParams.bottomMargin = -layoutParams.height;
            pickerContainer.requestLayout();
        }
        pickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the animation starts. Header clicks and picker clicks
                // share this same flag and animation.
                expanded = !expanded;
                CollapseAnimation collapse = new CollapseAnimation(pickerContainer, 135);
                pickerContainer.startAnimation(collapse);
            }
        });

        View header = view.findViewById(R.id.layout_header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                CollapseAnimation collapse = new CollapseAnimation(pickerContainer, 135);
                pickerContainer.startAnimation(collapse);
            }
        });

        describer.describe(view);
    }

    /**
     * setSummary may run before any view is bound. The text is kept in summaryText, but it is not
     * shown until a view exists.
     */
    private void updateSummaryText() {
        if (summaryTextView != null) {
            summaryTextView.setText(summaryText);
        }
    }
}
