/*
 * Callback that receives the list of media resources for a move.
 */
package com.selrozo.movescount.model;

import java.util.List;

public interface OnMoveMediaResourcesReadyCallback {
	public void OnMoveMediaResourcesReady(List<MediaResource> mediaResources);
}
