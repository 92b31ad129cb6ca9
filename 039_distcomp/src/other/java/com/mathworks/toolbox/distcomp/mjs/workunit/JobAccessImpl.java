/*
 * Serves batched remote reads and writes of job properties. Each public method takes an array of
 * job Uuids, plus parallel argument arrays where needed, and its results sit in the same
 * positions. Small values go through the inherited accessInvocation: an anonymous
 * AccessInvocationSmallReturn fills slot invocationIndex of a result array that getReturnValue
 * hands back, and setters use AccessInvocationWithoutReturn. The large byte payloads (file
 * dependency data, job scope data and attached file paths) take a different route: JobImpl objects
 * are read straight from storage and passed, with a DataAccessor, to a DataStoreBackedDataSender
 * built with the inherited threshold fMinTransferUsingDataStore. Every public method catches any
 * Throwable and rethrows what TransferableMJSException.createException builds from it.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedDataSender;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Implementation of {@link JobAccessRemote}. Most methods should eventually call
 * {@link #accessInvocation(AccessInvocation)} to do the actual work of getting/setting a field on a
 * {@link JobImpl}.
 * 
 */
public class JobAccessImpl extends WorkUnitAccessImpl implements JobAccessRemote {
	/**
	 * Passes all three arguments unchanged to WorkUnitAccessImpl. This class declares no fields of
	 * its own and works through the inherited fStorage and fMinTransferUsingDataStore.
	 */
	public JobAccessImpl(long requestID, WorkUnitStorage storage, AuthorisationModule authModule) {
		super(requestID, storage, authModule);
	}

	/**
	 * Adds taskInfos[i] as a new task to the job reached with invocationIndex i, and puts the new
	 * task's Uuid at index i of the result. For uuids {A, B} and taskInfos {t0, t1}, the result is
	 * {task made from t0 in A, task made from t1 in B}. An index past the end of taskInfos throws
	 * ArrayIndexOutOfBoundsException inside invoke, and the catch converts it.
	 */
	@Override
	public Uuid[] createTask(final Uuid[] uuids, final TaskInfo[] taskInfos, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			return (Uuid[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				// Sized from uuids so there is one slot per requested job. getReturnValue returns
				// this same array, so each position holds what invoke wrote for that
				// invocationIndex.
				private Uuid[] iCreatedTasks = new Uuid[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					// The credential check runs before createTask, so a job that fails
					// authorisation gets no new task.
					checkCredentials(WU, credentialProvider);
					iCreatedTasks[invocationIndex] = ((Job)WU).createTask(taskInfos[invocationIndex]);
				}

				@Override
				protected Object getReturnValue() {
					return iCreatedTasks;
				}
			});
		} catch (Throwable t) {
			// Any failure is wrapped here, including a ClassCastException from the Job cast or an
			// index error from a short taskInfos array.
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Reads through the WorkUnit interface without casting to Job, and takes no credential
	 * provider. Row i is the user list of the job at that index.
	 */
	@Override
	public String[][] getAuthorisedUsers(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (String[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				// Only the outer array is allocated. Each row is the array the work unit returns,
				// so rows can differ in length.
				private String[][] iGetAuthorisedUsers = new String[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetAuthorisedUsers[invocationIndex] = WU.getAuthorisedUsers();
				}

				@Override
				protected Object getReturnValue() {
					return iGetAuthorisedUsers;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public boolean[] getAutoAttachFiles(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (boolean[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				// A primitive boolean array, so any slot that invoke never writes reads as false.
				private boolean[] iGetAutoAttachFiles = new boolean[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					// The cast to Job throws ClassCastException if the work unit is some other
					// kind, and the catch below converts it.
					iGetAutoAttachFiles[invocationIndex] = ((Job)WU).getAutoAttachFiles();
				}

				@Override
				protected Object getReturnValue() {
					return iGetAutoAttachFiles;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Bypasses accessInvocation. The jobs are loaded with readJobs and handed to a sender,
	 * together with an accessor that offers a size, a whole-array read and a chunked stream read.
	 * Authorisation is not done here but is supplied to the sender through the accessor's
	 * doCredentialCheck.
	 */
	@Override
	public LargeData[] getFileDepData(DataStore dataStore, Uuid[] uuids, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
		try {
			// Loading comes before any credential check, so a work unit that is not a JobImpl
			// fails the whole call here, before any data is sent.
			List<JobImpl> jobs = readJobs(uuids);
			DataAccessor<JobImpl> dataAccessor = createFileDepDataAccessor(credentialProvider);
			// A new sender for each call, bound to this call's dataStore and the inherited
			// transfer threshold.
			DataStoreBackedDataSender<JobImpl> sender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
			return sender.transferData(jobs, dataAccessor);
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Creates a DataAccessor for accessing the file dependency data. 
	 */
	private DataAccessor<JobImpl> createFileDepDataAccessor(final CredentialProviderLocal credentialProvider) {
		// Captures credentialProvider, so every job given to this accessor is checked against the
		// same caller credentials. All four methods read the file dependency field of the job they
		// are given.
		DataAccessor<JobImpl> dataAccessor = new DataAccessor<JobImpl>() {
			@Override
			public void doCredentialCheck(JobImpl j) throws AuthorisationFailedException, CredentialStorageException {
				// The same inherited check that createTask and most setters use, applied to one
				// job at a time.
				checkCredentials(j, credentialProvider);
			}

			@Override
			public long getDataSize(JobImpl j) {
				// Gives the payload size without reading the bytes themselves.
				return j.getFileDepDataSize();
			}
			
			@Override
			public byte[] getDataDirect(JobImpl j) throws MJSException {
				// Returns the whole payload as one in-memory byte array.
				return j.getFileDepData();
			}

			@Override
			public void getDataViaStream(JobImpl j, OutputStream os, long chunkSize) throws MJSException {
				// Writes the same payload into os, passing chunkSize through to the job; this is
				// the alternative to building one array.
				j.getFileDepData(os, chunkSize);
			}
		};
		return dataAccessor;
	}
	
	
	@Override
	public String[][] getFileDepPathList(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (String[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private String[][] iGetFileDepPathList = new String[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetFileDepPathList[invocationIndex] = ((Job)WU).getFileDepPathList();
				}

				@Override
				protected Object getReturnValue() {
					return iGetFileDepPathList;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public String[][] getAutoAttachedFileList(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (String[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private String[][] iGetAutoAttachedFileList = new String[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetAutoAttachedFileList[invocationIndex] = ((Job)WU).getAutoAttachedFileList();
				}

				@Override
				protected Object getReturnValue() {
					return iGetAutoAttachedFileList;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public LargeData[] getJobScopeData(DataStore dataStore, Uuid[] uuids, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
		try {
			List<JobImpl> jobs = readJobs(uuids);
			DataAccessor<JobImpl> dataAccessor = createJobScopeDataAccessor(credentialProvider);
			DataStoreBackedDataSender<JobImpl> sender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
			return sender.transferData(jobs, dataAccessor);
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Creates a DataAccessor for accessing the job scope data. 
	 */
	private DataAccessor<JobImpl> createJobScopeDataAccessor(final CredentialProviderLocal credentialProvider) {
		// Differs from the file dependency accessor only in which JobImpl field its size, direct
		// and stream methods read.
		DataAccessor<JobImpl> dataAccessor = new DataAccessor<JobImpl>() {
			@Override
			public void doCredentialCheck(JobImpl j) throws AuthorisationFailedException, CredentialStorageException {
				checkCredentials(j, credentialProvider);
			}

			@Override
			public long getDataSize(JobImpl j) {
				return j.getJobScopeDataSize();
			}
			
			@Override
			public byte[] getDataDirect(JobImpl j) throws MJSException {
				return j.getJobScopeData();
			}

			@Override
			public void getDataViaStream(JobImpl j, OutputStream os, long chunkSize) throws MJSException {
				j.getJobScopeData(os, chunkSize);
			}
		};
		return dataAccessor;
	}
	
	@Override
	public LargeData[] getAttachedFilePaths(DataStore dataStore, Uuid[] uuids, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
		try {
			List<JobImpl> jobs = readJobs(uuids);
			DataAccessor<JobImpl> dataAccessor = createAttachedFilePathsAccessor(credentialProvider);
			DataStoreBackedDataSender<JobImpl> sender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
			return sender.transferData(jobs, dataAccessor);
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Creates a DataAccessor for accessing the attached file paths. 
	 */
	private DataAccessor<JobImpl> createAttachedFilePathsAccessor(final CredentialProviderLocal credentialProvider) {
		// A third accessor of the same shape. getWorkUnitInfo adds it last, which puts its results
		// in column 2 of the sender output.
		DataAccessor<JobImpl> dataAccessor = new DataAccessor<JobImpl>() {
			@Override
			public void doCredentialCheck(JobImpl j) throws AuthorisationFailedException, CredentialStorageException {
				checkCredentials(j, credentialProvider);
			}

			@Override
			public long getDataSize(JobImpl j) {
				return j.getAttachedFilePathsSize();
			}
			
			@Override
			public byte[] getDataDirect(JobImpl j) throws MJSException {
				return j.getAttachedFilePaths();
			}

			@Override
			public void getDataViaStream(JobImpl j, OutputStream os, long chunkSize) throws MJSException {
				j.getAttachedFilePaths(os, chunkSize);
			}
		};
		return dataAccessor;
	}
	
	
	/**
	 * Returns each job's execution mode as the raw int the job reports. No credential provider is
	 * taken for this read.
	 */
	@Override
	public int[] getMATLABExecutionMode(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (int[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private int[] iMATLABExecutionModes = new int[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iMATLABExecutionModes[invocationIndex] = ((Job)WU).getMATLABExecutionMode();
				}

				@Override
				protected Object getReturnValue() {
					return iMATLABExecutionModes;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * One int per job. A slot that invoke never reaches stays 0.
	 */
	@Override
	public int[] getMaxWorkers(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (int[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private int[] iGetMaxWorkers = new int[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetMaxWorkers[invocationIndex] = ((Job)WU).getMaxWorkers();
				}

				@Override
				protected Object getReturnValue() {
					return iGetMaxWorkers;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Read separately from the maximum. Each row index matches the uuids index that invoke was
	 * called with.
	 */
	@Override
	public int[] getMinWorkers(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (int[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private int[] iGetMinWorkers = new int[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetMinWorkers[invocationIndex] = ((Job)WU).getMinWorkers();
				}

				@Override
				protected Object getReturnValue() {
					return iGetMinWorkers;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Same single-int read pattern as getMaxWorkers, applied to the job's thread count.
	 */
	@Override
	public int[] getNumThreads(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (int[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private int[] iGetNumThreads = new int[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetNumThreads[invocationIndex] = ((Job)WU).getNumThreads();
				}

				@Override
				protected Object getReturnValue() {
					return iGetNumThreads;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Only the outer array is allocated; each row is the path array the job returns.
	 */
	@Override
	public String[][] getPathList(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (String[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private String[][] iGetPathList = new String[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetPathList[invocationIndex] = ((Job)WU).getPathList();
				}

				@Override
				protected Object getReturnValue() {
					return iGetPathList;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Each row is the job's product list as raw bytes, stored exactly as returned.
	 */
	@Override
	public byte[][] getProductList(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (byte[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private byte[][] iGetProductList = new byte[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetProductList[invocationIndex] = ((Job)WU).getProductList();
				}

				@Override
				protected Object getReturnValue() {
					return iGetProductList;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * The array parameter here is named uuid. The anonymous class reads it in a field initializer,
	 * which requires it to stay effectively final.
	 */
	@Override
	public Date[] getSubmitTime(Uuid[] uuid) throws RemoteException, TransferableMJSException {
		try {
			return (Date[])accessInvocation(new AccessInvocationSmallReturn(uuid) {

				private Date[] iSubmitTimes = new Date[uuid.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iSubmitTimes[invocationIndex] = ((Job)WU).getSubmitTime();
				}

				@Override
				protected Object getReturnValue() {
					return iSubmitTimes;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Cast to Job and read the tag into slot invocationIndex; no credential provider is involved.
	 */
	@Override
	public String[] getTag(Uuid[] uuid) throws RemoteException, TransferableMJSException {
		try {
			return (String[])accessInvocation(new AccessInvocationSmallReturn(uuid) {

				private String[] iTags = new String[uuid.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iTags[invocationIndex] = ((Job)WU).getTag();
				}

				@Override
				protected Object getReturnValue() {
					return iTags;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Same single-string read as getTag, against the API tag field.
	 */
	@Override
	public String[] getApiTag(Uuid[] uuid) throws RemoteException, TransferableMJSException {
		try {
			return (String[])accessInvocation(new AccessInvocationSmallReturn(uuid) {
				private String[] iApiTags = new String[uuid.length];
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) {
					iApiTags[invocationIndex] = ((Job)WU).getApiTag();
				}
				@Override
				protected Object getReturnValue() {
					return iApiTags;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Declares MJSException rather than TransferableMJSException, but the catch still routes every
	 * failure through TransferableMJSException.createException.
	 */
	@Override
	public Uuid[][] getTasks(Uuid[] uuids) throws RemoteException, MJSException {
		try {
			return (Uuid[][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private Uuid[][] iGetTasks = new Uuid[uuids.length][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetTasks[invocationIndex] = ((Job)WU).getTasks();
				}

				@Override
				protected Object getReturnValue() {
					return iGetTasks;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * taskStates is parallel to uuids. Row i of the result is what job i returns for row i of
	 * taskStates. For jobs {A, B} and taskStates {{s1}, {s1, s2}}, result row 0 comes from
	 * A.getTasks({s1}) and row 1 from B.getTasks({s1, s2}).
	 */
	@Override
	public Uuid[][][] getTasks(Uuid[] uuids, final int[][] taskStates) throws RemoteException, TransferableMJSException {
		try {
			return (Uuid[][][])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				// Only the outermost level, one entry per job, is allocated here. The inner levels
				// are whatever Job.getTasks(int[]) returns.
				private Uuid[][][] iGetTasks = new Uuid[uuids.length][][];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetTasks[invocationIndex] = ((Job)WU).getTasks(taskStates[invocationIndex]);
				}

				@Override
				protected Object getReturnValue() {
					return iGetTasks;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Read through the WorkUnit interface, so no Job cast is needed for this field.
	 */
	@Override
	public String[] getUserName(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (String[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				private String[] iGetUserName = new String[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetUserName[invocationIndex] = WU.getUserName();
				}

				@Override
				protected Object getReturnValue() {
					return iGetUserName;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Declares no RemoteException and takes no credential provider. Here invoke is protected and
	 * listed after getReturnValue; member order has no effect.
	 */
	@Override
	public String[] getMATLABRelease(Uuid[] uuids) throws TransferableMJSException {
		try {
			return (String[])accessInvocation(new AccessInvocationSmallReturn(uuids) {
				private String[] iGetMATLABRelease = new String[uuids.length];
				@Override
				protected Object getReturnValue() {
					return iGetMATLABRelease;
				}
				@Override
				protected void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetMATLABRelease[invocationIndex] = ((Job)WU).getMATLABRelease(); 
				}
			});
		}  catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}		
	}
	
	/**
	 * Returns only what getWorkUnitInfo on each work unit gives, with no data fields added from
	 * the sender.
	 */
	@Override
	public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] uuids) throws TransferableMJSException {
		try {
			return (WorkUnitInfo[])accessInvocation(new AccessInvocationSmallReturn(uuids) {
				// Declared as WorkUnitInfo[] but created as JobInfo[], so the returned array's
				// runtime type is JobInfo[] and a caller can cast it. Storing a WorkUnitInfo that
				// is not a JobInfo would throw ArrayStoreException.
				private WorkUnitInfo[] iGetWorkUnitInfo = new JobInfo[uuids.length];
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetWorkUnitInfo[invocationIndex] = WU.getWorkUnitInfo();
				}
				
				@Override
				protected Object getReturnValue() {
					return iGetWorkUnitInfo;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}
	
	
	/**
	 * Builds full job infos in two passes. First accessInvocation gathers the small items; then
	 * the three data fields are fetched through the sender and set on each info. The second pass
	 * reads the jobs from storage again with readJobs.
	 */
	@Override
	public WorkUnitInfo[] getWorkUnitInfo(DataStore dataStore, Uuid[] uuids, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
		try {

			// Get the JobInfo (everything except the data fields) 
			JobInfo[] JobInfo = (JobInfo[])accessInvocation(new AccessInvocationSmallReturn(uuids) {
				// Must be created as JobInfo[]. The cast to JobInfo[] on the returned object would
				// throw ClassCastException if this were a plain WorkUnitInfo[].
				private WorkUnitInfo[] iJobInfos = new JobInfo[uuids.length];
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iJobInfos[invocationIndex] = WU.getWorkUnitInfo();
				}
				@Override
				protected Object getReturnValue() {
					return iJobInfos;
				}
			});			

			// Access the data fields 
			List<DataAccessor<JobImpl>> list = new ArrayList<DataAccessor<JobImpl>>();	
			// The order of these three adds fixes each field's column in transferableData: 0 is
			// file dependency data, 1 is job scope data and 2 is attached file paths. Reordering
			// them would put the wrong data into each setter below.
			list.add(createFileDepDataAccessor(credentialProvider));
			list.add(createJobScopeDataAccessor(credentialProvider));
			list.add(createAttachedFilePathsAccessor(credentialProvider));			

			// Add all the data fields to the JobInfos
			List<JobImpl> jobs = readJobs(uuids);
			// Built once and shared by all three accessors for this call.
			DataStoreBackedDataSender<JobImpl> sender = new DataStoreBackedDataSender<JobImpl>(dataStore, fMinTransferUsingDataStore);
			// A two-dimensional result, indexed first by the job's position in jobs and then by
			// the accessor's position in list.
			TransferableData[][] transferableData = sender.transferData(jobs, list);
			// Pairs row x of the sender output with JobInfo[x], which holds because readJobs keeps
			// the uuids order. For uuids {A, B}, transferableData[1][2] becomes B's attached file
			// paths.
			for (int x = 0; x < uuids.length; x++) {
				JobInfo[x].setFileDepData(transferableData[x][0]);
				JobInfo[x].setJobScopeData(transferableData[x][1]);
				JobInfo[x].setAttachedFilePaths(transferableData[x][2]);
			}
			
			// Each JobInfo now carries both its small items and its three data fields.
			return JobInfo;
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public boolean[] isRestartWorker(Uuid[] uuids) throws RemoteException, TransferableMJSException {
		try {
			return (boolean[])accessInvocation(new AccessInvocationSmallReturn(uuids) {

				// A primitive array, so any slot that is not written stays false.
				private boolean[] iGetRestartWorker = new boolean[uuids.length];
				
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					iGetRestartWorker[invocationIndex] = ((Job)WU).isRestartWorker();
				}

				@Override
				protected Object getReturnValue() {
					return iGetRestartWorker;
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Checks every named user for existence before the caller's credentials, and writes the list
	 * only after both pass, so one unknown name leaves that job's list unchanged. An empty row
	 * skips the existence loop and passes an empty array to setAuthorisedUsers.
	 */
	@Override
	public void setAuthorisedUsers(Uuid[] uuids, final String[][] userNames, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					// A null row throws NullPointerException here, and the catch converts it.
					for(String userName : userNames[invocationIndex]) {
						checkUserExists(userName);
					}
					checkCredentials(WU, credentialProvider);
					((Job)WU).setAuthorisedUsers(userNames[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}
	
	/**
	 * attachFiles[i] is written to the job at invocationIndex i, after that job's credentials
	 * pass.
	 */
	@Override
	public void setAutoAttachFiles(Uuid[] uuids, final boolean[] attachFiles, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setAutoAttachFiles(attachFiles[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Casts to JobInfo's implementing type JobImpl, whose setFileDepDataItem takes the
	 * TransferableData, rather than to the Job interface that the scalar setters use.
	 */
	@Override
	public void setFileDepData(Uuid[] uuids, final TransferableData[] fileDepData, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((JobImpl)WU).setFileDepDataItem(fileDepData[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * The credential check precedes the write, so an unauthorised caller leaves the path list
	 * unchanged.
	 */
	@Override
	public void setFileDepPathList(Uuid[] uuids, final String[][] pathList, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setFileDepPathList(pathList[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Same check-then-write pattern, applied to the auto-attached file list.
	 */
	@Override
	public void setAutoAttachedFileList(Uuid[] uuids, final String[][] fileList, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setAutoAttachedFileList(fileList[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}
	
	/**
	 * Casts to JobImpl for setJobScopeDataItem, the job scope counterpart of setFileDepData.
	 */
	@Override
	public void setJobScopeData(Uuid[] uuids, final TransferableData[] jobScopeData, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((JobImpl)WU).setJobScopeDataItem(jobScopeData[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Casts to JobImpl for setAttachedFilePathsItem, with the same check-then-write order as the
	 * other data setters.
	 */
	@Override
	public void setAttachedFilePaths(Uuid[] uuids, final TransferableData[] attachedFilePaths, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((JobImpl)WU).setAttachedFilePathsItem(attachedFilePaths[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Takes no credential provider, so invoke writes the mode with no credential check before it.
	 */
	@Override
	public void setMATLABExecutionMode(Uuid[] uuids, final int[] executionMode) throws RemoteException, TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					((Job)WU).setMATLABExecutionMode(executionMode[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Each job i gets maxWorkers[i], passed as given. The minimum is set by a separate call.
	 */
	@Override
	public void setMaxWorkers(Uuid[] uuids, final int[] maxWorkers, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setMaxWorkers(maxWorkers[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Mirrors setMaxWorkers for the minimum, with the check made before the write.
	 */
	@Override
	public void setMinWorkers(Uuid[] uuids, final int[] minWorkers, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setMinWorkers(minWorkers[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}


	/**
	 * numThreads[i] goes to job i only after that job's credentials pass.
	 */
	@Override
	public void setNumThreads(Uuid[] uuids, final int[] numThreads, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setNumThreads(numThreads[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Writes the MATLAB path list, not the file dependency path list handled by
	 * setFileDepPathList.
	 */
	@Override
	public void setPathList(Uuid[] uuids, final String[][] pathList, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setPathList(pathList[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Takes no credential provider, so invoke writes the product bytes with no credential check
	 * before it.
	 */
	@Override
	public void setProductList(Uuid[] uuids, final byte[][] productList) throws RemoteException, TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					((Job)WU).setProductList(productList[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * Same check-then-write pattern, applied to the restart-worker flag.
	 */
	@Override
	public void setRestartWorker(Uuid[] uuids, final boolean[] restartWorker, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setRestartWorker(restartWorker[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * tags[i] is written to job i after its credential check.
	 */
	@Override
	public void setTag(Uuid[] uuids, final String[] tags, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setTag(tags[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}
	
	/**
	 * Mirrors setTag for the API tag field.
	 */
	@Override
	public void setApiTag(Uuid[] uuids, final String[] apiTags, final CredentialProviderLocal credentialProvider)  throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).setApiTag(apiTags[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
		
	}

	/**
	 * Checks that the new name exists, then uses checkCredentialsOnlyOwner rather than the
	 * checkCredentials the other setters use. The name is written only after both checks pass.
	 */
	@Override
	public void setUserName(Uuid[] uuids, final String[] userNames, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkUserExists(userNames[invocationIndex]);
					checkCredentialsOnlyOwner(WU, credentialProvider);
					((Job)WU).setUserName(userNames[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public void setWorkUnitInfoSmallItems(Uuid[] uuids, WorkUnitInfo[] JobInfo,
			final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			// Cast to JobInfo[] here so we can just reference JobInfo in invoke below.
			final JobInfo[] jobInfos = (JobInfo[])JobInfo;
			// The cast runs before accessInvocation, so an array not created as JobInfo[] fails
			// the whole call with ClassCastException before any job is touched.
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					// Hands the whole JobInfo to the work unit, which applies only its small
					// items.
					WU.setWorkUnitInfoSmallItems(jobInfos[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	@Override
	public void setWorkUnitInfo(Uuid[] uuids, WorkUnitInfo[] JobInfo, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			// Cast to JobInfo[] here so we can just reference JobInfo in invoke below.
			final JobInfo[] jobInfos = (JobInfo[])JobInfo;
			// The same up-front cast applies, so a mistyped array fails before any job is read.
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					// Hands the JobInfo to setWorkUnitInfo rather than setWorkUnitInfoSmallItems,
					// after the same credential check.
					WU.setWorkUnitInfo(jobInfos[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}

	/**
	 * workersToUse[i] is the array of worker Uuids passed to job i's submit. The credentials are
	 * checked first, so an unauthorised caller submits nothing for that job.
	 */
	@Override
	public void submit(Uuid[] uuids, final Uuid[][] workersToUse, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		try {
			accessInvocation(new AccessInvocationWithoutReturn(uuids) {
				@Override
				public void invoke(WorkUnit WU, int invocationIndex) throws MJSException {
					checkCredentials(WU, credentialProvider);
					((Job)WU).submit(workersToUse[invocationIndex]);
				}
			});
		} catch (Throwable t) {
			throw TransferableMJSException.createException(t);
		}
	}
	
	/**
	 * Create a list containing all the specified jobs, read from the work unit storage.
	 * @param jobs Uuids of the jobs to access
	 * @return The list of jobs
	 */
	private List<JobImpl> readJobs(Uuid[] jobs) throws MJSException {
		// Sized to the input length. A Uuid that appears twice is read and added twice, and an
		// empty array gives an empty list.
		List<JobImpl> ret = new ArrayList<JobImpl>(jobs.length);
		for (Uuid jobUuid : jobs) {
			// The cast assumes storage returns a JobImpl. List order follows the input array,
			// which getWorkUnitInfo relies on when it pairs sender rows with JobInfo entries.
			ret.add((JobImpl) fStorage.readWorkUnit(jobUuid));
		}
		return ret;
	}

}
