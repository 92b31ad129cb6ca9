/*
 * Serves batch requests about jobs held in work-unit storage. Each public method takes an array of
 * job IDs and usually parallel argument arrays, where the entry at one index belongs to the job at
 * that index. Most methods pass an anonymous invocation object to the inherited accessInvocation:
 * its invoke(job, idx) does the per-job work and its getReturnValue supplies the array the caller
 * casts back. Reads fill a result array sized to the ID array, and most writes check the caller's
 * credentials on each job before changing it. Large-data methods instead check credentials for the
 * whole batch, read every job through readJobs and fetch items through a data-store-backed access
 * object whose buffer is flushed in a finally block. Every public method other than the
 * constructor, areJobIDs and submit catches any Throwable and rethrows it through
 * TransferableMJSException.createException; submit gets the same handling by delegating to
 * submit2.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedLargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.DistcompEventListenerFactory;
import com.mathworks.toolbox.distcomp.mjs.workunit.events.EventType;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.UserDefinedCancelMessage;
import com.mathworks.toolbox.distcomp.spf.StreamSerializable;
import com.mathworks.toolbox.distcomp.ui.jobmonitor.JobStatusData;

import java.io.OutputStream;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Implementation of access to job services.
 * 
 */
public class JobAccessImpl extends WorkUnitAccessImpl implements JobAccessRemote {

    /**
     * Passes every argument unchanged to the superclass constructor and keeps no state of its own;
     * the large-data methods below read the inherited fields fMinTransferUsingDataStore and
     * fLargeDataBufferFactory instead.
     */
    public JobAccessImpl(long connectionID,
                         WorkUnitStorage workUnitStorage,
                         AuthorisationModule authorisationModule,
                         LargeDataBufferFactory largeDataBufferFactory,
                         long dataSizeMinimumTransferViaDataStore) {
        super(connectionID, workUnitStorage, authorisationModule, largeDataBufferFactory, dataSizeMinimumTransferViaDataStore);
    }

    /**
     * @return true as soon as any of the IDs refers to an existing job
     */
    public boolean areJobIDs(final Uuid[] workUnitIDs) throws MJSException {

        // Probes the IDs in order and stops at the first one storage can read as a job; an empty
        // array skips the loop. For IDs [x, y] where x has no job and y does, reading x throws
        // WorkUnitNotFoundException, the loop moves on, and reading y returns true.
        for (Uuid workUnitID : workUnitIDs) {

            try {
                
                // The job that is read only serves as an existence test and is then dropped.
                // Storage failures other than WorkUnitNotFoundException are not caught here, so
                // they reach the caller unconverted, unlike in the other public methods.
                fStorage.readJob(workUnitID);
                return true;

            } catch (WorkUnitNotFoundException ex) {

                // Not a job - try the next ID
                
            }
        }
        // Reached only when no ID named a job, which includes the empty-array case.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(Uuid[] workUnitIDs,
                                 final RemoteEventListener[] listeners,
                                 final long[] eventIDs,
                                 final long[] leaseDurationIDs,
                                 final MarshalledObject[] handbacks)
        throws RemoteException, TransferableMJSException {

        // Listeners, event IDs, lease durations and handbacks are parallel to workUnitIDs: the job
        // at index idx gets the entries at idx, so each array needs an entry for every index
        // passed to invoke.
        try {

            // The anonymous object carries only per-job behaviour; accessInvocation receives it
            // together with an operation name and supplies the job and its index to invoke.
            accessInvocation("addEventListener", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        job.addEventListener(listeners[idx],
                                             eventIDs[idx],
                                             leaseDurationIDs[idx],
                                             handbacks[idx]);
                    }
                });

        } catch (Throwable e) {

            // Any failure, checked or unchecked, is rethrown in transferable form. This includes
            // an ArrayIndexOutOfBoundsException from a parallel array that is shorter than the ID
            // array.
            throw TransferableMJSException.createException(e);
            
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEventListener(Uuid[] workUnitIDs,
                                 final EventType[] eventTypes,
                                 final DistcompEventListenerFactory listenerFactory) throws TransferableMJSException {

        // This overload registers listeners made by one shared factory: each job gets its own
        // eventTypes[idx], but every job gets the same listenerFactory.
        try {

            accessInvocation("addEventListener", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    protected void invoke(Job job, int idx) {
                        // No credential provider is taken and no check runs before registering.
                        job.addEventListener(eventTypes[idx], listenerFactory);
                    }
                });

        } catch (Throwable e) {

            // As in every overload here, the catch covers both the invocation itself and any
            // exception the per-job body throws.
            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeEventListener(Uuid[] workUnitIDs,
                                    final RemoteEventListener[] listeners,
                                    final long[] eventIDs,
                                    final long[] leaseDurationIDs)
        throws RemoteException, TransferableMJSException {

        // Removal reads the same per-job arrays as the matching add, minus handbacks; entry idx of
        // each belongs to workUnitIDs[idx].
        try {

            accessInvocation("removeEventListener", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        job.removeEventListener(listeners[idx], eventIDs[idx], leaseDurationIDs[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEventListener(Uuid[] workUnitIDs,
                                    final RemoteEventListener[] listeners)
        throws RemoteException, TransferableMJSException {

        try {

            // Only a listener per job is supplied, so this overload fills in the other two
            // arguments itself.
            accessInvocation("removeEventListener", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        // Passes 0L for both the event ID and the lease duration, whatever values
                        // the listener was originally added with.
                        job.removeEventListener(listeners[idx], 0L, 0L);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getTimeout(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        // Read methods follow one pattern. The anonymous JobAccessInvocationSmallReturn owns a
        // result array sized to the ID array, invoke fills slot idx, and getReturnValue hands the
        // array back for the caller to cast.
        try {

            return (long[]) accessInvocation("getTimeout", new JobAccessInvocationSmallReturn(workUnitIDs) {

                    // An anonymous class runs its field initialisers when it is constructed, so
                    // this array exists before any job is visited; a null ID array fails here at
                    // the latest with a NullPointerException, which the catch converts.
                    private long[] iTimeouts = new long[workUnitIDs.length];

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        // The timeout is copied into the slot of the same index as the job's ID;
                        // this read has no credential check.
                        iTimeouts[idx] = job.getTimeout();
                    }

                    @Override
                    protected Object getReturnValue() {
                        // The caller's cast to long[] succeeds because the array is returned as
                        // created.
                        return iTimeouts;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long[] getNum(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Uses the same small-return pattern as getTimeout and collects each job's number into
            // a long array in ID order.
            return (long[]) accessInvocation("getNum",
                                             new JobAccessInvocationSmallReturn(workUnitIDs) {

                                                 private long[] iNums = new long[workUnitIDs.length];

                                                 @Override
                                                 public void invoke(Job job, int idx) throws MJSException {
                                                     // Slot idx always matches jobIDs[idx], so callers
                                                     // can zip the result back to their IDs without a
                                                     // lookup.
                                                     iNums[idx] = job.getNum();
                                                 }

                                                 @Override
                                                 protected Object getReturnValue() {
                                                     return iNums;
                                                 }
                                             });
            
        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getState(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Each job's state comes back as the raw int that job.getState returns; no mapping to
            // named states happens here.
            return (int[]) accessInvocation("getState", new JobAccessInvocationSmallReturn(workUnitIDs) {
                    
                    private int[] iStates = new int[workUnitIDs.length];
                    
                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iStates[idx] = job.getState();
                    }
                    
                    @Override
                    protected Object getReturnValue() {
                        return iStates;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public Date[] getCreateTime(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Creation, start and finish times are gathered the same way, one Date per ID in a
            // newly allocated array.
            return (Date[]) accessInvocation("getCreateTime", new JobAccessInvocationSmallReturn(workUnitIDs) {
                    
                    // Object arrays start out full of nulls, so a slot that invoke never writes
                    // comes back as null rather than a default date.
                    private Date[] iCreateTimes = new Date[workUnitIDs.length];
                    
                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iCreateTimes[idx] = job.getCreateTime();
                    }
                    
                    @Override
                    protected Object getReturnValue() {
                        return iCreateTimes;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public Date[] getStartTime(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Start times use the same per-index Date array as creation times.
            return (Date[]) accessInvocation("getStartTime", new JobAccessInvocationSmallReturn(workUnitIDs) {
                    
                    private Date[] iStartTimes = new Date[workUnitIDs.length];
                    
                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iStartTimes[idx] = job.getStartTime();
                    }
                    
                    @Override
                    protected Object getReturnValue() {
                        return iStartTimes;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public Date[] getFinishTime(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Finish times use the same per-index Date array as creation times.
            return (Date[]) accessInvocation("getFinishTime", new JobAccessInvocationSmallReturn(workUnitIDs) {
                    
                    private Date[] iFinishTimes = new Date[workUnitIDs.length];
                    
                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iFinishTimes[idx] = job.getFinishTime();
                    }
                    
                    @Override
                    protected Object getReturnValue() {
                        return iFinishTimes;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public long[] getRunningDuration(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Durations are long values taken from each job as they are; this class does no unit
            // conversion or arithmetic on them.
            return (long[]) accessInvocation("getRunningDuration", new JobAccessInvocationSmallReturn(workUnitIDs) {

                    private long[] iRunningDurations = new long[workUnitIDs.length];

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iRunningDurations[idx] = job.getRunningDuration();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iRunningDurations;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTimeout(Uuid[] workUnitIDs,
                           final long[] timeouts,
                           final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        // Setters check credentials inside invoke, once per job, before changing that job; a job
        // whose check throws is not changed by its own invoke.
        try {

            accessInvocation("setTimeout", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        // The check must come before the setter: when it throws, control leaves
                        // invoke before setTimeout runs.
                        checkCredentials(job, credentialProvider);
                        // timeouts[idx] pairs with workUnitIDs[idx] and is passed unchanged; this
                        // class applies no range check.
                        job.setTimeout(timeouts[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getName(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Names are read per job into a String array; a job that holds no name gives whatever
            // getName returns, which may be null.
            return (String[]) accessInvocation("getName", new JobAccessInvocationSmallReturn(workUnitIDs) {

                    private String[] iNames = new String[workUnitIDs.length];

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        iNames[idx] = job.getName();
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iNames;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(Uuid[] workUnitIDs, 
                        final String[] names,
                        final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each job is renamed to names[idx] after its own credential check; entries are not
            // validated here.
            accessInvocation("setName", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setName(names[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel(Uuid[] workUnitIDs,
                       final String[] messages,
                       final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Cancellation also checks credentials per job, so in one batch each job is authorised
            // on its own.
            accessInvocation("cancel", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        // The caller's text is wrapped in a UserDefinedCancelMessage, and the job
                        // ends in the CANCELLED state; compare rerunOrCancel, which passes FAILED.
                        job.cancel(new UserDefinedCancelMessage(messages[idx]), FinishedState.CANCELLED);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy(Uuid[] workUnitIDs,
                        final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Unlike the other setters, this uses RobustJobAccessInvocation, whose
            // handleMissingJob hook decides what a missing job means for the call.
            accessInvocation("destroy", new RobustJobAccessInvocation(workUnitIDs) {

                    @Override
                    protected void handleMissingJob(int idx) {
                        // That's ok for destroy - it's the same as job not here
                    }

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        // Destruction records FinishedState.CANCELLED and runs only after the
                        // per-job credential check passes.
                        job.destroy(FinishedState.CANCELLED);
                    }

                    @Override
                    protected Object getReturnValue() {
                        // destroy returns void, so the value handed to accessInvocation is null
                        // and is discarded.
                        return null;
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rerunOrCancel(Uuid[] workUnitIDs,
                              final String[] messages) throws RemoteException, TransferableMJSException {

        try {

            // This call takes no credential provider and checks none before acting on each job.
            accessInvocation("rerunOrCancel", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        // Job.rerunOrCancel chooses between rerunning and cancelling; if it
                        // cancels, it uses FinishedState.FAILED and the caller's message wrapped
                        // as a UserDefinedCancelMessage.
                        job.rerunOrCancel(new UserDefinedCancelMessage(messages[idx]), FinishedState.FAILED);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final JobImpl readWorkUnit(Uuid workUnitID) throws StorageException {

        // Narrows the inherited lookup hook to jobs by asking storage for a job specifically;
        // being final, it cannot be redirected by a subclass, and the covariant JobImpl return
        // type spares callers a cast.
        return fStorage.readJob(workUnitID);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[] createTask(Uuid[] jobIDs,
                               final TaskInfo[] taskInfos,
                               final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        // Declared outside the try and returned after it; this compiles only because the catch
        // block always throws, so the return is reached only when the assignment has run.
        Uuid[] createdTasks;

        try {

            // Prepare items for the store
            wrapTaskInfoDataStoreItems(taskInfos);

            // Task infos are prepared for the store in one pass before any job is visited. Then
            // each job, after its credential check, creates a task from taskInfos[idx], and the
            // new task ID lands in the same index of the result.
            createdTasks = (Uuid[]) accessInvocation("createTask", new JobAccessInvocationSmallReturn(jobIDs) {
                    
                    // For job IDs [j1, j2] and infos [t1, t2], the result is [ID of the task made
                    // from t1 in j1, ID of the task made from t2 in j2].
                    private Uuid[] iCreatedTasks = new Uuid[jobIDs.length];

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        // createTask runs only after checkCredentials returns, so a refused job
                        // creates no task.
                        iCreatedTasks[idx] = job.createTask(taskInfos[idx]);
                    }

                    @Override
                    protected Object getReturnValue() {
                        return iCreatedTasks;
                    }
                    
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
        
        // The created task IDs are returned in the order of jobIDs.
        return createdTasks;
    }

    /**
     * Runs one shared list of getters on every job in the batch and returns nothing itself. The
     * credential check over all IDs runs first, but only when at least one getter needs OWNER
     * access.
     */
    public void getJobProperties(Uuid[] jobIDs, 
                                 final List<PropertyGet<?, ? super Job>> getters, 
                                 final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        
        try {
            // anyMatch stops at the first OWNER-level getter. For three getters where only the
            // second is OWNER-level, it stops at the second and yields true; an empty getter list
            // yields false, so no credential check is made.
            final boolean checkCredentialsNeeded = getters
                                                   .stream()
                                                   .map(PropertyGet::getAccessLevel)
                                                   .anyMatch(level -> level.equals(PropertyAccessLevel.OWNER));
            
            if (checkCredentialsNeeded) {
                // The batch check covers every ID before any getter runs, so a refusal for one ID
                // fails the whole call with no job's getters run.
                checkCredentials(jobIDs, credentialProvider);
            }
            accessInvocation("getJobProperties", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    // Every job gets the same getters list; there is no per-index getter array.
                    job.getJobProperties(getters);
                }
            });
        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * Applies one shared list of setters to every job. Unlike getJobProperties, the credential
     * check always runs and covers the whole batch first, so a refusal on any ID leaves every job
     * untouched by this call.
     */
    public void setJobProperties(Uuid[] jobIDs, 
                                 final List<PropertySet<?, ? super Job>> setters,
                                 final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {
            // Runs before accessInvocation, so the setters are never reached for a batch
            // containing a job the caller may not change.
            checkCredentials(jobIDs, credentialProvider);
            accessInvocation("setJobProperties", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    // Each job receives the same setters list rather than an entry chosen by idx.
                    job.setJobProperties(setters);
                }
            });
        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getAuthorisedUsers(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // The outer array is created with null rows, and each row is replaced by the array the
            // job returns for its authorised users.
            return (String[][]) accessInvocation("getAuthorisedUsers", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[][] iGetAuthorisedUsers = new String[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetAuthorisedUsers[idx] = job.getAuthorisedUsers();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetAuthorisedUsers;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] getAutoAddClientPath(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Returns one flag per job; slots start false and take the job's value once invoke has
            // run for that index.
            return (boolean[]) accessInvocation("getAutoAddClientPath", new JobAccessInvocationSmallReturn(jobIDs) {

                private boolean[] iGetAutoAddClientPath = new boolean[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetAutoAddClientPath[idx] = job.getAutoAddClientPath();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetAutoAddClientPath;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] getAutoAttachFiles(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Same per-index boolean pattern as getAutoAddClientPath, reading the auto-attach
            // flag.
            return (boolean[]) accessInvocation("getAutoAttachFiles", new JobAccessInvocationSmallReturn(jobIDs) {

                private boolean[] iGetAutoAttachFiles = new boolean[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetAutoAttachFiles[idx] = job.getAutoAttachFiles();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetAutoAttachFiles;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getFileDepData(DataStore dataStore,
                                      Uuid[] jobIDs,
                                      CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // Large-data reads check credentials for the whole batch before any job is read, so a
            // refusal for one ID fails the call with nothing fetched.
            checkCredentials(jobIDs, credentialProvider);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore, 
                                                                                                fMinTransferUsingDataStore,
                                                                                                fLargeDataBufferFactory);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            // The flush is in a finally block, so items buffered by the data access are pushed out
            // whether the fetch returns or throws. Java evaluates the returned array before the
            // finally block runs, so the flush happens after the items exist and before the caller
            // receives them.
            try {

                // Get the large data items
                return largeDataAccess.getFileDepData(jobs);

            } finally {

                // Flush any outstanding items in the buffer
                largeDataAccess.flushBuffer();

            }

        } catch (Throwable e) {

            // The outer catch also receives exceptions from readJobs, such as
            // WorkUnitNotFoundException for the first ID without a job, and from the flush itself.
            throw TransferableMJSException.createException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getFileDepPathList(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // The path list stays a small item read straight from each job, unlike the file
            // dependency data, which goes through the data store.
            return (String[][]) accessInvocation("getFileDepPathList", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[][] iGetFileDepPathList = new String[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    // Each row is the job's own path array; rows for different jobs may differ in
                    // length.
                    iGetFileDepPathList[idx] = job.getFileDepPathList();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetFileDepPathList;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getAutoAttachedFileList(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Auto-attached file names are read per job as small items; no credentials are needed,
            // unlike the large-data reads.
            return (String[][]) accessInvocation("getAutoAttachedFileList", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[][] iGetAutoAttachedFileList = new String[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetAutoAttachedFileList[idx] = job.getAutoAttachedFileList();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetAutoAttachedFileList;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getJobScopeData(DataStore dataStore,
                                       Uuid[] jobIDs,
                                       CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // Follows the same sequence as getFileDepData: a batch credential check, a new data
            // access bound to the given store, the inherited size threshold and buffer factory,
            // every job read in ID order, then a fetch of the job-scope items with a guaranteed
            // flush.
            checkCredentials(jobIDs, credentialProvider);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore, 
                                                                                                fMinTransferUsingDataStore,
                                                                                                fLargeDataBufferFactory);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            // Each call builds its own data access, so the buffer flushed here holds only this
            // request's items.
            try {

                // Get the large data items
                return largeDataAccess.getJobScopeData(jobs);

            } finally {

                // Flush any outstanding items in the buffer
                largeDataAccess.flushBuffer();

            }

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getAttachedFilePaths(DataStore dataStore,
                                            Uuid[] jobIDs,
                                            CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // Attached file paths are treated as large data here, fetched through the data store
            // rather than read as a small item.
            checkCredentials(jobIDs, credentialProvider);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore, 
                                                                                                fMinTransferUsingDataStore,
                                                                                                fLargeDataBufferFactory);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            // If the fetch throws, the flush still runs, and its own exception, if any, replaces
            // the original one when it reaches the outer catch.
            try {

                // Get the large data items
                return largeDataAccess.getAttachedFilePathData(jobs);

            } finally {

                // Flush any outstanding items in the buffer
                largeDataAccess.flushBuffer();

            }

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getMATLABDrivePathMaps(DataStore dataStore,
                                            Uuid[] jobIDs,
                                            CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // Drive path maps use the same batch check, job read and flushed fetch as the other
            // large-data getters.
            checkCredentials(jobIDs, credentialProvider);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore, 
                                                                                                fMinTransferUsingDataStore,
                                                                                                fLargeDataBufferFactory);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            try {

                // Get the large data items
                return largeDataAccess.getMATLABDrivePathMapData(jobs);

            } finally {

                // Flush any outstanding items in the buffer
                largeDataAccess.flushBuffer();

            }

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] getMATLABExecutionMode(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Execution modes come back as the raw int each job stores; this read needs no
            // credentials.
            return (int[]) accessInvocation("getMATLABExecutionMode",
                                            new JobAccessInvocationSmallReturn(jobIDs) {

                                                private int[] iMATLABExecutionModes = new int[jobIDs.length];

                                                @Override
                                                public void invoke(Job job, int idx) throws MJSException {
                                                    iMATLABExecutionModes[idx] = job.getMATLABExecutionMode();
                                                }

                                                @Override
                                                protected Object getReturnValue() {
                                                    return iMATLABExecutionModes;
                                                }
                                            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] getMaxWorkers(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // The maximum worker count is read as stored, with no comparison against the minimum.
            return (int[]) accessInvocation("getMaxWorkers",
                                            new JobAccessInvocationSmallReturn(jobIDs) {

                                                private int[] iGetMaxWorkers = new int[jobIDs.length];

                                                @Override
                                                public void invoke(Job job, int idx) throws MJSException {
                                                    iGetMaxWorkers[idx] = job.getMaxWorkers();
                                                }

                                                @Override
                                                protected Object getReturnValue() {
                                                    return iGetMaxWorkers;
                                                }
                                            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] getMinWorkers(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // The minimum worker count is read independently of the maximum; the two arrays share
            // only their index order.
            return (int[]) accessInvocation("getMinWorkers",
                                            new JobAccessInvocationSmallReturn(jobIDs) {

                                                private int[] iGetMinWorkers = new int[jobIDs.length];

                                                @Override
                                                public void invoke(Job job, int idx) throws MJSException {
                                                    iGetMinWorkers[idx] = job.getMinWorkers();
                                                }

                                                @Override
                                                protected Object getReturnValue() {
                                                    return iGetMinWorkers;
                                                }
                                            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public int[] getNumThreads(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Thread counts are read per job into an int array parallel to the IDs.
            return (int[]) accessInvocation("getNumThreads",
                                            new JobAccessInvocationSmallReturn(jobIDs) {

                                                private int[] iGetNumThreads = new int[jobIDs.length];

                                                @Override
                                                public void invoke(Job job, int idx) throws MJSException {
                                                    iGetNumThreads[idx] = job.getNumThreads();
                                                }

                                                @Override
                                                protected Object getReturnValue() {
                                                    return iGetNumThreads;
                                                }
                                            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getPathList(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Rows start null and are replaced by each job's path array.
            return (String[][]) accessInvocation("getPathList", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[][] iGetPathList = new String[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetPathList[idx] = job.getPathList();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetPathList;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getNumPathsToAppend(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // The count of paths to append is a separate value from the path list and is read
            // independently of it.
            return (int[]) accessInvocation("getNumPathsToAppend", new JobAccessInvocationSmallReturn(jobIDs) {

                private int[] iGetNumPathsToAppend = new int[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetNumPathsToAppend[idx] = job.getNumPathsToAppend();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetNumPathsToAppend;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[][] getProductList(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Each job's product list is opaque bytes to this class and is returned as one byte
            // array per ID, the outer array starting with null rows.
            return (byte[][]) accessInvocation("getProductList", new JobAccessInvocationSmallReturn(jobIDs) {

                private byte[][] iGetProductList = new byte[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetProductList[idx] = job.getProductList();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetProductList;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date[] getSubmitTime(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Submit times fill a Date array like the other timestamps; slots not written by
            // invoke stay null.
            return (Date[]) accessInvocation("getSubmitTime", new JobAccessInvocationSmallReturn(jobIDs) {

                private Date[] iSubmitTimes = new Date[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iSubmitTimes[idx] = job.getSubmitTime();
                }

                @Override
                protected Object getReturnValue() {
                    return iSubmitTimes;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getTag(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Tags are read per job with no credential check.
            return (String[]) accessInvocation("getTag", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[] iTags = new String[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iTags[idx] = job.getTag();
                }

                @Override
                protected Object getReturnValue() {
                    return iTags;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getApiTag(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            return (String[]) accessInvocation("getApiTag", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[] iApiTags = new String[jobIDs.length];

                // This override of invoke declares no checked exception, which Java allows because
                // an override may narrow the throws clause.
                @Override
                public void invoke(Job job, int idx) {
                    iApiTags[idx] = job.getApiTag();
                }

                @Override
                protected Object getReturnValue() {
                    return iApiTags;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[][] getTasks(Uuid[] jobIDs) throws RemoteException, MJSException {

        try {

            // Returns, for each job, the array of its task IDs; the outer rows start null and are
            // replaced by each job's array.
            return (Uuid[][]) accessInvocation("getTasks", new JobAccessInvocationSmallReturn(jobIDs) {

                private Uuid[][] iGetTasks = new Uuid[jobIDs.length][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                        iGetTasks[idx] = job.getTasks();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetTasks;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uuid[][][] getTasks(Uuid[] jobIDs, final int[][] states) throws RemoteException, TransferableMJSException {

        try {

            // states[idx] is the filter for job idx, and job.getTasks(states[idx]) returns a
            // Uuid[][], so the whole result is one such two-level array per job ID.
            return (Uuid[][][]) accessInvocation("getTasks", new JobAccessInvocationSmallReturn(jobIDs) {

                private Uuid[][][] iGetTasks = new Uuid[jobIDs.length][][];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                        // A states array shorter than jobIDs fails with
                        // ArrayIndexOutOfBoundsException at the first missing index, which the
                        // catch converts.
                        iGetTasks[idx] = job.getTasks(states[idx]);
                }

                @Override
                protected Object getReturnValue() {
                    return iGetTasks;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getUserName(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // User names are read per job without credentials; setUserName is the only writer of
            // this value in this class.
            return (String[]) accessInvocation("getUserName", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[] iGetUserName = new String[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetUserName[idx] = job.getUserName();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetUserName;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getMATLABRelease(Uuid[] jobIDs) throws TransferableMJSException {

        try {

            return (String[]) accessInvocation("getMATLABRelease", new JobAccessInvocationSmallReturn(jobIDs) {

                private String[] iGetMATLABRelease = new String[jobIDs.length];

                // Here getReturnValue is declared before invoke, and invoke keeps protected
                // visibility; neither change alters the small-return pattern.
                @Override
                protected Object getReturnValue() {
                    return iGetMATLABRelease;
                }

                // Each job reports its own release string, so jobs in one batch may return
                // different values.
                @Override
                protected void invoke(Job job, int idx) throws MJSException {
                    iGetMATLABRelease[idx] = job.getMATLABRelease();
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getEnvironmentVariableNames(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Only the variable names are read; values are not part of this result.
            return (String[][]) accessInvocation("getEnvironmentVariableNames",
                                                 new JobAccessInvocationSmallReturn(jobIDs) {

                                                     private String[][] iGetEnvironmentVariableNames = new String[jobIDs.length][];

                                                     @Override
                                                     public void invoke(Job job, int idx) throws MJSException {
                                                         iGetEnvironmentVariableNames[idx] = job.getEnvironmentVariableNames();
                                                     }

                                                     @Override
                                                     protected Object getReturnValue() {
                                                         return iGetEnvironmentVariableNames;
                                                     }
                                                 });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] jobIDs) throws TransferableMJSException {

        try {

            return (WorkUnitInfo[]) accessInvocation("getWorkUnitInfoSmallItems", new JobAccessInvocationSmallReturn(jobIDs) {

                // Declared as WorkUnitInfo[] but created as JobInfo[]. Java arrays are covariant,
                // so storing a non-JobInfo here would throw ArrayStoreException, and callers
                // receive an array whose runtime type is JobInfo[].
                private WorkUnitInfo[] iGetWorkUnitInfo = new JobInfo[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    // These infos carry only the small items; getWorkUnitInfo adds the large-data
                    // parts separately.
                    iGetWorkUnitInfo[idx] = job.getWorkUnitInfo();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetWorkUnitInfo;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore,
                                          Uuid[] jobIDs,
                                          CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // Get small items first and alter values retrieved from the store
            JobInfo[] jobInfos = (JobInfo[]) accessInvocation("getWorkUnitInfo", new JobAccessInvocationSmallReturn(jobIDs) {

                // Creating JobInfo[] rather than WorkUnitInfo[] is what lets the cast to JobInfo[]
                // on the result succeed; a plain WorkUnitInfo[] would fail that cast with
                // ClassCastException.
                private WorkUnitInfo[] iJobInfos = new JobInfo[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iJobInfos[idx] = job.getWorkUnitInfo();
                }

                @Override
                protected Object getReturnValue() {
                    return iJobInfos;
                }
            });

            // The credential check comes after the small items are gathered but before any large
            // data is read; if it throws, the gathered infos are dropped and the catch converts
            // the exception.
            checkCredentials(jobIDs, credentialProvider);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore,
                                                                                                fMinTransferUsingDataStore,
                                                                                                fLargeDataBufferFactory);

            // Put information items
            try {
                // All four fetches use the same job list and data access, so their results share
                // one index order: the order of jobIDs, which readJobs keeps.
                LargeData[] fileDepData = largeDataAccess.getFileDepData(jobs);
                LargeData[] jobScopeData = largeDataAccess.getJobScopeData(jobs);
                LargeData[] attachedFilePathData = largeDataAccess.getAttachedFilePathData(jobs);
                LargeData[] matlabDrivePathMapData = largeDataAccess.getMATLABDrivePathMapData(jobs);

                // Index i walks jobInfos and all four arrays together, which assumes each fetch
                // returned one entry per job. For two jobs, jobInfos[1] gets fileDepData[1],
                // jobScopeData[1], attachedFilePathData[1] and matlabDrivePathMapData[1].
                for (int i = 0; i < jobIDs.length; i++) {
                    jobInfos[i].setFileDepData(fileDepData[i]);
                    jobInfos[i].setJobScopeData(jobScopeData[i]);
                    jobInfos[i].setAttachedFilePaths(attachedFilePathData[i]);
                    jobInfos[i].setMATLABDrivePathMap(matlabDrivePathMapData[i]);

                }

            } finally {

                // Flush any outstanding items in the buffer
                largeDataAccess.flushBuffer();

            }

            // Returned only after the flush in the finally block has run.
            return jobInfos;

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean[] isRestartWorker(Uuid[] jobIDs) throws RemoteException, TransferableMJSException {

        try {

            // Returns one restart flag per job in ID order, read without credentials.
            return (boolean[]) accessInvocation("isRestartWorker", new JobAccessInvocationSmallReturn(jobIDs) {

                private boolean[] iGetRestartWorker = new boolean[jobIDs.length];

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    iGetRestartWorker[idx] = job.isRestartWorker();
                }

                @Override
                protected Object getReturnValue() {
                    return iGetRestartWorker;
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthorisedUsers(Uuid[] workUnitIDs,
                                   final String[][] userNames,
                                   final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        // Check that the user exists before setting it

        try {

            accessInvocation("setAuthorisedUsers", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {

                        // Every name in this job's row is checked for existence before the
                        // caller's credentials; if any name fails, the credential check and the
                        // update for this job never run. A null row throws NullPointerException
                        // here, which the outer catch converts; an empty row checks no names.
                        for (String userName : userNames[idx]) {

                            checkUserExists(userName);
                        }

                        // The caller is authorised only after the names are known to exist, so an
                        // unknown user is reported even to a caller who could not change the job.
                        checkCredentials(job, credentialProvider);

                        // The row is passed as given; this class neither merges it with the
                        // current list nor removes duplicate names.
                        job.setAuthorisedUsers(userNames[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoAddClientPath(Uuid[] workUnitIDs,
                                     final boolean[] addClientPath,
                                     final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each job gets its own flag from addClientPath[idx] after its credential check.
            accessInvocation("setAutoAddClientPath", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setAutoAddClientPath(addClientPath[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setAutoAttachFiles(Uuid[] workUnitIDs,
                                   final boolean[] attachFiles,
                                   final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Follows the same per-job credential check and indexed flag as setAutoAddClientPath.
            accessInvocation("setAutoAttachFiles", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setAutoAttachFiles(attachFiles[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFileDepData(Uuid[] jobIDs,
                                TransferableData[] fileDepData,
                                final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Convert into large data items if necessary
            wrapLargeDataItems(fileDepData);

            // fileDepData is not declared final but is never reassigned, so the anonymous class
            // can capture it as effectively final. The wrapping above runs on the whole array
            // before any job's credentials are checked.
            accessInvocation("setFileDepData", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);

                    // The job receives the slot at idx as it stands after wrapLargeDataItems has
                    // run.
                    job.setFileDepDataItem(fileDepData[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setFileDepPathList(Uuid[] workUnitIDs,
                                   final String[][] pathList,
                                   final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The path list for job idx is pathList[idx]; the whole row is handed over in one call
            // after the credential check.
            accessInvocation("setFileDepPathList", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setFileDepPathList(pathList[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAutoAttachedFileList(Uuid[] workUnitIDs,
                                        final String[][] fileList,
                                        final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The file list row at idx goes to the job at idx after its credential check; rows are
            // not validated here.
            accessInvocation("setAutoAttachedFileList", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setAutoAttachedFileList(fileList[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setJobScopeData(Uuid[] jobIDs,
                                TransferableData[] jobScopeData,
                                final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Convert into large data items if necessary
            wrapLargeDataItems(jobScopeData);

            // Job-scope data is wrapped as a batch first, then stored per job after each job's own
            // credential check.
            accessInvocation("setJobScopeData", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);

                    job.setJobScopeDataItem(jobScopeData[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAttachedFilePaths(Uuid[] jobIDs,
                                     TransferableData[] attachedFilePaths,
                                     final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Convert into large data items if necessary
            wrapLargeDataItems(attachedFilePaths);

            // Attached file paths follow the same wrap-then-store sequence as setJobScopeData.
            accessInvocation("setAttachedFilePaths", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);

                    job.setAttachedFilePathsItem(attachedFilePaths[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMATLABDrivePathMaps(Uuid[] jobIDs,
                                     TransferableData[] matlabDrivePathMaps,
                                     final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Convert into large data items if necessary
            wrapLargeDataItems(matlabDrivePathMaps);

            // Drive path maps follow the same wrap-then-store sequence; the array is captured as
            // effectively final, like the other data arrays.
            accessInvocation("setMATLABDrivePathMaps", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);

                    job.setMATLABDrivePathMapItem(matlabDrivePathMaps[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setMATLABExecutionMode(Uuid[] workUnitIDs, final int[] executionMode) throws RemoteException, TransferableMJSException {

        try {

            // This setter takes no credential provider and checks none; each job gets
            // executionMode[idx] as an int.
            accessInvocation("setMATLABExecutionMode",
                             new JobAccessInvocationWithoutReturn(workUnitIDs) {

                                 @Override
                                 public void invoke(Job job, int idx) throws MJSException {
                                     job.setMATLABExecutionMode(executionMode[idx]);
                                 }
                             });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }

    }

    /**
     * {@inheritDoc}
     */
    public void setMaxWorkers(Uuid[] workUnitIDs, 
                              final int[] maxWorkers,
                              final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The maximum is set alone; nothing here compares it with the job's minimum.
            accessInvocation("setMaxWorkers", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setMaxWorkers(maxWorkers[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setMinWorkers(Uuid[] workUnitIDs,
                              final int[] minWorkers,
                              final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The minimum is set alone; nothing here compares it with the job's maximum.
            accessInvocation("setMinWorkers", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setMinWorkers(minWorkers[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setNumThreads(Uuid[] workUnitIDs,
                              final int[] numThreads,
                              final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Thread counts are passed as ints with no range check in this class, after the
            // per-job credential check.
            accessInvocation("setNumThreads", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setNumThreads(numThreads[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPathList(Uuid[] workUnitIDs,
                            final String[][] pathList,
                            final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The path list and the number of paths to append are set by separate calls, and this
            // class does not check one against the other.
            accessInvocation("setPathList", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setPathList(pathList[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNumPathsToAppend(Uuid[] workUnitIDs,
                                    final int[] numPathsToAppend,
                                    final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each count comes from numPathsToAppend[idx] and is passed unchanged after the job's
            // credential check.
            accessInvocation("setNumPathsToAppend", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setNumPathsToAppend(numPathsToAppend[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    public void setProductList(Uuid[] workUnitIDs, final byte[][] productList) throws RemoteException, TransferableMJSException {

        try {

            // Product lists are set without any credential provider or check.
            accessInvocation("setProductList", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        job.setProductList(productList[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRestartWorker(Uuid[] workUnitIDs, 
                                 final boolean[] restartWorker,
                                 final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each job's restart flag comes from restartWorker[idx] after that job's credential
            // check.
            accessInvocation("setRestartWorker", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.setRestartWorker(restartWorker[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTag(Uuid[] workUnitIDs,
                       final String[] tags,
                       final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Tags are replaced per job after the credential check; a null entry is passed through
            // unchanged.
            accessInvocation("setTag", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setTag(tags[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setApiTag(Uuid[] workUnitIDs,
                          final String[] apiTags,
                          final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // API tags use the same per-job check and indexed value as setTag.
            accessInvocation("setApiTag", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setApiTag(apiTags[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserName(Uuid[] workUnitIDs,
                            final String[] userNames,
                            final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        // Check that the user exists before setting it

        try {

            accessInvocation("setUserName", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        // The new owner's name must exist before anything else happens for this
                        // job.
                        checkUserExists(userNames[idx]);
                        // Changing the owner uses checkCredentialsOnlyOwner instead of the
                        // checkCredentials used by the other setters, and it runs only after the
                        // new name is known to exist.
                        checkCredentialsOnlyOwner(job, credentialProvider);
                        job.setUserName(userNames[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnvironmentVariableNames(Uuid[] workUnitIDs,
                                            final String[][] environmentVariableNames,
                                            final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each job gets its own row of variable names from environmentVariableNames[idx] after
            // its credential check.
            accessInvocation("setEnvironmentVariableNames",
                             new JobAccessInvocationWithoutReturn(workUnitIDs) {

                                 @Override
                                 public void invoke(Job job, int idx) throws MJSException {
                                     checkCredentials(job, credentialProvider);
                                     job.setEnvironmentVariableNames(environmentVariableNames[idx]);
                                 }
                             });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateJobCredentials(Uuid[] jobIDs,
                                     final CredentialProviderLocal jobCredentialProvider,
                                     final CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            // The two providers play different parts: credentialProvider authorises the caller on
            // each job, while jobCredentialProvider is what job.updateJobCredentials receives.
            accessInvocation("updateJobCredentials", new JobAccessInvocationWithoutReturn(jobIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.updateJobCredentials(jobCredentialProvider);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * Overload that also passes jobIdentities[idx], an identity per job parallel to jobIDs, along
     * with the shared job credential provider; the caller is still authorised on each job through
     * credentialProvider.
     */
    public void updateJobCredentials(Uuid[] jobIDs,
                                     final UserIdentity[] jobIdentities,
                                     final CredentialProviderLocal jobCredentialProvider,
                                     final CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {

        try {

            accessInvocation("updateJobCredentials", new JobAccessInvocationWithoutReturn(jobIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.updateJobCredentials(jobCredentialProvider, jobIdentities[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWorkUnitInfoSmallItems(Uuid[] workUnitIDs,
                                          WorkUnitInfo[] workUnitInfos,
                                          final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The cast checks the runtime type of the array, not of its elements: a WorkUnitInfo[]
            // that merely holds JobInfo objects still throws ClassCastException, which the catch
            // converts.
            final JobInfo[] jobInfos = (JobInfo[]) workUnitInfos;

            accessInvocation("setWorkUnitInfoSmallItems", new JobAccessInvocationWithoutReturn(workUnitIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    // Only the small items of the info at idx are applied, so no data-store
                    // wrapping is needed here, unlike in setWorkUnitInfo.
                    job.setWorkUnitInfoSmallItems(jobInfos[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void setWorkUnitInfo(Uuid[] workUnitIDs,
                                WorkUnitInfo[] workUnitInfos,
                                final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Subject to the same whole-array runtime type check as in setWorkUnitInfoSmallItems.
            final JobInfo[] jobInfos = (JobInfo[]) workUnitInfos;

            // Wrap data store items in these job infos
            wrapJobInfoDataStoreItems(jobInfos);

            // Data-store items inside the infos are wrapped before any job is visited; then each
            // job, after its credential check, takes the full info at its index.
            accessInvocation("setWorkUnitInfo", new JobAccessInvocationWithoutReturn(workUnitIDs) {
                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.setWorkUnitInfo(jobInfos[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobStatusData[] getStatusData(Uuid[] workUnitIDs) throws RemoteException, TransferableMJSException {

        try {

            // Status reads share RobustJobAccessInvocation with destroy, and no credential check
            // applies.
            return (JobStatusData[]) accessInvocation("getStatusData", 
                                                      new RobustJobAccessInvocation(workUnitIDs) {

                                                          // Sized to the ID array, so the result keeps one
                                                          // slot per requested ID whether or not a job was
                                                          // found for it.
                                                          private JobStatusData[] iGetJobStatus = new JobStatusData[workUnitIDs.length];

                                                          @Override
                                                          public void invoke(Job job, int idx) {
                                                              // This invoke declares no checked exception, unlike
                                                              // most overrides in this class.
                                                              iGetJobStatus[idx] = job.getStatusData();
                                                          }

                                                          // This object just returns missing jobs as null
                                                          @Override
                                                          protected void handleMissingJob(int idx) {
                                                              // The slot already holds null from array creation,
                                                              // so this assignment changes nothing for an
                                                              // untouched slot; it makes the value for a missing
                                                              // job explicit.
                                                              iGetJobStatus[idx] = null;
                                                          }

                                                          @Override
                                                          protected Object getReturnValue() {
                                                              return iGetJobStatus;
                                                          }
                                                      });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void submit(Uuid[] jobIDs,
                       Uuid[][] dependencyIDsArray,
                       CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        // Delegates to submit2 with JobExecutionOptions.JAVA_OVERRIDE as the execution options;
        // conversion of failures to TransferableMJSException happens there.
        submit2(jobIDs, JobExecutionOptions.JAVA_OVERRIDE, credentialProvider);
    }

    /**
     * Submits each job with the same execution options after checking the caller's credentials on
     * that job; submit routes through here with a fixed option.
     */
    public void submit2(Uuid[] jobIDs,
                        final JobExecutionOptions jobExecutionOptions,
                        final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            accessInvocation("submit", new JobAccessInvocationWithoutReturn(jobIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        // Submission happens only after the check passes for this job.
                        job.submit(jobExecutionOptions);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putKeyValueStoreEntry(Uuid[] jobIDs,
                                      final String[] keys,
                                      TransferableData[] values,
                                      final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // The values array is wrapped as a whole before any job is visited; keys[idx] and
            // values[idx] then go to the job at jobIDs[idx].
            wrapLargeDataItems(values);

            accessInvocation("putKeyValueStoreEntry", new JobAccessInvocationWithoutReturn(jobIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        // Both lookups use the same idx, so keys and values must be aligned with
                        // each other as well as with jobIDs.
                        job.putKeyValueStoreEntry(keys[idx], values[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LargeData[] getKeyValueStoreEntryWithDataStore(DataStore dataStore,
                                                          Uuid[] jobIDs,
                                                          final String[] keys,
                                                          CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Unlike the other key-value methods, this one checks credentials once for the whole
            // batch before reading, then fetches entries through the data-store-backed access with
            // keys parallel to the job list.
            checkCredentials(jobIDs, credentialProvider);

            // Create a data access for this data store
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(dataStore,
                fMinTransferUsingDataStore, fLargeDataBufferFactory);

            // Read the jobs into a list
            List<JobImpl> jobs = readJobs(jobIDs);

            // Get the entries
            try {

                // Return large data items
                return largeDataAccess.getKeyValueStoreEntry(jobs, keys);
            } finally {

                // Flush any outstanding items
                largeDataAccess.flushBuffer();

            }

        } catch (Throwable e) {

            // Failures from the batch check, the job reads, the fetch or the flush all leave
            // through this conversion.
            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readKeyValueStoreEntry(final OutputStream[] outputStreams,
                                       Uuid[] jobIDs,
                                       final String[] keys,
                                       final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Writes each job's entry for keys[idx] into outputStreams[idx]; the streams come from
            // the caller and are matched to jobs by index.
            accessInvocation("readKeyValueStoreEntry", new JobAccessInvocationWithoutReturn(jobIDs) {

                @Override
                public void invoke(Job job, int idx) throws MJSException {
                    checkCredentials(job, credentialProvider);
                    job.getKeyValueStoreEntry(outputStreams[idx], keys[idx]);
                }
            });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * Returns each job's entry for keys[idx] as a StreamSerializable after a per-job credential
     * check. It uses the plain JobAccessInvocation base rather than the small-return one, and its
     * result field is package-private instead of private.
     */
    public StreamSerializable[] getKeyValueStoreEntry(Uuid[] jobIDs,
                                                      final String[] keys,
                                                      final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            return (StreamSerializable[]) accessInvocation("getKeyValueStoreEntry",
                                                           new JobAccessInvocation(jobIDs) {

                        StreamSerializable[] iGetKeyValueEntries = new StreamSerializable[jobIDs.length];

                        @Override
                        public void invoke(Job job, int idx) throws MJSException {
                            checkCredentials(job, credentialProvider);
                            // The entry is stored at the same index as its job and key, so the
                            // result lines up with both input arrays.
                            iGetKeyValueEntries[idx] = job.getKeyValueStoreEntry(keys[idx]);
                        }

                        @Override
                        protected Object getReturnValue() {
                            return iGetKeyValueEntries;
                        }
                    });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[][] getKeyValueStoreKeys(Uuid[] jobIDs, CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Keys are returned only after a batch credential check; each job yields only its key
            // array, not the values.
            checkCredentials(jobIDs, credentialProvider);
            
            return (String[][]) accessInvocation("getKeyValueStoreKeys",
                                                 new JobAccessInvocationSmallReturn(jobIDs) {

                                                     String[][] iGetKeyValueStoreKeys = new String[jobIDs.length][];

                                                     @Override
                                                     public void invoke(Job job, int idx) throws MJSException {
                                                         // Rows start null and take each job's key array in
                                                         // ID order.
                                                         iGetKeyValueStoreKeys[idx] = job.getKeyValueStoreKeys();
                                                     }

                                                     @Override
                                                     protected Object getReturnValue() {
                                                         return iGetKeyValueStoreKeys;
                                                     }
                                                 });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeKeyValueEntry(Uuid[] jobIDs,
                                    final String[] keys,
                                    final CredentialProviderLocal credentialProvider) throws TransferableMJSException {

        try {

            // Each job removes only the key at its own index, after its credential check.
            accessInvocation("removeKeyValueEntry", new JobAccessInvocationWithoutReturn(jobIDs) {

                    @Override
                    public void invoke(Job job, int idx) throws MJSException {
                        checkCredentials(job, credentialProvider);
                        job.removeKeyValueEntry(keys[idx]);
                    }
                });

        } catch (Throwable e) {

            throw TransferableMJSException.createException(e);

        }
    }

    /**
     * @return List of jobs with the specified IDs
     * 
     * @throws StorageException When the underlying persistent storage cannot carry out the request
     * @throws WorkUnitNotFoundException When any job doesn't exist
     */
    private List<JobImpl> readJobs(Uuid[] jobIDs) throws MJSException {

        // The list is pre-sized to the ID count, and the loop appends in ID order, so index i of
        // the list matches jobIDs[i], which the index-based loop in getWorkUnitInfo depends on.
        List<JobImpl> jobs = new ArrayList<JobImpl>(jobIDs.length);

        for (Uuid jobID : jobIDs) {
            // The first ID that storage cannot read stops the loop with its exception, so callers
            // get either every job or none; an empty ID array gives an empty list.
            jobs.add(fStorage.readJob(jobID));
        }
        return jobs;
    }


}
