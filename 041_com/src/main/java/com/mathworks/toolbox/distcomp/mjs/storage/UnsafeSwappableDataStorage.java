/*
 * Forwards every DataStorage call to whichever backing storage is currently held, so callers keep
 * one reference while the underlying storage is replaced through swapStorage. Each method reads
 * fStorage at call time and delegates with unchanged arguments and results. Nothing is cached
 * between calls.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.Pair;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import net.jini.id.Uuid;

/**
 * A DataStorage implementation whose contained storage may be swapped after
 * it has been loaded. This class is NOT THREADSAFE.
 *
 */
public class UnsafeSwappableDataStorage implements DataStorage {

	/**
	 * Target of every delegated call. It is set by the constructor and replaced only by
	 * swapStorage.
	 */
	private DataStorage fStorage;

	public UnsafeSwappableDataStorage(DataStorage storage) {
		fStorage = storage;
	}

	/**
	 * Swap out the contained storage for a new storage reference.
	 *
	 * @param newStorage New storage to be swapped in.
	 */
	public void swapStorage(DataStorage newStorage) {
		// The previous storage is neither closed nor otherwise touched here, so releasing it is
		// left to whoever swapped it out.
		fStorage = newStorage;
	}

	@Override
	public long getSizeOnDisk() {
		return fStorage.getSizeOnDisk();
	}

	@Override
	public long updateData(Uuid dataID, InputStream newData)
			throws StorageException {
		return fStorage.updateData(dataID, newData);
	}

	@Override
	public long readData(Uuid dataID, OutputStream out) throws StorageException {
		return fStorage.readData(dataID, out);
	}

	@Override
	public byte[] readData(Uuid dataID) throws StorageException {
		return fStorage.readData(dataID);
	}

	@Override
	public long removeData(Uuid dataID) throws StorageException {
		return fStorage.removeData(dataID);
	}

	@Override
	public Uuid copyData(Uuid dataID) throws StorageException {
		return fStorage.copyData(dataID);
	}
	
	@Override
	public long appendToData(Uuid dataID, InputStream newData) throws StorageException {
		return fStorage.appendToData(dataID, newData);
	}

	@Override
	public long putTaskData(Uuid jobId, Uuid taskId, Uuid dataId, InputStream data) throws StorageException {
		return fStorage.putTaskData(jobId, taskId, dataId, data);
	}

	@Override
	public long putJobData(Uuid jobId, Uuid dataId, InputStream data) throws StorageException {
		return fStorage.putJobData(jobId, dataId, data);
	}

	/**
	 * Removal runs only against the storage held now. Data written to a storage swapped out
	 * earlier is not reached.
	 */
	@Override
	public void removeDataForJobAndTasks(Uuid jobId) throws StorageException {
		fStorage.removeDataForJobAndTasks(jobId);
	}

	@Override
	public Pair<Uuid, Long> getDataIDForJobKey(Uuid dataOwnerID, String key)
			throws StorageException {
		return fStorage.getDataIDForJobKey(dataOwnerID, key);
	}

	@Override
	public Set<String> getAllJobKeys(Uuid jobId) throws StorageException {
		return fStorage.getAllJobKeys(jobId);
	}

	@Override
	public void associateJobKeyForData(Uuid jobId, String key, Uuid dataId) throws StorageException {
		fStorage.associateJobKeyForData(jobId, key, dataId);
	}

	@Override
	public void disassociateDataForJobKey(Uuid dataID) throws StorageException {
		fStorage.disassociateDataForJobKey(dataID);
	}

	/**
	 * Closes only the current backing storage. Any storage swapped out before this call is left
	 * open by it.
	 */
	@Override
	public void close() throws StorageException {
		fStorage.close();
	}

}
