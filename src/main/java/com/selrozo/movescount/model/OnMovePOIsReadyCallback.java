/*
 * Callback that receives the list of points of interest for a move.
 */
package com.selrozo.movescount.model;

import java.util.List;

public interface OnMovePOIsReadyCallback {
	public void OnMovePOIsReady(List<PointOfInterest> POIs);
}
