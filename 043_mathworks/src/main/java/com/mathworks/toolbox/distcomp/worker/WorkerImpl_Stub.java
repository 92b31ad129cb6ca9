/*
 * Lets a caller in another JVM use a remote worker through Java RMI, by implementing the worker
 * and service interfaces with methods that forward each call to the worker's exported object. A
 * static initializer runs once per class load and resolves the reflective Method for every
 * operation from the interface type that declares it, loading those types by name and caching them
 * in static fields. Each public method hands the remote reference given at construction its
 * Method, its arguments boxed into an Object array (or null when it has none) and a fixed
 * operation hash, then casts or unboxes the reply. All methods share one exception policy: runtime
 * and remote exceptions pass through unchanged, declared checked exceptions pass through, and
 * anything else is wrapped in UnexpectedException.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.jobmanager.JobManager;
import com.mathworks.toolbox.distcomp.service.DistcompServiceInfo;
import com.mathworks.toolbox.distcomp.service.DistcompServiceRemote;
import com.mathworks.toolbox.distcomp.service.NodeInfo;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;
import com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Implements both WorkerRemote and DistcompServiceRemote, so one stub instance can be handed to
 * code that needs either type.
 */
public final class WorkerImpl_Stub
    extends RemoteStub
  implements WorkerRemote, DistcompServiceRemote
{
  /**
   * Fixed serialization version for the stub; changing it makes stubs serialized under the current
   * value fail to deserialize against this class.
   */
  private static final long serialVersionUID = 2L;
  /**
   * Each of these fields is set only by the static initializer below and is read only by the
   * forwarding method of the same name. The numeric suffix is an index in declaration order. Each
   * must point at the interface method whose signature the remote side expects, because
   * RemoteRef.invoke sends it with the call.
   */
  private static Method $method_cancelRunningTask_0;
  private static Method $method_dispose_1;
  private static Method $method_executeTask_2;
  private static Method $method_getAllHostAddresses_3;
  private static Method $method_getComputerMLType_4;
  private static Method $method_getCurrentJobAndTask_5;
  private static Method $method_getFileDependencyDir_6;
  private static Method $method_getHostName_7;
  private static Method $method_getJobManager_8;
  private static Method $method_getLastJobAndTask_9;
  private static Method $method_getLogLevel_10;
  private static Method $method_getName_11;
  private static Method $method_getNodeInfo_12;
  private static Method $method_getSecurityLevel_13;
  private static Method $method_getServiceInfo_14;
  private static Method $method_getState_15;
  private static Method $method_getWorkerDir_16;
  private static Method $method_isUsingSecureCommunication_17;
  private static Method $method_makeJavaWorkerIdle_18;
  private static Method $method_notifyFunctionEvaluationComplete_19;
  private static Method $method_okayToSubmitResult_20;
  private static Method $method_provideEvidence_21;
  private static Method $method_restartWorkerOnError_22;
  private static Method $method_setLogLevel_23;
  private static Method $method_getMatlabRoot_24;
  private static Method $method_prepareForShutdown_25;

  // Cached interface classes, loaded on first use
  static Class workerClass;
  static Class taskAttemptIdentifierClass;
  static Class distcompServiceClass;
  static Class jobAndTaskIdentifierClass;
  static Class distcompServiceRemoteClass;
  /**
   * Loaded by name like the other cached types even though it is java.lang.Object; it supplies the
   * single parameter type for the provideEvidence lookup.
   */
  static Class objectClass;

  /**
   * If any lookup fails, the class fails to initialize and no stub of this type can be
   * constructed. A method that is renamed or re-typed in an interface therefore shows up here
   * rather than at call time.
   */
  static
  {
    try
    {
      // Each expression loads its declaring type only while the cache field is still null, then
      // reuses it. getMethod matches only the exact parameter list given, here a single
      // TaskAttemptIdentifier.
      $method_cancelRunningTask_0 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("cancelRunningTask", new Class[] { taskAttemptIdentifierClass != null ? taskAttemptIdentifierClass : (taskAttemptIdentifierClass = loadClass("com.mathworks.toolbox.distcomp.workunit.TaskAttemptIdentifier")) });

      // Operations declared on DistcompService are looked up on that type; whichever of these
      // lines runs first fills distcompServiceClass for the rest.
      $method_dispose_1 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("dispose", new Class[0]);

      // The parameter types must follow executeTask's declared order exactly: identifier, int,
      // boolean, int. Integer.TYPE and Boolean.TYPE are the primitive classes; passing
      // Integer.class instead would make getMethod throw NoSuchMethodException.
      $method_executeTask_2 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("executeTask", new Class[] { jobAndTaskIdentifierClass != null ? jobAndTaskIdentifierClass : (jobAndTaskIdentifierClass = loadClass("com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier")), Integer.TYPE, Boolean.TYPE, Integer.TYPE });

      $method_getAllHostAddresses_3 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getAllHostAddresses", new Class[0]);

      $method_getComputerMLType_4 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getComputerMLType", new Class[0]);

      $method_getCurrentJobAndTask_5 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getCurrentJobAndTask", new Class[0]);

      $method_getFileDependencyDir_6 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getFileDependencyDir", new Class[0]);

      $method_getHostName_7 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getHostName", new Class[0]);

      $method_getJobManager_8 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getJobManager", new Class[0]);

      $method_getLastJobAndTask_9 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getLastJobAndTask", new Class[0]);

      // getLogLevel, getSecurityLevel, provideEvidence and setLogLevel are resolved on
      // DistcompServiceRemote rather than DistcompService, through their own cache field.
      $method_getLogLevel_10 = (distcompServiceRemoteClass != null ? distcompServiceRemoteClass : (distcompServiceRemoteClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("getLogLevel", new Class[0]);

      $method_getName_11 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getName", new Class[0]);

      $method_getNodeInfo_12 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getNodeInfo", new Class[0]);

      $method_getSecurityLevel_13 = (distcompServiceRemoteClass != null ? distcompServiceRemoteClass : (distcompServiceRemoteClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("getSecurityLevel", new Class[0]);

      $method_getServiceInfo_14 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getServiceInfo", new Class[0]);

      $method_getState_15 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("getState", new Class[0]);

      $method_getWorkerDir_16 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("getWorkerDir", new Class[0]);

      $method_isUsingSecureCommunication_17 = (distcompServiceClass != null ? distcompServiceClass : (distcompServiceClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompService"))).getMethod("isUsingSecureCommunication", new Class[0]);

      $method_makeJavaWorkerIdle_18 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("makeJavaWorkerIdle", new Class[] { jobAndTaskIdentifierClass != null ? jobAndTaskIdentifierClass : (jobAndTaskIdentifierClass = loadClass("com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier")) });

      $method_notifyFunctionEvaluationComplete_19 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("notifyFunctionEvaluationComplete", new Class[0]);

      $method_okayToSubmitResult_20 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("okayToSubmitResult", new Class[0]);

      $method_provideEvidence_21 = (distcompServiceRemoteClass != null ? distcompServiceRemoteClass : (distcompServiceRemoteClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("provideEvidence", new Class[] { objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")) });

      $method_restartWorkerOnError_22 = (workerClass != null ? workerClass : (workerClass = loadClass("com.mathworks.toolbox.distcomp.worker.Worker"))).getMethod("restartWorkerOnError", new Class[] { jobAndTaskIdentifierClass != null ? jobAndTaskIdentifierClass : (jobAndTaskIdentifierClass = loadClass("com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier")) });

      $method_setLogLevel_23 = (distcompServiceRemoteClass != null ? distcompServiceRemoteClass : (distcompServiceRemoteClass = loadClass("com.mathworks.toolbox.distcomp.service.DistcompServiceRemote"))).getMethod("setLogLevel", new Class[] { Integer.TYPE });
      // These two lookups bypass the distcompServiceClass cache and name DistcompService directly
      // with a class literal, so loadClass is not involved.
      $method_getMatlabRoot_24 = com.mathworks.toolbox.distcomp.service.DistcompService.class.getMethod("getMatlabRoot", new Class[] {});
      $method_prepareForShutdown_25 = com.mathworks.toolbox.distcomp.service.DistcompService.class.getMethod("prepareForShutdown", new Class[] {});
    }
    catch (NoSuchMethodException localNoSuchMethodException) {
      // Turns the checked lookup failure into an Error, which a static initializer may throw. The
      // original exception is dropped, so the message does not say which method was missing.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * The RemoteStub superclass keeps this reference as the inherited ref field, which every
   * forwarding method below calls invoke on.
   */
  public WorkerImpl_Stub(RemoteRef paramRemoteRef)
  {
    super(paramRemoteRef);
  }

  public void cancelRunningTask(TaskAttemptIdentifier paramTaskAttemptIdentifier) throws RemoteException {
    try {
      // The long value is the operation hash that RemoteRef.invoke sends alongside the Method to
      // identify the operation to the remote side. It belongs to this exact signature and must
      // change only together with it.
      this.ref.invoke(this, $method_cancelRunningTask_0, new Object[] { paramTaskAttemptIdentifier }, 5052321538531550066L);
    }
    catch (RuntimeException localRuntimeException) {
      // Runtime exceptions from the remote side or from unmarshalling are rethrown as they are;
      // this catch has to come before the generic Exception catch, which would otherwise wrap
      // them.
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      // Reached only for checked exceptions that the interface method does not declare; wrapping
      // them keeps the throws clause limited to RemoteException.
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * Used by the static initializer to resolve types by name. A missing class becomes
   * NoClassDefFoundError keeping only the exception's message, so the initializer fails in the
   * same way as it does for a missing method.
   */
  static Class loadClass(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  public void dispose()
    throws RemoteException
  {
    try
    {
      // The operation takes no arguments, so null is passed where other methods pass an argument
      // array.
      this.ref.invoke(this, $method_dispose_1, null, 1608810790517582623L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  /**
   * The primitive arguments are boxed into Integer and Boolean because invoke takes an Object
   * array, and their order in the array must match the parameter types looked up for this method.
   */
  public void executeTask(JobAndTaskIdentifier paramJobAndTaskIdentifier, int paramInt1, boolean paramBoolean, int paramInt2) throws RemoteException {
    try {
      // Example: executeTask(id, 3, true, 0) sends the array [id, Integer 3, Boolean TRUE, Integer
      // 0].
      this.ref.invoke(this, $method_executeTask_2, new Object[] { paramJobAndTaskIdentifier, new Integer(paramInt1), new Boolean(paramBoolean), new Integer(paramInt2) }, 5987230237861131065L);
    }
    catch (RuntimeException localRuntimeException)
    {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public String[] getAllHostAddresses() throws RemoteException {
    try {
      // The reply is cast to String[]; a reply of another type surfaces as ClassCastException,
      // which the RuntimeException branch rethrows unchanged.
      return (String[])this.ref.invoke(this, $method_getAllHostAddresses_3, null, 4883525145328350904L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public String getComputerMLType() throws RemoteException {
    try {
      // A null reply passes through the cast, so callers receive null whenever the remote side
      // returns it; the same holds for every reference-typed getter here.
      return (String)this.ref.invoke(this, $method_getComputerMLType_4, null, -5427434021255333791L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public JobAndTaskIdentifier getCurrentJobAndTask()
    throws RemoteException
  {
    try
    {
      return (JobAndTaskIdentifier)this.ref.invoke(this, $method_getCurrentJobAndTask_5, null, -9126392614036017988L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public String getFileDependencyDir()
    throws RemoteException
  {
    try
    {
      return (String)this.ref.invoke(this, $method_getFileDependencyDir_6, null, 8012615579822790390L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public String getHostName()
    throws RemoteException
  {
    try
    {
      return (String)this.ref.invoke(this, $method_getHostName_7, null, -8858142821358724604L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public JobManager getJobManager()
    throws RemoteException
  {
    try
    {
      return (JobManager)this.ref.invoke(this, $method_getJobManager_8, null, 3582142788480518469L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public JobAndTaskIdentifier getLastJobAndTask()
    throws RemoteException
  {
    try
    {
      return (JobAndTaskIdentifier)this.ref.invoke(this, $method_getLastJobAndTask_9, null, 4888512604051852466L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public int getLogLevel()
    throws RemoteException
  {
    try
    {
      // The reply is unboxed with intValue inside the try, so a null reply raises
      // NullPointerException there and the RuntimeException branch rethrows it.
      return ((Integer)this.ref.invoke(this, $method_getLogLevel_10, null, 8609473999394134217L)).intValue();
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public String getName()
    throws RemoteException
  {
    try
    {
      return (String)this.ref.invoke(this, $method_getName_11, null, 6317137956467216454L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public NodeInfo getNodeInfo()
    throws RemoteException
  {
    try
    {
      return (NodeInfo)this.ref.invoke(this, $method_getNodeInfo_12, null, -8817234943713433799L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public int getSecurityLevel()
    throws RemoteException
  {
    try
    {
      // Unboxed the same way as getLogLevel, with the same behaviour on a null reply.
      return ((Integer)this.ref.invoke(this, $method_getSecurityLevel_13, null, -661227862625860258L)).intValue();
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public DistcompServiceInfo getServiceInfo()
    throws RemoteException
  {
    try
    {
      return (DistcompServiceInfo)this.ref.invoke(this, $method_getServiceInfo_14, null, -3380344231189342052L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public int getState()
    throws RemoteException
  {
    try
    {
      // Unboxed the same way as getLogLevel; the int has whatever meaning the remote side gives
      // it, and none is interpreted here.
      return ((Integer)this.ref.invoke(this, $method_getState_15, null, 905183520575560769L)).intValue();
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public String getWorkerDir()
    throws RemoteException
  {
    try
    {
      return (String)this.ref.invoke(this, $method_getWorkerDir_16, null, 5469838728447187601L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public boolean isUsingSecureCommunication()
    throws RemoteException
  {
    try
    {
      // Boolean replies are unboxed with booleanValue; as with the int getters, a null reply
      // surfaces as NullPointerException.
      return ((Boolean)this.ref.invoke(this, $method_isUsingSecureCommunication_17, null, 1175048452857246593L)).booleanValue();
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  /**
   * This is the only method here that declares a checked exception besides RemoteException. Its
   * catch must come before the generic Exception catch: Java rejects a catch that an earlier,
   * broader catch makes unreachable, and the exception must be rethrown unwrapped rather than
   * turned into UnexpectedException.
   */
  public void makeJavaWorkerIdle(JobAndTaskIdentifier paramJobAndTaskIdentifier) throws PersistenceDirException, RemoteException
  {
    try {
      this.ref.invoke(this, $method_makeJavaWorkerIdle_18, new Object[] { paramJobAndTaskIdentifier }, 103263005111532803L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (PersistenceDirException localPersistenceDirException) {
      throw localPersistenceDirException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public void notifyFunctionEvaluationComplete() throws RemoteException {
    try {
      // There is no argument and no result; a normal return means only that the remote call
      // completed without an exception.
      this.ref.invoke(this, $method_notifyFunctionEvaluationComplete_19, null, -3153747328715377693L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public boolean okayToSubmitResult() throws RemoteException {
    try {
      // The remote answer arrives as a Boolean and is unboxed before it is returned.
      return ((Boolean)this.ref.invoke(this, $method_okayToSubmitResult_20, null, -5794221210219760628L)).booleanValue();
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  /**
   * Both the argument and the result are plain Object, so the reply is returned without a cast,
   * and a null argument is sent as a null array element.
   */
  public Object provideEvidence(Object paramObject) throws RemoteException {
    try {
      return this.ref.invoke(this, $method_provideEvidence_21, new Object[] { paramObject }, 4494784966701174933L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException); }
  }

  public void restartWorkerOnError(JobAndTaskIdentifier paramJobAndTaskIdentifier) throws RemoteException {
    try {
      // Declares only RemoteException, so any other checked exception coming out of invoke reaches
      // the caller wrapped in UnexpectedException.
      this.ref.invoke(this, $method_restartWorkerOnError_22, new Object[] { paramJobAndTaskIdentifier }, 2347044325692370299L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public void setLogLevel(int paramInt) throws RemoteException {
    try {
      // The int is boxed to travel in the argument array. Because the lookup used Integer.TYPE,
      // the call targets the int-parameter method and not an Integer overload.
      this.ref.invoke(this, $method_setLogLevel_23, new Object[] { new Integer(paramInt) }, 6475879833398972111L);
    }
    catch (RuntimeException localRuntimeException) {
      throw localRuntimeException;
    } catch (RemoteException localRemoteException) {
      throw localRemoteException;
    } catch (Exception localException) {
      throw new UnexpectedException("undeclared checked exception", localException);
    }
  }

  public String getMatlabRoot() throws RemoteException {
    try {
      // Follows the same forwarding pattern through the inherited ref field, using the Method
      // resolved with a class literal in the static initializer.
      return (String) ref.invoke(this, $method_getMatlabRoot_24, null, 6018553676382211458L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void prepareForShutdown() throws RemoteException {
    try {
      // Takes no arguments and returns nothing. A transport failure surfaces as RemoteException,
      // and the caller cannot tell how far the remote side got before it failed.
      ref.invoke(this, $method_prepareForShutdown_25, null, -6962487327421224704L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
