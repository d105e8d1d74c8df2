/*
 * Second page of a video instructions tour: onCreateView inflates the page layout, and the
 * createVideoView override finds that layout's VideoView and points it at a video bundled in the
 * app's raw resources.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class AmbitInstructionsFragment2 extends VideoTourFragment {

    public AmbitInstructionsFragment2() {}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ambit_instructions_2, container, false);
        return rootView;
    }

    @Override
    protected VideoView createVideoView(final View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewInstructions2);
        // The android.resource scheme plus package name plus raw resource id addresses a file
        // packed inside the app; getActivity() must be non-null, so the fragment must be attached
        // here.
        final String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.a310_flow;
        videoView.setVideoURI(Uri.parse(path));

        return videoView;
    }
}
