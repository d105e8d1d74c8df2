/*
 * Supplies the layout and the video view for one screen of a video tour: it inflates the
 * instructions layout, finds its VideoView and points it at a resource bundled in this app's own
 * package.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

/** Ambit Instruction Video Tour Screen 1. */
public final class AmbitInstructionsVideoFragment extends VideoTourFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ambit_instructions_1, container, false);
    }

    @Override
    protected final VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewInstructions1);
        // The android.resource URI is built from the running package name.
        videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131165198"));
        return videoView;
    }
}
