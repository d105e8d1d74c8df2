package com.selrozo.movescount.model;

/**
 * Callback for when track data is ready.
 */
public interface OnTrackDataReadyCallback {
	/** Called with the loaded track. */
	public void OnTrackDataReady(MoveTrack track);
}
