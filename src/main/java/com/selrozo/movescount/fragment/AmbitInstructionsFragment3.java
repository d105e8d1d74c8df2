/*
 * Third page of the same video tour as AmbitInstructionsFragment2: it inflates its own layout and
 * gives createVideoView a VideoView loaded with a different bundled raw video.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class AmbitInstructionsFragment3 extends VideoTourFragment {
    public AmbitInstructionsFragment3() {}

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ambit_instructions_3, container, false);
        return rootView;
    }

    @Override
    protected VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewInstructions3);
        // As on the previous page, the URI resolves a raw resource inside this app's package and
        // needs an attached activity.
        final String path = "android.resource://" + getActivity().getPackageName() + "/" + R.raw.a310_settings;
        videoView.setVideoURI(Uri.parse(path));
        return videoView;
    }
}
