/*
 * A static bridge between array view models and a MATLAB session. Each request sends an
 * asynchronous eval or feval and hands the result to a CompletionObserver, which calls back into
 * the given MatlabVariableData or shows an error dialog. When MATLAB is not available at class
 * load, sAvailable stays false, every request method does nothing, and no observer is ever called.
 * Multi-step requests (stack, then existence, then reference) keep a step counter in the observer
 * and pass that same observer to each call. Registered models are kept in a shared Vector, and
 * each receives family 3 interest events through InterestHandler.
 */
package com.mathworks.ide.arrayeditor;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.services.message.MWMessage;

import java.awt.Frame;
import java.util.Vector;

@Deprecated
final class ArrayViewLooper {

    /**
     * Set once in the static initializer; false means no request is ever sent.
     */
    private static boolean sAvailable;
    private static Matlab sMatlab;
    /**
     * Models that receive interest events; guarded by synchronizing on the Vector itself.
     */
    private static Vector sMVDList;

    private ArrayViewLooper() {
    }

    static {
        // The list is created before the interest handler is registered, because the handler reads
        // it on every event.
        sMVDList = new Vector();

        if (Matlab.isMatlabAvailable()) {
            sAvailable = true;
            sMatlab = new Matlab();

            // family 3 events that affect the displayed variables
            InterestHandler mHandler = new InterestHandler();
            // One handler instance serves all five registrations, and it checks the family ID
            // again itself.
            sMatlab.registerInterest(3,
                                     Integer.MIN_VALUE,
                                     mHandler);

            sMatlab.registerInterest(3,
                                     1073741824,
                                     mHandler);

            sMatlab.registerInterest(3,
                                     536870912,
                                     mHandler);

            sMatlab.registerInterest(3,
                                     268435456,
                                     mHandler);

            sMatlab.registerInterest(3,
                                     1,
                                     mHandler);
        }
    }

    /**
     * Nothing is sent for a null name or when MATLAB is unavailable.
     */
    static void invoke(String varName) {
        if (sAvailable) {
            if (varName != null) {
                sMatlab.eval("dbstack", new InvokeHandler(varName));
            }
        }
    }

    /**
     * Chains three requests with one observer: dbstack, then exist on the name, then the
     * reference. fStep decides how the next completion is read.
     */
    private static class InvokeHandler implements CompletionObserver {
        private int fStep;
        private String fName;
        private String fCurStack;

        InvokeHandler(String mName) {
            fName     = mName;
            fCurStack = null;
            fStep     = 0;
        }

        public void completed(int pInfo, Object mRes) {
            switch (fStep) {
            case 0:
                // gotStack yields null only when dbstack failed or returned no text, so "Base",
                // from a stack with no marked frame, still continues the chain.
                fCurStack = gotStack(pInfo, mRes);
                if (fCurStack != null) {
                    ++fStep;
                    getExist(fName, this);
                }
                break;
            case 1:
                // The reference is requested only when exist returned exactly 1.
                if (gotExist(pInfo, mRes)) {
                    ++fStep;
                    getRef(fName, this);
                }
                break;
            }
        }
    }

    static void getStack(MatlabVariableData mMVD,
                                  boolean initialRequest) {
        if (sAvailable) {
            // initialRequest is carried through unchanged to MatlabVariableData.gotStack.
            sMatlab.eval("dbstack", new GetStackHandler(mMVD, initialRequest));
        }
    }

    private static class GetStackHandler implements CompletionObserver {
        private MatlabVariableData fData;
        private boolean fInitialRequest;

        GetStackHandler(MatlabVariableData mData,
                        boolean initialRequest) {
            fData = mData;
            fInitialRequest = initialRequest;
        }

        public void completed(int pInfo, Object mRes) {
            // For a failed dbstack or a non-text result, gotStack is not called on the model.
            if (successful(pInfo) &&
                (mRes instanceof String)) {
                String mStack = ArrayViewUtils.getCurrentStack((String) mRes);

                if (fData != null) {
                    fData.gotStack(mStack, fInitialRequest);
                }
            }
        }
    }

    static void setValue(MLArrayRef mlaRef,
                                  Object[] mRowData,
                                  String mVarName,
                                  MatlabVariableData mData,
                                  Frame mFrame) {
        if (sAvailable) {
            // Calls arrayviewfunc with the subcommand first and the reference and values after it,
            // asking for one output.
            sMatlab.feval("arrayviewfunc",
                          new Object[] { "setdata", mlaRef, mRowData, mVarName },
                          1,
                          new RefSetHandler(mData, mFrame));
        }
    }

    static void setVarWidth(MLArrayRef mlaRef,
                                     int mVarWidth,
                                     MatlabVariableData mData,
                                     Frame mFrame) {
        if (sAvailable) {
            sMatlab.feval("arrayviewfunc",
                          new Object[] { "setvarwidth", mlaRef, Integer.valueOf(mVarWidth) },
                          1,
                          new RefSetHandler(mData, mFrame));
        }
    }

    static void setVarHeight(MLArrayRef mlaRef,
                                      int mVarHeight,
                                      MatlabVariableData mData,
                                      Frame mFrame) {
        if (sAvailable) {
            sMatlab.feval("arrayviewfunc",
                          new Object[] { "setvarheight", mlaRef, Integer.valueOf(mVarHeight) },
                          1,
                          new RefSetHandler(mData, mFrame));
        }
    }

    /**
     * Handles results of the three arrayviewfunc setters: a text result is shown as an error, and
     * a returned reference replaces the model's reference.
     */
    private static class RefSetHandler implements CompletionObserver {
        private MatlabVariableData fData;
        private Frame fFrame;

        RefSetHandler(MatlabVariableData mData,
                      Frame mFrame) {
            fData = mData;
            fFrame = mFrame;
        }

        public void completed(int pInfo, Object mRes) {
            // Without a model, a dialog appears only for a failed call with a text result and a
            // frame.
            if (fData == null) {
                if (!successful(pInfo) &&
                    (mRes instanceof String) &&
                    (fFrame != null)) {
                    ArrayViewUtils.arrayViewAlert(fFrame, (String) mRes);
                }
            } else {
                // With a model, any text result is shown when a frame exists, even if the call
                // succeeded; a text result without a frame is dropped.
                if ((mRes instanceof String) &&
                    (fFrame != null)) {
                    ArrayViewUtils.arrayViewAlert(fFrame, (String) mRes);
                } else if (mRes instanceof MLArrayRef) {
                    fData.setVariableRef((MLArrayRef) mRes);
                }
            }
        }
    }

    static void eval(String mCommand) {
        if (sAvailable) {
            // No completion observer is attached on this path, so results and failures are not
            // seen here.
            sMatlab.evalConsoleOutput(mCommand);
        }
    }

    static void eval(String mCommand,
                              Frame mFrame) {
        if (sAvailable) {
            // Without a frame there is nowhere to show an error, so no observer is attached.
            if (mFrame != null) {
                sMatlab.eval(mCommand, new EvalHandler(mFrame));
            } else {
                sMatlab.eval(mCommand, (CompletionObserver) null);
            }
        }
    }

    private static class EvalHandler implements CompletionObserver {
        private Frame fFrame;

        EvalHandler(Frame mFrame) {
            fFrame = mFrame;
        }

        public void completed(int pInfo, Object mRes) {
            // Only a failed evaluation with a text result shows a dialog; a success is silent.
            if (!successful(pInfo) &&
                (mRes instanceof String) &&
                (fFrame != null)) {
                ArrayViewUtils.arrayViewAlert(fFrame, (String) mRes);
            }
        }
    }

    static void getData(MatlabVariableData mData,
                                 MLArrayRef mlaRef,
                                 String mFactor,
                                 boolean bKeepRef) {
        if (sAvailable) {
            // mFactor is passed to arrayviewfunc unchanged, together with the reference.
            sMatlab.feval("arrayviewfunc",
                          new Object[] { "getdata", mlaRef, mFactor },
                          1,
                          new GetDataHandler(mData, mlaRef, bKeepRef));
        }
    }

    private static class GetDataHandler implements CompletionObserver {
        private MatlabVariableData fData;
        private MLArrayRef fRef;

        GetDataHandler(MatlabVariableData mData,
                       MLArrayRef mlaRef,
                       boolean bKeepRef) {
            fData = mData;

            // When bKeepRef is true, the handler holds the reference and disposes it after the
            // result arrives, whether the call succeeded or not; otherwise the reference is left
            // alone.
            if (bKeepRef) {
                fRef = mlaRef;
            } else {
                fRef = null;
            }
        }

        public void completed(int pInfo, Object mRes) {
            // On failure, or on success with a non-string result, the model gets null.
            if (successful(pInfo) && (fData != null)) {
                if (mRes instanceof String) {
                    fData.gotData((String) mRes);
                } else {
                    fData.gotData(null);
                }
            } else if (fData != null) {
                fData.gotData(null);
            }

            if (fRef != null) {
                fRef.dispose();
            }
        }
    }

    /**
     * If MATLAB is unavailable or mName is null, getExist sends nothing and the model's gotRef is
     * never called.
     */
    static void getRef(MatlabVariableData mData, String mName) {
        getExist(mName, new GetRefHandler(mData, mName));
    }

    private static class GetRefHandler implements CompletionObserver {
        private MatlabVariableData fData;
        private String fName;
        private int fStep;

        GetRefHandler(MatlabVariableData mData,
                      String mName) {
            fData = mData;
            fName = mName;
            fStep = 0;
        }

        public void completed(int pInfo, Object mRes) {
            switch (fStep) {
            case 0:
                // Unless exist returned exactly 1, the model gets gotRef(null, false, true) at
                // once; otherwise step 1 fetches the reference.
                if (gotExist(pInfo, mRes)) {
                    fStep = 1;
                    getRef(fName, this);
                } else {
                    fData.gotRef(null, false, true);
                }
                break;
            case 1:
                // gotRef yields null on failure, so the model can receive a null reference with
                // the second flag true.
                fData.gotRef(gotRef(pInfo, mRes), true, true);
                break;
            }
        }
    }

    static void getSharedDataCopy(MatlabVariableData mData,
                                           MLArrayRef mlaRef) {
        if (sAvailable) {
            // The first argument is sent as a one-element double array and the reference as the
            // second, with one output requested.
            sMatlab.feval("system_dependent",
                          new Object[] { new double[] { 45. }, mlaRef },
                          1,
                          new GetSharedDataCopyHandler(mData));
        }
    }

    private static class GetSharedDataCopyHandler implements CompletionObserver {
        private MatlabVariableData fData;

        GetSharedDataCopyHandler(MatlabVariableData mData) {
            fData = mData;
        }

        public void completed(int pInfo, Object mRes) {
            if (fData != null) {
                // Any failure or non-reference result is reported as null, so a non-null model is
                // always answered.
                if (successful(pInfo) && (mRes instanceof MLArrayRef)) {
                    fData.gotSharedDataCopy((MLArrayRef) mRes);
                } else {
                    fData.gotSharedDataCopy(null);
                }
            }
        }
    }

    static void register(MatlabVariableData mData) {
        // The contains check and the add run under one lock, so concurrent calls cannot add the
        // same model twice.
        synchronized (sMVDList) {
            if (!sMVDList.contains(mData)) {
                sMVDList.add(mData);
            }
        }
    }

    static void unregister(MatlabVariableData mData) {
        synchronized (sMVDList) {
            // Removing a model that was never registered does nothing.
            if (sMVDList.contains(mData)) {
                sMVDList.remove(mData);
            }
        }
    }

    private static void getExist(String mName, CompletionObserver mObserver) {
        if (sAvailable) {
            if (mName != null) {
                // Requests one output from exist. Nothing is sent for a null name, and mObserver
                // is then never completed.
                sMatlab.feval("exist",
                              new Object[] { mName },
                              1,
                              mObserver);
            }
        }
    }

    private static void getRef(String mName, CompletionObserver mObserver) {
        if (sAvailable) {
            if (mName != null) {
                // The name is inserted into the evaluated text, so "x" becomes
                // system_dependent(45,x).
                sMatlab.feval("eval",
                              new Object[] { "system_dependent(45," + mName + ')' },
                              1,
                              mObserver);
            }
        }
    }

    private static String gotStack(int pInfo, Object mRes) {
        String mStack = null;
        // Null on failure or non-text output; otherwise the parsed frame name, which is "Base"
        // when no line is marked.
        if (successful(pInfo) && (mRes instanceof String)) {
            mStack = ArrayViewUtils.getCurrentStack((String) mRes);
        }
        return mStack;
    }

    private static boolean gotExist(int pInfo, Object mRes) {
        boolean bExists = false;
        // True only for a successful one-element double result equal to 1; [2], an empty array or
        // a longer array all give false.
        if (successful(pInfo) && (mRes instanceof double[])) {
            double[] mExist = (double[]) mRes;
            if (mExist.length == 1) {
                bExists = (mExist[0] == 1.);
            }
        }
        return bExists;
    }

    private static MLArrayRef gotRef(int pInfo, Object mRes) {
        MLArrayRef mlaRef = null;
        // Null for a failed call or any result that is not an MLArrayRef.
        if (successful(pInfo) && (mRes instanceof MLArrayRef)) {
            mlaRef = (MLArrayRef) mRes;
        }
        return mlaRef;
    }

    private static class InterestHandler implements CompletionObserver {
        public void completed(int pInfo, Object message) {
            MWMessage msg = (MWMessage) message;

            // The familyid and eventid fields are read as Integer objects, and every registration
            // made here uses family 3.
            int familyID = ((Integer) msg.findData("familyid")).intValue();
            int eventID  = ((Integer) msg.findData("eventid")).intValue();

            if (familyID == 3) {
                Vector mMVDList;
                synchronized (sMVDList) {
                    // Iterates over a copy made under the lock, so models can register or
                    // unregister while events are delivered, and gotInterest runs without holding
                    // the lock.
                    mMVDList = (Vector) sMVDList.clone();
                }
                for (int mIndex = 0; mIndex < mMVDList.size(); ++mIndex) {
                    MatlabVariableData mMVD = (MatlabVariableData) mMVDList.elementAt(mIndex);

                    if (mMVD != null) {
                        mMVD.gotInterest(eventID);
                    }
                }
            }
        }

    }

    private static boolean successful(int pInfo) {
        // An execution status of 0 counts as success; any other value is a failure.
        return (Matlab.getExecutionStatus(pInfo) == 0);
    }
}
