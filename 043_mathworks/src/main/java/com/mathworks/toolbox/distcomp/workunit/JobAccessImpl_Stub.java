/*
 * Client-side proxy that forwards job and work-unit operations over Java RMI to one remote object
 * through the RemoteRef given to its constructor. A static initializer runs once and resolves a
 * reflective Method handle for every remote operation, caching each looked-up Class in a static
 * field so repeated type names are resolved only once. Each public method packs its arguments into
 * an Object[] in declared order and passes them, with its Method handle and a fixed operation
 * hash, to RemoteRef.invoke; any return value is cast back to the declared array type. Every
 * method applies the same exception policy: runtime and remote exceptions propagate unchanged, and
 * any other checked exception is wrapped in UnexpectedException. The only shared state is the
 * static handles, which are written during class initialization and only read afterwards.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Implements the remote interfaces by delegation only: no method holds data or does work locally,
 * so every result comes from the remote side through the inherited ref field.
 */
public final class JobAccessImpl_Stub extends RemoteStub implements JobAccessRemote, WorkUnitAccessRemote, DistcompListenableAccessRemote, DistcompAccessRemote {
   /**
    * Lazily filled cache of Class objects shared by all Method lookups below; each field is null
    * until the first expression that needs it calls classForName and stores the result.
    */
   static Class distcompListenableAccessClass;
   /**
    * Class for Uuid[], the first parameter of every remote operation here, so it is resolved by
    * the first lookup and reused by all later ones.
    */
   static Class uuidArrayClass;
   static Class remoteEventListenerArrayClass;
   /**
    * Class for long[]; addEventListener and the range form of removeEventListener each take two
    * long[] parameters, so the second reference in those lookups finds this field already set.
    */
   static Class longArrayClass;
   static Class marshalledObjectArrayClass;
   static Class workUnitAccessClass;
   static Class stringArrayClass;
   static Class jobAccessRemoteClass;
   static Class dataStoreProxyClass;
   static Class taskInfoArrayClass;
   static Class jobAccessClass;
   /**
    * Class for int[][], used only to pick the getTasks overload that takes index arrays.
    */
   static Class intArray2DClass;
   static Class workUnitAccessRemoteClass;
   static Class largeDataItemArrayClass;
   static Class stringArray2DClass;
   static Class intArrayClass;
   static Class byteArray2DClass;
   static Class booleanArrayClass;
   static Class workUnitInfoArrayClass;
   /**
    * Class for Uuid[][], used only by the submit lookup.
    */
   static Class uuid2DArrayClass;
   /**
    * Fixes the serialized form of this proxy; a proxy serialized under a different value fails to
    * deserialize, so it must stay in step with the receiving side.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Method handles passed to RemoteRef.invoke; each is assigned once in the static initializer
    * and never reassigned, so all instances share them.
    */
   private static Method addEventListenerMethod;
   private static Method cancelMethod;
   private static Method createTaskMethod;
   private static Method destroyMethod;
   private static Method getCreateTimeMethod;
   private static Method getFileDepDataMethod;
   private static Method getFileDepPathListMethod;
   private static Method getFinishTimeMethod;
   private static Method getJobScopeDataMethod;
   private static Method getMATLABExecutionModeMethod;
   private static Method getMaxWorkersMethod;
   private static Method getMinWorkersMethod;
   private static Method getNameMethod;
   private static Method getNumMethod;
   private static Method getPathListMethod;
   private static Method getProductListMethod;
   private static Method getStartTimeMethod;
   private static Method getStateMethod;
   private static Method getSubmitTimeMethod;
   private static Method getTagMethod;
   /**
    * Handle for getTasks(Uuid[]); the overload that also takes int[][] has its own field below,
    * because one Method object identifies exactly one parameter list.
    */
   private static Method getTasksMethod;
   /**
    * Handle for getTasks(Uuid[], int[][]), which returns Uuid[][][] instead of Uuid[][].
    */
   private static Method getTasksByIndexMethod;
   private static Method getTimeoutMethod;
   private static Method getUserNameMethod;
   private static Method getWorkUnitInfoMethod;
   private static Method isRestartWorkerMethod;
   /**
    * Handle for the two-argument removeEventListener.
    */
   private static Method removeEventListenerMethod;
   /**
    * Handle for the four-argument removeEventListener that adds two long[] parameters; kept apart
    * from the two-argument form for the same overload reason as getTasks.
    */
   private static Method removeEventListenerRangeMethod;
   private static Method rerunOrCancelMethod;
   private static Method setFileDepDataMethod;
   private static Method setFileDepPathListMethod;
   private static Method setJobScopeDataMethod;
   private static Method setMATLABExecutionModeMethod;
   private static Method setMaxWorkersMethod;
   private static Method setMinWorkersMethod;
   private static Method setNameMethod;
   private static Method setPathListMethod;
   private static Method setProductListMethod;
   private static Method setRestartWorkerMethod;
   private static Method setTagMethod;
   private static Method setTimeoutMethod;
   private static Method setUserNameMethod;
   private static Method setWorkUnitInfoMethod;
   private static Method submitMethod;

   static {
      // Resolves all handles before any instance can be used; a signature that cannot be found
      // aborts class initialization rather than leaving a null handle to fail later inside invoke.
      try {
         // Each nested ternary returns the cached Class if set, otherwise resolves it and stores
         // it, so with all fields starting null the first occurrence here does the lookup and
         // later ones reuse it. getMethod finds public members, including inherited ones, so the
         // named interface must declare or inherit this exact parameter list.
         addEventListenerMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("addEventListener", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), marshalledObjectArrayClass != null ? marshalledObjectArrayClass : (marshalledObjectArrayClass = classForName("[Ljava.rmi.MarshalledObject;"))});
         // cancel is resolved against WorkUnitAccess with a Uuid[] and a String[] parameter;
         // rerunOrCancel below uses the same pair of types.
         cancelMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("cancel", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
         // createTask is resolved against JobAccessRemote and is one of the operations whose first
         // parameter is a DataStoreProxy rather than the Uuid[].
         createTaskMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("createTask", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), taskInfoArrayClass != null ? taskInfoArrayClass : (taskInfoArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.workunit.TaskInfo;"))});
         destroyMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("destroy", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getCreateTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getCreateTime", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getFileDepDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("getFileDepData", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         // From here on most single-argument getters are resolved against JobAccess or
         // WorkUnitAccess with Uuid[] as their only parameter type.
         getFileDepPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getFileDepPathList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getFinishTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getFinishTime", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getJobScopeDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("getJobScopeData", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getMATLABExecutionModeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMATLABExecutionMode", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getMaxWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMaxWorkers", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getMinWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMinWorkers", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getName", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getNumMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getNum", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getPathList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getProductListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getProductList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getStartTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getStartTime", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getStateMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getState", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getSubmitTimeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getSubmitTime", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getTagMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTag", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getTasksMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTasks", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         // Second getTasks lookup; the int[][] parameter type is what makes getMethod return the
         // overload distinct from the one above.
         getTasksByIndexMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTasks", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArray2DClass != null ? intArray2DClass : (intArray2DClass = classForName("[[I"))});
         getTimeoutMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getTimeout", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         getUserNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getUserName", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         // Resolved against WorkUnitAccessRemote, with DataStoreProxy ahead of Uuid[] in the
         // parameter list, matching the argument order the getWorkUnitInfo method packs.
         getWorkUnitInfoMethod = (workUnitAccessRemoteClass != null ? workUnitAccessRemoteClass : (workUnitAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("getWorkUnitInfo", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         isRestartWorkerMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("isRestartWorker", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;"))});
         removeEventListenerMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;"))});
         // Range form of removeEventListener; its parameter list equals addEventListener's without
         // the trailing MarshalledObject[].
         removeEventListenerRangeMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))});
         rerunOrCancelMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("rerunOrCancel", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
         // setFileDepData and setJobScopeData take LargeDataItem[] as their third parameter and
         // are resolved against JobAccessRemote.
         setFileDepDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setFileDepData", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), largeDataItemArrayClass != null ? largeDataItemArrayClass : (largeDataItemArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))});
         setFileDepPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setFileDepPathList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArray2DClass != null ? stringArray2DClass : (stringArray2DClass = classForName("[[Ljava.lang.String;"))});
         setJobScopeDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setJobScopeData", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), largeDataItemArrayClass != null ? largeDataItemArrayClass : (largeDataItemArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))});
         setMATLABExecutionModeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMATLABExecutionMode", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
         setMaxWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMaxWorkers", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
         setMinWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMinWorkers", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I"))});
         setNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setName", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
         setPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setPathList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArray2DClass != null ? stringArray2DClass : (stringArray2DClass = classForName("[[Ljava.lang.String;"))});
         // setProductList takes byte[][], resolved through the cached byteArray2DClass.
         setProductListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setProductList", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), byteArray2DClass != null ? byteArray2DClass : (byteArray2DClass = classForName("[[B"))});
         setRestartWorkerMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setRestartWorker", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), booleanArrayClass != null ? booleanArrayClass : (booleanArrayClass = classForName("[Z"))});
         setTagMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setTag", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
         setTimeoutMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("setTimeout", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J"))});
         // setUserName is resolved against JobAccessRemote, while getUserName above is resolved
         // against JobAccess.
         setUserNameMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setUserName", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))});
         setWorkUnitInfoMethod = (workUnitAccessRemoteClass != null ? workUnitAccessRemoteClass : (workUnitAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("setWorkUnitInfo", new Class[]{dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), workUnitInfoArrayClass != null ? workUnitInfoArrayClass : (workUnitInfoArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;"))});
         // Last lookup; submit takes Uuid[] and Uuid[][].
         submitMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("submit", new Class[]{uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), uuid2DArrayClass != null ? uuid2DArrayClass : (uuid2DArrayClass = classForName("[[Lnet.jini.id.Uuid;"))});
      } catch (NoSuchMethodException e) {
         // An Error thrown from a static initializer propagates as-is, so the class fails to
         // initialize and later attempts to use it also fail; the original NoSuchMethodException
         // is not attached.
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }

   /**
    * Takes the reference that carries every call; the superclass stores it in the protected ref
    * field that each method below reads.
    */
   public JobAccessImpl_Stub(RemoteRef remoteRef) {
      super(remoteRef);
   }

   /**
    * Registers listeners through the remote object; all five arrays travel in one call, so any
    * pairing between their elements is decided on the remote side.
    */
   public void addEventListener(Uuid[] uuids, RemoteEventListener[] listeners, long[] firstValues, long[] secondValues, MarshalledObject[] objects) throws RemoteException {
      try {
         // The Object[] order must match the parameter order of addEventListenerMethod. The long
         // literal is the operation hash RemoteRef.invoke takes; each method passes its own value,
         // and the remote side must recognise the same value for the call to reach the right
         // method.
         this.ref.invoke(this, addEventListenerMethod, new Object[]{uuids, listeners, firstValues, secondValues, objects}, -1197489798725733920L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards a cancel request with one String[] alongside the Uuid[]; returns nothing, so
    * completion only means invoke returned without throwing.
    */
   public void cancel(Uuid[] uuids, String[] messages) throws RemoteException {
      try {
         // Uses the cancel handle and hash; arguments in the order uuids, messages.
         this.ref.invoke(this, cancelMethod, new Object[]{uuids, messages}, -421848847506695462L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Converts a missing class into NoClassDefFoundError, an unchecked Error, so it can be used
    * inside the static initializer's field expressions, which only catch NoSuchMethodException.
    */
   static Class classForName(String className) {
      try {
         // Uses the single-argument Class.forName, which initializes the named class.
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Creates tasks remotely and returns the Uuid[] produced by the remote call.
    */
   public Uuid[] createTask(DataStoreProxy proxy, Uuid[] uuids, TaskInfo[] infos) throws RemoteException {
      try {
         // The cast sits inside the try, so a result of the wrong type raises ClassCastException,
         // which the RuntimeException clause rethrows unchanged; a null result passes the cast and
         // is returned as null.
         Uuid[] result = (Uuid[])this.ref.invoke(this, createTaskMethod, new Object[]{proxy, uuids, infos}, -169364492792590936L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Remote destroy for the given identifiers; no value comes back.
    */
   public void destroy(Uuid[] uuids) throws RemoteException {
      try {
         this.ref.invoke(this, destroyMethod, new Object[]{uuids}, -526353889278313018L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the Date[] produced remotely; nothing here checks its length against uuids.
    */
   public Date[] getCreateTime(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern as createTask, with the getCreateTime handle and hash.
         Date[] result = (Date[])this.ref.invoke(this, getCreateTimeMethod, new Object[]{uuids}, -5031105147419345556L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Fetches file dependency data as LargeDataItem[], passing the DataStoreProxy first to match
    * the handle resolved against JobAccessRemote.
    */
   public LargeDataItem[] getFileDepData(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
         // A remote result that is not a LargeDataItem[] fails at this cast with
         // ClassCastException, which the RuntimeException clause rethrows unchanged.
         LargeDataItem[] result = (LargeDataItem[])this.ref.invoke(this, getFileDepDataMethod, new Object[]{proxy, uuids}, 2031805151898309850L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns a String[][] from the remote side; inner arrays may differ in length, as nothing here
    * constrains them.
    */
   public String[][] getFileDepPathList(Uuid[] uuids) throws RemoteException {
      try {
         // Uses the getFileDepPathList handle, which was resolved against JobAccess.
         String[][] result = (String[][])this.ref.invoke(this, getFileDepPathListMethod, new Object[]{uuids}, -1754250554349751089L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the Date[] from the remote call for getFinishTime.
    */
   public Date[] getFinishTime(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getFinishTime handle and hash.
         Date[] result = (Date[])this.ref.invoke(this, getFinishTimeMethod, new Object[]{uuids}, -2378495639312027340L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Reads job-scope data as LargeDataItem[], with the DataStoreProxy as the first argument.
    */
   public LargeDataItem[] getJobScopeData(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
         // Arguments go in the order proxy, uuids, matching the handle resolved with
         // DataStoreProxy first.
         LargeDataItem[] result = (LargeDataItem[])this.ref.invoke(this, getJobScopeDataMethod, new Object[]{proxy, uuids}, 1372440525855700406L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the int[] produced remotely; the values are passed through without interpretation.
    */
   public int[] getMATLABExecutionMode(Uuid[] uuids) throws RemoteException {
      try {
         // The int[] cast works because RMI carries primitive arrays as objects, so the Object
         // returned by invoke can be cast directly.
         int[] result = (int[])this.ref.invoke(this, getMATLABExecutionModeMethod, new Object[]{uuids}, -826514638066862978L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns int[] from the remote getMaxWorkers; no bounds or ordering against getMinWorkers are
    * checked here.
    */
   public int[] getMaxWorkers(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getMaxWorkers handle and hash.
         int[] result = (int[])this.ref.invoke(this, getMaxWorkersMethod, new Object[]{uuids}, 7881907173796498983L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns int[] from the remote getMinWorkers, likewise unchecked against getMaxWorkers.
    */
   public int[] getMinWorkers(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getMinWorkers handle and hash.
         int[] result = (int[])this.ref.invoke(this, getMinWorkersMethod, new Object[]{uuids}, 6253306231827487160L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the String[] produced remotely; null elements pass through as-is.
    */
   public String[] getName(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getName handle and hash.
         String[] result = (String[])this.ref.invoke(this, getNameMethod, new Object[]{uuids}, 4015113727990345652L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns long[] from the remote getNum, resolved against WorkUnitAccess.
    */
   public long[] getNum(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with a long[] result.
         long[] result = (long[])this.ref.invoke(this, getNumMethod, new Object[]{uuids}, 5486726354257779604L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns String[][] from the remote getPathList.
    */
   public String[][] getPathList(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getPathList handle and hash.
         String[][] result = (String[][])this.ref.invoke(this, getPathListMethod, new Object[]{uuids}, -3200615556187859977L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns byte[][] as received; the bytes are passed through without interpretation.
    */
   public byte[][] getProductList(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with a byte[][] result.
         byte[][] result = (byte[][])this.ref.invoke(this, getProductListMethod, new Object[]{uuids}, -1386950560493923428L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the Date[] from the remote getStartTime.
    */
   public Date[] getStartTime(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getStartTime handle and hash.
         Date[] result = (Date[])this.ref.invoke(this, getStartTimeMethod, new Object[]{uuids}, 3819078917722331645L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns int[] from the remote getState; the codes are not interpreted here.
    */
   public int[] getState(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getState handle and hash.
         int[] result = (int[])this.ref.invoke(this, getStateMethod, new Object[]{uuids}, -5189153877040641719L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the Date[] from the remote getSubmitTime, resolved against JobAccess.
    */
   public Date[] getSubmitTime(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getSubmitTime handle and hash.
         Date[] result = (Date[])this.ref.invoke(this, getSubmitTimeMethod, new Object[]{uuids}, 8578668662429543014L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the String[] from the remote getTag.
    */
   public String[] getTag(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getTag handle and hash.
         String[] result = (String[])this.ref.invoke(this, getTagMethod, new Object[]{uuids}, 2730301864609133917L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * One-argument overload; returns a Uuid[][] from the remote side.
    */
   public Uuid[][] getTasks(Uuid[] uuids) throws RemoteException {
      try {
         // Uses getTasksMethod and its own hash, so this call is dispatched to the remote
         // getTasks(Uuid[]) and not the indexed form.
         Uuid[][] result = (Uuid[][])this.ref.invoke(this, getTasksMethod, new Object[]{uuids}, -4913679275586896655L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Indexed overload; sends an int[][] with the identifiers and gets one more array dimension
    * back than the plain overload.
    */
   public Uuid[][][] getTasks(Uuid[] uuids, int[][] indices) throws RemoteException {
      try {
         // Must pass getTasksByIndexMethod and its hash; passing the other handle would describe
         // the wrong parameter list for these two arguments.
         Uuid[][][] result = (Uuid[][][])this.ref.invoke(this, getTasksByIndexMethod, new Object[]{uuids, indices}, 8013913565145439938L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns long[] from the remote getTimeout; the unit is whatever the remote side uses, as
    * nothing here converts it.
    */
   public long[] getTimeout(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getTimeout handle and hash.
         long[] result = (long[])this.ref.invoke(this, getTimeoutMethod, new Object[]{uuids}, -3323147976161832013L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the String[] from the remote getUserName.
    */
   public String[] getUserName(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getUserName handle and hash.
         String[] result = (String[])this.ref.invoke(this, getUserNameMethod, new Object[]{uuids}, -8072763871253127140L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Reads WorkUnitInfo[] through the handle resolved against WorkUnitAccessRemote, with the
    * DataStoreProxy first.
    */
   public WorkUnitInfo[] getWorkUnitInfo(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with the getWorkUnitInfo handle and hash.
         WorkUnitInfo[] result = (WorkUnitInfo[])this.ref.invoke(this, getWorkUnitInfoMethod, new Object[]{proxy, uuids}, -8620118396773802509L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Returns the boolean[] from the remote isRestartWorker.
    */
   public boolean[] isRestartWorker(Uuid[] uuids) throws RemoteException {
      try {
         // Same invoke-and-cast pattern, with a boolean[] result.
         boolean[] result = (boolean[])this.ref.invoke(this, isRestartWorkerMethod, new Object[]{uuids}, 6611399187915116001L);
         return result;
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Two-argument removal; uses removeEventListenerMethod, distinct from the range overload below.
    */
   public void removeEventListener(Uuid[] uuids, RemoteEventListener[] listeners) throws RemoteException {
      try {
         // Arguments in the order uuids, listeners, with no long[] values.
         this.ref.invoke(this, removeEventListenerMethod, new Object[]{uuids, listeners}, -7422994930395417043L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Range overload of removal; sends both long[] arrays along with the listeners.
    */
   public void removeEventListener(Uuid[] uuids, RemoteEventListener[] listeners, long[] firstValues, long[] secondValues) throws RemoteException {
      try {
         // Uses removeEventListenerRangeMethod and its hash; the four-element Object[] must stay
         // in the order uuids, listeners, firstValues, secondValues.
         this.ref.invoke(this, removeEventListenerRangeMethod, new Object[]{uuids, listeners, firstValues, secondValues}, 1953818261844286791L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards rerunOrCancel with the same argument types as cancel but its own handle and hash, so
    * the two cannot be confused on the remote side.
    */
   public void rerunOrCancel(Uuid[] uuids, String[] messages) throws RemoteException {
      try {
         // Arguments in the order uuids, messages; no value is returned.
         this.ref.invoke(this, rerunOrCancelMethod, new Object[]{uuids, messages}, 256464091963327967L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Writes file dependency data; the LargeDataItem[] goes out in the same invoke call as the
    * identifiers.
    */
   public void setFileDepData(DataStoreProxy proxy, Uuid[] uuids, LargeDataItem[] items) throws RemoteException {
      try {
         // Argument order proxy, uuids, items must match the setFileDepData handle's parameter
         // list.
         this.ref.invoke(this, setFileDepDataMethod, new Object[]{proxy, uuids, items}, 8047553035987350L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a String[][] of paths with the identifiers; returns nothing.
    */
   public void setFileDepPathList(Uuid[] uuids, String[][] pathLists) throws RemoteException {
      try {
         // Same void invoke pattern, with the setFileDepPathList handle and hash.
         this.ref.invoke(this, setFileDepPathListMethod, new Object[]{uuids, pathLists}, 519443654091462905L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Writes job-scope data as LargeDataItem[], with the DataStoreProxy first.
    */
   public void setJobScopeData(DataStoreProxy proxy, Uuid[] uuids, LargeDataItem[] items) throws RemoteException {
      try {
         // Argument order proxy, uuids, items, matching the setJobScopeData handle.
         this.ref.invoke(this, setJobScopeDataMethod, new Object[]{proxy, uuids, items}, 238775796047567125L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends an int[] of modes with the identifiers; the values are not checked here.
    */
   public void setMATLABExecutionMode(Uuid[] uuids, int[] modes) throws RemoteException {
      try {
         // Same void invoke pattern, with the setMATLABExecutionMode handle and hash.
         this.ref.invoke(this, setMATLABExecutionModeMethod, new Object[]{uuids, modes}, 792209668279794731L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends int[] values for setMaxWorkers; no check against the minimum happens before the call.
    */
   public void setMaxWorkers(Uuid[] uuids, int[] maxWorkers) throws RemoteException {
      try {
         // Same void invoke pattern, with the setMaxWorkers handle and hash.
         this.ref.invoke(this, setMaxWorkersMethod, new Object[]{uuids, maxWorkers}, -3528217237966891525L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends int[] values for setMinWorkers, likewise unchecked here.
    */
   public void setMinWorkers(Uuid[] uuids, int[] minWorkers) throws RemoteException {
      try {
         // Same void invoke pattern, with the setMinWorkers handle and hash.
         this.ref.invoke(this, setMinWorkersMethod, new Object[]{uuids, minWorkers}, 7573899128502018453L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a String[] of names; null elements are passed on as-is.
    */
   public void setName(Uuid[] uuids, String[] names) throws RemoteException {
      try {
         // Same void invoke pattern, with the setName handle and hash.
         this.ref.invoke(this, setNameMethod, new Object[]{uuids, names}, -5760774756853179398L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a String[][] of paths for setPathList.
    */
   public void setPathList(Uuid[] uuids, String[][] pathLists) throws RemoteException {
      try {
         // Same void invoke pattern, with the setPathList handle and hash.
         this.ref.invoke(this, setPathListMethod, new Object[]{uuids, pathLists}, 581924234387569801L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends byte[][] unchanged to the remote setProductList.
    */
   public void setProductList(Uuid[] uuids, byte[][] productLists) throws RemoteException {
      try {
         // Same void invoke pattern, with the setProductList handle and hash.
         this.ref.invoke(this, setProductListMethod, new Object[]{uuids, productLists}, -578237537367128237L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a boolean[] for setRestartWorker.
    */
   public void setRestartWorker(Uuid[] uuids, boolean[] restartWorker) throws RemoteException {
      try {
         // Same void invoke pattern, with the setRestartWorker handle and hash.
         this.ref.invoke(this, setRestartWorkerMethod, new Object[]{uuids, restartWorker}, -7893870175793937225L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a String[] of tags for setTag.
    */
   public void setTag(Uuid[] uuids, String[] tags) throws RemoteException {
      try {
         // Same void invoke pattern, with the setTag handle and hash.
         this.ref.invoke(this, setTagMethod, new Object[]{uuids, tags}, 2812664450148622120L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a long[] for setTimeout, passed on without conversion.
    */
   public void setTimeout(Uuid[] uuids, long[] timeouts) throws RemoteException {
      try {
         // Same void invoke pattern, with the setTimeout handle and hash.
         this.ref.invoke(this, setTimeoutMethod, new Object[]{uuids, timeouts}, -5549952891966784878L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Sends a String[] for setUserName through the handle resolved against JobAccessRemote.
    */
   public void setUserName(Uuid[] uuids, String[] userNames) throws RemoteException {
      try {
         // Same void invoke pattern, with the setUserName handle and hash.
         this.ref.invoke(this, setUserNameMethod, new Object[]{uuids, userNames}, 3200093354751685018L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Writes WorkUnitInfo[] with the DataStoreProxy first, mirroring getWorkUnitInfo.
    */
   public void setWorkUnitInfo(DataStoreProxy proxy, Uuid[] uuids, WorkUnitInfo[] infos) throws RemoteException {
      try {
         // Argument order proxy, uuids, infos, matching the setWorkUnitInfo handle.
         this.ref.invoke(this, setWorkUnitInfoMethod, new Object[]{proxy, uuids, infos}, -7954452949943031554L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Submits with a Uuid[][] of task identifiers alongside the Uuid[]; whether those identifiers
    * come from earlier createTask calls is not enforced here.
    */
   public void submit(Uuid[] uuids, Uuid[][] taskUuids) throws RemoteException {
      try {
         // Same void invoke pattern, with the submit handle and hash.
         this.ref.invoke(this, submitMethod, new Object[]{uuids, taskUuids}, -693861795325831882L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }
}
