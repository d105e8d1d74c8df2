/*
 * Extends a text-edit preference with a collapsible panel that shows the stored text. Clicking the
 * header flips the expanded flag and runs a collapse animation on the panel. A tap on the panel's
 * scroll view that produced no scrolling opens the edit dialog. After a positive dialog close,
 * refreshSummary copies the current text into both the summary and the panel's text view.
 */
package com.selrozo.movescount.view.userpreferences;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.animation.CollapseAnimation;
import com.selrozo.movescount.util.view.ContentDescriber;
import com.selrozo.movescount.view.SelrozoTextView;

public class DescriptionPreference extends EditTextPreference {
	
	private SelrozoTextView textView = null;
	private View container = null;
	/**
	 * Kept across rebinds so a recycled row is laid out collapsed or left as is to match the last
	 * toggle.
	 */
	private boolean expanded = false;
	
	private final ContentDescriber describer;
	
	public DescriptionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.describer = ContentDescriber.fromAttributeSet(attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		SelrozoTextView summary = (SelrozoTextView) view.findViewById(android.R.id.summary);
		summary.setVisibility(View.VISIBLE);
		
        container = view.findViewById(R.id.description_container);
        if(!expanded)
        {
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
    		// A negative bottom margin equal to the panel's height pulls the following content up
    		// over it; a height of 200 gives a margin of -200, hiding the panel.
    		params.bottomMargin = -params.height;
    		container.requestLayout();
        }
        
		view.findViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before animating so the next bind lays the panel out in the
				// new state.
				expanded = !expanded;
				CollapseAnimation anim = new CollapseAnimation(container, 135);
				container.startAnimation(anim);
			}
		});
		
		textView = (SelrozoTextView) container.findViewById(R.id.description_text);
		// A touch that did not scroll the text opens the edit dialog
		container.setOnTouchListener(new View.OnTouchListener() {
			private int lastScrollY = -1;
			private int scrollDistance = 0;
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The listener is attached to the description container, so this cast relies on
				// that view being a ScrollView.
				ScrollView scrollView = ((ScrollView) view);
				if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Adds the absolute change in scroll position for every move event, so
					// scrolling down and back up still counts as movement.
					scrollDistance += Math.abs(scrollView.getScrollY() - lastScrollY);
					lastScrollY = scrollView.getScrollY();
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollDistance = 0;
					lastScrollY = scrollView.getScrollY();
					View curView = view;
					
					// On touch-down, each ListView or ScrollView ancestor is asked not to
					// intercept the gesture so the inner scroll view receives the moves.
					while(curView.getParent() != null && curView.getParent() instanceof View) {
						View testView = (View) curView.getParent();
						if(testView instanceof ListView || testView instanceof ScrollView) {
							curView.getParent().requestDisallowInterceptTouchEvent(true);
						}
						curView = (View) curView.getParent();
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					View curView = view;
					
					// Interception is handed back to those ancestors when the gesture ends or is
					// cancelled.
					while(curView.getParent() != null && curView.getParent() instanceof View) {
						View testView = (View) curView.getParent();
						if(testView instanceof ListView || testView instanceof ScrollView) {
							curView.getParent().requestDisallowInterceptTouchEvent(false);
						}
						curView = (View) curView.getParent();
					}
					
					int currScrollY = scrollView.getScrollY();
					
					// No scroll movement counts as a tap and opens the edit dialog; this also
					// happens on a cancel that did not scroll.
					if(scrollDistance == 0) {
						showDialog(null);
					}
					
					scrollDistance = 0;
					lastScrollY = currScrollY;
				}

				// Returning false leaves the event unconsumed so the ScrollView still scrolls
				// normally.
				return false;
			}
		});
		
		refreshSummary();

		describer.describe(view);
	}
	
	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult)
		{
			refreshSummary();
		}
	}
	
	public final void refreshSummary() {
		String text = getText();
		setSummary(text);
		// textView is set only during binding, so before the first bind only the summary changes.
		if (textView != null) {
			textView.setText(text);
		}
	}
}
