/*
 * Persists moves in the "moves" table through StorageTable, keyed by the header's LocalStartTime
 * printed to millisecond precision, with header, samples and track each stored as Gson JSON. The
 * save paths round the start time, derive the id with idFor, and write only when shouldSave finds
 * no row for that id or a strictly newer LastModifiedDate. Reads select rows by id, remote id or
 * local_state and rebuild headers through parseHeader, which sets the derived id again. MoveRecord
 * is an inner class, so writeValues and readValues use the outer gson instance.
 */
package com.selrozo.movescount.storage;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.selrozo.movescount.diagnostics.events.InvalidRuleIdError;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.MoveSamples;
import com.selrozo.movescount.model.MoveTrack;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.DateUtils;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.If;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class MoveStorage extends StorageTable implements MoveRepository {
	private final Gson gson;

	/**
	 * Defines the storage id: a start time of 2015-03-04 10:20:30.456 prints as
	 * "2015-03-04T10:20:30.456", so any two moves with that local start time get the same id; the
	 * pattern has no zone field, so the offset plays no part.
	 */
	private final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public MoveStorage(DatabaseProvider databases, Gson gson) {
		super(databases, "moves");

		this.gson = gson;
	}

	/**
	 * Rounds LocalStartTime in place, and both save paths call this before idFor, so the id comes
	 * from the rounded time; a null header or start time is left as is.
	 */
	private static void roundStartTime(MoveHeader header) {
		if (header == null || header.LocalStartTime == null) {
			return;
		}

		DateTime oldDate = header.LocalStartTime;
		header.LocalStartTime = DateUtils.roundDateTime(oldDate);
		DateTime newDate = header.LocalStartTime;

		new StringBuilder("Rounded ").append(oldDate).append(" to ").append(newDate);
	}

	@SuppressWarnings("ConstantConditions")
	private boolean shouldSave(Move move) {
		MoveHeader currentHeader = getHeader(idFor(move.getHeader()));

		if (currentHeader == null) {
			return true;
		}

		DateTime received = move.getHeader().LastModifiedDate;

		if (received == null && currentHeader.LastModifiedDate != null) {
			return false;
		}

		if (received == null || currentHeader.LastModifiedDate == null) {
			return true;
		}

		return currentHeader.LastModifiedDate.isBefore(received);
	}

	/**
	 * Binds a Move to StorageRecord with "move_id" as the key column; getHeader, getSamples and
	 * getTrack dereference data directly and need a loaded record, while hasHeader is the
	 * null-safe check.
	 */
	public final class MoveRecord extends StorageRecord<Move> {
		public MoveRecord(StorageId id, Move move, RecordState state, RecordState originalState) {
			super(move, "move_id", id, state, originalState);
		}

		public MoveHeader getHeader() {
			return data.getHeader();
		}

		public boolean hasHeader() {
			return data != null && data.getHeader() != null;
		}

		public void setHeader(MoveHeader header) {
			data.setHeader(header);
		}

		public MoveSamples getSamples() {
			return data.getSamples();
		}

		public MoveTrack getTrack() {
			return data.getTrack();
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		protected void writeValues(ContentValues values) {
			values.put("remote_id", data.getHeader().MoveID);
            values.put("local_start_time", data.getHeader().LocalStartTime.getMillis());
			values.put("move_header", gson.toJson(data.getHeader()));
			if (If.notNull(data.getSamples()) && !data.getHeader().IsDeleted) {
				data.getSamples().compressSamples();
				values.put("move_samples", gson.toJson(data.getSamples()));
			}

			if (If.notNull(data.getTrack()) && !data.getHeader().IsDeleted) {
				data.getTrack().compressTrackPoints();
				values.put("move_track", gson.toJson(data.getTrack()));
			}
		}

		@Override
		protected void readValues(CursorReader cursor) {
			Move mData = new Move();
			mData.setHeader(gson.fromJson(cursor.getString("move_header"), MoveHeader.class));

			if (!cursor.isNull("move_samples")) {
				mData.setSamples(gson.fromJson(cursor.getString("move_samples"), MoveSamples.class));
			}

			if (!cursor.isNull("move_track")) {
				mData.setTrack(gson.fromJson(cursor.getString("move_track"), MoveTrack.class));
			}

			data = mData;
		}

	}

	@Override
	public StorageId saveDirty(Move move) {
		roundStartTime(move.getHeader());
		StorageId id = idFor(move.getHeader());
		if (If.notEmpty(id.value) && shouldSave(move)) {

			// Reporting does not stop the save that follows.
			if (move.getHeader().LoggedRuleIDs != null) {
				for (Integer ruleId : move.getHeader().LoggedRuleIDs) {
					// Report missing rule ids and rule id 15
					if (ruleId == null || ruleId == 15) {
						new InvalidRuleIdError(ruleId).send();
					}
				}
			}

			save((StorageRecord) new MoveRecord(id, move, RecordState.Dirty, RecordState.Unknown));
		} else if (move.getHeader() != null) {
			new StringBuilder("Not saving move: ").append(move.getHeader().LocalStartTime);
		}

		return id;
	}

	@Override
	public StorageId saveStored(Move move) {
		roundStartTime(move.getHeader());
		StorageId id = idFor(move.getHeader());
		if (If.notEmpty(id.value) && shouldSave(move)) {
			save((StorageRecord) new MoveRecord(id, move, RecordState.Stored, RecordState.Stored));
		} else if (move.getHeader() != null) {
			new StringBuilder("Not saving move: ").append(move.getHeader().LocalStartTime);
		}

		return id;
	}

	@Override
	public MoveHeader getHeader(StorageId id) {
		String[] conditions = {equalsClause("move_id", id.value),
				equalsClause("local_state", RecordState.Deleted.code)};
		// Only the first condition is applied to the query
		StringBuilder where = new StringBuilder();
		where.append("(").append(conditions[0]).append(")");
		CursorReader reader = queryWhere(where.toString());

		try {
			if (!reader.next()) {
				return null;
			}

			return parseHeader(reader.getString("move_header"));
		} finally {
			if (Collections.singletonList(reader).get(0) != null) {
				IOUtils.closeQuietly(reader.cursor);
			}
		}
	}

	@Override
	public MoveHeader getHeaderByRemoteId(Integer moveID) {
		MoveHeader result = null;

		if (moveID != null) {
			CursorReader reader = queryWhere(equalsClause("remote_id", String.valueOf(moveID)));

			try {
				if (reader.next()) {
					result = parseHeader(reader.getString("move_header"));
				}
			} finally {
				if (Collections.singletonList(reader).get(0) != null) {
					IOUtils.closeQuietly(reader.cursor);
				}
			}
		}

		return result;
	}

	@Override
	public MoveRecord getRecord(StorageId id) {
		MoveRecord record;
		if (If.notEmpty(id.value)) {
			record = new MoveRecord(id, null, RecordState.Unknown, RecordState.Unknown);
			load(record);

			if (record.exists()) {
				record.getHeader().setId(id);
			}
		} else {
			record = new MoveRecord(null, null, RecordState.Unknown, RecordState.Unknown);
		}

		return record;
	}

	@Override
	public void save(MoveRecord record) {
		save((StorageRecord)record);
	}

	@Override
	public boolean updateHeader(StorageId id, MoveHeader header) {
		if (isValid(header)) {
			MoveRecord record = getRecord(id);
			record.setHeader(header);
			record.state = RecordState.Dirty;
			save((StorageRecord) record);

			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<MoveHeader> getDeletedHeaders() {
		List<MoveHeader> headers = new ArrayList<>();
		CursorReader reader = queryWhere(equalsClause("local_state", RecordState.Deleted.code));
		try {
			while (reader.next()) {
				headers.add(parseHeader(reader.getString("move_header")));
			}
		} finally {
			if (Collections.singletonList(reader).get(0) != null) {
				IOUtils.closeQuietly(reader.cursor);
			}
		}

		return headers;
	}

	/**
	 * Headers of the moves saved, edited or deleted here and not yet sent to the server (every
	 * state but Stored). A deleted one has IsDeleted set.
	 */
	@Override
	public List<MoveHeader> getChangedMoves() {
		List<MoveHeader> headers = new ArrayList<>();
		CursorReader reader = queryWhere("local_state != ?", String.valueOf(RecordState.Stored.code));
		try {
			while (reader.next()) {
				MoveHeader header = gson.fromJson(reader.getString("move_header"), MoveHeader.class);
				header.setId(idFor(header));
				headers.add(header);
			}
		} finally {
			IOUtils.closeQuietly(reader.cursor);
		}
		return headers;
	}

	@Override
	public List<MoveHeader> getStoredHeaders() {
		List<MoveHeader> headers = new ArrayList<>();
		CursorReader reader = queryWhere(equalsClause("local_state", RecordState.Stored.code));
		try {
			while (reader.next()) {
				String   json   = reader.getString("move_header");
				MoveHeader header = gson.fromJson(json, MoveHeader.class);
				header.setId(idFor(header));
				headers.add(header);
			}
		} finally {
			if (Collections.singletonList(reader).get(0) != null) {
				IOUtils.closeQuietly(reader.cursor);
			}
		}
		return headers;
	}

	@Override
	public void deleteHeader(MoveHeader header) {
		MoveRecord record = getRecord(idFor(header));
		if (record.exists()) {
			if (record.remoteState == RecordState.Unknown) {
				delete(record);
			} else {
				record.state = RecordState.Deleted;
				record.getHeader().IsDeleted = true;
				save((StorageRecord) record);
			}
		}
	}

	@Override
	public void purgeHeader(MoveHeader header) {
		MoveRecord record = getRecord(idFor(header));
		if (record.exists()) {
			delete(record);
		}
	}

	@Override
    public StorageId idFor(MoveHeader header) {
		if (!isValid(header)) {
			return StorageId.empty();
		}

        try {
            return new StorageId(timeFormat.print(header.LocalStartTime));
        } catch (Exception e) {
            new StringBuilder("Could not parse LocalStartTime: ").append(header.LocalStartTime);
            return StorageId.empty();
        }
	}

	/**
	 * JSON headers carry no id, so setId restores the one derived from LocalStartTime.
	 */
	private MoveHeader parseHeader(String json) {
		MoveHeader header = gson.fromJson(json, MoveHeader.class);
		header.setId(idFor(header));
		return header;
	}

	/**
	 * ActivityID is not part of the id, but a null ActivityID still makes idFor return an empty
	 * id.
	 */
	private static boolean isValid(MoveHeader header) {
		return If.notNull(header) && !If.anyNull(header.ActivityID, header.LocalStartTime);
	}
}
