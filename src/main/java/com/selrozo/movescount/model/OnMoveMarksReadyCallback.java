/*
 * Callback that receives the list of move marks once ready.
 */
package com.selrozo.movescount.model;

import java.util.List;

public interface OnMoveMarksReadyCallback {
	public void OnMoveMarksReady(List<MoveMark> moveMarks);
}
