package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * Subclasses supply the layout and a VideoView with its URI set. This class loops the video, keeps
 * the screen on while it plays, and follows resume and pause.
 */
public abstract class VideoTourFragment extends Fragment {

	VideoView videoView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		videoView = createVideoView(view);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setScreenOnWhilePlaying(true);
				mp.setLooping(true);
			}
		});
	}

	/**
	 * Create and return the video view. You need to set the video Uri here.
	 *
	 * @param view Parent view to find VideoView.
	 * @return VideoView instance.
	 */
	protected abstract VideoView createVideoView(View view);

	@Override
	public void onResume() {
		super.onResume();
		// videoView is assigned in onViewCreated, which runs before onResume, so createVideoView
		// must not return null.
		videoView.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		videoView.pause();
	}
}
