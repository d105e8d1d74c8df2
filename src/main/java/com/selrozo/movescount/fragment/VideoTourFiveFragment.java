/*
 * Fifth tour page: it inflates fragment_tour_5 and gives the VideoTourFragment base its
 * videoViewTour5 view, which the base loops with the screen kept on, starts on resume and pauses
 * on pause.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class VideoTourFiveFragment extends VideoTourFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_5, container, false);
    }

    @Override
    protected VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewTour5);

        // Needs the activity, which is attached when the base calls this method from
        // onViewCreated.
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131165213");
        videoView.setVideoURI(videoUri);

        return videoView;
    }
}
