/*
 * Forwards task and work-unit operations over Java RMI. Each public method packs its arguments
 * into an Object array and hands them to the RemoteRef received in the constructor, together with
 * a cached java.lang.reflect.Method and a fixed long hash. The static initializer resolves all 39
 * Method objects once, when the class is initialized, and fills a set of static Class caches
 * lazily through the class$ helper; after that, the methods only read those fields. Every
 * operation takes a Uuid array, and the ones resolved on TaskAccessRemote or WorkUnitAccessRemote
 * also take a DataStoreProxy first. Runtime exceptions and RemoteException pass through untouched,
 * while any other checked exception is wrapped in UnexpectedException, so RemoteException is the
 * only checked exception callers see.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.lang.reflect.Method;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;

import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

public final class TaskAccessImpl_Stub extends RemoteStub
    implements TaskAccessRemote, WorkUnitAccessRemote, 
               DistcompListenableAccessRemote, DistcompAccessRemote
{
    /**
     * Fixed at 2 so that serialized copies of this stub keep deserializing while the class stays
     * compatible; RemoteObject is Serializable, and a mismatched value makes reading an older
     * serialized stub fail with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Reflective handles, one per remote operation, assigned exactly once in the static
     * initializer and only read afterwards. The numeric suffix is a unique slot index. Each handle
     * is passed to RemoteRef.invoke by the public method of the same name, so a handle must stay
     * paired with the method whose signature it was looked up with.
     */
    private static java.lang.reflect.Method $method_addEventListener_0;
    private static java.lang.reflect.Method $method_addToLogOutput_1;
    /**
     * Shares the (Uuid[], String[]) shape with rerunOrCancel in slot 29; the two stay distinct
     * only through their own handle and hash.
     */
    private static java.lang.reflect.Method $method_cancel_2;
    private static java.lang.reflect.Method $method_destroy_3;
    private static java.lang.reflect.Method $method_getAttemptedNumberOfRetries_4;
    private static java.lang.reflect.Method $method_getCaptureCommandWindowOutput_5;
    private static java.lang.reflect.Method $method_getCommandWindowOutput_6;
    private static java.lang.reflect.Method $method_getCreateTime_7;
    private static java.lang.reflect.Method $method_getErrorIdentifier_8;
    private static java.lang.reflect.Method $method_getErrorMessage_9;
    private static java.lang.reflect.Method $method_getErrorStruct_10;
    private static java.lang.reflect.Method $method_getFailedAttemptInformation_11;
    private static java.lang.reflect.Method $method_getFinishTime_12;
    private static java.lang.reflect.Method $method_getInputData_13;
    private static java.lang.reflect.Method $method_getJob_14;
    private static java.lang.reflect.Method $method_getLogLevel_15;
    private static java.lang.reflect.Method $method_getLogOutput_16;
    private static java.lang.reflect.Method $method_getMLFunction_17;
    private static java.lang.reflect.Method $method_getMaximumNumberOfRetries_18;
    private static java.lang.reflect.Method $method_getNum_19;
    private static java.lang.reflect.Method $method_getNumOutArgs_20;
    private static java.lang.reflect.Method $method_getOutputData_21;
    private static java.lang.reflect.Method $method_getStartTime_22;
    private static java.lang.reflect.Method $method_getState_23;
    private static java.lang.reflect.Method $method_getTimeout_24;
    private static java.lang.reflect.Method $method_getWorkUnitInfo_25;
    private static java.lang.reflect.Method $method_getWorker_26;
    /**
     * Two overloads of removeEventListener: slot 27 takes (Uuid[], RemoteEventListener[]) and slot
     * 28 adds two long[] parameters. Swapping them would send one overload's arguments under the
     * other's signature.
     */
    private static java.lang.reflect.Method $method_removeEventListener_27;
    private static java.lang.reflect.Method $method_removeEventListener_28;
    private static java.lang.reflect.Method $method_rerunOrCancel_29;
    private static java.lang.reflect.Method $method_setCaptureCommandWindowOutput_30;
    private static java.lang.reflect.Method $method_setInputData_31;
    private static java.lang.reflect.Method $method_setLogLevel_32;
    private static java.lang.reflect.Method $method_setMLFunction_33;
    private static java.lang.reflect.Method $method_setMaximumNumberOfRetries_34;
    private static java.lang.reflect.Method $method_setNumOutArgs_35;
    private static java.lang.reflect.Method $method_setTimeout_36;
    private static java.lang.reflect.Method $method_setWorkUnitInfo_37;
    /**
     * The widest signature, with eight parameters; its Class list in the initializer must keep the
     * same order as the Object array built in submitResult.
     */
    private static java.lang.reflect.Method $method_submitResult_38;
    /**
     * Lazily filled Class caches used only by the static initializer. Each is null until the first
     * getMethod lookup that needs it; class$ then loads the class by name and the field keeps it.
     * Later lookups that share a type, such as the Uuid[] present in all 39, skip Class.forName.
     */
    static Class class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess;
    /**
     * Uuid[].class, loaded under the JVM binary name "[Lnet.jini.id.Uuid;", where a leading
     * bracket marks one array level and L...; wraps the element class name.
     */
    static Class array$Lnet$jini$id$Uuid;
    static Class array$Lnet$jini$core$event$RemoteEventListener;
    /**
     * long[].class under the binary name "[J". It is used twice in the addEventListener and
     * four-argument removeEventListener lookups and once for setTimeout.
     */
    static Class array$J;
    static Class array$Ljava$rmi$MarshalledObject;
    static Class class$com$mathworks$toolbox$distcomp$workunit$TaskAccess;
    /**
     * String[].class. It appears once in the addToLogOutput, cancel and rerunOrCancel lookups and
     * twice in submitResult.
     */
    static Class array$Ljava$lang$String;
    static Class class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess;
    static Class class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote;
    /**
     * A plain class rather than an array, and always the first parameter of every lookup made on
     * TaskAccessRemote or WorkUnitAccessRemote.
     */
    static Class class$com$mathworks$toolbox$distcomp$util$DataStoreProxy;
    static Class class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote;
    /**
     * boolean[].class under "[Z"; it is needed only for setCaptureCommandWindowOutput.
     */
    static Class array$Z;
    static Class array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem;
    /**
     * int[].class under "[I", shared by setLogLevel, setMaximumNumberOfRetries and setNumOutArgs.
     */
    static Class array$I;
    static Class array$Lcom$mathworks$toolbox$distcomp$workunit$WorkUnitInfo;
    /**
     * byte[][].class under "[[B", with one bracket per array level; it is used only in the
     * submitResult signature.
     */
    static Class array$$B;
    /**
     * Worker[].class, used only in the submitResult lookup.
     */
    static Class array$Lcom$mathworks$toolbox$distcomp$worker$Worker;
    
    static {
        // One try covers all 39 lookups, so a single missing method aborts the whole initializer.
        // Handles assigned before the failure are not cleared, but they become unreachable because
        // the class is left unusable.
        try {
            // Resolved against DistcompListenableAccess with five parameter types. The two long[]
            // entries share one cache: when the second is evaluated, array$J is already non-null,
            // so class$ runs at most once for it.
            $method_addEventListener_0 = ((class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess : (class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess = class$("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("addEventListener", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lnet$jini$core$event$RemoteEventListener != null) ? array$Lnet$jini$core$event$RemoteEventListener : (array$Lnet$jini$core$event$RemoteEventListener = class$("[Lnet.jini.core.event.RemoteEventListener;"))), ((array$J != null) ? array$J : (array$J = class$("[J"))), ((array$J != null) ? array$J : (array$J = class$("[J"))), ((array$Ljava$rmi$MarshalledObject != null) ? array$Ljava$rmi$MarshalledObject : (array$Ljava$rmi$MarshalledObject = class$("[Ljava.rmi.MarshalledObject;"))) });
            // Resolved on TaskAccess with (Uuid[], String[]); getMethod finds public methods
            // declared on the named interface or inherited by it.
            $method_addToLogOutput_1 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("addToLogOutput", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            // Resolved on WorkUnitAccess rather than TaskAccess; the declaring interface named
            // here must really declare or inherit the method, or getMethod throws
            // NoSuchMethodException.
            $method_cancel_2 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("cancel", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            // Only a Uuid[] parameter; the single-argument getters that follow use the same
            // one-element Class array.
            $method_destroy_3 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("destroy", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getAttemptedNumberOfRetries_4 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getAttemptedNumberOfRetries", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getCaptureCommandWindowOutput_5 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getCaptureCommandWindowOutput", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // First lookup on TaskAccessRemote. The operations that move LargeDataItem payloads
            // are resolved there, with DataStoreProxy placed ahead of Uuid[].
            $method_getCommandWindowOutput_6 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("getCommandWindowOutput", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getCreateTime_7 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getCreateTime", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getErrorIdentifier_8 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getErrorIdentifier", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getErrorMessage_9 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getErrorMessage", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getErrorStruct_10 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getErrorStruct", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // Resolved by name and Uuid[] alone. The return type plays no part in getMethod
            // matching, so the TaskInfo[][] result is not checked here.
            $method_getFailedAttemptInformation_11 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getFailedAttemptInformation", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getFinishTime_12 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getFinishTime", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getInputData_13 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("getInputData", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getJob_14 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getJob", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getLogLevel_15 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getLogLevel", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getLogOutput_16 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("getLogOutput", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // Same (DataStoreProxy, Uuid[]) pair as getInputData, getLogOutput and getOutputData;
            // only the name tells these four lookups apart.
            $method_getMLFunction_17 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("getMLFunction", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getMaximumNumberOfRetries_18 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getMaximumNumberOfRetries", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // Resolved on WorkUnitAccess, like getCreateTime, getFinishTime, getStartTime,
            // getState and getTimeout.
            $method_getNum_19 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getNum", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getNumOutArgs_20 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getNumOutArgs", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getOutputData_21 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("getOutputData", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getStartTime_22 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getStartTime", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getState_23 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getState", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getTimeout_24 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("getTimeout", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // First lookup on WorkUnitAccessRemote; its setter counterpart in slot 37 uses the
            // same interface.
            $method_getWorkUnitInfo_25 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("getWorkUnitInfo", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            $method_getWorker_26 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("getWorker", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))) });
            // The two removeEventListener overloads are told apart only by the length and types of
            // the Class array passed to getMethod.
            $method_removeEventListener_27 = ((class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess : (class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess = class$("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lnet$jini$core$event$RemoteEventListener != null) ? array$Lnet$jini$core$event$RemoteEventListener : (array$Lnet$jini$core$event$RemoteEventListener = class$("[Lnet.jini.core.event.RemoteEventListener;"))) });
            // Four parameter types: Uuid[], RemoteEventListener[] and two long[]. This matches
            // addEventListener minus the trailing MarshalledObject[].
            $method_removeEventListener_28 = ((class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess : (class$com$mathworks$toolbox$distcomp$workunit$DistcompListenableAccess = class$("com.mathworks.toolbox.distcomp.workunit.DistcompListenableAccess"))).getMethod("removeEventListener", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lnet$jini$core$event$RemoteEventListener != null) ? array$Lnet$jini$core$event$RemoteEventListener : (array$Lnet$jini$core$event$RemoteEventListener = class$("[Lnet.jini.core.event.RemoteEventListener;"))), ((array$J != null) ? array$J : (array$J = class$("[J"))), ((array$J != null) ? array$J : (array$J = class$("[J"))) });
            $method_rerunOrCancel_29 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("rerunOrCancel", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))) });
            // The boolean[] parameter makes this lookup the only user of the array$Z cache.
            $method_setCaptureCommandWindowOutput_30 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("setCaptureCommandWindowOutput", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Z != null) ? array$Z : (array$Z = class$("[Z"))) });
            // Three parameter types; the LargeDataItem[] cache is filled here on first use and
            // reused by setMLFunction and submitResult.
            $method_setInputData_31 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("setInputData", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem != null) ? array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem : (array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem = class$("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))) });
            $method_setLogLevel_32 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("setLogLevel", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$I != null) ? array$I : (array$I = class$("[I"))) });
            $method_setMLFunction_33 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("setMLFunction", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem != null) ? array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem : (array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem = class$("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))) });
            $method_setMaximumNumberOfRetries_34 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("setMaximumNumberOfRetries", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$I != null) ? array$I : (array$I = class$("[I"))) });
            $method_setNumOutArgs_35 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccess : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccess = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccess"))).getMethod("setNumOutArgs", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$I != null) ? array$I : (array$I = class$("[I"))) });
            // The long[] parameter here reuses the array$J cache that was filled by the
            // addEventListener lookup.
            $method_setTimeout_36 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccess = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess"))).getMethod("setTimeout", new Class[] { ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$J != null) ? array$J : (array$J = class$("[J"))) });
            // WorkUnitInfo[] is resolved from this package through its binary name; this lookup is
            // that cache's only user.
            $method_setWorkUnitInfo_37 = ((class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$WorkUnitAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessRemote"))).getMethod("setWorkUnitInfo", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lcom$mathworks$toolbox$distcomp$workunit$WorkUnitInfo != null) ? array$Lcom$mathworks$toolbox$distcomp$workunit$WorkUnitInfo : (array$Lcom$mathworks$toolbox$distcomp$workunit$WorkUnitInfo = class$("[Lcom.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;"))) });
            // Eight parameter types. LargeDataItem[] sits in positions three and seven and
            // String[] in five and six, each repeat reusing its cache; this order must match the
            // Object array built in submitResult.
            $method_submitResult_38 = ((class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote != null) ? class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote : (class$com$mathworks$toolbox$distcomp$workunit$TaskAccessRemote = class$("com.mathworks.toolbox.distcomp.workunit.TaskAccessRemote"))).getMethod("submitResult", new Class[] { ((class$com$mathworks$toolbox$distcomp$util$DataStoreProxy != null) ? class$com$mathworks$toolbox$distcomp$util$DataStoreProxy : (class$com$mathworks$toolbox$distcomp$util$DataStoreProxy = class$("com.mathworks.toolbox.distcomp.util.DataStoreProxy"))), ((array$Lnet$jini$id$Uuid != null) ? array$Lnet$jini$id$Uuid : (array$Lnet$jini$id$Uuid = class$("[Lnet.jini.id.Uuid;"))), ((array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem != null) ? array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem : (array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem = class$("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))), ((array$$B != null) ? array$$B : (array$$B = class$("[[B"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((array$Ljava$lang$String != null) ? array$Ljava$lang$String : (array$Ljava$lang$String = class$("[Ljava.lang.String;"))), ((array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem != null) ? array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem : (array$Lcom$mathworks$toolbox$distcomp$util$LargeDataItem = class$("[Lcom.mathworks.toolbox.distcomp.util.LargeDataItem;"))), ((array$Lcom$mathworks$toolbox$distcomp$worker$Worker != null) ? array$Lcom$mathworks$toolbox$distcomp$worker$Worker : (array$Lcom$mathworks$toolbox$distcomp$worker$Worker = class$("[Lcom.mathworks.toolbox.distcomp.worker.Worker;"))) });
        }
        catch (NoSuchMethodException e) {
            // A static initializer cannot throw the checked NoSuchMethodException, so it becomes
            // an Error. Because it is already an Error, the JVM propagates it as is rather than
            // wrapping it in ExceptionInInitializerError, and it marks the class as failed, so
            // later uses throw NoClassDefFoundError.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
    
    /**
     * Wraps an existing remote reference; the stub has no other per-instance state, so two stubs
     * built from the same ref behave identically.
     */
    public TaskAccessImpl_Stub(final RemoteRef ref) {
        // RemoteObject keeps the reference in its protected ref field, and every remote method
        // below routes its call through it.
        super(ref);
    }
    
    /**
     * Sends all five arrays to the remote side in one call. The stub does no validation, so null
     * or mismatched-length arrays are forwarded unchanged for the remote side to deal with.
     */
    public void addEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners, final long[] values1, final long[] values2, final MarshalledObject[] objects) throws RemoteException {
        try {
            // Arguments go into the Object array in the same order as the Class array from the
            // initializer. The long literal is this operation's method hash, which RMI's stub
            // protocol uses to pick the method on the server, so it must agree with the server's
            // view of this exact signature.
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_addEventListener_0, new Object[] { uuids, listeners, values1, values2, objects }, -1197489798725733920L);
        }
        catch (RuntimeException | RemoteException ex) {
            // Listed before the general Exception handler so that unchecked exceptions and
            // RemoteException subclasses reach the caller unchanged; without it they would be
            // caught and wrapped below.
            throw ex;
        }
        catch (Exception ex2) {
            // invoke is declared to throw Exception, so anything reaching here is a checked
            // exception this method cannot declare, such as a java.io.IOException that is not a
            // RemoteException. It becomes the cause of an UnexpectedException, itself a
            // RemoteException. Errors are not Exceptions and pass through all handlers.
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends log text for the given Uuids and returns nothing, so success shows only as the absence
     * of an exception; the whole String[] is serialized on each call.
     */
    public void addToLogOutput(final Uuid[] uuids, final String[] logOutput) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_addToLogOutput_1, new Object[] { uuids, logOutput }, 8906919023275152379L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Takes the same argument types as rerunOrCancel but goes through its own handle and hash, so
     * the two operations cannot be confused on the wire.
     */
    public void cancel(final Uuid[] uuids, final String[] messages) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_cancel_2, new Object[] { uuids, messages }, -421848847506695462L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Loads a class by binary name for the initializer's lazy caches. Class.forName also accepts
     * array names such as "[I". A ClassNotFoundException becomes NoClassDefFoundError with the
     * same message, so it escapes the initializer's NoSuchMethodException handler as an Error.
     */
    static Class class$(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    /**
     * A single-argument void call. The Uuid[] still goes into a one-element Object array, because
     * invoke always takes its arguments as an array.
     */
    public void destroy(final Uuid[] uuids) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_destroy_3, new Object[] { uuids }, -526353889278313018L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns whatever int[] the remote side sends. Primitive arrays are objects, so they come
     * back through invoke without boxing, and a null reply passes through the cast as null.
     */
    public int[] getAttemptedNumberOfRetries(final Uuid[] uuids) throws RemoteException {
        try {
            // The cast runs inside the try: a reply of the wrong type raises ClassCastException,
            // which the RuntimeException handler rethrows unwrapped.
            return (int[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getAttemptedNumberOfRetries_4, new Object[] { uuids }, 7363605081804584726L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns a boolean[]; setCaptureCommandWindowOutput sends the same element type in the other
     * direction.
     */
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] uuids) throws RemoteException {
        try {
            return (boolean[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getCaptureCommandWindowOutput_5, new Object[] { uuids }, 5656441831055722803L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Passes the DataStoreProxy first and the Uuid[] second, matching the order of the
     * TaskAccessRemote lookup. The returned LargeDataItem[] is the deserialized object graph sent
     * back by the remote side.
     */
    public LargeDataItem[] getCommandWindowOutput(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (LargeDataItem[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getCommandWindowOutput_6, new Object[] { dataStoreProxy, uuids }, 4051336931531960794L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns Date[]. RMI delivers non-remote results as deserialized copies, so changing these
     * Date objects locally has no effect on the remote side.
     */
    public Date[] getCreateTime(final Uuid[] uuids) throws RemoteException {
        try {
            return (Date[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getCreateTime_7, new Object[] { uuids }, -5031105147419345556L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns String[] by the same pass-through path; the stub neither interprets nor filters the
     * identifiers.
     */
    public String[] getErrorIdentifier(final Uuid[] uuids) throws RemoteException {
        try {
            return (String[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getErrorIdentifier_8, new Object[] { uuids }, -8258330375238566371L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Same argument and return types as getErrorIdentifier; only handle slot 9 and its hash route
     * the call to a different operation.
     */
    public String[] getErrorMessage(final Uuid[] uuids) throws RemoteException {
        try {
            return (String[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getErrorMessage_9, new Object[] { uuids }, 7121646690183239383L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The cast checks only that the reply is a byte[][] instance; the inner arrays may have any
     * lengths or be null.
     */
    public byte[][] getErrorStruct(final Uuid[] uuids) throws RemoteException {
        try {
            return (byte[][])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getErrorStruct_10, new Object[] { uuids }, 4587392201037598928L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * A two-level result cast to TaskInfo[][]. TaskInfo resolves in this package without an
     * import, and the cast verifies only the array's runtime type.
     */
    public TaskInfo[][] getFailedAttemptInformation(final Uuid[] uuids) throws RemoteException {
        try {
            return (TaskInfo[][])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getFailedAttemptInformation_11, new Object[] { uuids }, -716909360134845274L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns Date[] through handle slot 12, which was resolved on WorkUnitAccess.
     */
    public Date[] getFinishTime(final Uuid[] uuids) throws RemoteException {
        try {
            return (Date[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getFinishTime_12, new Object[] { uuids }, -2378495639312027340L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Fetches LargeDataItem[] through the DataStoreProxy-first signature; setInputData is the
     * matching write path, using slot 31.
     */
    public LargeDataItem[] getInputData(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (LargeDataItem[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getInputData_13, new Object[] { dataStoreProxy, uuids }, -4161112689081073963L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The reply is itself a Uuid[], so it can be passed straight to any other method here that
     * takes Uuid[].
     */
    public Uuid[] getJob(final Uuid[] uuids) throws RemoteException {
        try {
            return (Uuid[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getJob_14, new Object[] { uuids }, -2721812819818820521L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns int[]; setLogLevel sends int[] the other way through slot 32.
     */
    public int[] getLogLevel(final Uuid[] uuids) throws RemoteException {
        try {
            return (int[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getLogLevel_15, new Object[] { uuids }, -4312013987161975768L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns LargeDataItem[], whereas addToLogOutput sends plain String[], so log data uses
     * different types in each direction.
     */
    public LargeDataItem[] getLogOutput(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (LargeDataItem[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getLogOutput_16, new Object[] { dataStoreProxy, uuids }, -3937769656275799021L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Reads through slot 17, resolved on TaskAccessRemote; setMLFunction writes through slot 33
     * with an added LargeDataItem[] argument.
     */
    public LargeDataItem[] getMLFunction(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (LargeDataItem[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getMLFunction_17, new Object[] { dataStoreProxy, uuids }, -2150439189756280326L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Same int[] shape as getAttemptedNumberOfRetries; the two differ only in handle and hash.
     */
    public int[] getMaximumNumberOfRetries(final Uuid[] uuids) throws RemoteException {
        try {
            return (int[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getMaximumNumberOfRetries_18, new Object[] { uuids }, 2995233835617033825L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns long[]; its cast differs from the int[] getters, and an int[] reply would fail it
     * with ClassCastException.
     */
    public long[] getNum(final Uuid[] uuids) throws RemoteException {
        try {
            return (long[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getNum_19, new Object[] { uuids }, 5486726354257779604L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns int[]; setNumOutArgs is the write counterpart, using slot 35.
     */
    public int[] getNumOutArgs(final Uuid[] uuids) throws RemoteException {
        try {
            return (int[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getNumOutArgs_20, new Object[] { uuids }, 2761077753454755363L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Fourth DataStoreProxy-first getter; as with the others, the stub passes the proxy along
     * without using it locally.
     */
    public LargeDataItem[] getOutputData(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (LargeDataItem[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getOutputData_21, new Object[] { dataStoreProxy, uuids }, 4348188082343539521L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns Date[] through slot 22; a null array or null elements are passed to the caller
     * unchanged.
     */
    public Date[] getStartTime(final Uuid[] uuids) throws RemoteException {
        try {
            return (Date[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getStartTime_22, new Object[] { uuids }, 3819078917722331645L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns int[] as sent; the stub gives the numbers no meaning of its own and performs no
     * range checks.
     */
    public int[] getState(final Uuid[] uuids) throws RemoteException {
        try {
            return (int[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getState_23, new Object[] { uuids }, -5189153877040641719L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Returns long[]; setTimeout sends a long[] back through slot 36.
     */
    public long[] getTimeout(final Uuid[] uuids) throws RemoteException {
        try {
            return (long[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getTimeout_24, new Object[] { uuids }, -3323147976161832013L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Goes through handle slot 25, resolved on WorkUnitAccessRemote, and returns WorkUnitInfo[].
     */
    public WorkUnitInfo[] getWorkUnitInfo(final DataStoreProxy dataStoreProxy, final Uuid[] uuids) throws RemoteException {
        try {
            return (WorkUnitInfo[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getWorkUnitInfo_25, new Object[] { dataStoreProxy, uuids }, -8620118396773802509L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The reply is cast to Worker[], the same element type that submitResult takes as its last
     * argument.
     */
    public Worker[] getWorker(final Uuid[] uuids) throws RemoteException {
        try {
            return (Worker[])this.ref.invoke(this, TaskAccessImpl_Stub.$method_getWorker_26, new Object[] { uuids }, -3986162267328161254L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The two-argument overload, using slot 27; the Object array holds exactly the two arrays, in
     * declaration order.
     */
    public void removeEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_removeEventListener_27, new Object[] { uuids, listeners }, -7422994930395417043L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The four-argument overload, using slot 28, with its own hash. Its first four arguments line
     * up with those of addEventListener.
     */
    public void removeEventListener(final Uuid[] uuids, final RemoteEventListener[] listeners, final long[] values1, final long[] values2) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_removeEventListener_28, new Object[] { uuids, listeners, values1, values2 }, 1953818261844286791L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Same arguments as cancel, but it goes through slot 29 and a different hash, so the remote
     * side treats it as a separate operation.
     */
    public void rerunOrCancel(final Uuid[] uuids, final String[] messages) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_rerunOrCancel_29, new Object[] { uuids, messages }, 256464091963327967L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends a boolean[]; primitive arrays are serialized whole, so elements changed after the call
     * returns do not reach the remote side.
     */
    public void setCaptureCommandWindowOutput(final Uuid[] uuids, final boolean[] captureFlags) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setCaptureCommandWindowOutput_30, new Object[] { uuids, captureFlags }, 1486715873410139064L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Three arguments: the DataStoreProxy, the Uuid[] and the LargeDataItem[], in the order of the
     * slot 31 lookup.
     */
    public void setInputData(final DataStoreProxy dataStoreProxy, final Uuid[] uuids, final LargeDataItem[] inputData) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setInputData_31, new Object[] { dataStoreProxy, uuids, inputData }, -6757040113985481607L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends int[] through slot 32; the stub does not check that the array's length matches the
     * Uuid[].
     */
    public void setLogLevel(final Uuid[] uuids, final int[] logLevels) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setLogLevel_32, new Object[] { uuids, logLevels }, -5375839299920981414L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Same argument types as setInputData; only the handle in slot 33 and the hash keep the two
     * operations apart.
     */
    public void setMLFunction(final DataStoreProxy dataStoreProxy, final Uuid[] uuids, final LargeDataItem[] functions) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setMLFunction_33, new Object[] { dataStoreProxy, uuids, functions }, 4375694594145223276L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends int[] through slot 34; zero, negative or duplicate entries are forwarded unchanged.
     */
    public void setMaximumNumberOfRetries(final Uuid[] uuids, final int[] maxRetries) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setMaximumNumberOfRetries_34, new Object[] { uuids, maxRetries }, -2016539081792755911L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends int[] through slot 35, the same types as setMaximumNumberOfRetries, told apart only by
     * handle and hash.
     */
    public void setNumOutArgs(final Uuid[] uuids, final int[] numOutArgs) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setNumOutArgs_35, new Object[] { uuids, numOutArgs }, -6663995033878904389L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends long[] through slot 36, whose lookup reused the array$J cache.
     */
    public void setTimeout(final Uuid[] uuids, final long[] timeouts) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setTimeout_36, new Object[] { uuids, timeouts }, -5549952891966784878L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * Sends WorkUnitInfo[] together with the DataStoreProxy and the Uuid[]; getWorkUnitInfo in
     * slot 25 is the read path.
     */
    public void setWorkUnitInfo(final DataStoreProxy dataStoreProxy, final Uuid[] uuids, final WorkUnitInfo[] infos) throws RemoteException {
        try {
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_setWorkUnitInfo_37, new Object[] { dataStoreProxy, uuids, infos }, -7954452949943031554L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
    
    /**
     * The largest call: eight arrays and the proxy travel in one remote invocation, so any failure
     * while marshalling one argument fails the whole submission.
     */
    public void submitResult(final DataStoreProxy dataStoreProxy, final Uuid[] uuids, final LargeDataItem[] items1, final byte[][] byteArrays, final String[] strings1, final String[] strings2, final LargeDataItem[] items2, final Worker[] workers) throws RemoteException {
        try {
            // All eight arguments appear in declaration order, matching the Class order of slot
            // 38, and the hash identifies this eight-parameter signature; reordering parameters
            // means updating both places.
            this.ref.invoke(this, TaskAccessImpl_Stub.$method_submitResult_38, new Object[] { dataStoreProxy, uuids, items1, byteArrays, strings1, strings2, items2, workers }, 7309020230949483888L);
        }
        catch (RuntimeException | RemoteException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new UnexpectedException("undeclared checked exception", ex2);
        }
    }
}
