/*
 * Base for one database row holding a typed value, its id column and id, and local and remote
 * RecordState. StorageTable uses toContentValues to save a record and readFrom to load one, while
 * subclasses fill in their own columns through readValues and writeValues.
 */
package com.selrozo.movescount.storage;

import android.content.ContentValues;

import com.selrozo.movescount.storage.util.StorageId;

public abstract class StorageRecord<T> {
	final StorageId storageId;
	final String idColumn;
	protected T data;
	public RecordState state;
	public RecordState remoteState;

	public StorageRecord(T value, String idColumn, StorageId storageId, RecordState localState, RecordState remoteState) {
		this.data = value;
		this.idColumn = idColumn;
		this.storageId = storageId;
		this.state = localState;
		this.remoteState = remoteState;
	}

	public final T getValue() {
		return data;
	}

	/**
	 * Unknown means the row was never stored or loaded.
	 */
	public final boolean exists() {
		return state != RecordState.Unknown;
	}

	protected abstract void readValues(StorageTable.CursorReader reader);
	protected abstract void writeValues(ContentValues values);

	/**
	 * writeValues runs last, so a subclass writing the id or state keys overwrites them.
	 */
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(idColumn, storageId.value);
		values.put("local_state", state.code);
		values.put("remote_state", remoteState.code);
		writeValues(values);
		return values;
	}

	/**
	 * Both states are decoded before readValues; an invalid code throws from RecordState.fromCode
	 * and the subclass values are then not read.
	 */
	public final void readFrom(StorageTable.CursorReader reader) {
		state = RecordState.fromCode(reader.getInt("local_state"));
		remoteState = RecordState.fromCode(reader.getInt("remote_state"));
		readValues(reader);
	}
}
