package com.selrozo.movescount.mainview.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selrozo.movescount.android.R;

/**
 * Fragment base class that shows a progress overlay on top of its content
 * while pending operations are counted.
 * Subclasses must implement {@link #createContentView(LayoutInflater, ViewGroup, Bundle)}
 */
public abstract class ProgressOverlayFragment extends Fragment {

    static final String tag = ProgressOverlayFragment.class.getSimpleName();

    RelativeLayout progressOverlay;
    private FrameLayout progressContent;

    /**
     * Count of pending operations. The overlay shows while it is above zero.
     */
    int pendingProgressCount = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the framework adds the returned view itself.
        FrameLayout rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_progress_overlay, container, false);
        progressContent = (FrameLayout) rootLayout.findViewById(R.id.progress_fragment_content);
        progressOverlay = (RelativeLayout) rootLayout.findViewById(R.id.progress_fragment_overlay);

        // A count raised before the view exists is applied as soon as the view is created.
        progressOverlay.setVisibility((pendingProgressCount > 0) ? View.VISIBLE : View.GONE);

        // The content is inflated against progressContent. Its returned view must have no parent
        // yet, or addView throws.
        View contentView = createContentView(inflater, progressContent, savedInstanceState);
        progressContent.addView(contentView);
        return rootLayout;
    }

    /**
     * Creates the content view that is placed under the progress overlay.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Animation listener for ProgressOverlayFragment that hides the overlay when the animation ends.
     */
    static final class OverlayHider implements Animation.AnimationListener {
        final ProgressOverlayFragment fragment;

        OverlayHider(ProgressOverlayFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The same hidden state onCreateView uses when nothing is pending.
            this.fragment.progressOverlay.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
