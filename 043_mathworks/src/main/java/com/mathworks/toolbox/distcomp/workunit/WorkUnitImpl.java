/*
 * Keeps one work unit's timeout, number, state, and create, start and finish times, guarded by a
 * lock. Getters run inside invokeWithReadLock. Changes run inside invokeWithWriteLock, which also
 * writes the whole unit through fStorage.updateWorkUnit before releasing the lock, unless the
 * invocation has a NoStorageUpdate marker type. State starts pending and moves to running and
 * finished through protected switch methods that stamp times and record events; a rerun resets it
 * to pending. Large data is stored, updated, removed or appended in fStorage depending on the item
 * type and the size already held, and subclasses supply the first-time store and the assignment.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenableImpl;
import com.mathworks.toolbox.distcomp.storage.AppendableLargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.util.RWLock;

import java.rmi.MarshalledObject;
import java.util.Date;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * The Base implementation of work unit.
 */
public abstract class WorkUnitImpl extends DistcompListenableImpl implements WorkUnit {
    
    /** The indicator to say no time limit */
    public static final long NO_TIMEOUT     = Long.MAX_VALUE;

    /**
     * Starts at NO_TIMEOUT, which is Long.MAX_VALUE. setTimeout can change it only while the unit
     * is neither running nor finished.
     */
    protected long        fTimeout   = NO_TIMEOUT;
    protected long        fNum;
    /**
     * Starts pending; in this class it is changed only by the switch, reset and unit-test methods.
     */
    protected int         fState     = PENDING_STATE;
    // -1 marks a time that has not been set.
    protected long        fCreateTime  = -1L;
    protected long        fStartTime   = -1L;
    protected long        fFinishTime  = -1L;

    /**
     * Transient and not assigned in this class, so it must be set, including after
     * deserialisation, before any storing write-locked call, since each of those ends with
     * updateWorkUnit.
     */
    protected transient WorkUnitStorage     fStorage;
    /**
     * Transient and not created by the constructor, so initTransientFields must run after
     * construction and after deserialisation. Until then, every getter, setter and listener call
     * fails on a null lock.
     */
    private   transient RWLock              fLock;

    /**
     * Only the creation time is stamped here; start and finish stay -1, so their getters return
     * null until the switch methods run.
     */
    protected WorkUnitImpl(long aNum) {
        fCreateTime = System.currentTimeMillis(); 
        fNum = aNum;
    }
    
    /**
     * Keeps fCreateTime, fNum and fTimeout. Clearing start and finish to -1 makes their getters
     * return null again. Takes no lock itself.
     */
    protected void resetWorkUnitInfoForRerun() {
        setWorkUnitToPending();
        fStartTime  = -1L;
        fFinishTime = -1L;
    }

    protected void setWorkUnitToPending() {
        fState = PENDING_STATE;
    }

    protected void initTransientFields() {
        fLock = new RWLock();
    }

    /**
     * The value is boxed because invoke returns Object, then unboxed, and it is read while the
     * read lock is held; the other getters follow the same pattern.
     */
    public long getTimeout() {
        return ((Long)invokeWithReadLock(
                                            new LockedInvocationNoException() {
                                                public Object invoke() {
                                                    return new Long(fTimeout);
                                                }
                                            })).longValue();
    }

    public long getNum() {
        return ((Long)invokeWithReadLock(
                                             new LockedInvocationNoException() {
                                                 public Object invoke() {
                                                     return new Long(fNum);
                                                 }
                                             })).longValue();
    }
    
    public int getState() {
        return ((Integer)invokeWithReadLock(
                                            new LockedInvocationNoException() {
                                                public Object invoke() {
                                                    return new Integer(fState);
                                                }
                                            })).intValue();
    }

    public Date getCreateTime() {
        return (Date) invokeWithReadLock(
                                  new LockedInvocationNoException() {
                                      public Object invoke() {
                                          // The -1 marker maps to null; any other value becomes a
                                          // new Date built from the stored millis.
                                          return (fCreateTime == -1L) ?
                                              (Date) null : new Date(fCreateTime);
                                      }
                                  });
    }

    public Date getStartTime() {
        return (Date) invokeWithReadLock(
                                  new LockedInvocationNoException() {
                                      public Object invoke() {
                                          return (fStartTime == -1L) ?
                                              (Date) null : new Date(fStartTime);
                                      }
                                  });
    }

    public Date getFinishTime() {
        return (Date) invokeWithReadLock(
                                  new LockedInvocationNoException() {
                                      public Object invoke() {
                                          return (fFinishTime == -1L) ?
                                              (Date) null : new Date(fFinishTime);
                                      }
                                  });
    }

    /**
     * A LockedInvocation selects the storing overload. The unit is therefore written to storage
     * even when checkStateBeforeSet throws, and the exception still reaches the caller.
     */
    public void setTimeout(final long    aTimeout) throws WorkUnitStateException {
        invokeWithWriteLock(new LockedInvocation() {
                public Object invoke() throws WorkUnitStateException {
                    // Pending and queued pass; running or finished throws before fTimeout is
                    // changed.
                    checkStateBeforeSet("Timeout");
                    fTimeout = aTimeout;
                    return null;
                }
            });
    }

    public void addEventListener(final RemoteEventListener aListener, 
                                 final long                aEventID, 
                                 final long                aLeaseExpirationTime,
                                 final MarshalledObject    aHandback) {
        // The storing write-lock overload is used, so each listener add or remove is followed by
        // updateWorkUnit.
        invokeWithWriteLock(new LockedInvocationNoException() {
                public Object invoke() {
                    WorkUnitImpl.super.addEventListener(aListener,
                                                        aEventID,
                                                        aLeaseExpirationTime,
                                                        aHandback);
                    return null;
                }
            });
    }
    
    public void removeEventListener(final RemoteEventListener aListener, 
                                    final long                aEventID, 
                                    final long                aLeaseExpirationTime) {
        invokeWithWriteLock(new LockedInvocationNoException() {
                public Object invoke() {
                    WorkUnitImpl.super.removeEventListener(aListener,
                                                           aEventID,
                                                           aLeaseExpirationTime);
                    return null;
                }
            });
    }
    
    public void removeEventListener(final RemoteEventListener aListener) {
        invokeWithWriteLock(new LockedInvocationNoException() {
                public Object invoke() {
                    WorkUnitImpl.super.removeEventListener(aListener);
                    return null;
                }
            });
    }

    //
    // Abstract methods
    //

    public abstract String workUnitTypeForPrinting();

    protected void checkStateBeforeSet(String aProperty ) throws WorkUnitStateException {
        // Takes no lock itself; setTimeout calls it while holding the write lock. Any state other
        // than running or finished passes, including values outside the constants. With aProperty
        // "Timeout", the message begins "Timeout property of a " followed by
        // workUnitTypeForPrinting().
        switch (fState) {
          case RUNNING_STATE:
          case FINISHED_STATE:
              throw new WorkUnitStateException(aProperty + " property of a " +
                                               workUnitTypeForPrinting() +
                                               " cannot be set in the running or finished state");
        }
    }

    //
    // Protected methods
    //

    protected void switchToFinishedState() {
        // Takes no lock and writes nothing to storage; the event number 3 equals FINISHED_STATE.
        fState  = FINISHED_STATE;
        fFinishTime = System.currentTimeMillis();
        recordEvent(3L);
    }

    protected void switchToRunningState() {
        // Same as the finished switch: no lock and no storage write; the event number 2 equals
        // RUNNING_STATE.
        fState        = RUNNING_STATE;
        fStartTime    = System.currentTimeMillis();   // Mark the work unit as started.
        recordEvent(2L);
    }

    protected byte[] readLargeData(Uuid aDataId) {
        return fStorage.readData(aDataId);
    } 
   
    /**
     * Chooses by the runtime type of aWriteData. aWriteInfo supplies the data id and the size
     * already stored, where 0 means nothing is stored under that id yet.
     */
    protected LargeDataItem writeLargeData(LargeDataItem aWriteInfo,
                                           LargeDataItem aWriteData) {
        
        assert aWriteInfo != null : "A work unit's dataItem must never be null";
        Uuid lDataId    = aWriteInfo.getDataID();
        int  lPrevSize  = aWriteInfo.getNumBytes();
         
        if (aWriteData instanceof ByteArrayItem) {
            // Example: a previous size of 0 and a 10-byte array store the bytes through
            // putDataInStorage, and LargeStorageItem(id, 10) is returned.
            int lNewSize  = writeLargeData(lDataId, (ByteArrayItem)aWriteData, lPrevSize); 
            return new LargeStorageItem(lDataId, lNewSize);
        
        } else if (aWriteData instanceof LargeStorageItem) {
            // The incoming item replaces the old data: anything stored under the old id is
            // removed, and the item itself is returned, not rebuilt with the old id.
            writeLargeData(lDataId, (LargeStorageItem)aWriteData, lPrevSize);
            return aWriteData; // Return proxy to the new data in the WorkUnitDataStore.
        
        } else { // A hollow.
            // Reached for any other type and for null, since instanceof is false for null; storage
            // is not touched and an item of size 0 is returned.
            return new LargeStorageItem(0);
        }
    }

    /**
     * aPrevSize serves only as "something is stored": non-zero means update or remove in place,
     * zero means first store or nothing. Example: 10 bytes held and an empty or null array leads
     * to removeData and a result of 0.
     */
    private int writeLargeData(Uuid aDataId, ByteArrayItem aData, int aPrevSize) {
        
        int lNewSize;
        if ((aData != null) && (aData.getNumBytes() != 0)) {
            byte[] lBuffer = aData.getData();
            lNewSize = lBuffer.length;
            if (aPrevSize != 0) {
                fStorage.updateData(aDataId, lBuffer);
            } else {
                putDataInStorage(aDataId, lBuffer);
            }
        } else {
            if (aPrevSize != 0) {
                // This is a resetting of data to a previously hollow item
                fStorage.removeData(aDataId);
            } 
            lNewSize = 0;
        }
        return lNewSize;
    }
    
    private int writeLargeData(Uuid aDataId, LargeStorageItem aData, int aPrevSize) {
        
        if (aPrevSize != 0) { 
            fStorage.removeData(aDataId); // Deleting the previous item.
        }
        assignDataToWorkUnit(aData);
        // Returns the new item's own size, whatever aPrevSize was.
        return aData.getNumBytes();
    }

    /**
     * appendNumBytes receives the length of the appended chunk, not a total. Example: 100 bytes
     * held and 20 appended calls appendToData and then appendNumBytes(20).
     */
    protected void appendToLargeStorageItem(AppendableLargeStorageItem aAppendableLargeStorageItem,
                                            byte[] aAppendData) {
        
        assert aAppendableLargeStorageItem != null : "A work unit's dataItem must never be null";
        Uuid lDataId    = aAppendableLargeStorageItem.getDataID();
        int  lPrevSize  = aAppendableLargeStorageItem.getNumBytes();
        int  lNewSize   = appendToLargeData(lDataId, aAppendData, lPrevSize);
        aAppendableLargeStorageItem.appendNumBytes(lNewSize);
    }
        
    /**
     * Null or empty input stores nothing and yields 0. When nothing is stored yet, the first chunk
     * goes through putDataInStorage instead of being appended.
     */
    private int appendToLargeData(Uuid aDataId, byte[] aAppendData, int aPrevSize) {
        int lNewSize;
        if ((aAppendData == null) || (aAppendData.length == 0)) {
            lNewSize = 0;
        } else {
            lNewSize = aAppendData.length;
            if (aPrevSize != 0) {
                fStorage.appendToData(aDataId, aAppendData);
            } else {
                putDataInStorage(aDataId, aAppendData);
            }
        }
        return lNewSize;
    }

    /**
     * Called for the first bytes under an id, when the recorded size is 0.
     */
    protected abstract void putDataInStorage(Uuid aDataId, byte[] aData);

    /**
     * Called when a LargeStorageItem replaces a unit's data, after any previously stored data was
     * removed.
     */
    protected abstract void assignDataToWorkUnit(LargeDataItem aData);

    //
    // Local methods to invoke something with either a read or write lock, where the
    // invoked code may throw a WorkUnitStateException.
    //

    protected interface LockedInvocation {
        public Object invoke() throws WorkUnitStateException;
    } // End of interface LockedInvocation

    /**
     * Marker with no methods. An argument whose static type is this interface selects the
     * write-lock overload that skips updateWorkUnit. The choice is made at compile time, so an
     * instance held as a plain LockedInvocation still triggers the storage write.
     */
    protected interface LockedInvocationNoStorageUpdate extends LockedInvocation {

    } // End of interface LockedInvocationNoStorageUpdate

    /**
     * The release sits in finally, so the read lock is freed even when invoke throws.
     */
    protected Object invokeWithReadLock(LockedInvocation lLockedInvoc)
        throws WorkUnitStateException {

        fLock.getReadLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Nested finally blocks: updateWorkUnit runs after invoke whether invoke returned or threw,
     * and the write lock is released even if updateWorkUnit throws. An exception from
     * updateWorkUnit replaces one thrown by invoke.
     */
    protected Object invokeWithWriteLock(LockedInvocation lLockedInvoc)
        throws WorkUnitStateException {

        fLock.getWriteLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            try {
                // Update the work unit on disk.
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    /**
     * Same locking as the storing overload, but fStorage is never touched here.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdate lLockedInvoc)
        throws WorkUnitStateException
    {
        fLock.getWriteLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            fLock.releaseWriteLock();
        }
    }

    //
    // Local methods to invoke something with either a read or write lock, where the
    // invoked code throws no checked exception.
    //

    protected interface LockedInvocationNoException  {
        public Object invoke();
    } // End of interface LockedInvocationNoException

    /**
     * Plays the same compile-time overload role as LockedInvocationNoStorageUpdate, for
     * invocations without checked exceptions.
     */
    protected interface LockedInvocationNoStorageUpdateNoException extends LockedInvocationNoException {

    } // End of interface LockedInvocationNoStorageUpdateNoException

    protected Object invokeWithReadLock(LockedInvocationNoException lLockedInvoc) {

        fLock.getReadLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            fLock.releaseReadLock();
        }
    }

    /**
     * Same order as the checked variant, each step guarded by finally: invoke, then
     * updateWorkUnit, then release.
     */
    protected Object invokeWithWriteLock(LockedInvocationNoException lLockedInvoc) {

        fLock.getWriteLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            try {
                // Update the change of state on disk.
                fStorage.updateWorkUnit(this);
            } finally {
                fLock.releaseWriteLock();
            }
        }
    }

    protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException lLockedInvoc) {

        fLock.getWriteLock();
        try {
            return lLockedInvoc.invoke();
        } finally {
            fLock.releaseWriteLock();
        }
    }

    protected boolean haveWriteLock() {
        return fLock.haveWriteLock();
    }

    //
    // Public methods for unit tests.
    //

    public void switchToRunningStateForUnitTests() {
        // Unlike switchToRunningState, records no event; neither takes a lock or writes to
        // storage.
        fState        = RUNNING_STATE;
        fStartTime    = System.currentTimeMillis();   // Mark the work unit as started.
    }

} // End of class WorkUnitImpl
