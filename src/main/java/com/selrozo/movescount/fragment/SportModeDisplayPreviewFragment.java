/*
 * Draws a small preview of one custom-mode display, or of an "add display" slot when display is
 * null, and reports taps to the activity's SportModeListener. A layout is chosen by display type,
 * and updateTexts fills its top, middle and bottom texts both on view creation and on every
 * resume. For types 5 and 6 updateTexts also starts an endless scale animation on the bottom text.
 * Its repeat callback cycles the text through display.Views using the viewIndex and tickCount
 * fields. Row names are resolved through DisplayedRuleIDs and the activity's displayedRules map,
 * and the id is returned unchanged when there is no activity.
 */
package com.selrozo.movescount.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.selrozo.movescount.activity.AmbitSportModesActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.UserDeviceCustomMode;
import com.selrozo.movescount.model.UserDeviceDisplay;
import com.selrozo.movescount.model.UserDeviceDisplayedRule;
import com.selrozo.movescount.util.SportModeDisplayHelper;
import com.selrozo.movescount.view.SelrozoTextView;

import java.util.Map;

/**
 * Custom mode display preview/selector
 */
public final class SportModeDisplayPreviewFragment extends Fragment {
	/**
	 * A null display means this preview stands for adding a new display.
	 */
	private UserDeviceCustomMode customMode = null;
	private UserDeviceDisplay display = null;
	private SportModesListFragment.SportModeListener listener = null;

	/**
	 * Constructs a new instance
	 *
	 * @param customMode
	 *            the custom mode the display belongs to
	 * @param display
	 *            the display
	 * @return new instance
	 */
	public static SportModeDisplayPreviewFragment newInstance(
			UserDeviceCustomMode customMode, UserDeviceDisplay display) {
		// A new fragment is built on every call, unlike the config editor's shared instance.
		SportModeDisplayPreviewFragment fragment = new SportModeDisplayPreviewFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		fragment.customMode = customMode;
		fragment.display = display;

		return fragment;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;

		if (display != null) {
			// Unboxing Type in the switch throws NullPointerException if it is null. Unknown types
			// get the "new display" layout.
			switch (display.Type) {
				case 8:
					view = inflater.inflate(R.layout.sport_mode_display_8,
							container, false);
					break;
				case 9:
					view = inflater.inflate(R.layout.sport_mode_display_9,
							container, false);
					break;
				case 0:
					view = inflater.inflate(R.layout.sport_mode_display_0,
							container, false);
					break;
				case 1:
					view = inflater.inflate(R.layout.sport_mode_display_1,
							container, false);
					break;
				case 2:
					view = inflater.inflate(R.layout.sport_mode_display_2,
							container, false);
					break;
				case 3:
					view = inflater.inflate(R.layout.sport_mode_display_3,
							container, false);
					break;
				case 4:
					view = inflater.inflate(R.layout.sport_mode_display_4,
							container, false);
					break;
				case 5:
					view = inflater.inflate(R.layout.sport_mode_display_5,
							container, false);
					break;
				case 6:
					view = inflater.inflate(R.layout.sport_mode_display_6,
							container, false);
					break;
				default:
					view = inflater.inflate(R.layout.sport_mode_display_new,
							container, false);
					break;
			}
		} else {
			// Layout for adding a new display
			view = inflater.inflate(R.layout.sport_mode_display_new, container,
					false);
		}

		view.setClickable(true);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the display as is, so a null display reaches the listener as the add-new
				// case.
				listener.onCustomModeDisplaySelected(customMode, display);
			}
		});

		// Any of these may be null when the chosen layout lacks the id, so updateTexts checks each
		// one.
		topText = (SelrozoTextView) view.findViewById(R.id.display_activity_top);
		middleText = (SelrozoTextView) view
				.findViewById(R.id.display_activity_middle);
		bottomText = (SelrozoTextView) view
				.findViewById(R.id.display_activity_bottom);

		view.setVisibility(View.VISIBLE);

		return view;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.app.Fragment#onViewCreated(android.view.View,
	 * android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onResume calls updateTexts again, so on first show it runs twice and any scrolling is
		// restarted.
		updateTexts();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			listener = (SportModesListFragment.SportModeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMoveSelectedListener");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateTexts();
	}

	/**
	 * Shared with the animation listener: viewIndex is the shown entry of display.Views, and
	 * tickCount counts animation repeats.
	 */
	private Integer viewIndex = 0;
	private ScaleAnimation scrollAnimation = null;
	private int tickCount = 0;

	/**
	 * Start cycling the text through the display's views
	 * 
	 * @param textView
	 *            the text view showing the views
	 */
	private void startScrolling(final SelrozoTextView textView) {
		// Tick counting restarts so the first repeat swaps the text.
		tickCount = 0;

		// Scrolling effect
		scrollAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1f);

		scrollAnimation.setStartOffset(3000);
		scrollAnimation.setDuration(150);
		// Runs forever, reversing each cycle, so the text shrinks, then grows back.
		scrollAnimation.setRepeatCount(Animation.INFINITE);
		scrollAnimation.setRepeatMode(Animation.REVERSE);
		scrollAnimation.setInterpolator(new AccelerateInterpolator());

		scrollAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (display == null || display.Views == null
						|| display.Views.isEmpty()) {
					// Returns before counting, so a display without views never advances.
					return;
				}

				tickCount++;

				// True on ticks 1, 3, 5 and so on. Example: with three views, tick 1 shows index
				// 1, tick 3 shows index 2, tick 5 wraps to index 0. Even ticks only set the 3000
				// ms pause.
				if ((tickCount - 1) % 2 == 0) {
					// Display the new text here and start animation again
					viewIndex = viewIndex + 1;

					if (viewIndex >= display.Views.size()) {
						viewIndex = 0;
					}

					String name = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Views.get(viewIndex)));
					textView.setText(name);

					// Time to animate again
					scrollAnimation.setStartOffset(0);
				} else {
					// Pause before the next animation
					scrollAnimation.setStartOffset(3000);
				}
			}
		});

		// Attaches this animation to the view, replacing whatever animation it held.
		textView.setAnimation(scrollAnimation);
	}

	/**
	 * Get a display row name for display prefix id
	 *
	 * @param	ID          Parameter ID
	 * @return              Parameter name to display, or the given ID if it is not a number
	 *                      or there is no activity
	 */
	private String getRowName(String ID) {
		// getActivity() is null while detached. In that case the id is returned unchanged.
		AmbitSportModesActivity parent = (AmbitSportModesActivity) getActivity();
		String rowName = ID;
		if (parent != null) {
			Integer idx = -1;
			try {
				idx = Integer.valueOf(ID);

				String rowID = "";
				if (idx >= 0 && idx < customMode.DisplayedRuleIDs.size()) {
					rowID = customMode.DisplayedRuleIDs.get(idx);
				}

				Map<String, UserDeviceDisplayedRule> rules = parent.displayedRules;
				rowName = "";
				// A null rules map is treated like a missing rule and gives an empty name.
				if (rules != null && rules.containsKey(rowID)) {
					rowName = parent.displayedRules.get(rowID).Name;
				}
			} catch (NumberFormatException nfe) { }
		}
		return rowName;
	}

	/**
	 * Updates the text fields on the screen
	 */
	private void updateTexts() {
		if (display != null) {
			String row1 = "";
			String row2 = "";

			// A Row1 of 23, the value the config editor writes when clearing a row, is left blank
			// in the preview.
			if (display.Row1 != null && display.Row1 != 23) {
				row1 = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Row1));
			}
			if (display.Row2 != null) {
				row2 = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Row2));
			}

			String row3 = "";

			// Only the first view's name is computed here, because cycling starts at index 0.
			if (display.Views != null && !display.Views.isEmpty()) {
				// The type 5 and type 6 branches restart cycling at the first view, so row3 shows it.
				row3 = getRowName(SportModeDisplayHelper.getDisplayRowNameById(display.Views.get(0)));
			}

			switch (display.Type) {
				// Types 8 and 9 show fixed string resources rather than the display's rows.
				case 9:
					if (bottomText != null) {
						bottomText.setText(getString(R.string.sport_mode_display_row_71));
					}
					break;
				case 8:
					if (bottomText != null) {
						bottomText.setText(getString(R.string.sport_mode_display_row_72));
					}
					break;
				case 4:
					if (middleText != null && display.Row1 != null) {
						middleText.setText(row1);
					}
					break;
				case 5:
					if (topText != null && display.Row1 != null) {
						topText.setText(row1);
					}
					if (middleText != null && display.Row2 != null) {
						middleText.setText(row2);
					}
					if (bottomText != null && display.Views != null && !display.Views.isEmpty()) {
						// Cycling restarts at the first view each time the texts are refreshed.
						viewIndex = 0;

						Integer id = display.Views.get(0);
						if (id != null) {
							bottomText.setText(row3);
							// Each call starts a new animation and restarts cycling at the first
							// view. tickCount is reset too.
							startScrolling(bottomText);
						}
					}
					break;
				case 6:
					if (middleText != null && display.Row1 != null) {
						middleText.setText(row1);
					}
					if (bottomText != null && display.Views != null && !display.Views.isEmpty()) {
						viewIndex = 0;

						bottomText.setText(row3);
						Integer id = display.Views.get(0);
						if (id != null) {
							bottomText.setText(row3);
							startScrolling(bottomText);
						}
					}
					break;
				// A single row shown in the bottom text.
				case 1:
					if (bottomText != null && display.Row1 != null) {
						bottomText.setText(row1);
					}
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Filled in onCreateView from the chosen layout, and may be null.
	 */
	SelrozoTextView topText;
	SelrozoTextView middleText;
	SelrozoTextView bottomText;
}
