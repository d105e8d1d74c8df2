/*
 * Third tour page: it inflates fragment_tour_3 and hands videoViewTour3 to the VideoTourFragment
 * base, which sets looping and screen-on when the video is prepared and plays it only while
 * resumed.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class VideoTourThreeFragment extends VideoTourFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_3, container, false);
    }

    @Override
    protected VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewTour3);

        // Built from the package name and a fixed number; getActivity is non-null here because the
        // base calls this from onViewCreated.
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131165211");
        videoView.setVideoURI(videoUri);

        return videoView;
    }
}
