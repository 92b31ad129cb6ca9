/*
 * Exposes remote, batched reads and writes of parallel-job settings (setup info, parallel tag,
 * leading task, number of labs, SPMD flag) over arrays of job IDs. Each method hands an anonymous
 * callback to the inherited accessInvocation, which passes work units to invoke together with an
 * index. Getters write each answer into the array slot with that index and hand the array back
 * through getReturnValue; setters take the value for that index from a parallel argument array.
 * Every Throwable, including a failed cast to SimultaneousTasksJob, is rethrown as a
 * TransferableMJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessImpl extends JobAccessImpl implements SimultaneousTasksJobAccessRemote {

    /**
     * All arguments go unchanged to JobAccessImpl, which owns the storage, authorisation and
     * idle-timer handling this class relies on.
     */
    public SimultaneousTasksJobAccessImpl( final long jobAccessInstance,
                                           final WorkUnitStorage jobStorage,
                                           final AuthorisationModule authorisationModule,
                                           final LargeDataBufferFactory largeDataBufferFactory,
                                           final long idleTimerMillis ) {
        super(jobAccessInstance, jobStorage, authorisationModule, largeDataBufferFactory, idleTimerMillis);
    }

    /*
     * ====================================
     * SimultaneousTasksJob-related methods
     * ====================================
     */

    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] jobIDs)
		  throws RemoteException, TransferableMJSException {
		try {
            return (ParallelJobSetupInfo[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(jobIDs) {

                // The array is sized from jobIDs, so slot i stays null unless invoke is called
                // with index i.
                ParallelJobSetupInfo[] iJobSetupInfo = new ParallelJobSetupInfo[ jobIDs.length ];
                
				@Override
				public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // A work unit that is not a SimultaneousTasksJob fails this cast; the
                    // ClassCastException is caught below and converted like any other error.
                    iJobSetupInfo[ index ] = ( (SimultaneousTasksJob) workUnit ).getParallelJobSetupInfo();
				}
				@Override
				protected Object getReturnValue() {
					return iJobSetupInfo;
				}
			});
		} catch (Throwable e) {
			// Catching Throwable means runtime errors and Errors from the callback also reach the
			// caller as a TransferableMJSException.
			throw TransferableMJSException.createException(e);
		}
    }
	
    @Override
    public String[] getParallelTag(final Uuid[] jobID)
            throws TransferableMJSException {
        try {
            return (String[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn( jobID ) {
                
                // Unlike the other getters, this invoke declares no checked exception, because
                // getParallelTag is called here without one.
                String[] iParallelTag = new String[ jobID.length ];
                
                @Override
                public void invoke(WorkUnit workUnit, int index) {
                    iParallelTag[ index ] =
                        ( (SimultaneousTasksJob)workUnit ).getParallelTag( );
                }

                @Override
                protected Object getReturnValue() {
                    return iParallelTag;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException( e );
        }
    }

    @Override
    public void setParallelTag(final Uuid[] jobID, final String[] tag)
            throws RemoteException, TransferableMJSException {
        try {
            // No result is collected, so this uses AccessInvocationWithoutReturn and the call's
            // return value is ignored.
            accessInvocation(new DistcompAccessImpl.AccessInvocationWithoutReturn( jobID ) {
                
                // tag must be at least as long as jobID; tag[i] is applied to the job passed with
                // index i, and a shorter array raises an index error that is converted below.
                @Override
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    ( (SimultaneousTasksJob)workUnit ).setParallelTag( tag[ index ] );
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException( e );
        }
        
    }

    @Override
    public boolean[] isLeadingTask(final Uuid[] jobID, final Uuid[] taskID)
            throws RemoteException, TransferableMJSException {
        try {
            return (boolean[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn( jobID ) {
                
                // Defaults to false for any index that invoke never fills.
                boolean[] iIsLeadingTask = new boolean[ jobID.length ];
                
                @Override
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // taskID is read at the same index as jobID, so each task ID is checked only
                    // against the job in the same position; for example, jobID = {A, B} with
                    // taskID = {t1, t2} asks A about t1 and B about t2.
                    iIsLeadingTask[ index ] =
                        ( (SimultaneousTasksJob)workUnit ).isLeadingTask( taskID[ index ] );
                }

                @Override
                protected Object getReturnValue() {
                    return iIsLeadingTask;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException( e );
        }
    }

    @Override
    public long[] getLeadingTaskNum(final Uuid[] jobID)
            throws RemoteException, TransferableMJSException {
        try {
            return (long[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn( jobID ) {
                
                // Slots that invoke never fills stay 0.
                long[] iLeadingTaskNum = new long[ jobID.length ];
                
                @Override
                protected void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iLeadingTaskNum[ index ] =
                        ( (SimultaneousTasksJob)workUnit ).getLeadingTaskNum( );
                }

                @Override
                protected Object getReturnValue() {
                    return iLeadingTaskNum;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException( e );
        }
    }
    
	@Override
	public int[] getNumLabs(final Uuid[] jobID)
			throws RemoteException, TransferableMJSException {
		try {
			return (int[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(
					jobID) {

				// Declared private, unlike the matching fields in the other callbacks;
				// getReturnValue still returns it, since both live in the same anonymous class.
				private int[] iNumLabs = new int[jobID.length];

				@Override
				public void invoke(WorkUnit workUnit, int index)
						throws MJSException {
					iNumLabs[index] = ((SimultaneousTasksJob) workUnit)
							.getNumLabs();
				}

				@Override
				protected Object getReturnValue() {
					return iNumLabs;
				}
			});
		} catch (Throwable e) {
			throw TransferableMJSException.createException(e);
		}
    }
    
	/**
	 * This method declares MJSException rather than TransferableMJSException, but the catch below
	 * still throws the transferable form.
	 */
	@Override
	public int[] getSpmdEnabled(final Uuid[] jobID) throws RemoteException,
			MJSException {
		try {
			return (int[]) accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(
					jobID) {
				// Holds the integer SPMD flag per job; elsewhere a value of 1 makes every task's
				// failure able to fail the job attempt.
				private int[] iSpmdEnabled = new int[jobID.length];

				@Override
				public void invoke(WorkUnit workUnit, int index)
						throws MJSException {
					iSpmdEnabled[index] = ((SimultaneousTasksJob) workUnit)
							.getSpmdEnabled();
				}

				@Override
				protected Object getReturnValue() {
					return iSpmdEnabled;
				}
			});
		} catch (Throwable e) {
			throw TransferableMJSException.createException(e);
		}
    }

	@Override
	public void setSpmdEnabled(final Uuid[] jobID, final int[] isEnabled)
			throws RemoteException, MJSException {
		try {
			// isEnabled[i] is paired with jobID[i] in the same way as the tags in setParallelTag,
			// with the same length requirement.
			accessInvocation(new DistcompAccessImpl.AccessInvocationWithoutReturn(jobID) {

				@Override
				public void invoke(WorkUnit workUnit, int index)
						throws MJSException {
					((SimultaneousTasksJob) workUnit).setSpmdEnabled(isEnabled[index]);
				}
			});
		} catch (Throwable e) {
			throw TransferableMJSException.createException(e);
		}
    }
	

}
