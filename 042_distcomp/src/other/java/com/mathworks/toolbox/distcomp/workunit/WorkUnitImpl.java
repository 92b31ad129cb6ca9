package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompListenableImpl;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.util.RWLock;
import com.mathworks.toolbox.distcomp.util.SystemTimeProvider;
import com.mathworks.toolbox.distcomp.util.TimeProvider;

import java.rmi.MarshalledObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Abstract superclass for Job and Task objects.
 */
public abstract class WorkUnitImpl extends DistcompListenableImpl implements WorkUnit {
	/**
	 * Equality and hashing rest only on this ID, so each constructed instance is distinct even
	 * when every other field matches.
	 */
	private final Uuid fWorkUnitId = UuidFactory.generate(); // generated on construction
	
	/**
	 * A value to use, rather than <code>null</code>, to represent no timeout.
	 */
	public static final long NO_TIMEOUT = Long.MAX_VALUE;
    
    protected String fName;
    /**
     * Same value as NO_TIMEOUT, so a new unit starts with no timeout.
     */
    protected long fTimeout = Long.MAX_VALUE;
    protected long fNum;
    // 0 = pending, 2 = running, 3 = finished
    protected int fState = 0;
    // -1 means the time has not been set
    protected long fCreateTime = -1;
    protected long fStartTime = -1;
    protected long fFinishTime = -1;
    
    // Store the array of authorised usernames for the job or task.
    private String[] fAuthorisedUsers = new String[0];
    
    // The username of the client owning / who requested the job
    private String fUserName;

    // The object from which we get system time
    private TimeProvider fTimeProvider;

    /**
     * Must be set through setWorkUnitStorage before any write-locked call that updates storage;
     * otherwise the update in that call's finally block throws NullPointerException.
     */
    private transient WorkUnitStorage fStorage;
    
    /**
     * Every locked accessor dereferences this, so it must be created by resetLock before first
     * use.
     */
    private transient RWLock fLock;
    
    /***************************************************************************
	 * Create a new WorkUnitImpl object with an auto-generated ID, using the
	 * system time provider.
	 * <p>
	 * The state of the WorkUnitImpl is initialized as follows: <br />
	 * <code>fTimeout = Long.MAX_VALUE</code> <br />
	 * <code>fState = 0 (pending)</code> <br />
	 * <code>fCreateTime = current time of the time provider</code> <br />
	 * <code>fNum = num</code> <br />
	 * <code>fUserName = username</code> <br />
	 * <code>fStartTime = -1</code> <br />
	 * <code>fFinishTime = -1</code>
	 */
	protected WorkUnitImpl(long num, String username) {
        // The create time is read from the provider, so the provider must be assigned first.
        fTimeProvider = new SystemTimeProvider();
        fCreateTime = fTimeProvider.currentTimeMillis();
        fNum = num;
        fUserName = username;
	}

	/***************************************************************************
	 * Create a new WorkUnitImpl object with the given timeProvider and an auto-generated
	 * ID.
	 * 
	 * The state of the WorkUnitImpl is initialized as follows: <br />
	 * <code>fTimeout = Long.MAX_VALUE</code> <br />
	 * <code>fState = 0 (pending)</code> <br />
	 * <code>fCreateTime = current time of the time provider</code> <br />
	 * <code>fNum = num</code> <br />
	 * <code>fUserName = username</code> <br />
	 * <code>fStartTime = -1</code> <br />
	 * <code>fFinishTime = -1</code>
	 */
	protected WorkUnitImpl(long num, String username, TimeProvider timeProvider) {
	    // The provider is used on the next line and later for durations, so it must not be null.
	    this.fTimeProvider = timeProvider;
        fCreateTime = fTimeProvider.currentTimeMillis();
        fNum = num;
        fUserName = username;
	}

	/***************************************************************************
	 * Return this work unit to state 'pending' and remove any record of it
	 * having started or finished.
	 */
	protected void resetWorkUnitInfoForRerun() {
		// Only the state and the two times are reset; name, timeout and users stay as they were.
		setWorkUnitToPending();
		fStartTime = -1;
		fFinishTime = -1;
	}

	/***************************************************************************
	 * Set this work unit to pending without disturbing its start/finish
	 * times.
	 */
	protected void setWorkUnitToPending() {
		fState = 0;
	}

	/***************************************************************************
	 * Creates a new lock; used to reset locks after startup.
	 */
	void resetLock() {
		fLock = new RWLock();
	}

	/***************************************************************************
	 * Sets the storage that write-locked invocations update. Also used to
	 * reset it after start up.
	 */
	protected void setWorkUnitStorage(WorkUnitStorage storage) {
		fStorage = storage;
	}
	
	public Uuid getID() {
		return fWorkUnitId;
	}

	public String[] getAuthorisedUsers() {
	    return (String[]) invokeWithReadLock(new LockedInvocationNoException() {
	        public Object invoke() {
	            // Returns a copy so callers cannot change the stored list without the write lock.
	            return fAuthorisedUsers.clone();
	        }
	    });
	}
	
	public long getTimeout() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return Long.valueOf(fTimeout);
            }
        })).longValue();
	}

    public String getUserName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fUserName;
            }
        });
    }

	public long getNum() {
        return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return Long.valueOf(fNum);
            }
        })).longValue();
	}
	
	public int getState() {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return Integer.valueOf(fState);
            }
        })).intValue();
	}
	
	public Date getCreateTime() {
	    return (Date) invokeWithReadLock(new LockedInvocationNoException() {
	        public Object invoke() {
	            // -1 is the "not set" marker and maps to null rather than to 1969-12-31.
	            return (fCreateTime == -1) ? null : new Date(fCreateTime);
	        }
	    });
	}
	
	public Date getStartTime() {
	    return (Date) invokeWithReadLock(new LockedInvocationNoException() {
	        public Object invoke() {
	            return (fStartTime == -1) ? null : new Date(fStartTime);
	        }
	    });
	}
	
	public Date getFinishTime() {
	    return (Date) invokeWithReadLock(new LockedInvocationNoException() {
	        public Object invoke() {
	            return (fFinishTime == -1) ? null : new Date(fFinishTime);
	        }
	    });
	}
	
	public long getRunningDuration() {
	    return ((Long) invokeWithReadLock(new LockedInvocationNoException() {
	        public Object invoke() {
	            final long duration;
	            // Never started gives 0, and this holds even if a finish time was recorded.
	            if (fStartTime == -1) {
	                duration = 0;
	            } else if (fFinishTime == -1) {
	                // Still running, so the duration grows with each call. For example, a start of
	                // 1000 and a current time of 4500 give 3500 ms.
	                duration = fTimeProvider.currentTimeMillis() - fStartTime;
	            } else {
	                duration = fFinishTime - fStartTime;
	            }
	            return Long.valueOf(duration);
	        }
	    })).longValue();
	}
	
	public void setTimeout(final long timeout) throws MJSException {
	    invokeWithWriteLock(new LockedInvocation() {
	        public Object invoke() throws MJSException {
	            // The check runs inside the write lock, so the state cannot move to running
	            // between the check and the assignment.
	            checkStateBeforeSet("Timeout");
	            fTimeout = timeout;
	            return null;
	        }
	    });
	}
    
    public void addEventListener(final RemoteEventListener listener, final long eventId, final long leaseDuration, final MarshalledObject handback) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                // The call is qualified with WorkUnitImpl.super because this code is inside an
                // anonymous class. Listener changes are written to storage afterwards, like other
                // write-locked changes.
                WorkUnitImpl.super.addEventListener(listener, eventId, leaseDuration, handback);
                return null;
            }
        });
    }

    public void removeEventListener(final RemoteEventListener listener, final long eventId, final long sequenceNum) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(listener, eventId, sequenceNum);
                return null;
            }
        });
    }
    
    public void removeEventListener(final RemoteEventListener listener) {
        invokeWithWriteLock(new LockedInvocationNoException() {
            public Object invoke() {
                WorkUnitImpl.super.removeEventListener(listener);
                return null;
            }
        });
    }

    /***************************************************************************
	 * The name of the work unit type as used in messages.
	 */
	public abstract String workUnitTypeForPrinting();
	
	/***************************************************************************
	 * An internal get method that does not take the lock.
	 */
	protected String getWorkUnitUserName() {
		return fUserName;
	}

	/***************************************************************************
	 * An internal set method that does not take the lock.
	 */
	protected void setWorkUnitAuthorisedUsers(String[] authUsers) {
		// Create fAuthorisedUsers without duplicates, preserving the order of the processed
		// users.
		if (authUsers == null) {
			fAuthorisedUsers = new String[0];
		} else {
			// LinkedHashSet keeps the first occurrence of each name. For example, ["a","b","a"]
			// becomes ["a","b"], and a null entry is kept once.
			Set uniqueUsers = new LinkedHashSet(Arrays.asList(authUsers));
			fAuthorisedUsers = (String []) uniqueUsers.toArray(new String[uniqueUsers.size()]);
		}
	}
	
	/***************************************************************************
	 * An internal set method that does not take the lock.
	 */
	protected void setWorkUnitUserName(String userName) {
		fUserName = userName;
	}
	
	protected void checkStateBeforeSet(String property) throws WorkUnitStateException {
		// Only running (2) and finished (3) are rejected; pending and any other value pass.
		if (fState==2 || fState==3) {
			throw new WorkUnitStateException(property + " property of a " + workUnitTypeForPrinting() + " cannot be set in the running or finished state");
		}
	}
	
	/***************************************************************************
	 * Switch to the finished state. Sub-classes should check state first before
	 * invoking.
	 */
	protected void switchToFinishedState() {
		// The state and finish time are set before the event is recorded, so they are already
		// current when recordEvent runs.
		fState = 3;
		fFinishTime = fTimeProvider.currentTimeMillis();
		recordEvent(3L);
	}
	
	/***************************************************************************
	 * Switch to the running state. Sub-classes should check state first before
	 * invoking.
	 */
	protected void switchToRunningState() {
		fState = 2;
		fStartTime = fTimeProvider.currentTimeMillis();
		recordEvent(2L);
	}

	/**
	 * Errors and RuntimeExceptions are logged, then rethrown unchanged; an MJSException passes
	 * through without logging.
	 */
	private Object invokeAndLogError(LockedInvocation inv, String info) throws MJSException {
		try {
			return inv.invoke();
		} catch(Error e) {
			PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + info, e);
			throw e;
		} catch(RuntimeException e) {
		    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + info, e);
		    throw e;
		}
	}

	private Object invokeAndLogError(LockedInvocationNoException inv, String info) {
		try {
			return inv.invoke();
		} catch(Error e) {
			PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected Error in " + info, e);
			throw e;
		} catch(RuntimeException e) {
		    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unexpected RuntimeException in " + info, e);
		    throw e;
		}
	}

	/***************************************************************************
	 * Runs the invocation while holding the read lock.
	 */
	protected Object invokeWithReadLock(LockedInvocation inv) throws MJSException {
		// The lock is taken before the try, so the finally block releases it only if it was
		// actually acquired.
		fLock.getReadLock();
		try {
			return invokeAndLogError(inv, "invokeWithReadLock(LockedInvocation invocation)");
		} finally {
			fLock.releaseReadLock();
		}
	}

	/***************************************************************************
	 * Runs the invocation while holding the write lock, then updates the
	 * storage.
	 */
	protected Object invokeWithWriteLock(LockedInvocation inv) throws MJSException {
		Object ret = null;
		fLock.getWriteLock();
		try {
			ret = invokeAndLogError(inv, "invokeWithWriteLock(LockedInvocation invocation)");
		} finally {
			// The nested try releases the lock even if the storage update throws. If both the
			// invocation and the update throw, the update's exception is the one that propagates.
			try {
				// The storage is updated even if the invocation failed.
				fStorage.updateWorkUnit(this);
			} finally {
				fLock.releaseWriteLock();
			}
		}
		return ret;
	}
	
	/***************************************************************************
	 * Runs the invocation while holding the write lock, without updating the
	 * storage.
	 */
	protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdate inv) throws MJSException {
		Object ret = null;
		fLock.getWriteLock();
		try {
			ret = invokeAndLogError(inv, "invokeWithWriteLock(LockedInvocationNoStorageUpdate invocation)");
		} finally {
			fLock.releaseWriteLock();
		}
		return ret;
	}
	
	/***************************************************************************
	 * Invoke this when you know you're not going to throw an MJSException.
	 */
	protected Object invokeWithReadLock(LockedInvocationNoException inv) {
		fLock.getReadLock();
		try {
			return invokeAndLogError(inv, "invokeWithReadLock(LockedInvocationNoException invocation)");
		} finally {
			fLock.releaseReadLock();
		}
	}

	/***************************************************************************
	 * Invoke this when you know you're not going to throw an MJSException.
	 * Storage update failures are ignored.
	 */
	protected Object invokeWithWriteLock(LockedInvocationNoException inv) {
		Object ret = null;
		fLock.getWriteLock();
		try {
			ret = invokeAndLogError(inv, "invokeWithWriteLock(LockedInvocationNoException invocation)");
		} finally {
			try {
				// Only WorkUnitStorageException is ignored here; runtime exceptions from the
				// update still propagate after the lock is released.
				fStorage.updateWorkUnit(this);
			} catch (WorkUnitStorageException e) {
				// there is nothing we can do about this
			} finally {
				fLock.releaseWriteLock();
			}
		}
		return ret;
	}
    
	/***************************************************************************
	 * Invoke this when you know you're not going to throw an MJSException.
	 * The storage is not updated.
	 */
	protected Object invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException inv) {
		fLock.getWriteLock();
		try {
			return invokeAndLogError(inv, "invokeWithWriteLock(LockedInvocationNoStorageUpdateNoException invocation)");
		} finally {
			fLock.releaseWriteLock();
		}
	}
	
	/***************************************************************************
	 * Whether the write lock is held.
	 */
	protected boolean haveWriteLock() {
		// Tells callers whether locked work is already running, so they can avoid locking again.
		return fLock.haveWriteLock();
	}

	public String getName() {
        return (String) invokeWithReadLock(new LockedInvocationNoException() {
            public Object invoke() {
                return fName;
            }
        });
	}
    
    public void setName(final String name) throws MJSException {
        invokeWithWriteLock(new LockedInvocation() {
            public Object invoke() throws MJSException {
                checkStateBeforeSet("Name");
                doSetName(name);
                return null;
            }
        });
    }

	protected void doSetName(final String name) {
		// Null or empty names fall back to the subclass default, so fName is never empty after a
		// set.
		if (name == null || (name.length() <= 0)) {
			// fall back to the default name
			fName = getDefaultName();
		} else {
			fName = name;
		}
	}

	protected abstract String getDefaultName();

	/**
	 * Just for unit testing 
	 */
	public void switchToRunningStateForUnitTests() {
        // Unlike switchToRunningState, this records no event.
        fState = 2;
        fStartTime = fTimeProvider.currentTimeMillis();
	}
	
	public boolean equals(Object o) {
	    if (this==o) {
	        return true;
	    }
	    if (!(o instanceof WorkUnitImpl)) {
	        return false;
	    }
	    WorkUnitImpl other = (WorkUnitImpl) o;
	    // Only the ID is compared; name, state and times are ignored.
	    if (!fWorkUnitId.equals(other.fWorkUnitId)) {
	        return false;
	    }
	    return true;
	}
	
	public int hashCode() {
	    // Uses the same ID as equals, so equal units hash alike.
	    return fWorkUnitId.hashCode();
	}
	
	/**
	 * Interface for locked invocation.
	 */
	protected interface LockedInvocation {
		public Object invoke() throws MJSException;
	}

	/**
	 * Interface for locked invocation that won't be throwing an MJSException.
	 */
	protected interface LockedInvocationNoException {
		public Object invoke();
	}

	/**
	 * The invokeWithWriteLock overload is chosen by static type, so an invocation of this
	 * interface type skips the storage update.
	 */
	protected interface LockedInvocationNoStorageUpdate extends
			LockedInvocation {
	}

	/**
	 * Same static-type overload choice applies here: no storage update, and no checked exception.
	 */
	protected interface LockedInvocationNoStorageUpdateNoException extends
			LockedInvocationNoException {
	}
}
