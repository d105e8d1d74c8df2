/*
 * Draws a ring chart that splits a total (calories, distance or duration) across activities, with
 * title, value and unit text in child views. renderChart paints the slices into an offscreen
 * bitmap. dispatchDraw draws the previous and current bitmaps under the children, and setColor
 * cross-fades between them by animating the two paints' alpha.
 */
package com.selrozo.movescount.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.ActivityHelper;

import java.util.Map;

public class RoundSummaryView extends RelativeLayout {
	public enum SummaryType {
		Undefined, Duration, Distance, Calories
	}

	/**
	 * Holds one activity's totals. Only the field that matches summaryType is read when drawing.
	 */
	private final class ActivityTotals {
		public Integer calories;
		public Integer distance;
		public Double duration;
	}

	ActivityHelper activityHelper;

	/**
	 * Reused for every slice, with its color reset before each arc.
	 */
	private Paint arcPaint = new Paint();
	private Paint circlePaint;

	private float strokeWidth;

	private SummaryType summaryType;

	private Map<String, ActivityTotals> totalsByActivity;

	private Bitmap currentBitmap;
	private Bitmap previousBitmap;

	private int color;

	/**
	 * These alphas drive the cross-fade. Both start at the Paint default of fully opaque.
	 */
	private Paint previousPaint = new Paint();
	private Paint currentPaint = new Paint();

	protected RoundSummaryView() {
		super(null);
	}

	/**
	 * Initial rendering when view is presented
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Renders only when the view is shown, because renderChart needs a laid-out size.
		if (isShown()) {
			currentBitmap = renderChart();
			invalidate();
		}
	}

	public void setSummaryType(SummaryType summaryType) {
		this.summaryType = summaryType;
	}

	public void setTitle(String title) {
		TextView titleTextView = (TextView) findViewById(R.id.round_summary_title);
		titleTextView.setText(title);
	}

	public void setValue(String value) {
		TextView valueTextView = (TextView) findViewById(R.id.round_summary_value);
		valueTextView.setText(value);
	}

	public void setUnit(String unit) {
		TextView unitTextView = (TextView) findViewById(R.id.round_summary_unit);
		unitTextView.setText(unit);
	}

	/**
	 * If showing, setColor will trigger fade animation
	 */
	public void setColor(int color) {
		// Only a color change does anything. When hidden, just the field changes and the next
		// render uses it.
		if (this.color != color) {
			this.color = color;
			
			if (isShown()) {
				// Render latest graphics
				previousBitmap = currentBitmap;
				currentBitmap = renderChart();
	
				// Start animation
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						// For example, at interpolatedTime 0.5 both alphas are 127, so the old and
						// new charts are blended evenly.
						previousPaint.setAlpha((int) (255 * (1 - interpolatedTime)));
						currentPaint.setAlpha((int) (255 * interpolatedTime));
						invalidate();
					}
				};
				animation.setDuration(500);
				startAnimation(animation);
			}
		}
	}

	private Bitmap renderChart() {
		Bitmap bitmap = null;

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		// Width and height exclude padding; when either is 0 or less, no bitmap is made and null
		// is returned.
		int width = getWidth() - left - right;
		int height = getHeight() - top - bottom;

		if (width > 0 && height > 0) {
			int halfWidth = width / 2;
			int halfHeight = height / 2;
			// The radius is taken from the padded chart size.
			float outerRadius = Math.min(width, height) / 2 - strokeWidth;

			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			// Calculate lap totals
			int totalCalories = 0;
			int totalDistance = 0;
			double totalDuration = 0;

			// Each activity adds its value for the chosen type only. Math.max clamps negatives to
			// 0 and unboxes the Integer or Double.
			for (String activityId : totalsByActivity.keySet()) {
				ActivityTotals totals = totalsByActivity.get(activityId);
				if (totals != null) {
					if (summaryType == SummaryType.Calories) {
						totalCalories += Math.max(0, totals.calories);
					}
					if (summaryType == SummaryType.Distance) {
						totalDistance += Math.max(0, totals.distance);
					}
					if (summaryType == SummaryType.Duration) {
						totalDuration += Math.max(0, totals.duration);
					}
				}
			}

			// Draw
			float gapDegrees = 3;
			double offsetAngle = 90;
			double oldSliceAngle = 0;
			if (totalsByActivity.size() > 0) {
				for (String activityId : totalsByActivity.keySet()) {
					ActivityTotals totals = totalsByActivity.get(activityId);

					int activityColor = activityHelper.getActivityColor(activityId);
					// A color of 0 means no highlight. Otherwise, every slice whose activity color
					// differs from it is painted in the highlight color.
					if (color != 0 && color != activityColor) {
						activityColor = getResources().getColor(R.color.selrozo_round_summary_highlight);
					}

					double sliceAngle = 0;
					switch (summaryType) {
					case Calories:
						// For example, calories of 300 and 100 give a total of 400, so the slices
						// span 270 and 90 degrees.
						sliceAngle = (double) totals.calories / totalCalories * 360;
						break;
					case Distance:
						sliceAngle = (double) totals.distance / totalDistance * 360;
						break;
					case Duration:
						sliceAngle = totals.duration / totalDuration * 360;
						break;
					default:
						break;
					}

					// Bg for stroke width
					arcPaint.setColor(Color.DKGRAY);
					// Starts at 90 degrees plus a full turn, minus the angle already used, and
					// sweeps in the negative direction. The full slice goes in dark gray first so
					// a gap shows at its start.
					canvas.drawArc(
							new RectF(0, 0, width - 2 * strokeWidth, height - 2 * strokeWidth),
							(float) (offsetAngle + 360 - oldSliceAngle), (float) -sliceAngle, true, arcPaint);

					// Colored slice with stroke width
					arcPaint.setColor(activityColor);
					// The colored arc is shifted and shortened by gapDegrees. For example, a
					// 270-degree slice starting at 450 gets a colored arc from 447 with a sweep of
					// -267, leaving 3 degrees of gray.
					canvas.drawArc(
							new RectF(0, 0, width - 2 * strokeWidth, height - 2 * strokeWidth),
							(float) (offsetAngle + 360 - oldSliceAngle) - gapDegrees, (float) -sliceAngle + gapDegrees,
							true, arcPaint);

					oldSliceAngle = oldSliceAngle + sliceAngle;
				}
			} else {
				arcPaint.setColor(getResources().getColor(R.color.selrozo_round_summary_highlight));
				canvas.drawArc(new RectF(0, 0, width - 2 * strokeWidth, height - 2 * strokeWidth), 90 + gapDegrees,
						360 - gapDegrees, true, arcPaint);
			}

			// Circle inner hole
			canvas.drawCircle(halfWidth - strokeWidth, halfHeight - strokeWidth, outerRadius - strokeWidth, circlePaint);
		}

		return bitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bitmaps are drawn before super so the text children appear on top of the chart.
		if (previousBitmap != null) {
			canvas.drawBitmap(previousBitmap, 0, 0, previousPaint);
		}
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, 0, 0, currentPaint);
		}
		super.dispatchDraw(canvas);
	}
}
