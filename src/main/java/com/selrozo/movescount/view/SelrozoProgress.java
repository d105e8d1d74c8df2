/*
 * Draws a row of five copies of one loader icon and bobs them upward one after another as a wave.
 * Each inner LoaderIcon owns an int animator that runs from 0 to PX_OFFSET and back, stores the
 * current value in offset and invalidates the view, and onDraw lifts each icon by that offset. A
 * Timer started on attach restarts all animators every FULL_INTERVAL milliseconds with staggered
 * delays, hopping to the UI thread through the Activity. Detaching cancels the animators and the
 * timer, and in edit mode no loaders are created and nothing is drawn.
 */
package com.selrozo.movescount.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class SelrozoProgress extends View {

    /**
     * Holds one icon's drawable and its current vertical lift; offset is written by the animator
     * on the UI thread and read by onDraw.
     */
    final class LoaderIcon {
        final ValueAnimator animator;
        final Drawable drawable;
        private final Context context;
        int offset;

        public LoaderIcon(final Context context) {
            this.context = context;
            drawable = this.context.getResources().getDrawable(R.drawable.icon_loader_1x);
            // Counts up to PX_OFFSET pixels in OFFSET_DURATION_MILLIS, then REVERSE with one
            // repeat brings it back to 0, so one bob lasts 500 ms.
            animator = ValueAnimator.ofInt(0, PX_OFFSET);
            animator.setDuration(OFFSET_DURATION_MILLIS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(final ValueAnimator animator) {
                    offset = (Integer) animator.getAnimatedValue();
                    // This is the outer view's invalidate, so every animation frame redraws the
                    // whole row.
                    invalidate();
                }
            });
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(1);
        }

    }

    private static final int LOADERS_COUNT = 5;
    private static final int PX_OFFSET = 30;
    private static final int OFFSET_DURATION_MILLIS = 250;
    /**
     * Five icons staggered by 250 ms means the last starts at 1000 ms and finishes at 1500 ms,
     * leaving a 750 ms pause before the next 2250 ms cycle.
     */
    private static final int FULL_INTERVAL = 2250;
    final Context context;
    Timer timer;
    LoaderIcon[] loaders;

    public SelrozoProgress(final Context context) {
        super(context);
        this.context = context;
        initLoaders();
    }

    public SelrozoProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLoaders();
    }

    public SelrozoProgress(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initLoaders();
    }

    private void initLoaders() {
        // In the layout editor loaders stays null, and onDraw skips drawing there as well.
        if (!isInEditMode()) {
            loaders = new LoaderIcon[LOADERS_COUNT];
            for (int i = 0; i < LOADERS_COUNT; i++) {
                loaders[i] = new LoaderIcon(context);
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Takes the size offered by the parent whatever the measure mode, so wrap_content gets all
        // available space.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (!isInEditMode()) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            final int paddingRight = getPaddingRight();
            final int paddingBottom = getPaddingBottom();
            final int width = getWidth() - paddingLeft - paddingRight;
            final int height = getHeight() - paddingTop - paddingBottom;
            for (int i = 0; i < LOADERS_COUNT; i++) {
                final Drawable drawable = loaders[i].drawable;
                // Half sizes are computed and the bounds span twice them, so each icon is drawn at
                // its intrinsic size rounded down to an even number, centred vertically.
                final int iconHeight = drawable.getIntrinsicHeight() / 2;
                final int iconWidth = drawable.getIntrinsicWidth() / 2;
                // Each icon gets an equal slot of width/LOADERS_COUNT; with 500 px of content and
                // a 40 px icon, icon i starts at paddingLeft + 100·i + 10.
                final int offset = width / LOADERS_COUNT;
                final int left = paddingLeft + offset * i + iconWidth / 2;
                // Subtracting offset raises the icon above the vertical centre as the animator
                // climbs.
                drawable.setBounds(left,//
                        paddingTop + height / 2 - iconHeight - loaders[i].offset,//
                        left + iconWidth * 2,//
                        paddingTop + height / 2 + iconHeight - loaders[i].offset);
                drawable.draw(canvas);
            }
        }
    }

    @Override
    @SuppressWarnings("boxing")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check stops a repeated attach from starting a second timer.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public final void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            for (int i = 0; i < SelrozoProgress.LOADERS_COUNT; i++) {
                                if (loaders[i] != null) {
                                    // Cancelling first resets an animator still running from the
                                    // previous cycle before it restarts.
                                    loaders[i].animator.cancel();
                                    // Icon i waits i·250 ms, so the fourth icon (i = 3) starts 750
                                    // ms into the cycle, which produces the wave.
                                    loaders[i].animator.setStartDelay(i * OFFSET_DURATION_MILLIS);
                                    loaders[i].animator.start();
                                }
                            }
                        }
                    });
                }
            }, 0, FULL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Animators are stopped so no icon is left mid-bob; nulling timer lets the next attach
        // build a fresh one, since a cancelled Timer cannot be scheduled again.
        if (timer != null) {
            for (int i = 0; i < SelrozoProgress.LOADERS_COUNT; i++) {
                if (loaders[i] != null) {
                    loaders[i].animator.cancel();
                }
            }
            timer.cancel();
            timer = null;
        }
    }
}
