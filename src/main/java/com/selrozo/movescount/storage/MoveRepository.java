package com.selrozo.movescount.storage;

import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.Move;
import com.selrozo.movescount.storage.util.StorageId;

import java.util.List;

/**
 * In MoveStorage, saveDirty stores a move as Dirty and saveStored as Stored. deleteHeader may
 * leave a Deleted entry, while purgeHeader always removes the row. beginTransaction and
 * endTransaction only batch the change notifications (see StorageTable).
 */
public interface MoveRepository {
	StorageId saveDirty(Move move);
	void addChangeListener(StorageTable.ChangeListener listener);
	void removeChangeListener(StorageTable.ChangeListener listener);
	StorageId idFor(MoveHeader header);
	void save(MoveStorage.MoveRecord record);
	StorageId saveStored(Move move);

	MoveHeader getHeader(StorageId id);
	MoveStorage.MoveRecord getRecord(StorageId id);

	List<MoveHeader> getStoredHeaders();
	List<MoveHeader> getChangedMoves();
	List<MoveHeader> getDeletedHeaders();

	MoveHeader getHeaderByRemoteId(Integer moveID);

	void purgeHeader(MoveHeader header);
	void deleteHeader(MoveHeader header);
	boolean updateHeader(StorageId id, MoveHeader header);

    void beginTransaction();
    void endTransaction();
}
