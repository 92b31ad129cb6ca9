/*
 * Records one failed attempt of a task: its attempt number, start time, error details, worker, and
 * two storage-backed items holding the command window output and the warnings. The bulk methods
 * (metric setup, storage binding, size totals and deletion) each fan out to both storage items
 * through getLargeStorageItems. A record is turned into a TaskInfo, optionally with the warnings
 * bytes read from storage, or into a FailedTaskAttemptInfo whose output is looked up again from
 * storage by attempt index.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.mjs.storage.ReadOnlyWorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import net.jini.id.Uuid;

/**
 * Version of {@link TaskInfo} for use when a task attempt has failed.
 */
public final class FailedTaskInfo implements Serializable {

  private static final long serialVersionUID = -887728102921998256L;

  /**
   * Index of this attempt in the owning task's failed-attempt array; toFailedTaskAttemptInfo uses
   * it to find this record's output again.
   */
  private final int fAttemptNum;
  private final long fStartTime;
  private final LargeStorageItem fCommandWindowOutput;
  private final byte[] fErrorStruct;
  private final String fErrorMessage;
  private final String fErrorIdentifier;
  private final LargeStorageItem fWarnings;
  private final Worker fWorker;

  public FailedTaskInfo(int attemptNum, long startTime, LargeStorageItem commandWindowOutput, byte[] errorStruct, String errorMessage, String errorIdentifier, LargeStorageItem warnings, Worker worker) {
    fAttemptNum = attemptNum;
    fStartTime = startTime;
    fCommandWindowOutput = commandWindowOutput;
    // The error bytes are copied, so later changes to the caller's array do not alter this record;
    // a null array stays null.
    fErrorStruct = (errorStruct == null) ? null : Arrays.copyOf(errorStruct, errorStruct.length);
    fErrorMessage = errorMessage;
    fErrorIdentifier = errorIdentifier;
    fWarnings = warnings;
    fWorker = worker;
  }

  /**
   * Copy for a copied task, with its own copies of the command window output and warnings, so
   * that each task deletes only its own items.
   */
  FailedTaskInfo copyTaskItems(Uuid jobID, Uuid taskID) throws StorageException {
    // Only the two storage items are copied per task. The error bytes are copied again by the
    // constructor, while the message strings and the worker reference are passed on as they are.
    return new FailedTaskInfo(fAttemptNum, fStartTime, fCommandWindowOutput.copyTaskItem(jobID, taskID), fErrorStruct,
        fErrorMessage, fErrorIdentifier, fWarnings.copyTaskItem(jobID, taskID), fWorker);
  }

  public void initMetrics() {
    getLargeStorageItems().forEach(LargeStorageItem::initMetrics);
  }

  public LargeData getCommandWindowOutput(LargeDataReader largeDataReader) throws MJSException {
    return largeDataReader.read(fCommandWindowOutput);
  }

  public LargeData getWarnings(LargeDataReader largeDataReader) throws MJSException {
    return largeDataReader.read(fWarnings);
  }

  public TaskInfo toTaskInfo() throws StorageException {
    return toTaskInfo(false);
  }

  /**
   * With showMDC false, no storage read happens and the TaskInfo carries no warnings. With true,
   * the warnings bytes are read from storage, which may throw StorageException.
   */
  TaskInfo toTaskInfo(boolean showMDC) throws StorageException {
    TaskInfo taskInfo = new TaskInfo(fStartTime, fErrorStruct, fErrorMessage, fErrorIdentifier, fWorker);
    if (showMDC) {
      taskInfo.setWarningsBytes(fWarnings.readData());
    }
    return taskInfo;
  }

  public void setStorage(DataStorage storage) {
    getLargeStorageItems().forEach(largeStorageItem -> largeStorageItem.setStorage(storage));
  }

  public long getStorageBytes() {
    // Total over the output and warnings items; for example, 300 bytes of output and 20 of
    // warnings give 320.
    return getLargeStorageItems().stream().mapToLong(LargeStorageItem::getStorageBytes).sum();
  }

  public long getInMemoryBytes() {
    return getLargeStorageItems().stream().mapToLong(LargeStorageItem::getInMemoryBytes).sum();
  }

  public void safeDelete() {
    getLargeStorageItems().forEach(LargeStorageItem::safeDelete);
  }

  private Collection<LargeStorageItem> getLargeStorageItems() {
    return Arrays.asList(fCommandWindowOutput, fWarnings);
  }

  /**
   * WorkUnitData gets a function that takes entry fAttemptNum of the failed-attempt array of the
   * task read back through readOnlyStorage, so that index must match this record's position. A
   * null worker yields null worker properties.
   */
  FailedTaskAttemptInfo toFailedTaskAttemptInfo(WorkUnitStorage readOnlyStorage, Uuid id) {
    return new FailedTaskAttemptInfo(
        fStartTime,
        new WorkUnitData(
            readOnlyStorage,
            id,
            ReadOnlyWorkUnitStorage::readTask,
            fCommandWindowOutput.getNumBytes(),
            workUnit -> ((Task) workUnit).getFailedAttemptInformation()[fAttemptNum].fCommandWindowOutput,
            true),
        fErrorStruct,
        fErrorMessage,
        fErrorIdentifier,
        (fWorker == null) ? null : fWorker.getWorkerProperties());
  }
}
