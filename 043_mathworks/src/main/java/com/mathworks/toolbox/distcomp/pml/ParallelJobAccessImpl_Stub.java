/*
 * Client-side RMI proxy for remote parallel-job access: each interface method packs its arguments
 * into an Object array and forwards them through the inherited remote reference, together with a
 * static Method handle and a fixed long hash that names the remote method. All Method handles are
 * resolved once, in the static initializer at the bottom, before any instance can be used, so
 * every call depends on that initializer having succeeded. The stub keeps no per-call state; its
 * only instance state is the remote reference given to the constructor. Each call turns failures
 * into either an unchecked exception or a RemoteException, never another checked type.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessRemote;
import com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccessRemote;
import com.mathworks.toolbox.distcomp.workunit.JobAccessRemote;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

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
 * Implements five remote interfaces at once, so one stub instance serves callers typed against any
 * of them; every method follows the same forward-and-rethrow pattern. Being final and stateless
 * apart from the inherited reference, it adds no behaviour of its own on top of the remote calls.
 */
public final class ParallelJobAccessImpl_Stub extends RemoteStub implements ParallelJobAccessRemote, JobAccessRemote, WorkUnitAccessRemote, DistcompListenableAccessRemote, DistcompAccessRemote {
   /**
    * Fixed so that a stub serialized in one JVM can be read in another; the serialized form
    * inherited from RemoteStub carries the remote reference, which is what lets the stub be passed
    * between processes.
    */
   private static final long serialVersionUID = 2L;
   /**
    * Handles like this are assigned only in the static initializer and never reassigned; because a
    * failed lookup aborts class initialization, no instance can ever see one of them still null.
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
   private static Method getParallelJobSetupInfoMethod;
   private static Method getPathListMethod;
   private static Method getProductListMethod;
   private static Method getStartTimeMethod;
   private static Method getStateMethod;
   private static Method getSubmitTimeMethod;
   private static Method getTagMethod;
   private static Method getTasksMethod;
   /**
    * Separate handle for the two-argument getTasks overload; the two overloads share a name, so
    * they are told apart only by this field and by the parameter types used in its lookup.
    */
   private static Method getTasksWithIndicesMethod;
   private static Method getTimeoutMethod;
   private static Method getUserNameMethod;
   private static Method getWorkUnitInfoMethod;
   private static Method isLeadingTaskMethod;
   private static Method isRestartWorkerMethod;
   private static Method removeEventListenerMethod;
   /**
    * Handle for the four-argument removeEventListener overload, kept apart from
    * removeEventListenerMethod because both have the same name and differ only in parameters.
    */
   private static Method removeEventListenerWithSeqMethod;
   private static Method rerunOrCancelMethod;
   private static Method setFileDepDataMethod;
   private static Method setFileDepPathListMethod;
   private static Method setJobScopeDataMethod;
   private static Method setMATLABExecutionModeMethod;
   private static Method setMaxWorkersMethod;
   private static Method setMinWorkersMethod;
   private static Method setNameMethod;
   private static Method setParallelTagMethod;
   private static Method setPathListMethod;
   private static Method setProductListMethod;
   private static Method setRestartWorkerMethod;
   private static Method setTagMethod;
   private static Method setTimeoutMethod;
   private static Method setUserNameMethod;
   private static Method setWorkUnitInfoMethod;
   /**
    * Last of the Method handles; the static initializer fills exactly one handle per remote method
    * that this stub forwards.
    */
   private static Method submitMethod;

   /**
    * Class objects cached only while the static initializer runs: each starts null, is filled on
    * first use through classForName, and is then reused by later lookups, so each class name is
    * resolved at most once.
    */
   static Class distcompListenableAccessClass;
   static Class uuidArrayClass;
   static Class remoteEventListenerArrayClass;
   static Class longArrayClass;
   static Class marshalledObjectArrayClass;
   /**
    * Declaring interface for the lifecycle and timing calls such as cancel, destroy, getState and
    * setTimeout, as chosen in the static initializer.
    */
   static Class workUnitAccessClass;
   static Class stringArrayClass;
   static Class jobAccessRemoteClass;
   static Class dataStoreProxyClass;
   static Class taskInfoArrayClass;
   /**
    * Declaring interface for most job property getters and setters, and for submit, as looked up
    * in the static initializer.
    */
   static Class jobAccessClass;
   static Class parallelJobAccessClass;
   /**
    * Used only by the lookup of the two-argument getTasks overload.
    */
   static Class intArrayArrayClass;
   static Class workUnitAccessRemoteClass;
   static Class largeDataItemArrayClass;
   static Class stringArrayArrayClass;
   static Class intArrayClass;
   static Class byteArrayArrayClass;
   static Class booleanArrayClass;
   static Class workUnitInfoArrayClass;
   /**
    * Used only by the lookup of submit, whose second parameter holds one task array per job.
    */
   static Class uuidArrayArrayClass;

   /**
    * The RMI runtime builds the stub around a reference to the exported server object; RemoteStub
    * stores it in the protected ref field that every method below calls. With a null ref, each
    * call would throw NullPointerException, which passes out unchanged through the
    * RuntimeException catch.
    */
   public ParallelJobAccessImpl_Stub(RemoteRef ref) {
      super(ref);
   }

   /**
    * Sends five arrays to the server in one round trip; the stub does not compare their lengths,
    * so any pairing of entries across the arrays is checked, if at all, on the remote side.
    */
   public void addEventListener(Uuid[] uuids, RemoteEventListener[] listeners, long[] longArgs1, long[] longArgs2, MarshalledObject[] handbacks) throws RemoteException {
      try {
         // The argument order in the array must match the parameter order of
         // addEventListenerMethod, and the long constant must be the hash of that same signature,
         // or the server picks a different method or rejects the call. The return value is ignored
         // because the method is void.
         this.ref.invoke(this, addEventListenerMethod, new Object[]{uuids, listeners, longArgs1, longArgs2, handbacks}, -1197489798725733920L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Forwards job ids with one message array in a single call; like every method here, it adds no
    * local validation before the remote call.
    */
   public void cancel(Uuid[] uuids, String[] messages) throws RemoteException {
      try {
         // Void remote call with two arguments; the hash constant must stay paired with
         // cancelMethod, which is looked up on WorkUnitAccess.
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
    * Used only by the static initializer. Turning the checked ClassNotFoundException into
    * NoClassDefFoundError lets the lookups sit inside nested expressions without a catch per name;
    * a missing class therefore aborts class initialization. Only the message is kept, not the
    * original exception as a cause.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Returns whatever Uuid array the server sends back; a null reply passes through as null, and a
    * reply of another type fails the cast with ClassCastException, which leaves through the
    * RuntimeException clause.
    */
   public Uuid[] createTask(DataStoreProxy proxy, Uuid[] uuids, TaskInfo[] infos) throws RemoteException {
      try {
         // The data store proxy travels as the first argument, ahead of the ids and the task
         // descriptions, matching the parameter order of the createTask lookup.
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
    * Single-argument void call; the whole id array is sent as one element of the argument array,
    * not spread out as separate arguments.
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
    * Result array comes back from the server as is; the stub does not check that its length
    * matches the number of ids sent.
    */
   public Date[] getCreateTime(Uuid[] uuids) throws RemoteException {
      try {
         // The cast to Date[] is unchecked until runtime, so a mismatched reply shows up as
         // ClassCastException at this line rather than as a RemoteException.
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
    * One of the calls that take a DataStoreProxy first; that proxy is serialized and sent along
    * with the ids.
    */
   public LargeDataItem[] getFileDepData(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
         // Result type LargeDataItem[] must agree with the return type of the getFileDepData
         // method on JobAccessRemote, which this handle was resolved from.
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
    * Two-dimensional reply: the stub returns the nested arrays exactly as unmarshalled, with no
    * copying or checks.
    */
   public String[][] getFileDepPathList(Uuid[] uuids) throws RemoteException {
      try {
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
    * Same pattern as getCreateTime, differing only in the Method handle and hash, so the two
    * cannot be swapped without calling the wrong remote method.
    */
   public Date[] getFinishTime(Uuid[] uuids) throws RemoteException {
      try {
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
    * Mirrors getFileDepData, taking the same proxy and ids, but it is bound to a different Method
    * and hash.
    */
   public LargeDataItem[] getJobScopeData(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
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
    * Returns raw int codes; the stub gives them no meaning and passes them to the caller
    * untouched.
    */
   public int[] getMATLABExecutionMode(Uuid[] uuids) throws RemoteException {
      try {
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
    * Primitive int array reply; unlike the object arrays, its elements can never be null, though
    * the array itself can.
    */
   public int[] getMaxWorkers(Uuid[] uuids) throws RemoteException {
      try {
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
    * Counterpart of getMaxWorkers with its own handle and hash; both are resolved on JobAccess.
    */
   public int[] getMinWorkers(Uuid[] uuids) throws RemoteException {
      try {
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
    * Looked up on JobAccess; the reply is cast to String[] and returned directly.
    */
   public String[] getName(Uuid[] uuids) throws RemoteException {
      try {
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
    * This getter and getTimeout are the ones that return long arrays; getNum is resolved on
    * WorkUnitAccess.
    */
   public long[] getNum(Uuid[] uuids) throws RemoteException {
      try {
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
    * The only getter resolved from ParallelJobAccess, the interface for the parallel-specific
    * calls; its element type lives in this package.
    */
   public ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] uuids) throws RemoteException {
      try {
         ParallelJobSetupInfo[] result = (ParallelJobSetupInfo[])this.ref.invoke(this, getParallelJobSetupInfoMethod, new Object[]{uuids}, -8504926642371155703L);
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
    * Shaped like getFileDepPathList, but the two are bound to different handles and hashes on
    * JobAccess.
    */
   public String[][] getPathList(Uuid[] uuids) throws RemoteException {
      try {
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
    * Returns byte arrays nested per entry, passed through without decoding.
    */
   public byte[][] getProductList(Uuid[] uuids) throws RemoteException {
      try {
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
    * One of the four Date getters; the others are getCreateTime, getFinishTime and getSubmitTime,
    * and each is bound to its own hash.
    */
   public Date[] getStartTime(Uuid[] uuids) throws RemoteException {
      try {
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
    * Integer state codes come straight from the server; the stub neither maps nor checks them.
    */
   public int[] getState(Uuid[] uuids) throws RemoteException {
      try {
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
    * Resolved on JobAccess, whereas the other three time getters are resolved on WorkUnitAccess.
    */
   public Date[] getSubmitTime(Uuid[] uuids) throws RemoteException {
      try {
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
    * Reads tags through getTagMethod; the parallel tag setter further down uses a different
    * interface and handle.
    */
   public String[] getTag(Uuid[] uuids) throws RemoteException {
      try {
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
    * Single-argument overload: one Uuid array per requested id, returned as a two-dimensional
    * array.
    */
   public Uuid[][] getTasks(Uuid[] uuids) throws RemoteException {
      try {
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
    * Overload that adds an int[][] parameter, so the reply gains a dimension; it must use
    * getTasksWithIndicesMethod and its own hash, because reusing the one-argument handle would
    * call the other remote method.
    */
   public Uuid[][][] getTasks(Uuid[] uuids, int[][] indices) throws RemoteException {
      try {
         // The cast to Uuid[][][] reflects the extra nesting that the indexed overload returns.
         Uuid[][][] result = (Uuid[][][])this.ref.invoke(this, getTasksWithIndicesMethod, new Object[]{uuids, indices}, 8013913565145439938L);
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
    * Long array reply, cast and returned like the other primitive-array getters.
    */
   public long[] getTimeout(Uuid[] uuids) throws RemoteException {
      try {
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
    * Looked up on JobAccess; the reply is returned exactly as received.
    */
   public String[] getUserName(Uuid[] uuids) throws RemoteException {
      try {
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
    * Resolved from WorkUnitAccessRemote, like setWorkUnitInfo; takes the proxy before the ids,
    * matching the lookup order.
    */
   public WorkUnitInfo[] getWorkUnitInfo(DataStoreProxy proxy, Uuid[] uuids) throws RemoteException {
      try {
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
    * Sends two separate Uuid arrays; their lengths are not compared locally before the call.
    */
   public boolean[] isLeadingTask(Uuid[] uuids, Uuid[] taskUuids) throws RemoteException {
      try {
         // Boolean reply per the server; a null or mismatched reply surfaces here as null or
         // ClassCastException, not as a RemoteException.
         boolean[] result = (boolean[])this.ref.invoke(this, isLeadingTaskMethod, new Object[]{uuids, taskUuids}, -1780586740087118807L);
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
    * One of only two methods that return boolean arrays; the other is isLeadingTask.
    */
   public boolean[] isRestartWorker(Uuid[] uuids) throws RemoteException {
      try {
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
    * Two-argument overload: it must be sent with removeEventListenerMethod, not the four-argument
    * handle, since the server tells the two apart by the hash.
    */
   public void removeEventListener(Uuid[] uuids, RemoteEventListener[] listeners) throws RemoteException {
      try {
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
    * Four-argument overload carrying two extra long arrays; it is bound to
    * removeEventListenerWithSeqMethod and a distinct hash.
    */
   public void removeEventListener(Uuid[] uuids, RemoteEventListener[] listeners, long[] longArgs1, long[] longArgs2) throws RemoteException {
      try {
         // Argument order must follow the lookup: ids, listeners, then the two long arrays in that
         // order.
         this.ref.invoke(this, removeEventListenerWithSeqMethod, new Object[]{uuids, listeners, longArgs1, longArgs2}, 1953818261844286791L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same argument shape as cancel but a distinct remote method, so the handle and the hash must
    * not be confused with cancel's.
    */
   public void rerunOrCancel(Uuid[] uuids, String[] messages) throws RemoteException {
      try {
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
    * Three-argument void write: proxy, ids and items travel together in one remote call.
    */
   public void setFileDepData(DataStoreProxy proxy, Uuid[] uuids, LargeDataItem[] items) throws RemoteException {
      try {
         // The hash here is paired with setFileDepDataMethod, which is resolved on JobAccessRemote
         // with a LargeDataItem array as its last parameter.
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
    * Sends a String[][] as its second argument, matching the two-dimensional String array type
    * used in its lookup.
    */
   public void setFileDepPathList(Uuid[] uuids, String[][] pathLists) throws RemoteException {
      try {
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
    * Same argument shape as setFileDepData, but a separate remote method bound to its own hash.
    */
   public void setJobScopeData(DataStoreProxy proxy, Uuid[] uuids, LargeDataItem[] items) throws RemoteException {
      try {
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
    * Sends int codes unchanged; the stub applies no range check to them.
    */
   public void setMATLABExecutionMode(Uuid[] uuids, int[] modes) throws RemoteException {
      try {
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
    * Void write of an int array; the remote side alone decides whether the values are acceptable.
    */
   public void setMaxWorkers(Uuid[] uuids, int[] maxWorkers) throws RemoteException {
      try {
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
    * Counterpart of setMaxWorkers; both are resolved on JobAccess with an int array parameter.
    */
   public void setMinWorkers(Uuid[] uuids, int[] minWorkers) throws RemoteException {
      try {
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
    * Two String-typed writes of this shape follow (setName and setTag); each is bound to its own
    * hash.
    */
   public void setName(Uuid[] uuids, String[] names) throws RemoteException {
      try {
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
    * Resolved on ParallelJobAccess rather than JobAccess, so it reaches a different remote method
    * from setTag even though the argument types match.
    */
   public void setParallelTag(Uuid[] uuids, String[] tags) throws RemoteException {
      try {
         this.ref.invoke(this, setParallelTagMethod, new Object[]{uuids, tags}, -1772996126556604610L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Same argument types as setFileDepPathList; only the handle and the hash differ.
    */
   public void setPathList(Uuid[] uuids, String[][] pathLists) throws RemoteException {
      try {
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
    * Sends the nested byte arrays exactly as given; any interpretation happens remotely.
    */
   public void setProductList(Uuid[] uuids, byte[][] productLists) throws RemoteException {
      try {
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
    * Sends a boolean flag array; it pairs with isRestartWorker, which reads the same property.
    */
   public void setRestartWorker(Uuid[] uuids, boolean[] restartFlags) throws RemoteException {
      try {
         this.ref.invoke(this, setRestartWorkerMethod, new Object[]{uuids, restartFlags}, -7893870175793937225L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   /**
    * Writes the tag that getTag reads; resolved on JobAccess.
    */
   public void setTag(Uuid[] uuids, String[] tags) throws RemoteException {
      try {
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
    * Sends a long array; resolved on WorkUnitAccess, like getTimeout.
    */
   public void setTimeout(Uuid[] uuids, long[] timeouts) throws RemoteException {
      try {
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
    * Void write of a String array, forwarded through setUserNameMethod.
    */
   public void setUserName(Uuid[] uuids, String[] userNames) throws RemoteException {
      try {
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
    * Takes the data store proxy first, like getWorkUnitInfo; both are resolved from
    * WorkUnitAccessRemote.
    */
   public void setWorkUnitInfo(DataStoreProxy proxy, Uuid[] uuids, WorkUnitInfo[] infos) throws RemoteException {
      try {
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
    * Sends each job id together with a Uuid[][] of task ids in one call; the stub does not check
    * that the outer array has one entry per id.
    */
   public void submit(Uuid[] uuids, Uuid[][] taskUuids) throws RemoteException {
      try {
         // Last forwarding call; it uses the submit handle, whose lookup is the only one that
         // needs the two-dimensional Uuid array class.
         this.ref.invoke(this, submitMethod, new Object[]{uuids, taskUuids}, -693861795325831882L);
      } catch (RuntimeException e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("undeclared checked exception", e);
      }
   }

   // Resolves the interface methods that the remote reference is invoked with.
   static {
      // A single try covers every lookup, so the first getMethod that fails skips all the lookups
      // after it and leaves class initialization unfinished.
      try {
         // Pattern used in every lookup: reuse the cached Class if present, otherwise resolve it
         // by name and cache it in the same expression. Here longArrayClass appears twice: the
         // first test finds null and loads it, and the second finds it cached, so the class is
         // resolved once but both long parameters get the same type.
         addEventListenerMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("addEventListener", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), marshalledObjectArrayClass != null ? marshalledObjectArrayClass : (marshalledObjectArrayClass = classForName("[Ljava.rmi.MarshalledObject;")));
         // First use of workUnitAccessClass and stringArrayClass; later lookups on the same
         // interface or with String parameters reuse these cached values.
         cancelMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("cancel", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         // createTask is resolved on JobAccessRemote; getMethod also finds public methods
         // inherited from superinterfaces, so the declaring interface chosen here only has to
         // expose the method.
         createTaskMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("createTask", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), taskInfoArrayClass != null ? taskInfoArrayClass : (taskInfoArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.workunit.TaskInfo;")));
         destroyMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("destroy", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getCreateTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getCreateTime", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getFileDepDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("getFileDepData", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // First lookup against JobAccess, the interface used for most of the job property methods
         // that follow.
         getFileDepPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getFileDepPathList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getFinishTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getFinishTime", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getJobScopeDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("getJobScopeData", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getMATLABExecutionModeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMATLABExecutionMode", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getMaxWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMaxWorkers", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getMinWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getMinWorkers", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getName", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getNumMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getNum", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // ParallelJobAccess is named by its full binary name, as every class here is, because
         // classForName needs the fully qualified name.
         getParallelJobSetupInfoMethod = (parallelJobAccessClass != null ? parallelJobAccessClass : (parallelJobAccessClass = classForName("com.mathworks.toolbox.distcomp.pml.ParallelJobAccess"))).getMethod("getParallelJobSetupInfo", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getPathList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getProductListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getProductList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getStartTimeMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getStartTime", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getStateMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getState", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getSubmitTimeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getSubmitTime", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getTagMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTag", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // Looked up with only the Uuid array parameter, which selects the one-argument getTasks
         // rather than the indexed overload.
         getTasksMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTasks", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // Same method name as the line above; adding the int[][] parameter type makes getMethod
         // return the other overload.
         getTasksWithIndicesMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getTasks", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayArrayClass != null ? intArrayArrayClass : (intArrayArrayClass = classForName("[[I")));
         getTimeoutMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getTimeout", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getUserNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("getUserName", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         getWorkUnitInfoMethod = (workUnitAccessRemoteClass != null ? workUnitAccessRemoteClass : (workUnitAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("getWorkUnitInfo", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // Both parameters are Uuid arrays, so the cached class is passed twice; only the first
         // check could ever have found it null.
         isLeadingTaskMethod = (parallelJobAccessClass != null ? parallelJobAccessClass : (parallelJobAccessClass = classForName("com.mathworks.toolbox.distcomp.pml.ParallelJobAccess"))).getMethod("isLeadingTask", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         isRestartWorkerMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("isRestartWorker", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")));
         // Two-parameter lookup that selects the shorter removeEventListener overload.
         removeEventListenerMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;")));
         // Adding the two long array types selects the longer removeEventListener overload, stored
         // in a separate handle.
         removeEventListenerWithSeqMethod = (distcompListenableAccessClass != null ? distcompListenableAccessClass : (distcompListenableAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), remoteEventListenerArrayClass != null ? remoteEventListenerArrayClass : (remoteEventListenerArrayClass = classForName("[Lnet.jini.core.event.RemoteEventListener;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")));
         rerunOrCancelMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("rerunOrCancel", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         setFileDepDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setFileDepData", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), largeDataItemArrayClass != null ? largeDataItemArrayClass : (largeDataItemArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;")));
         setFileDepPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setFileDepPathList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayArrayClass != null ? stringArrayArrayClass : (stringArrayArrayClass = classForName("[[Ljava.lang.String;")));
         setJobScopeDataMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setJobScopeData", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), largeDataItemArrayClass != null ? largeDataItemArrayClass : (largeDataItemArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;")));
         setMATLABExecutionModeMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMATLABExecutionMode", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I")));
         setMaxWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMaxWorkers", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I")));
         setMinWorkersMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setMinWorkers", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), intArrayClass != null ? intArrayClass : (intArrayClass = classForName("[I")));
         setNameMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setName", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         setParallelTagMethod = (parallelJobAccessClass != null ? parallelJobAccessClass : (parallelJobAccessClass = classForName("com.mathworks.toolbox.distcomp.pml.ParallelJobAccess"))).getMethod("setParallelTag", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         setPathListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setPathList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayArrayClass != null ? stringArrayArrayClass : (stringArrayArrayClass = classForName("[[Ljava.lang.String;")));
         // First use of byteArrayArrayClass, the nested byte array type that setProductList takes.
         setProductListMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setProductList", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), byteArrayArrayClass != null ? byteArrayArrayClass : (byteArrayArrayClass = classForName("[[B")));
         // Only lookup that needs booleanArrayClass, for the restart flag array.
         setRestartWorkerMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setRestartWorker", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), booleanArrayClass != null ? booleanArrayClass : (booleanArrayClass = classForName("[Z")));
         setTagMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("setTag", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         setTimeoutMethod = (workUnitAccessClass != null ? workUnitAccessClass : (workUnitAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("setTimeout", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), longArrayClass != null ? longArrayClass : (longArrayClass = classForName("[J")));
         setUserNameMethod = (jobAccessRemoteClass != null ? jobAccessRemoteClass : (jobAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccessRemote"))).getMethod("setUserName", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;")));
         // Only lookup that needs workUnitInfoArrayClass; it resolves the setter on
         // WorkUnitAccessRemote with the proxy first.
         setWorkUnitInfoMethod = (workUnitAccessRemoteClass != null ? workUnitAccessRemoteClass : (workUnitAccessRemoteClass = classForName("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("setWorkUnitInfo", dataStoreProxyClass != null ? dataStoreProxyClass : (dataStoreProxyClass = classForName("com.mathworks.toolbox.distcomp.util.DataStoreProxy")), uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), workUnitInfoArrayClass != null ? workUnitInfoArrayClass : (workUnitInfoArrayClass = classForName("[Lcom.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;")));
         submitMethod = (jobAccessClass != null ? jobAccessClass : (jobAccessClass = classForName("com.mathworks.toolbox.distcomp.workunit.JobAccess"))).getMethod("submit", uuidArrayClass != null ? uuidArrayClass : (uuidArrayClass = classForName("[Lnet.jini.id.Uuid;")), uuidArrayArrayClass != null ? uuidArrayArrayClass : (uuidArrayArrayClass = classForName("[[Lnet.jini.id.Uuid;")));
      } catch (NoSuchMethodException e) {
         throw new NoSuchMethodError("stub class initialization failed");
      }
   }
}
