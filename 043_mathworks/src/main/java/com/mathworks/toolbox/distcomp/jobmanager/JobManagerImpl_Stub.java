/*
 * Forwards job manager operations from a client to a remote object. Every public method hands its
 * arguments, a cached reflective Method and a fixed long to the RemoteRef given at construction,
 * then casts or unboxes the reply to the declared return type. The static initializer resolves all
 * Method handles once, when the class is loaded, from four interfaces: JobManagerRemote,
 * JobManager, DistcompService and DistcompServiceRemote. Runtime and remote exceptions reach the
 * caller unchanged. Any other checked exception is wrapped in UnexpectedException. The stub keeps
 * no state beyond the remote reference and these static tables, so its methods can be called in
 * any order.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.id.Uuid;

/**
 * Stub for implementers of {@link JobManagerRemote}
 */
public final class JobManagerImpl_Stub
    extends RemoteStub
    implements JobManagerRemote, DistcompServiceRemote
{

    /**
     * A fixed serial version lets a stub that is serialized and sent to another JVM be read back
     * as the same class version; RemoteStub is Serializable through RemoteObject.
     */
    private static final long serialVersionUID = 2;

    /**
     * Each static Method field holds the reflective handle for one remote operation. The static
     * initializer below fills it once, and the matching forwarding method passes it to
     * RemoteRef.invoke. The numeric suffix keeps same-named overloads apart, as with the two
     * getJobs fields.
     */
    private static Method $method_createJob_0;

    private static Method $method_createMatlabPoolJob_1;

    private static Method $method_createParallelJob_2;

    private static Method $method_demote_3;

    private static Method $method_dispose_4;

    private static Method $method_getAllHostAddresses_5;

    private static Method $method_getBusyWorkers_6;

    private static Method $method_getHostName_7;

    private static Method $method_getIdleWorkers_8;

    private static Method $method_getJobAccess_9;

    private static Method $method_getJobs_10;

    /**
     * Second getJobs handle. It is looked up with an int[] parameter, so it selects the overload
     * taking an int array rather than the no-argument one in the previous field.
     */
    private static Method $method_getJobs_11;

    private static Method $method_getLogLevel_12;

    private static Method $method_getLookupURL_13;

    private static Method $method_getName_14;

    private static Method $method_getNodeInfo_15;

    private static Method $method_getNumBusyWorkers_16;

    private static Method $method_getNumIdleWorkers_17;

    private static Method $method_getParallelJobAccess_18;

    private static Method $method_getSecurityLevel_19;

    private static Method $method_getServiceInfo_20;

    private static Method $method_getState_21;

    private static Method $method_getTaskAccess_22;

    private static Method $method_getWorkerRegistration_23;

    private static Method $method_isUsingSecureCommunication_24;

    private static Method $method_pauseQueue_25;

    private static Method $method_promote_26;

    private static Method $method_provideEvidence_27;

    private static Method $method_removeWorker_28;

    private static Method $method_resumeQueue_29;

    private static Method $method_setLogLevel_30;

    private static Method $method_testTwoWayCommunication_31;

    /**
     * These last three handles are resolved straight from the DistcompService class literal rather
     * than through one of the cached Class fields.
     */
    private static Method $method_getMatlabRoot_32;

    private static Method $method_getComputerMLType_33;

    private static Method $method_prepareForShutdown_34;

    // Lazily resolved class references used to look up the remote methods
    static Class jobManagerRemoteClass;

    static Class jobInfoClass;

    /**
     * Class for byte[], loaded from the JVM array name "[B". It is used twice, once for each
     * byte-array parameter of createMatlabPoolJob.
     */
    static Class byteArrayClass;

    static Class jobManagerClass;

    static Class uuidClass;

    static Class distcompServiceClass;

    /**
     * Class for int[], loaded from the JVM array name "[I". It names the parameter type of the
     * getJobs overload.
     */
    static Class intArrayClass;

    static Class distcompServiceRemoteClass;

    /**
     * Object class, needed because provideEvidence is declared with a plain Object parameter and
     * getMethod matches parameter types exactly.
     */
    static Class objectClass;

    static Class commTestInfoClass;

    static {
        // All lookups sit in one try block. getMethod needs the exact public name and parameter
        // types, so one mismatch aborts the whole initializer and leaves later fields unset.
        try {
            // Each ternary reuses the cached Class if it is set; otherwise it loads the class with
            // class$ and stores it in the same expression, so each interface name is loaded at
            // most once here.
            $method_createJob_0 = ((jobManagerRemoteClass != null) ? jobManagerRemoteClass : ((jobManagerRemoteClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManagerRemote"))).getMethod("createJob", new Class[] { ((jobInfoClass != null) ? jobInfoClass : ((jobInfoClass) = class$("com.mathworks.toolbox.distcomp.workunit.JobInfo"))) });
            // Parameter types must be listed in declaration order, JobInfo then two byte arrays,
            // or getMethod finds no match.
            $method_createMatlabPoolJob_1 = ((jobManagerRemoteClass != null) ? jobManagerRemoteClass : ((jobManagerRemoteClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManagerRemote"))).getMethod("createMatlabPoolJob", new Class[] { ((jobInfoClass != null) ? jobInfoClass : ((jobInfoClass) = class$("com.mathworks.toolbox.distcomp.workunit.JobInfo"))), ((byteArrayClass != null) ? byteArrayClass : ((byteArrayClass) = class$("[B"))), ((byteArrayClass != null) ? byteArrayClass : ((byteArrayClass) = class$("[B"))) });
            $method_createParallelJob_2 = ((jobManagerRemoteClass != null) ? jobManagerRemoteClass : ((jobManagerRemoteClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManagerRemote"))).getMethod("createParallelJob", new Class[] { ((jobInfoClass != null) ? jobInfoClass : ((jobInfoClass) = class$("com.mathworks.toolbox.distcomp.workunit.JobInfo"))) });
            // This lookup uses JobManager, not JobManagerRemote. Each operation name must exist as
            // a public method of the interface it is looked up on, or getMethod throws.
            $method_demote_3 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("demote", new Class[] { ((uuidClass != null) ? uuidClass : ((uuidClass) = class$("net.jini.id.Uuid"))) });
            // An empty Class array selects the no-argument form, which matches the null argument
            // array the forwarding method later passes.
            $method_dispose_4 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("dispose", new Class[] {});
            $method_getAllHostAddresses_5 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getAllHostAddresses", new Class[] {});
            $method_getBusyWorkers_6 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getBusyWorkers", new Class[] {});
            $method_getHostName_7 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getHostName", new Class[] {});
            $method_getIdleWorkers_8 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getIdleWorkers", new Class[] {});
            $method_getJobAccess_9 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getJobAccess", new Class[] {});
            $method_getJobs_10 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getJobs", new Class[] {});
            $method_getJobs_11 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getJobs", new Class[] { ((intArrayClass != null) ? intArrayClass : ((intArrayClass) = class$("[I"))) });
            // Log level, security level, evidence and set-log-level operations are resolved
            // against DistcompServiceRemote, one of the stub's own declared interfaces.
            $method_getLogLevel_12 = ((distcompServiceRemoteClass != null) ? distcompServiceRemoteClass : ((distcompServiceRemoteClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("getLogLevel", new Class[] {});
            $method_getLookupURL_13 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getLookupURL", new Class[] {});
            $method_getName_14 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getName", new Class[] {});
            $method_getNodeInfo_15 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getNodeInfo", new Class[] {});
            $method_getNumBusyWorkers_16 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getNumBusyWorkers", new Class[] {});
            $method_getNumIdleWorkers_17 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getNumIdleWorkers", new Class[] {});
            $method_getParallelJobAccess_18 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getParallelJobAccess", new Class[] {});
            $method_getSecurityLevel_19 = ((distcompServiceRemoteClass != null) ? distcompServiceRemoteClass : ((distcompServiceRemoteClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("getSecurityLevel", new Class[] {});
            $method_getServiceInfo_20 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getServiceInfo", new Class[] {});
            $method_getState_21 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getState", new Class[] {});
            $method_getTaskAccess_22 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getTaskAccess", new Class[] {});
            $method_getWorkerRegistration_23 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("getWorkerRegistration", new Class[] {});
            $method_isUsingSecureCommunication_24 = ((distcompServiceClass != null) ? distcompServiceClass : ((distcompServiceClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("isUsingSecureCommunication", new Class[] {});
            $method_pauseQueue_25 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("pauseQueue", new Class[] {});
            $method_promote_26 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("promote", new Class[] { ((uuidClass != null) ? uuidClass : ((uuidClass) = class$("net.jini.id.Uuid"))) });
            $method_provideEvidence_27 = ((distcompServiceRemoteClass != null) ? distcompServiceRemoteClass : ((distcompServiceRemoteClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("provideEvidence", new Class[] { ((objectClass != null) ? objectClass : ((objectClass) = class$("java.lang.Object"))) });
            $method_removeWorker_28 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("removeWorker", new Class[] { ((uuidClass != null) ? uuidClass : ((uuidClass) = class$("net.jini.id.Uuid"))) });
            $method_resumeQueue_29 = ((jobManagerClass != null) ? jobManagerClass : ((jobManagerClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManager"))).getMethod("resumeQueue", new Class[] {});
            // Integer.TYPE is the primitive int class, so this finds setLogLevel(int) and not a
            // method taking an Integer object.
            $method_setLogLevel_30 = ((distcompServiceRemoteClass != null) ? distcompServiceRemoteClass : ((distcompServiceRemoteClass) = class$("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("setLogLevel", new Class[] { Integer.TYPE });
            $method_testTwoWayCommunication_31 = ((jobManagerRemoteClass != null) ? jobManagerRemoteClass : ((jobManagerRemoteClass) = class$("com.mathworks.toolbox.distcomp.jobmanager.JobManagerRemote"))).getMethod("testTwoWayCommunication", new Class[] { ((commTestInfoClass != null) ? commTestInfoClass : ((commTestInfoClass) = class$("com.mathworks.toolbox.distcomp.test.CommTestInfo"))) });
            $method_getMatlabRoot_32 = com.mathworks.toolbox.distcomp.service.DistcompService.class.getMethod("getMatlabRoot", new Class[] {});
            $method_getComputerMLType_33 = com.mathworks.toolbox.distcomp.service.DistcompService.class.getMethod("getComputerMLType", new Class[] {});
            $method_prepareForShutdown_34 = com.mathworks.toolbox.distcomp.service.DistcompService.class.getMethod("prepareForShutdown", new Class[] {});
        } catch (NoSuchMethodException e) {
            // An Error thrown here stops the class from initializing, so no stub instance can
            // exist with a null Method handle; the JVM then rejects later uses of the class with
            // NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    /**
     * RemoteObject keeps this reference in its protected field ref, which every forwarding method
     * uses to reach the remote object. Nothing here checks it for null.
     */
    public JobManagerImpl_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Loads a class by name for the lazy Class fields. The checked ClassNotFoundException becomes
     * a NoClassDefFoundError with the same message, so it can propagate out of the static
     * initializer.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Sends the JobInfo as the single argument and returns the reply cast to Uuid. A reply of any
     * other type raises ClassCastException inside the try, which the RuntimeException clause
     * rethrows as is.
     */
    public Uuid createJob(JobInfo $param_JobInfo_1)
        throws RemoteException
    {
        try {
            // The long is the method hash that RemoteRef.invoke takes to identify the operation to
            // the remote side. Each forwarding method passes its own fixed value together with its
            // own Method handle, and the two belong together.
            Object $result = ref.invoke(this, $method_createJob_0, new Object[] { $param_JobInfo_1 }, -925944695150844839L);
            return (Uuid) $result;
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged, including ones the remote
            // implementation threw that RMI delivers back to the caller.
            throw e;
        } catch (RemoteException e) {
            // This clause comes before the catch of Exception so that communication failures keep
            // their own type instead of being wrapped.
            throw e;
        } catch (Exception e) {
            // RemoteRef.invoke is declared to throw Exception, but this method declares only
            // RemoteException. Any other checked exception is therefore wrapped in
            // UnexpectedException, itself a RemoteException, to fit the throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Forwards the JobInfo and both byte arrays in declaration order. RMI marshalling copies the
     * arrays, so changes the remote side makes to them are not seen by the caller.
     */
    public Uuid createMatlabPoolJob(JobInfo $param_JobInfo_1, byte[] $param_arrayOf_byte_2, byte[] $param_arrayOf_byte_3)
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_createMatlabPoolJob_1, new Object[] { $param_JobInfo_1, $param_arrayOf_byte_2, $param_arrayOf_byte_3 }, 7008180230467561625L);
            return (Uuid) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same call shape as createJob, but bound to its own Method handle and hash so that the remote
     * side runs the parallel-job operation; returns the Uuid reply.
     */
    public Uuid createParallelJob(JobInfo $param_JobInfo_1)
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_createParallelJob_2, new Object[] { $param_JobInfo_1 }, 2446238117489750171L);
            return (Uuid) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void operation: the return value of invoke is ignored, and only exceptions reach the caller.
     */
    public void demote(Uuid $param_Uuid_1)
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_demote_3, new Object[] { $param_Uuid_1 }, -621276496776581678L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Passes null as the argument array, which RemoteRef.invoke accepts for a method with no
     * parameters.
     */
    public void dispose()
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_dispose_4, null, 1608810790517582623L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The reply is cast straight to String[]. A null reply comes back as null, because casting
     * null always succeeds.
     */
    public String[] getAllHostAddresses()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getAllHostAddresses_5, null, 4883525145328350904L);
            return (String[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The Worker array arrives through RMI marshalling; the cast checks only that the reply is a
     * Worker array, not its elements.
     */
    public Worker[] getBusyWorkers()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getBusyWorkers_6, null, 4402777213929079774L);
            return (Worker[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String getHostName()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getHostName_7, null, -8858142821358724604L);
            return (String) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same shape as getBusyWorkers but bound to the idle-workers handle and hash.
     */
    public Worker[] getIdleWorkers()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getIdleWorkers_8, null, -7651562276532694514L);
            return (Worker[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the object the remote side hands back for job access, cast to JobAccessLocal.
     */
    public JobAccessLocal getJobAccess()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getJobAccess_9, null, -4831716850188440641L);
            return (JobAccessLocal) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * No-argument overload, bound to the first getJobs handle; it returns a one-dimensional array.
     */
    public JobIDAndMLType[] getJobs()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getJobs_10, null, -8164243375474447851L);
            return (JobIDAndMLType[]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Overload that sends the int array and expects a two-dimensional array back. It must pass the
     * handle and hash of the int[] overload, not those of the no-argument getJobs.
     */
    public JobIDAndMLType[][] getJobs(int[] $param_arrayOf_int_1)
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getJobs_11, new Object[] { $param_arrayOf_int_1 }, 554017806853469938L);
            return (JobIDAndMLType[][]) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * An int result comes back boxed, so the reply is cast to Integer and unboxed. A null reply
     * throws NullPointerException, which the first catch rethrows unchanged.
     */
    public int getLogLevel()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getLogLevel_12, null, 8609473999394134217L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The String reply is returned as sent; no format check is done here.
     */
    public String getLookupURL()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getLookupURL_13, null, 2017781810396889774L);
            return (String) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public String getName()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getName_14, null, 6317137956467216454L);
            return (String) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote NodeInfo reply after a type cast.
     */
    public NodeInfo getNodeInfo()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getNodeInfo_15, null, -8817234943713433799L);
            return (NodeInfo) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Unboxed the same way as getLogLevel, so a null or non-Integer reply surfaces as a runtime
     * exception.
     */
    public int getNumBusyWorkers()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getNumBusyWorkers_16, null, -5570299600466402215L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same as getNumBusyWorkers but with the idle-count handle and hash.
     */
    public int getNumIdleWorkers()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getNumIdleWorkers_17, null, 6560101794608152046L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote reply cast to ParallelJobAccessLocal.
     */
    public ParallelJobAccessLocal getParallelJobAccess()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getParallelJobAccess_18, null, 9162858989003426955L);
            return (ParallelJobAccessLocal) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * An int reply is unboxed from Integer, as for the other int-returning calls.
     */
    public int getSecurityLevel()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getSecurityLevel_19, null, -661227862625860258L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the DistcompServiceInfo reply after a cast.
     */
    public DistcompServiceInfo getServiceInfo()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getServiceInfo_20, null, -3380344231189342052L);
            return (DistcompServiceInfo) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote state as a plain int unboxed from Integer; the stub attaches no meaning
     * to the value.
     */
    public int getState()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getState_21, null, 905183520575560769L);
            return ((Integer) $result).intValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote reply cast to TaskAccessLocal.
     */
    public TaskAccessLocal getTaskAccess()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getTaskAccess_22, null, -7575929928432417708L);
            return (TaskAccessLocal) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the remote reply cast to WorkerRegistration.
     */
    public WorkerRegistration getWorkerRegistration()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_getWorkerRegistration_23, null, 7561163954116732634L);
            return (WorkerRegistration) $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The boolean reply is unboxed from Boolean, so a null reply throws NullPointerException,
     * which is rethrown unchanged.
     */
    public boolean isUsingSecureCommunication()
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_isUsingSecureCommunication_24, null, 1175048452857246593L);
            return ((Boolean) $result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The stub keeps no queue state. Pause and resume calls are forwarded one by one in whatever
     * order callers make them.
     */
    public void pauseQueue()
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_pauseQueue_25, null, 2007079333237008178L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the Uuid as the single argument; the counterpart of demote, with its own handle and
     * hash.
     */
    public void promote(Uuid $param_Uuid_1)
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_promote_26, new Object[] { $param_Uuid_1 }, -4316554865291259724L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the reply without a cast, so callers receive exactly the object RMI deserialized,
     * including null.
     */
    public Object provideEvidence(Object $param_Object_1)
        throws RemoteException
    {
        try {
            Object $result = ref.invoke(this, $method_provideEvidence_27, new Object[] { $param_Object_1 }, 4494784966701174933L);
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Void call taking one Uuid; a normal return means invoke completed without an exception.
     */
    public void removeWorker(Uuid $param_Uuid_1)
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_removeWorker_28, new Object[] { $param_Uuid_1 }, -952774034008984960L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Counterpart of pauseQueue, forwarded with no arguments.
     */
    public void resumeQueue()
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_resumeQueue_29, null, -6752147399261210327L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void setLogLevel(int $param_int_1)
        throws RemoteException
    {
        try {
            // The int is boxed because the argument array holds objects; the Method handle still
            // names an int parameter, matching the Integer.TYPE lookup.
            ref.invoke(this, $method_setLogLevel_30, new Object[] { new Integer($param_int_1) }, 6475879833398972111L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Sends the CommTestInfo and discards any reply; only exceptions report failure to the caller.
     */
    public void testTwoWayCommunication(CommTestInfo $param_CommTestInfo_1)
        throws RemoteException
    {
        try {
            ref.invoke(this, $method_testTwoWayCommunication_31, new Object[] { $param_CommTestInfo_1 }, -973485932034023354L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Casts the reply inline in the return statement, which behaves the same as the two-step form
     * in the other methods.
     */
    public String getMatlabRoot() throws RemoteException {
        try {
            return (String) ref.invoke(this, $method_getMatlabRoot_32, null, 6018553676382211458L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Returns the String reply of the remote call, cast inline.
     */
    public String getComputerMLType() throws RemoteException {
        try {
            return (String) ref.invoke(this, $method_getComputerMLType_33, null, -5427434021255333791L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Like dispose, a void call with no arguments; exceptions follow the same three-way handling
     * as every other method.
     */
    public void prepareForShutdown() throws RemoteException {
        try {
            ref.invoke(this, $method_prepareForShutdown_34, null, -6962487327421224704L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
