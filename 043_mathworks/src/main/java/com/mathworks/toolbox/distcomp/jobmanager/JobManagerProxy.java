package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.service.DistcompServiceProxy;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.DataStoreItem;
import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobInfoForCreation;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.io.IOException;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 *
 * JobManagerProxy is the client-side proxy used to talk to a JobManager.
 *
 * Most calls are forwarded to the JobManagerRemote; large job input data is
 * pushed to the data store before the job is created.
 *
 */


public class JobManagerProxy extends DistcompServiceProxy implements JobManagerLocal {

	/**
	 * Kept fixed so the serialized form of this proxy stays the same when the class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String fLookupURL;
	private LargeDataInvoker fLargeDataInvoker;
	private String fSessionID;
	private RemoteAuthorisationModule fRemoteAuth;
	

  public JobManagerProxy(JobManagerRemote remoteJobManager,
      Uuid uuid,
      long dataStoreMinLimit,
      String[] remoteSideIPsForTesting,
      String hostname,
      String instanceName,
      String lookupURL,
      String sessionID,
      RemoteAuthorisationModule remoteAuth,
      CryptoModule.Encryptor encryptor)

  throws IOException {
    super(remoteJobManager, uuid, remoteSideIPsForTesting, hostname, instanceName, encryptor);

    fLookupURL = lookupURL;
    // Inputs at or above dataStoreMinLimit are sent through the data store, not inside the remote
    // call itself.
    fLargeDataInvoker = new LargeDataInvoker(dataStoreMinLimit);
    fSessionID = sessionID;
    fRemoteAuth = remoteAuth;
  }
  
  public String getSessionID() {
  	return fSessionID;
  }
  
  public RemoteAuthorisationModule getRemoteAuth() {
  	return fRemoteAuth;
  }
  

  /**
   * <p>
   * pauseQueue() will stop JobRunner from dispatching new work to the worker pool.
   * </p>
   * 
   * @throws RemoteException
   */
  public void pauseQueue() throws RemoteException {
      getRemoteObject().pauseQueue();
  }
    
  /**
   * <p>
   * resumeQueue() allows new work to be dispatched to registered workers again.
   * </p>
   * 
   * @throws RemoteException
   */
  public void resumeQueue() throws RemoteException {
      getRemoteObject().resumeQueue();
  }
  
	/**
	 * 
	 * Returns a JobIDAndMLType object for each job in the JobManager.
	 * 
	 * @return Array of jobIDAndMLTypes
	 * @throws RemoteException
	 */
  public JobIDAndMLType[] getJobs() throws RemoteException {
  	return getRemoteObject().getJobs();
  }
	
  /**
	 * 
	 * Returns the JobIDAndMLType objects of the jobs in the JobManager,
	 * grouped by the states given in stateFilter.
	 * 
	 * @return 2 dimensional array JobIDAndMLTypes[][]
	 * @throws RemoteException
	 */
  public JobIDAndMLType[][] getJobs(int[] stateFilter) throws RemoteException {
  	return getRemoteObject().getJobs(stateFilter);
  }
  
  /**
   * The order matters. Large inputs are stored first, the job is then wrapped with the data store
   * proxy, and only after that is the remote create made. A DataStoreException stops the job from
   * being created at all.
   */
  public Uuid createJob(JobInfo jobToCreate)
  throws RemoteException, DataStoreException {
    
  	//If the job has any large input data arguments, then push it to the data store
    LargeDataItem[] itemArray = putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }));
    // The items returned from the data store replace the job's own items, so the remote call
    // carries those items and not the original ones.
    WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }, itemArray);
     
    // Make a JobInfoForCreation
    final JobInfoForCreation jobInfoWithProxy = new JobInfoForCreation(getDataStoreProxy(), jobToCreate);
    
    // Now call the remote method to create the job
    return (Uuid)setInvokeWithDataStore(new LargeDataInvoker.InvocationWithDataStore() {
      // The remote call runs through the LargeDataInvoker, so the data store is set up while the
      // job manager reads the job's inputs.
      public Object invoke() throws RemoteException {
    	  return getRemoteObject().createJob(jobInfoWithProxy);
      }
    });
  }

  public Uuid createParallelJob(JobInfo jobToCreate)
  throws RemoteException, DataStoreException {

  	//If the job has any large input data arguments, then push it to the data store
    LargeDataItem[] itemArray = putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }));
    WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }, itemArray);
     
    // Make a JobInfoForCreation
    final JobInfoForCreation jobInfoWithProxy = new JobInfoForCreation(getDataStoreProxy(), jobToCreate);
    
    // Now call the remote method to create the job
    return (Uuid)setInvokeWithDataStore(new LargeDataInvoker.InvocationWithDataStore() {
      public Object invoke() throws RemoteException {
        return getRemoteObject().createParallelJob(jobInfoWithProxy);
      }
    });
  }
  
  /**
   * The two byte arrays are final so the anonymous invocation can capture them. They are passed to
   * the remote side unchanged.
   */
  public Uuid createMatlabPoolJob(JobInfo jobToCreate, final byte[] nopFunction, final byte[] emptyCell)
  throws RemoteException, DataStoreException {

  	//If the job has any large input data arguments, then push it to the data store
    LargeDataItem[] itemArray = putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }));
    WorkUnitInfo.setWorkUnitInfoLargeDataItems(new JobInfo[] { jobToCreate }, itemArray);
     
    // Make a JobInfoForCreation
    final JobInfoForCreation jobInfoWithProxy = new JobInfoForCreation(getDataStoreProxy(), jobToCreate);
    
    // Now call the remote method to create the job
    return (Uuid)setInvokeWithDataStore(new LargeDataInvoker.InvocationWithDataStore() {
      public Object invoke() throws RemoteException {
        return getRemoteObject().createMatlabPoolJob(jobInfoWithProxy, nopFunction, emptyCell);
      }
    });
  }
 
	/**
	 * Return the number of workers that are available to run task now
	 *
	 * @return  numIdleWorkers    int
	 * @throws 	RemoteException
	 */
	public  int getNumIdleWorkers() throws RemoteException {
		return getRemoteObject().getNumIdleWorkers();
	}
	
	/**
	 * Return the number of workers that are busy running tasks
	 *
	 * @return  numbusyWorkers    int
	 * @throws 	RemoteException
	 */
	public  int getNumBusyWorkers() throws RemoteException {
		return getRemoteObject().getNumBusyWorkers();
	}

	/**
	 * Return the workers that are available to run tasks now
	 *
	 * @return  idleWorkers    Worker[]
	 * @throws 	RemoteException
	 */
	public Worker[] getIdleWorkers() throws RemoteException {
		return getRemoteObject().getIdleWorkers();
	}
	
	/**
	 * Return the workers that are busy running tasks
	 *
	 * @return  busyWorkers    Worker[]
	 * @throws 	RemoteException
	 */
	public Worker[] getBusyWorkers() throws RemoteException {
		return getRemoteObject().getBusyWorkers();
	}
	
	/**
	 * Return an object that can be used to access jobs
	 *
	 * @return  jobAccess    JobAccessLocal
	 * @throws 	RemoteException
	 */
	public JobAccessLocal getJobAccess() throws RemoteException {
		return getRemoteObject().getJobAccess();
	}
	
	/**
	 * Return an object that can be used to access parallel jobs
	 *
	 * @return  parallelJobAccess   ParallelJobAccessLocal
	 * @throws RemoteException
	 */
	public ParallelJobAccessLocal getParallelJobAccess() throws RemoteException {
		return getRemoteObject().getParallelJobAccess();
	}
	
	/**
	 * Return a TaskAccessLocal object.  
	 * 
	 * @return a TaskAccessLocal object
	 * @throws RemoteException
	 */
	public TaskAccessLocal getTaskAccess() throws RemoteException {
		return getRemoteObject().getTaskAccess();
	}

   /**
    * Returns a WorkerRegistration through which a worker can report
    * its presence to the MJS.
    * 
    * @return    The <tt>WorkerRegistration</tt> provides methods
    *            that allow the worker to report its state to the MJS
    *           
    * @throws    RemoteException if a remote communications error occurred
    */
   public WorkerRegistration getWorkerRegistration() throws RemoteException {
     return getRemoteObject().getWorkerRegistration();
   }
   
   
   /**
    * The server calls back into the client, and that callback makes a getState call through this
    * proxy.
    */
   public void testTwoWayBasicCommunication() throws RemoteException {
     CommTestInfo commTestInfo = new BasicCommTestInfo(this);
     testTwoWayCommunication(commTestInfo);
   }

   /**
    * Holds the proxy itself, so the callback checks the whole round trip through the job manager's
    * remote object.
    */
   private static class BasicCommTestInfo implements CommTestInfo {
     private JobManagerProxy fJobManagerProxy;

     public BasicCommTestInfo(JobManagerProxy jobManagerProxy) {
       fJobManagerProxy = jobManagerProxy;
     }

     public void testCommunication() throws RemoteException {
       // Make a getState through the proxy so we can be really sure comms work 
       fJobManagerProxy.getState();
     }
   }

   /**
    * Same check as the basic test, but the callback reads from the data store instead of asking
    * for the state.
    */
   public void testTwoWayDataStoreCommunication() throws RemoteException {
     DataStoreProxy dataStoreProxy = getDataStoreProxy();
     CommTestInfo commTestInfo = new DataStoreCommTestInfo(dataStoreProxy);
     testTwoWayCommunication(commTestInfo);
   }

   private static class DataStoreCommTestInfo implements CommTestInfo {
     private final DataStoreProxy fDataStoreProxy;

     DataStoreCommTestInfo(DataStoreProxy dataStoreProxy) {
       this.fDataStoreProxy = dataStoreProxy;
     }

     public void testCommunication() throws RemoteException {
       if (fDataStoreProxy != null) {
         // Item 0 is read at position 0. A read that returns without an exception is what counts
         // as success here.
         DataStoreItem item = new DataStoreItem(0);
         fDataStoreProxy.read(item, 0);
       } else {
         // A missing data store proxy is reported as a DistcompException, so a bare
         // NullPointerException does not come out of the callback.
         throw new DistcompException(new NullPointerException("DataStoreProxy was null"));
       }
     }
   }
   
   public void testTwoWayCommunication(CommTestInfo commTestInfo) throws RemoteException {
     getRemoteObject().testTwoWayCommunication(commTestInfo);
   }
   

   // JobManager-specific operations
	/**
	 * 
	 * Promote a job up priority so that it run before other jobs with lower priorities
	 * 
	 * @param jobID the ID of the job you want to promote. 
	 * 
	 * @throws RemoteException
	 */
	public void promote(Uuid jobID) throws RemoteException {
		getRemoteObject().promote(jobID);
	}
	
	/**
	 * 
	 * Demote a job down priority so that it runs after other jobs with higher priorities
	 * 
	 * @param jobID  the ID of the job you want to demote. 
	 * @throws RemoteException
	 */
	public void demote(Uuid jobID) throws RemoteException {
		getRemoteObject().demote(jobID);
	}
	
	
	/**
	 * 
	 * Get JobManager Lookup URL
	 *
	 * @return the url that locates the remote JobManager
	 */
	public String getLookupURL() throws RemoteException {
		// Returns the value given to the constructor and makes no remote call, even though the
		// method declares RemoteException.
		return fLookupURL;
	}


	public void removeWorker(Uuid workerID) throws RemoteException {
		getRemoteObject().removeWorker(workerID);		
	}

  private DataStoreProxy getDataStoreProxy() throws DistcompException {
    return fLargeDataInvoker.getDataStoreProxy();
  }
  
  public long getDataStoreMinLimit() {
    return fLargeDataInvoker.getDataStoreMinLimit();
  }
  
  private LargeDataItem[] putLargeInputsInDataStore(com.mathworks.toolbox.distcomp.util.LargeDataItem[] itemArray) throws DistcompException, DataStoreException {
    return fLargeDataInvoker.putLargeInputsInDataStore(itemArray);
  }
  
  private Object setInvokeWithDataStore(LargeDataInvoker.InvocationWithDataStore invocationWithDataStore) throws RemoteException {
    return fLargeDataInvoker.setInvokeWithDataStore(invocationWithDataStore);
  }
  
  /**
   * Every forwarded call turns the serialized proxy back into an object first. If that fails, the
   * call throws DeserializeProxyException before anything reaches the server.
   */
  private final JobManagerRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
    return (JobManagerRemote)getSerializedProxy();
  }
}
