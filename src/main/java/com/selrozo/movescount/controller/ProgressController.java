/*
 * Drives a ProgressBar from a StateProvider. Value changes animate the bar toward the new
 * percentage over a time window measured from each event's timestamp, and flag changes either show
 * the bar or finish and hide it. start() resets the bar and opens both subscriptions; stop()
 * closes them and cancels any animation, so stop() needs start() to have run first. Both handlers
 * share one animator, and each new animation cancels the previous one.
 */
package com.selrozo.movescount.controller;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.selrozo.movescount.dagger.InjectionHolder;
import com.selrozo.movescount.manager.sync.StateProvider;

public class ProgressController {
    private static final String TAG = ProgressController.class.getSimpleName();

    ProgressBar progressBar;
    StateProvider stateProvider;

    private rx.Subscription progressSubscription, visibilitySubscription;
    private int lastProgress;
    private ObjectAnimator animator;

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
        InjectionHolder.INSTANCE.injector.inject(this);
    }

    public void start() {
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        // Worked example: current 0.5 and previous 0.2 give 50 and 20, a diff of 30 and a 40000 ms
        // window. 10000 ms after the event, durationLeft is 30000, so the bar jumps to 20 + 30 -
        // (int)(0.75 × 30) = 28 and then animates to 50 over the remaining 30000 ms.
        progressSubscription = stateProvider.valueChanges().subscribe(changeEvent -> {
            final int currentProgress = (int)(changeEvent.current * 100);
            // When the value did not rise, the animation counts from 0 rather than from the
            // previous value.
            final int previousProgress = (int)((changeEvent.current > changeEvent.previous ? changeEvent.previous : 0) * 100);
            final int diff = currentProgress-previousProgress;

            final long duration = diff >= 40 ? 70000 : 40000; // 40/70 seconds

            final long now = System.currentTimeMillis();
            final long startTime = changeEvent.timestamp;
            long durationLeft = now - startTime > duration ? 0 : duration - (now - startTime);

            if (animator != null) {
                animator.cancel();
            }

            if (durationLeft == 0) {
                progressBar.setProgress(currentProgress);
            } else {
                progressBar.setProgress(previousProgress + diff - (int)(((float) durationLeft / duration) * diff));
                animator = ObjectAnimator.ofInt(progressBar, "progress", currentProgress);
                animator.setDuration(durationLeft);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }

            lastProgress = currentProgress;
        });

        visibilitySubscription = stateProvider.flagChanges().subscribe(flag -> {
            if (flag.flag) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (progressBar.getVisibility() == View.VISIBLE) {
                // A bar already at 100, or one that never received a value, hides at once instead
                // of finishing the fill.
                if (progressBar.getProgress() < 100 && lastProgress > 0) {
                    if (animator != null) {
                        animator.cancel();
                    }

                    animator = ObjectAnimator.ofInt(progressBar, "progress", 100);
                    animator.setDuration(1000);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animator) { }
                        // Android also calls onAnimationEnd after a running animator is cancelled,
                        // so the bar hides even if a new value interrupts this fill.
                        @Override public void onAnimationEnd(Animator animator) { progressBar.setVisibility(View.GONE); }
                        @Override public void onAnimationCancel(Animator animator) { }
                        @Override public void onAnimationRepeat(Animator animator) { }
                    });
                    animator.start();
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public void stop() {
        progressSubscription.unsubscribe();
        visibilitySubscription.unsubscribe();
        if (animator != null) {
            animator.cancel();
        }
    }
}
