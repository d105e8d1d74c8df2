/*
 * Second tour page: it inflates fragment_tour_2 and supplies videoViewTour2 to the
 * VideoTourFragment base, which loops the clip with the screen kept on, starting it in onResume
 * and pausing it in onPause.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class VideoTourTwoFragment extends VideoTourFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_2, container, false);
    }

    @Override
    protected VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewTour2);

        // The video source is set before the view is returned, so the base can attach its prepared
        // listener and start playback later.
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131165210");
        videoView.setVideoURI(videoUri);

        return videoView;
    }
}
