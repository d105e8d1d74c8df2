/*
 * Record lifecycle states; codes are what StorageRecord stores in local_state and remote_state
 * columns.
 */
package com.selrozo.movescount.storage;

public enum RecordState {

	Unknown(0),
	Stored(1),
	Dirty(2),
	Deleted(3);

	/**
	 * Linear search by code; an unknown code throws rather than mapping to Unknown.
	 */
	public static RecordState fromCode(int code) {
		for (RecordState state : values()) {
			if (state.code == code) {
				return state;
			}
		}
		throw new RuntimeException("Invalid RecordState value: " + code);
	}

	final int code;

	private RecordState(int code) {
		this.code = code;
	}
}
