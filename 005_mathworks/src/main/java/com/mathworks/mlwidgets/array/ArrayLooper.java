/*
 * Sends asynchronous requests to MATLAB through one shared Matlab instance and hands each result
 * back to a MatlabVariableData through a CompletionObserver handler. Every request is made with
 * feval and names its handler; the handler later calls back into the data object with the result,
 * or with null on failure for some requests. getRef chains two calls through one handler, first
 * exist and then an eval that yields the ref. A static registry of data objects receives
 * execution-state event ids from the interest handler. When MATLAB is not available at class load,
 * every request does nothing and no callback ever runs.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.services.message.MWMessage;

import java.util.Vector;

/**
 * Class to group functions of major retrieval of information from MATLAB.
 */
final class ArrayLooper {

    /**
     * Registry of data objects that receive event ids; register, unregister and InterestHandler
     * all lock on this Vector itself.
     */
    private static Vector sMVDList;

    /**
     * Set only in the static block; when false, every request method returns without calling
     * MATLAB, so the caller's callback is never invoked.
     */
    private static boolean sAvailable;
    private static Matlab sMatlab;

    // Set availability flag
    static {
        sMVDList = new Vector();
        if (Matlab.isMatlabAvailable()) {
            sAvailable = true;
            sMatlab = new Matlab();

            // Register interest in execution-state notifications
            // of family 3
            int engine = 3;
            InterestHandler ih = new InterestHandler();

            // All five registrations share one handler, which passes on only messages whose family
            // id is 3.
            sMatlab.registerInterest(engine, Integer.MIN_VALUE, ih);
            sMatlab.registerInterest(engine, 1073741824, ih);
            sMatlab.registerInterest(engine, 536870912, ih);
            sMatlab.registerInterest(engine, 268435456, ih);
            sMatlab.registerInterest(engine, 1, ih);
        }
    }


    // package scope functions
    //
    protected static void getStack(MatlabVariableData mvd,
                                   boolean init) {
        if (sAvailable) {
            MatlabDebugServices.executeDBstack(sMatlab,
                                        new GetStackHandler(mvd, init));
        }
    }


    private static class GetStackHandler
        implements CompletionObserver
    {
        private MatlabVariableData fData;
        private boolean fInitialRequest;

        GetStackHandler(MatlabVariableData d,
                        boolean i) {
            fData = d;
            fInitialRequest = i;
        }

        /**
         * Only a successful call reaches gotStack; a failed one is dropped without any callback.
         */
        public void completed(int status, Object result2)
        {
            if (successful(status)) {
                String outp = ArrayUtils.getCurrentStack(result2);
                fData.gotStack(outp, fInitialRequest);
            }
        }
    }


    protected static void setValue(MLArrayRef ref,
                                   Object [] funcData,
                                   String name,
                                   MatlabVariableData mvd) {
        if (sAvailable) {
            int i = 0;
            // The argument order is fixed: the "setdata" command, the ref, the function data, then
            // the variable name.
            Object [] params = new Object[4];
            params[i++] = "setdata";
            params[i++] = ref;
            params[i++] = funcData;
            params[i++] = name;
            sMatlab.feval("arrayviewfunc",
                          params,
                          1,
                          new RefSetHandler(mvd));
        }
    }


    private static class RefSetHandler
        implements CompletionObserver {

        private MatlabVariableData fData;

        RefSetHandler(MatlabVariableData v) {
            fData = v;
        }

        public void completed(int status, Object result2) {

            // With no data object, only a failed call with a String result is reported; a success
            // is ignored.
            if (fData == null) {
                if (!successful(status)) {
                    // Report the error message
                    if (result2 instanceof String) {
                        ArrayUtils.arrayViewAlert(null,
                                                  (String)result2);
                    }
                }
            }
            else {
                // The result is either an error message or the
                // new ref MATLAB has made for the variable in
                // the setdata call
                if (result2 instanceof String) {
                    // In this branch the status is not checked, so any String result is shown as
                    // an alert, and any other type besides MLArrayRef is ignored.
                    ArrayUtils.arrayViewAlert(null,
                                              (String)result2);
                }
                else if (result2 instanceof MLArrayRef) {
                    fData.setVariableRef((MLArrayRef)result2);
                }
            }
        }
    }


    protected static void getData(MatlabVariableData data,
                                  MLArrayRef ref2,
                                  String vname) {
        if (sAvailable) {
            int i = 0;
            Object [] params = new Object[3];
            params[i++] = "getdata";
            params[i++] = ref2;
            params[i++] = vname;
            sMatlab.feval("arrayviewfunc",
                          params,
                          1,
                          new GetDataHandler(data, ref2));
        }
    }


    private static class GetDataHandler
        implements CompletionObserver {

        private MatlabVariableData fData;
        private MLArrayRef fRef;


        GetDataHandler(MatlabVariableData v, MLArrayRef ref) {
            fData = v;
            fRef = ref;
        }


        /**
         * The status is ignored: a String result goes to gotData and any other result becomes
         * null.
         */
        public void completed(int status, Object result2) {
            // call the result processing code
            if (result2 instanceof String) {
                fData.gotData((String)result2);
            }
            else {
                fData.gotData(null);
            }

            // The ref passed to getData is disposed after gotData in every case, so the caller
            // must not use it once the request completes.
            fRef.dispose();
        }
    }


    protected static void getRef(MatlabVariableData mvd, String name) {
        getExist(name,
                 new GetRefHandler(mvd, name));
    }


    private static class GetRefHandler
        implements CompletionObserver {

        private MatlabVariableData fData;
        private String fName;
        /**
         * 0 while waiting for the exist call, 1 while waiting for the ref.
         */
        private int step;


        GetRefHandler(MatlabVariableData v, String name) {
            fData = v;
            fName = name;
            step = 0;
        }


        public void completed(int status, Object result2) {

            switch (step) {

                // The exist result and its status are not used; the same handler object is passed
                // to the second call.
                case 0: //
                    // The exist call has completed;
                    // now request the ref.
                    step = 1;
                    ArrayLooper.getRef(fName,
                                       this);
                break;

                // step stays 1, so any later completion on this handler would call gotRef again.
                case 1: //
                    // We are getting the ref.
                    // gotRef() yields null if it wasn't ok.
                    fData.gotRef(ArrayLooper.gotRef(status, result2),
                                 true,
                                 true);
                break;

            }
        }
    }


    /**
     * Vector allows duplicates, so an object registered twice gets each event twice, and one
     * unregister removes only its first entry.
     */
    protected static void register(MatlabVariableData mvd) {
        synchronized (sMVDList) {
            sMVDList.addElement(mvd);
        }
    }


    protected static void unregister(MatlabVariableData mvd) {
        synchronized (sMVDList) {
            sMVDList.removeElement(mvd);
        }
    }


    private static void getExist(String vname, CompletionObserver cl)
    {
        // A null name skips the call, so the GetRefHandler started by getRef never completes.
        if (sAvailable && vname != null) {
            int i = 0;
            Object [] params = new Object[1];
            params[i++] = vname;
            sMatlab.feval("exist",
                          params,
                          1,
                          cl);
        }
    }


    private static void getRef(String vname, CompletionObserver cl)
    {
        if (sAvailable && vname != null) {
            // The name is inserted unquoted into MATLAB code and evaluated, so "x" gives the
            // expression "system_dependent(45,x)".
            String str =
                "system_dependent(45," + vname + ")";
            int i = 0;
            Object [] params = new Object[1];
            params[i++] = str;

            sMatlab.feval("eval",
                          params,
                          1,
                          cl);
        }
    }


    /**
     * Returns the ref only when the call succeeded and the result is an MLArrayRef; a successful
     * call returning a String gives null.
     */
    private static MLArrayRef gotRef(int s, Object o)
    {
        MLArrayRef ref = null;

        if (successful(s)) {
            if (o instanceof MLArrayRef) {
                ref = (MLArrayRef)o;
            }
        }

        return ref;
    }


    private static class InterestHandler
        implements CompletionObserver
    {
        public void completed(int status, Object result2)
        {
            // The casts assume the message carries Integer values under "familyid" and "eventid".
            MWMessage msg = (MWMessage)result2;
            int fid = ((Integer)msg.findData("familyid")).intValue();
            int eid = ((Integer)msg.findData("eventid")).intValue();
            if (fid == 3) {
                Vector v;
                synchronized (sMVDList) {
                    // The loop runs on a copy taken under the lock, so gotInterest callbacks run
                    // without holding it and may register or unregister objects without changing
                    // the list being walked.
                    v = (Vector)sMVDList.clone();
                }
                for (int i = 0; i < v.size(); i++) {
                    MatlabVariableData tmp =
                        (MatlabVariableData)v.elementAt(i);
                    // Null entries in the registry are skipped.
                    if (tmp != null) {
                        tmp.gotInterest(eid);
                    }
                }
            }
        }
    }


    /**
     * A status counts as success only when Matlab.getExecutionStatus maps it to 0.
     */
    private static final boolean successful(final int status) {
        return Matlab.getExecutionStatus(status) == 0;
    }

    protected static void getSharedDataCopy(MatlabVariableData mvd,
                                            MLArrayRef mlArrayRef) {
        if (sAvailable) {
            int i = 0;
            Object [] params = new Object[2];

            // The 45 goes as a one-element double array, the form feval uses for a MATLAB numeric
            // argument; getRef writes the same value into its eval string.
            double [] dbU = new double[1];
            dbU[0] = 45;
            params[i++] = dbU;
            params[i++] = mlArrayRef;

            sMatlab.feval("system_dependent",
                          params,
                          1,
                          new GetSharedDataCopyHandler(mvd));
        }
    }


    private static class GetSharedDataCopyHandler
        implements CompletionObserver {
        private MatlabVariableData fData;


        GetSharedDataCopyHandler(MatlabVariableData mvd) {
            fData = mvd;
        }


        /**
         * With a data object, gotSharedDataCopy is called once, with the ref on success or with
         * null for a failed status or a result of another type.
         */
        public void completed(int status, Object result2) {
            if (fData != null) {
                if (successful(status) && result2 instanceof MLArrayRef) {
                    fData.gotSharedDataCopy((MLArrayRef)result2);
                }
                else {
                    fData.gotSharedDataCopy(null);
                }
            }
        }
    }
}
