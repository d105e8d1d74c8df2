/*
 * Fourth tour page: it inflates fragment_tour_4 and passes videoViewTour4 to the VideoTourFragment
 * base, which loops it, keeps the screen on while it plays, and starts and pauses it with the
 * fragment.
 */
package com.selrozo.movescount.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.selrozo.movescount.android.R;

public class VideoTourFourFragment extends VideoTourFragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tour_4, container, false);
    }

    @Override
    protected VideoView createVideoView(View view) {
        VideoView videoView = (VideoView) view.findViewById(R.id.videoViewTour4);

        // The URI joins the running app's package name with a fixed number, so it resolves inside
        // this package.
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131165212");
        videoView.setVideoURI(videoUri);

        return videoView;
    }
}
