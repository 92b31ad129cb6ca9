/*
 * Shows a set of MATLAB array references in a read-only variable editor window. The constructor
 * calls initialize. On the MATLAB thread, initialize creates a native model through JNI, takes
 * back its workspace id and wraps it in a WorkspaceVariable and an ArrayEditor. On any other
 * thread it reschedules itself with Matlab.whenMatlabReady. open and dispose first wait on
 * fInitializedLock until initialization is done, and they do this waiting off the Swing event
 * thread. dispose closes the editor and asks MATLAB, through feval, to dispose the model for that
 * workspace id. Only the first dispose call does this cleanup.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mde.array.ArrayEditor;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabExecutor;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Point;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public class MLArrayViewerProxy {

    /**
     * Array references handed to the native model builder, in the same order as fVarNames.
     */
    private final Object[] fRefs;
    private final String fVariableName;
    private final String fTitle;
    private final Object[] fVarNames; 
    /**
     * Stays 0 until the native model is created. clearWorkspace runs only for a positive id.
     */
    private int fWorkspaceID;
    WorkspaceVariable fWorkspaceVariable;
    ArrayEditor fVariableEditorPeer;
        
    /**
     * Guarded by fDisposedLock. Once it is true, open no longer moves or retitles the window.
     */
    private boolean fDisposed = false;
    private final Object fDisposedLock = new Object();
    
    /**
     * Guarded by fInitializedLock. Set once initialization finishes; threads blocked in open or
     * dispose wait for this.
     */
    private boolean fInitialized = false;
    private final Object fInitializedLock = new Object();

    
    static {
        // Loads the JNI library that supplies createArrayViewerModel, before any instance can call
        // it.
        System.loadLibrary("mlarrayviewerproxy_jni");
    }
    
    public MLArrayViewerProxy(String title, 
                              String varname,
                              ArrayList<String> varnames,
                              ArrayList<MLArrayRef> vardata) {
      
        
        // toArray turns the lists into Object arrays, the form the native method takes.
        this.fRefs = vardata.toArray();
        fWorkspaceID = 0;
        fVariableName = varname;
        fTitle = title; 
        fVarNames = varnames.toArray();
        fVariableEditorPeer = null;  
        
        // Off the MATLAB thread, this returns before the editor exists, so the fields stay unset
        // until the deferred call runs.
        initialize();
        
     }
    
    private native int createArrayViewerModel(String iVarName, Object[] iVarNames,
                                              Object[] iRefs);
    
    private void initialize() {
        // Must be called in MATLAB Thread
        if (NativeMatlab.nativeIsMatlabThread()) {

            synchronized (fInitializedLock) {
                // Contruct an MLArrayViewerModelNative in C++
                this.fWorkspaceID = createArrayViewerModel(fVariableName, fVarNames, fRefs);
                // Construct a WorkspaceVariable from WorkspaceID
                fWorkspaceVariable = new WorkspaceVariable(fVariableName, fWorkspaceID);
                
                // Construct a ArrayEditorPeer from variable
                // Note that renaming the variable in the peer name does nothing from this point
                // so we will not allow renaming 
                fVariableEditorPeer = new ArrayEditor(fWorkspaceVariable, "");
                fVariableEditorPeer.setEditable(false);
                fVariableEditorPeer.setWindowTitle(fTitle);
                
                fInitialized = true;
                // Wakes any thread blocked in open or dispose on this lock.
                fInitializedLock.notifyAll();
            }
        } else {
            // Make an asynchronous call to initialize with execution in MATLAB Thread
            Matlab.whenMatlabReady (new Runnable() { public void run() {initialize();} });
        }
    }
    
    
    public void open(final Point location) {
        
        // The code may block waiting for initialization, so it must not run on the event dispatch
        // thread.
        this.runOffEDT(new Runnable() {
            public void run() {
                
                synchronized (fInitializedLock) {
                    // Waits only if initialization has not finished. Any exception from wait is
                    // ignored and execution simply continues.
                    if (!fInitialized) {
                        try {
                            fInitializedLock.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            
                // The window changes run on the event dispatch thread, under fDisposedLock, so a
                // disposed editor is never repositioned.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        synchronized (fDisposedLock) {
                            if (!fDisposed && fVariableEditorPeer != null) {
                                fVariableEditorPeer.setWindowLocation(location);
                                fVariableEditorPeer.setWindowTitle(fTitle);
                            }
                        } 
                    }
                });
            }
        });
    }
      
    public void dispose() {
        this.runOffEDT(new Runnable() {
            public void run () {
    
                synchronized (fInitializedLock) {
                    if (!fInitialized) {
                        try {
                            fInitializedLock.wait();
                        } catch (Exception e) {
                        }
                    }
                }
                
                // Records whether this call is the first to dispose. fDisposed is set either way,
                // so later calls skip the cleanup.
                boolean notDisposed = false;
                synchronized(fDisposedLock) {
                    if (!fDisposed) {
                        notDisposed = true;
                    }
                    fDisposed = true;
                }
                
                if (notDisposed) {
                    if (fVariableEditorPeer!=null) {
                        fVariableEditorPeer.close();
                        fVariableEditorPeer = null;
                    }
                    
                    if (fWorkspaceID > 0) {
                        clearWorkspace();
                    }
                }
            }
        });
    }
    
    
    /**
     * On the event dispatch thread, starts a new thread for the runnable. Otherwise it runs the
     * runnable at once, on the caller's thread.
     */
    private void runOffEDT(final Runnable runnable) {
        if (MJUtilities.isEventDispatchThread()) {
            (new Thread() { public void run() { runnable.run(); } }).start();
        } else {
            runnable.run();
        }
    }

    
    private void clearWorkspace() {
        
        final MatlabExecutor matlabExecutor = MvmContext.get().getExecutor();
        
        StringWriter outContents = new StringWriter();

        // Submits a feval of MLArrayViewerModel.disposeModel with 0 outputs and the workspace id
        // as its one argument. Both output and error text go to the same StringWriter.
        final FutureFevalResult futureForModel = matlabExecutor.submit(new MatlabFevalRequest(
                                  "compiler.internal.MLArrayViewerModel.disposeModel",
                                   0, 
                                   outContents, 
                                   outContents, 
                                   (Object)fWorkspaceID));

        final MvmSwingWorker<Object[]> swingWorkerForRemovingTheModelFromTheWorkSpace = new MvmSwingWorker<Object[]>(futureForModel) {
            private Object[] iAns;
            // Gets the feval result once it completes. Execution errors, interruption and
            // cancellation are all ignored.
            protected void done() {
                try {
                    // Wait for the feval call to complete
                    iAns = (Object[]) futureForModel.get();
                }
                catch (MvmExecutionException mvmEx) {
                    // Do nothing
                } 
                catch (InterruptedException | CancellationException interruptedEx) {
                    // Do nothing
                }
            }
        };
        swingWorkerForRemovingTheModelFromTheWorkSpace.runWhenReady();
    }
    
    /**
     * Removes curly braces, then appends an underscore to varargout and varargin. For example,
     * "varargin{3}" becomes "varargin3" and then "varargin_3".
     */
    public static String genvarNameForViewer(String head){
        
        //For objects{3} , removes the braces.
        //The varargin and  varargout are command type objects
        //and hence need to be replaced by varargin_ and varargout_
        return head.replace("{", "").replace("}", "").replace("varargout", "varargout_").replace("varargin", "varargin_");
    }

}
