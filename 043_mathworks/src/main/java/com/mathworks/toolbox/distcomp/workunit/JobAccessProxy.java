/*
 * Gives client-side access to jobs held by a job manager. Each public method wraps one call on the
 * remote JobAccessRemote in an anonymous callback, hands it to the inherited invokeAndRetry,
 * setInvokeAndRetryWithDataStore or getInvokeAndRetryWithDataStore, and casts the returned Object
 * to the method's declared type. Methods that carry large data first pass their LargeDataItems
 * through putLargeInputsInDataStore, then send the modified items together with
 * getDataStoreProxy(). The two large-data getters work the other way: they fetch items remotely
 * and then fill them through getLargeOutputsFromDataStore. Each callback looks up the remote
 * object afresh through getRemoteObject, and updateDistcompProxy can replace the serialized proxy
 * it reads from with the job manager's current one.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public class JobAccessProxy extends WorkUnitAccessProxy implements JobAccessLocal {

    private static final long serialVersionUID = 1L;

    /**
     * The job manager is passed on to the superclass and also supplies the remote authentication;
     * a null jobManager fails with NullPointerException on getRemoteAuth before the superclass
     * constructor runs.
     */
    public JobAccessProxy(JobAccessRemote remoteObj, Uuid id, long timeout, JobManagerProxy jobManager)
	throws DistcompProxy.SerializeProxyException {
	super(remoteObj, id, timeout, jobManager, jobManager.getRemoteAuth());
    }

    /**
     * Every getter below uses this pattern: the remote call sits inside invoke() so that
     * invokeAndRetry can run it, and its Object result is cast back to the declared array type. A
     * remote result of any other type surfaces here as ClassCastException.
     */
    public String[] getName(final Uuid[] workUnits) throws RemoteException {
	return (String[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getName(workUnits);
		}
	    });
    }

    public String[] getTag(final Uuid[] workUnits) throws RemoteException {
	return (String[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getTag(workUnits);
		}
	    });
    }

    public Uuid[][] getTasks(final Uuid[] jobs) throws RemoteException {
	return (Uuid[][])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getTasks(jobs);
		}
	    });
    }

    /**
     * This overload also forwards tasksState unchanged and returns Uuid[][][] rather than
     * Uuid[][]; any grouping by task state is decided on the remote side, not here.
     */
    public Uuid[][][] getTasks(final Uuid[] jobs, final int[][] tasksState) throws RemoteException {
	return (Uuid[][][])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getTasks(jobs, tasksState);
		}
	    });
    }

   public boolean[] isRestartWorker(final Uuid[] jobs) throws RemoteException {
	return (boolean[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().isRestartWorker(jobs);
		}
	    });
    }

    public int[] getMaxWorkers(final Uuid[] jobs) throws RemoteException {
	return (int[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getMaxWorkers(jobs);
		}
	    });
    }

    public int[] getMinWorkers(final Uuid[] jobs) throws RemoteException {
	return (int[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getMinWorkers(jobs);
		}
	    });
    }

    public byte[][] getProductList(final Uuid[] jobs) throws RemoteException {
	return (byte[][])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getProductList(jobs);
		}
	    });
    }

    public String[][] getFileDepPathList(final Uuid[] jobs) throws RemoteException {
	return (String[][])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getFileDepPathList(jobs);
		}
	    });
    }

    public String[][] getPathList(final Uuid[] jobs) throws RemoteException {
	return (String[][])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getPathList(jobs);
		}
	    });
    }

    public String[] getUserName(final Uuid[] jobs) throws RemoteException {
	return (String[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getUserName(jobs);
		}
	    });
    }

    public Date[] getSubmitTime(final Uuid[] jobs) throws RemoteException {
	return (Date[])invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getSubmitTime(jobs);
		}
	    });
    }

    public int[] getMATLABExecutionMode(final Uuid[] jobs) throws RemoteException { 
        return (int[])invokeAndRetry(new InvocationAndRetry() { 
                public Object invoke() throws RemoteException { 
                    return getRemoteObject().getMATLABExecutionMode(jobs); 
                }
            }); 
    }

    /**
     * SET commands for work units
     */
    public void setName(final Uuid[] workUnits, final String[] names) throws RemoteException {
	// Setters use the same wrapping, but invoke() returns null and the result of invokeAndRetry is
	// discarded. Both arrays are forwarded unchanged, so this class does no check that their
	// lengths match.
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setName(workUnits, names);
		    return null;// Not used for void invoke()
		}
	    });
    }

    public void setUserName(final Uuid[] workUnits, final String[] userNames) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setUserName(workUnits, userNames);
		    return null;// Not used for void invoke()
		}
	    });
    }

    public void setTag(final Uuid[] workUnits, final String[] tags) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setTag(workUnits, tags);
		    return null;// Not used for void invoke()
		}
	    });
    }

    public void setRestartWorker(final Uuid[] jobs, final boolean[] restartWorker) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setRestartWorker(jobs, restartWorker);
		    return null;
		}
	    });
    }

    public void setMaxWorkers(final Uuid[] jobs, final int[] maxWorkers) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setMaxWorkers(jobs, maxWorkers);
		    return null;
		}
	    });
    }

    public void setMinWorkers(final Uuid[] jobs, final int[] minWorkers) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setMinWorkers(jobs, minWorkers);
		    return null;
		}
	    });
    }

    public void setProductList(final Uuid[] jobs, final byte[][] productList) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setProductList(jobs, productList);
		    return null;
		}
	    });
    }

    public void setFileDepPathList(final Uuid[] jobs, final String[][] pathList) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setFileDepPathList(jobs, pathList);
		    return null;
		}
	    });
    }

    public void setPathList(final Uuid[] jobs, final String[][] pathList) throws RemoteException {
	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setPathList(jobs, pathList);
		    return null;
		}
	    });
    }

    public void setMATLABExecutionMode(final Uuid[] jobs, final int[] executionMode) throws RemoteException { 
        invokeAndRetry(new InvocationAndRetry() { 
                public Object invoke() throws RemoteException { 
                    getRemoteObject().setMATLABExecutionMode(jobs, executionMode); 
                    return null;		// Doesn't matter as its a void set method...
                }
            }); 
    }


    /**
     * The large items are stored once, before the callback is built, so the upload is outside
     * invoke() and is not repeated if invoke() runs more than once. A DataStoreException from the
     * store stops the method before any remote call is made.
     */
    public void setFileDepData(final Uuid[] jobs,
			       final LargeDataItem[] largeDataItems) throws RemoteException, DataStoreException {

	// Store the large inputs in the data store before the remote call.
	LargeDataItem[] modifiedLDIs = putLargeInputsInDataStore(largeDataItems);

        // The data store proxy is fetched inside invoke(), so each run sends whatever
        // getDataStoreProxy() returns at that moment, along with the already-stored items.
        setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setFileDepData(getDataStoreProxy(), jobs, modifiedLDIs);
		    return null;
		}
	    });
    }

    /**
     * Same two-step flow as setFileDepData (store the large inputs, then make the remote call),
     * applied to job-scope data.
     */
    public void setJobScopeData(final Uuid[] jobs,
				final LargeDataItem[] largeDataItems) throws RemoteException, DataStoreException {

	// Store the large inputs in the data store before the remote call.
	LargeDataItem[] modifiedLDIs = putLargeInputsInDataStore(largeDataItems);

        setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().setJobScopeData(getDataStoreProxy(), jobs, modifiedLDIs);
		    return null;
		}
	    });
    }

    /**
     * The steps must run in this order: gather each task's LargeDataItems, store them, write the
     * returned items back into tasksInfos (this changes the caller's TaskInfo objects), then send
     * those updated infos remotely. Doing the remote call before the write-back would send the
     * items from before they were stored. The Uuid[] the remote side returns is passed back to the
     * caller.
     */
    public Uuid[] createTask(final Uuid[] jobs, final TaskInfo[] tasksInfos) throws RemoteException, DataStoreException, JobStateException {

	// Store the large inputs of each task in the data store.
	LargeDataItem[] modifiedLDIs = putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(tasksInfos));

	// Set the large info stored above back into the tasks.
	WorkUnitInfo.setWorkUnitInfoLargeDataItems(tasksInfos, modifiedLDIs);

	return (Uuid[])setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().createTask(getDataStoreProxy(), jobs, tasksInfos);
		}
	    });
    }

    /**
     * A null workers list is replaced by one holding a null entry per job.
     */
    public void submit(final Uuid[] jobs, final Uuid[][] workersToUseIDs) throws RemoteException {
	// Example: with 3 jobs and null workersToUseIDs this builds {null, null, null}, a non-null
	// outer array whose rows are null. If jobs is null in that case, NullPointerException is
	// thrown here, before any remote call.
	final Uuid[][] nonNullWorkersToUseIDs = workersToUseIDs==null ? new Uuid[jobs.length][] : workersToUseIDs;

	invokeAndRetry(new InvocationAndRetry() {
		public Object invoke() throws RemoteException {
		    getRemoteObject().submit(jobs, nonNullWorkersToUseIDs);
		    return null;
		}
	    });
    }

    /**
     * Reverse of the set flow: the remote call returns the items, and they are filled from the
     * data store only after the invocation has finished.
     */
    public LargeDataItem[] getFileDepData(final Uuid[] jobs) throws RemoteException {
	final LargeDataItem[] largeDataItems = (LargeDataItem[])getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getFileDepData(getDataStoreProxy(), jobs);
		}
	    });

	// Now take the actual data items we got and query the proxy to store the information into them.
	// This means the large data items we have now will contain the large information we need.
	return getLargeOutputsFromDataStore(largeDataItems);
    }

    public LargeDataItem[] getJobScopeData(final Uuid[] jobs) throws RemoteException {
	final LargeDataItem[] largeDataItems =  (LargeDataItem[])getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
		public Object invoke() throws RemoteException {
		    return getRemoteObject().getJobScopeData(getDataStoreProxy(), jobs);
		}
	    });

	// Now take the actual data items we got and query the proxy to store the information into them.
	// This means the large data items we have now will contain the large information we need.
	return getLargeOutputsFromDataStore(largeDataItems);
    }

    /**
     * The cast throws ClassCastException if the job manager's getJobAccess returns another type.
     * Once installed, the new proxy is what later getRemoteObject calls inside invoke() return.
     */
    @Override
    protected void updateDistcompProxy() throws RemoteException {
	// Point the underlying proxy at the serialised proxy of the job manager's current JobAccessProxy.
	setSerializedProxy(((JobAccessProxy)fJobManager.getJobAccess()).getSerializedProxy());
    }

    /**
     * Returns the remote deserialised object as a JobAccessRemote
     */
    private final JobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
	// The proxy is cast on every call rather than cached, which lets a proxy swapped in by
	// updateDistcompProxy take effect even in callbacks created earlier.
	return (JobAccessRemote)getSerializedProxy();
    }
}
