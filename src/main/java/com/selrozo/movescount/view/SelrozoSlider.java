/*
 * Horizontal slider that draws a track, a coloured progress segment and a round thumb, and holds
 * an integer value clamped to 0..maxValue. thumbOffset is derived from value and width in setValue
 * and onSizeChanged, and both drawing and touch hit-testing rely on it. A touch starts dragging
 * only when the down lands on the thumb plus touchSlop. Moves are then mapped through setValue,
 * which notifies the listener, and up or cancel ends tracking.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.ViewStyleables;

public class SelrozoSlider extends View {

  /**
   * Converted from dp to pixels once, when the class loads.
   */
  private static final int DEFAULT_TRACK_HEIGHT = SelrozoApplication.dpToPx(3);
  private static final int DEFAULT_THUMB_RADIUS = SelrozoApplication.dpToPx(15);
  private static final int DEFAULT_TRACK_COLOR = Color.parseColor("#C3C3C3");
  private static final int DEFAULT_PROGRESS_COLOR = Color.parseColor("#3CC33C");
  private static final int DEFAULT_THUMB_COLOR = Color.parseColor("#FFFFFF");

  private SliderChangeListener listener;
  /**
   * True only between a down on the thumb and the next up or cancel.
   */
  private boolean dragging = false;
  private Paint paint;

  private int trackHeight = DEFAULT_TRACK_HEIGHT;
  private int thumbRadius = DEFAULT_THUMB_RADIUS;
  private int thumbColor = DEFAULT_THUMB_COLOR;
  private int trackColor = DEFAULT_TRACK_COLOR;
  private int progressColor = DEFAULT_PROGRESS_COLOR;
  private int maxValue = 100;
  private int touchSlop;

  /**
   * Distance in pixels from the left padding edge to the thumb's left edge, ranging from 0 to the
   * usable width minus the thumb diameter.
   */
  private int thumbOffset;
  private int centerY;
  private int trackStartX;
  private int trackEndX;

  private int value;

  public SelrozoSlider(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Without attrs, and in edit mode, every field keeps the default that the attributes fall
    // back to, e.g. a maxValue of 100, which the thumbOffset formula divides by.
    if (!isInEditMode()) {
      if (attrs != null) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, ViewStyleables.DrawerStyleables.SelrozoSlider);
        try {
          trackColor = a.getColor(3, DEFAULT_TRACK_COLOR);
          progressColor = a.getColor(4, DEFAULT_PROGRESS_COLOR);
          thumbColor = a.getColor(0, DEFAULT_THUMB_COLOR);
          maxValue = a.getInt(5, 100);
          // touchSlop is read as a plain integer, not as a dimension.
          touchSlop = a.getInt(6, 0);
          thumbRadius = a.getDimensionPixelSize(1, DEFAULT_THUMB_RADIUS);
          trackHeight = a.getDimensionPixelOffset(2, DEFAULT_TRACK_HEIGHT);
        } finally {
          a.recycle();
        }
      }

      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
  }

  public void setOnSliderChangeListener(SliderChangeListener listener) {
    this.listener = listener;
  }

  public int getValue() {
    return this.value;
  }

  public void setValue(int value) {
    // The comparison runs before clamping. An out-of-range value therefore still notifies the
    // listener with the clamped value, even when that equals the current one.
    if (this.value != value) {
      if (value < 0) {
        value = 0;
      } else if (value > this.maxValue) {
        value = this.maxValue;
      }

      this.value = value;
      // Integer maths truncates. For example, usable width 400, thumbRadius 45 and value 50 give
      // 310*50/100 = 155.
      this.thumbOffset = (this.getWidthWithPadding() - this.thumbRadius * 2) * this.value / this.maxValue;

      int newValue = this.value;
      if (listener != null) {
        listener.onValueChanged(newValue);
      }

      invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    final float y = event.getY();
    final float x = event.getX();

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // The hit box is the thumb's bounding square widened by touchSlop on every side, so
        // touching the bare track does not move the thumb.
        dragging = centerY - thumbRadius - touchSlop <= y &&
            centerY + thumbRadius + touchSlop >= y &&
            getPaddingLeft() + thumbOffset - touchSlop <= x &&
            getPaddingLeft() + thumbOffset + thumbRadius * 2 + touchSlop >= x;

        if (dragging) {
          if (this.listener != null) {
            this.listener.onTrackingStarted();
          }
          new StringBuilder("onStartTrackingTouch. Current value: ").append(this.value);
        }

        break;

      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          final int width = getWidth();
          final int touchX = (int)event.getX();
          float scale;
          float progress = 0;
          // A touch within thumbRadius of either end snaps the value to 0 or maxValue.
          if (touchX < getPaddingLeft() + thumbRadius) {
            scale = 0.0f;
          } else if (touchX > width - getPaddingRight() - thumbRadius) {
            scale = 1.0f;
          } else {
            progress = (touchX - getPaddingLeft() - thumbRadius);
            // For example, with no padding, width 400 and radius 45, touchX 200 gives 155/310 =
            // 0.5, which becomes value 50.
            scale = progress / (float)(getWidthWithPadding() - thumbRadius * 2);
          }

          setValue(Math.round(scale * this.maxValue));
        }

        break;

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          this.dragging = false;
          if (this.listener != null) {
            this.listener.onTrackingStopped();
          }
          new StringBuilder("onStopTrackingTouch. Current value: ").append(this.value);
        }

        break;
    }

    // Returning true keeps the gesture stream coming, even after a down that missed the thumb.
    return true;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    centerY = getPaddingTop() + getHeightWithPadding() / 2;
    trackStartX = getPaddingLeft() + thumbRadius;
    trackEndX = w - getPaddingRight() - thumbRadius;

    // Recomputed for the new width while keeping the same value.
    thumbOffset = (this.getWidthWithPadding() - this.thumbRadius * 2) * this.value / this.maxValue;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The unfilled track runs from the thumb centre to the right end.
    drawTrack(canvas, trackStartX + thumbOffset, trackEndX, trackColor);
    // The progress bar ends one radius left of the thumb centre; the thumb circle covers the gap.
    drawTrack(canvas, trackStartX, thumbOffset + getPaddingLeft(), progressColor);

    int color = thumbColor;
    // Thumb
    canvas.save();
    paint.setColor(color);
    canvas.translate(trackStartX + thumbOffset, centerY);
    canvas.drawCircle(0, 0, thumbRadius, paint);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize;
    int heightSize;

    int w;
    int h;

    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    widthSize = MeasureSpec.getSize(widthMeasureSpec);
    heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Height wraps the thumb diameter plus vertical padding. In unspecified mode, width is the
    // given size plus padding plus the diameter.
    w = getPaddingLeft() + widthSize + getPaddingRight() + thumbRadius * 2;
    h = getPaddingBottom() + getPaddingTop() + thumbRadius * 2;

    // If the parent is telling us specifically what to do, respect that.
    w = widthMode == MeasureSpec.EXACTLY ? widthSize : widthMode == MeasureSpec.AT_MOST ? Math.min(w, widthSize) : w;
    h = heightMode == MeasureSpec.EXACTLY ? heightSize : heightMode == MeasureSpec.AT_MOST ? Math.min(h, heightSize) : h;

    setMeasuredDimension(w, h);
  }

  private void drawTrack(Canvas canvas, int left, int right, int color) {
    paint.setColor(color);

    // The track is centred on centerY; integer halving drops a pixel when trackHeight is odd.
    canvas.drawRect(left, centerY - trackHeight / 2, right, centerY + trackHeight / 2, paint);
  }

  private int getHeightWithPadding() {
    return getHeight() - getPaddingTop() - getPaddingBottom();
  }

  private int getWidthWithPadding() {
    return getWidth() - getPaddingLeft() - getPaddingRight();
  }

  /**
   * onValueChanged fires for every change made through setValue, whether it comes from touch or
   * from code.
   */
  public static interface SliderChangeListener {
    public void onValueChanged(int value);
    public void onTrackingStarted();
    public void onTrackingStopped();
  }
}
