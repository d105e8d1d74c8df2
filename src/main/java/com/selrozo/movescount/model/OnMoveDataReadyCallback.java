/*
 * Callback that receives a move's data once it is ready.
 */
package com.selrozo.movescount.model;

public interface OnMoveDataReadyCallback {
	public void OnMoveDataReady(MoveData moveData);
}
