package com.selrozo.movescount.model;

/**
 * Callback for when move samples are ready.
 */
public interface OnMoveSamplesReadyCallback {
	/** Called with the loaded samples. */
	void OnMoveSamplesReady(MoveSamples samples);
}
