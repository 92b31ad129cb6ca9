/*
 * Server-side batch access to properties of simultaneous-task jobs. Each method builds an
 * anonymous invocation object with a per-job action and passes it, the method's name and the job
 * IDs to the inherited accessInvocation. Getter invocations allocate a result array of
 * jobIDs.length, fill the slot for each index they are handed, and return the whole array from
 * getReturnValue. Setter invocations read their input array at that same index. Any Throwable
 * raised in the process is passed to TransferableMJSException.createException and the result is
 * thrown.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.Job;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobAccessImpl;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Implements the remote interface on top of JobAccessImpl, so it reuses that class's storage,
 * authorisation and per-job dispatch, and adds only the simultaneous-task specific operations.
 */
public class SimultaneousTasksJobAccessImpl
    extends JobAccessImpl
    implements SimultaneousTasksJobAccessRemote {

    /**
     * Adds no state of its own; every argument is forwarded unchanged to the JobAccessImpl
     * constructor.
     */
    public SimultaneousTasksJobAccessImpl( long jobId,
                                           WorkUnitStorage jobStorage,
                                           AuthorisationModule authorisationModule,
                                           LargeDataBufferFactory largeDataBufferFactory,
                                           long jobManagerInternalSessionID) {
        super( jobId, jobStorage, authorisationModule,
               largeDataBufferFactory, jobManagerInternalSessionID );
    }

    /**
     * Returns one setup-info entry per requested job, in the same order as jobIDs.
     */
    public ParallelJobSetupInfo[] getParallelJobSetupInfo( Uuid [] jobIDs ) 
        throws RemoteException, TransferableMJSException {
        try {
            // The string passed first is the operation name handed to accessInvocation; the cast
            // back to ParallelJobSetupInfo[] matches the array that getReturnValue hands back.
            return (ParallelJobSetupInfo[]) accessInvocation("getParallelJobSetupInfo",
                                                  new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                          // Sized from jobIDs when the invocation object is
                                                          // created, so slot k belongs to jobIDs[k], and a job
                                                          // that is never invoked leaves a null in its slot.
                                                          ParallelJobSetupInfo[] iJobSetupInfo =
                                                              new ParallelJobSetupInfo[jobIDs.length];
                                                          @Override
                                                              public void invoke(Job jobObj, int index) throws MJSException {
                                                              // This cast assumes every requested job is a
                                                              // SimultaneousTasksJob; if it is not, the
                                                              // ClassCastException falls into the catch block
                                                              // below and is converted like any other failure.
                                                              SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                              iJobSetupInfo[index] = forkJob.getParallelJobSetupInfo();
                                                          }
                                                          @Override
                                                              protected Object getReturnValue() {
                                                              // Returns the array filled by the invoke calls, so
                                                              // accessInvocation must finish invoking before it
                                                              // asks for the return value.
                                                              return iJobSetupInfo;
                                                          }
                                                      }  );
        } catch( Throwable t ) {
            // Catching Throwable rather than only MJSException means runtime errors are converted
            // too, so callers only ever receive what createException builds.
            throw TransferableMJSException.createException(t);
        }        
    }

    /**
     * Same pattern as getParallelJobSetupInfo, but the result slots are Strings, so a slot that is
     * never filled stays null.
     */
    public String[] getParallelTag( Uuid [] jobIDs )
        throws TransferableMJSException {
        try {
            // The cast to String[] relies on getReturnValue handing back the iParallelTag array
            // built below.
            return (String[]) accessInvocation("getParallelTag",
                                               new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                       String[] iParallelTag =
                                                           new String[jobIDs.length];
                                                       @Override
                                                           public void invoke(Job jobObj, int index) {
                                                           SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                           iParallelTag[index] = forkJob.getParallelTag();
                                                       }
                                                       @Override
                                                           protected Object getReturnValue() {
                                                           return iParallelTag;
                                                       }
                                                   }  );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        } 
    }

    /**
     * tag is matched to jobIDs by position, so tag must be at least as long as jobIDs; a shorter
     * array makes tag[index] throw, and that error is converted in the catch block.
     */
    public void setParallelTag( Uuid [] jobIDs, final String[] tag )
        throws RemoteException, TransferableMJSException {

        try {
            // Uses the without-return invocation type, so the value of accessInvocation is not
            // used and nothing is handed back to the caller.
            accessInvocation("setParallelTag", 
                             new DistcompAccessImpl.JobAccessInvocationWithoutReturn(jobIDs) {
                                     public void invoke(Job jobObj, int index)
                                         throws MJSException {
                                         SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                         // Job k receives tag[k]; duplicate job IDs would have
                                         // their tag set once per occurrence, with the last
                                         // occurrence written last.
                                         forkJob.setParallelTag(tag[index]);
                                     }
                                 }  );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * taskIDs is matched to jobIDs by position: the answer for jobIDs[k] asks whether taskIDs[k]
     * is that job's leading task.
     */
    public boolean[] isLeadingTask( Uuid[] jobIDs, final Uuid[] taskIDs )
        throws RemoteException, TransferableMJSException {
        
        try {
            return (boolean[])accessInvocation("isLeadingTask", 
                                               new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                       boolean[] iIsLeadingTask =
                                                           new boolean[jobIDs.length];
                                                    
                                                       @Override
                                                           public void invoke(Job jobObj, int index)
                                                           throws MJSException {
                                                           SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                           // A primitive boolean array starts as all false, so
                                                           // a slot whose job is never invoked reads as "not
                                                           // leading" rather than as missing.
                                                           iIsLeadingTask[index] = forkJob.isLeadingTask(taskIDs[index]);
                                                       }
                                                       @Override
                                                           protected Object getReturnValue() {
                                                           return iIsLeadingTask;
                                                       }
                                                   }  );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Returns the leading task number for each job, one long per requested job, in request order.
     */
    public long[] getLeadingTaskNum( Uuid[] jobIDs )
        throws RemoteException, TransferableMJSException {

        try {
            return (long[])accessInvocation("getLeadingTaskNum", 
                                            new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                    long[] iLeadingTaskNum = new long[jobIDs.length];
                                                    
                                                    @Override
                                                        protected void invoke(Job jobObj, int index)
                                                        throws MJSException {
                                                        SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                        // Slots default to 0 in a new long array, so 0 also
                                                        // appears for any index that invoke does not reach.
                                                        iLeadingTaskNum[index] = forkJob.getLeadingTaskNum();
                                                    }
                                                    @Override
                                                        protected Object getReturnValue() {
                                                        return iLeadingTaskNum;
                                                    }
                                                }  );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Returns the number of labs recorded on each requested job, in the same order as jobIDs.
     */
    public int[] getNumLabs( Uuid[] jobIDs )
        throws RemoteException, TransferableMJSException {
        
        try {
            return (int[])accessInvocation("getNumLabs",
                                            new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                    private int[] iNumLabs =
                                                        new int[jobIDs.length];
                                                    
                                                    @Override
                                                        public void invoke(Job jobObj, int index) throws MJSException {
                                                        SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                        // The int array defaults to 0, so an index that
                                                        // invoke never reaches reports zero labs.
                                                        iNumLabs[index] = forkJob.getNumLabs();
                                                    }
                                                    
                                                    @Override
                                                        protected Object getReturnValue() {
                                                        return iNumLabs;
                                                    }
                                                } );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * Reads the SPMD setting of each job as an int rather than a boolean, mirroring the int[] that
     * setSpmdEnabled accepts.
     */
    public int[] getSpmdEnabled( Uuid[] jobIDs ) 
        throws RemoteException, MJSException {
        try {
            return (int[])accessInvocation("getSpmdEnabled", 
                                           new DistcompAccessImpl.JobAccessInvocationSmallReturn(jobIDs) {
                                                   private int[] iSpmdEnabled = new int[jobIDs.length];
                                                   
                                                   @Override
                                                       public void invoke(Job jobObj, int index) throws MJSException {
                                                       SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                                       iSpmdEnabled[index] = forkJob.getSpmdEnabled();
                                                   }
                                                   
                                                   @Override
                                                       protected Object getReturnValue() {
                                                       return iSpmdEnabled;
                                                   }
                                               } );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

    /**
     * spmdEnabled is matched to jobIDs by position and must be at least as long as jobIDs.
     */
    public void setSpmdEnabled(Uuid[] jobIDs, final int[] spmdEnabled) 
        throws RemoteException, MJSException {
        try {
            accessInvocation("setSpmdEnabled",
                             new DistcompAccessImpl.JobAccessInvocationWithoutReturn(jobIDs) {
                                     @Override
                                         public void invoke(Job jobObj, int index) throws MJSException {
                                         SimultaneousTasksJob forkJob = (SimultaneousTasksJob)jobObj;
                                         // The int is passed through as given; this method applies
                                         // no range check before storing it on the job.
                                         forkJob.setSpmdEnabled(spmdEnabled[index]);
                                     }
                                 } );
        } catch( Throwable t ) {
            throw TransferableMJSException.createException(t);
        }
    }

}
