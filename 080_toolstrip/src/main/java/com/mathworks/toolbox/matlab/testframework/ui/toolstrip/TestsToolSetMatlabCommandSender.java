package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.cmdwin.CmdWinExecuteServices;
import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mvm.MvmSession;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.eventmgr.EventMgr;
import com.mathworks.mvm.eventmgr.MvmListener;
import com.mathworks.mvm.eventmgr.prompt.IqmInputRequestEvent;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabEvalRequest;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Describes the commands from this TestsToolSet to MATLAB
 */
public class TestsToolSetMatlabCommandSender implements TestsToolSetCommandSender {
    
    /**
     * getBundle runs when the class loads and throws MissingResourceException if the bundle is
     * absent. The key for the "cursor not in a test procedure" dialog is read from this bundle.
     */
    public static final ResourceBundle CATALOG = ResourceBundle.getBundle(
            "com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_TestsToolSetMatlabCommandSender");
    
    // Keep track of MVM ready state
    private static final AtomicBoolean MVM_READY_STATE = new AtomicBoolean(false);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void requestFileInfo(final TestsToolSetCommandReceiver receiver, final String fullFileName) {
        // Check if the MATLAB thread is ready or not. in the case that it is not ready, register a callback so that
        // it executes when it is
        if (!MVM_READY_STATE.get()) {
            // Not ready yet, so defer. The callback repeats this same call once MVM is ready. Each
            // call made while not ready registers its own one-shot listener and submits its own
            // empty eval.
            runWhenMVMIsReady(new Callback() {
                public void invoke() {
                    requestFileInfo(receiver, fullFileName);
                }
            });
            return;
        }
        
        // Create MATLAB execution request and pull out the file information, send it back to the view
        FutureFevalResult result = MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest("matlab.unittest.internal.ui.toolstrip.getFileInfoForToolstrip",
                3, new Object[]{fullFileName}));
        
        // Three outputs were requested, so the result is an Object[] of length 3.
        MvmSwingWorker worker = new MvmSwingWorker<Object[]>(result) {
            @Override
            protected void done() {
                Object[] results;
                try {
                    results = ((Object[]) ((FutureResult) result).get());
                } catch (MvmExecutionException | InterruptedException ex) {
                    // On failure or interrupt the receiver is never called, so the view gets no
                    // file info for this request.
                    return;
                }
                // Each output arrives as a boolean array and only element 0 is read. The order is
                // is-MATLAB-file, is-performance-file, excluded-from-project.
                boolean fileIsMATLABFile = ((boolean[]) results[0])[0];
                boolean fileIsPerformanceFile = ((boolean[]) results[1])[0];
                boolean fileIsExcludedFromProject = ((boolean[]) results[2])[0];
                receiver.receiveFileInfo(fileIsMATLABFile, fileIsPerformanceFile, fileIsExcludedFromProject);
            }
        };
        worker.runWhenReady();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void requestRunTestsFirstArgument(final TestsToolSetCommandReceiver receiver,
            final String fileName) {
        // Check if the MATLAB thread is ready or not. in the case that it is not ready, register a callback so that
        // it executes when it is
        if (!MVM_READY_STATE.get()) {
            runWhenMVMIsReady(new Callback() {
                public void invoke() {
                    requestRunTestsFirstArgument(receiver, fileName);
                }
            });
            return;
        }
        
        // Create MATLAB execution request for the first argument of 'runtests' and return the result back
        // to the view
        FutureFevalResult result = MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest("matlab.unittest.internal.ui.toolstrip.getRunTestsFirstArgument",
                1, new Object[]{fileName}));
        
        MvmSwingWorker worker = new MvmSwingWorker<String>(result) {
            @Override
            protected void done() {
                String firstArgument;
                try {
                    firstArgument = ((String) ((FutureResult) result).get());
                } catch (MvmExecutionException | InterruptedException ex) {
                    // On failure the receiver gets no first argument.
                    return;
                }
                receiver.receiveRunTestsFirstArgument(firstArgument);
            }
        };
        worker.runWhenReady();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void requestTestProcedureNameAtCursor(final TestsToolSetCommandReceiver receiver,
            final String fileName, final Component parentComponentForDialog) {
        // Check to see if the MATLAB thread is ready or not. in the case that it is not ready, register a callback so that
        // it executes when it is
        if (!MVM_READY_STATE.get()) {
            runWhenMVMIsReady(new Callback() {
                public void invoke() {
                    requestTestProcedureNameAtCursor(receiver, fileName, parentComponentForDialog);
                }
            });
            return;
        }
        
        // Create the MATLAB execution request to get the procedure name and return the procedure name or
        // display an error if there is none
        FutureFevalResult result = MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest("matlab.unittest.internal.ui.toolstrip.getTestProcedureNames",
                1, new Object[]{fileName}));
        
        MvmSwingWorker worker = new MvmSwingWorker<String[]>(result) {
            @Override
            protected void done() {
                String[] procedureNames;
                try {
                    procedureNames = ((String[]) ((FutureResult) result).get());
                } catch (MvmExecutionException | InterruptedException ex) {
                    // On failure neither the dialog nor the receiver is reached.
                    return;
                }
                // An empty result means the cursor is outside every test procedure. In that case
                // an error dialog replaces the callback.
                if (procedureNames.length == 0) {
                    MJOptionPane.showMessageDialog(parentComponentForDialog, CATALOG.getString("RunTests.ErrorDialogMessage.CursorNotInsideTestProcedure"), EditorUtils.EDITOR_TITLE, MJOptionPane.ERROR_MESSAGE);
                } else {
                    receiver.receiveTestProcedureNameAtCursor(procedureNames);
                }
            }
        };
        worker.runWhenReady();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void executeRunTests(final String fileName, final String[] procedureNames,
            final RunnerOptions options) {

        final CmdWinExecuteServices executeServices = new CmdWinExecuteServices();

        final String finalMatlabCommand = createMATLABCommandToRunTestInConsole(fileName, procedureNames, options);
        
        // Create a Callback object that will execute the 'runtests' command in the command window
        final Callback callback = new Callback() {
            public void invoke() {
                executeServices.executeCommand(finalMatlabCommand);
            }
        };

        // If clearCommandWindow button is toggled then clear the Command Window before running the tests
        if (options.getClearCommandWindowValue()) {
            // The command runs only after clc completes. If clc fails or is interrupted, the tests
            // are not run.
            invokeAfterPerformingAndCompletingCLC(callback);
        } else {
            // Runs synchronously on the caller's thread.
            callback.invoke(); // Just run the callback without clearing the Command Window
        }
    }

    // Generate a the command: runtests(<File Name>, <'ProcedureName', [<Procedure Names>]>, <'Strict', <Strict Value>>,
    // <'Debug', <Debug Value>>, <'UseParallel', <UseParallel Value>>, <'OutputDetail', <OutputDetail Value>>,
    // <'LoggingLevel', <LoggingLevel Value>>)
    private String createMATLABCommandToRunTestInConsole(final String fileName,
            final String[] procedureNames, final RunnerOptions options) {

        final StringBuilder buildProcedureNameList = new StringBuilder();
        // For example, a"b.m becomes "a""b.m", a valid MATLAB string literal.
        final String quotedFileName = "\"" + quoteDoubleQuotes(fileName) + "\"";

        // Construct the RunTests command
        String finalMATLABCommand = "runtests(" + quotedFileName + "";

        // With no names, the ProcedureName pair is omitted entirely.
        if (procedureNames.length != 0) {

            // Look at the Procedure Names array. And construct a string containing a comma separated list of names surrounded by ""
            // e.g. Given ["foo", "bar", "test"] this creates a string  <"foo","bar","test">
            for (String procName : procedureNames) {
                buildProcedureNameList.append('"').append(quoteDoubleQuotes(procName)).append('"').append(",");
            }
            // Removes the trailing comma appended after the last name. Commas inside names come
            // earlier, so they are not affected.
            buildProcedureNameList.deleteCharAt(buildProcedureNameList.lastIndexOf(","));

            // The length is exactly 1 here because of the guard above. ["foo"] gives
            // ,"ProcedureName","foo", while ["foo","bar"] gives ,"ProcedureName",["foo","bar"].
            if (procedureNames.length <= 1) {   // In case there is only one name, we use ,'ProcedureName', 'procedure_name' instead
                finalMATLABCommand += "," + "\"ProcedureName\"" + "," + "\"" + quoteDoubleQuotes(procedureNames[0]) + "\"";
            } else {
                finalMATLABCommand += "," + "\"ProcedureName\"" + "," + "[" + buildProcedureNameList + "]";
            }

        }
        
        // Now figure out which toggle buttons are pushed. If a button is pushed then convert the value to its string
        // equivalent and append it to the final Command string

        // If Strict button is pushed
        if (options.getStrictValue()) {
            // Flags are only ever emitted as true; an unset flag is left out, not written as
            // false. Pairs are always appended in this fixed order.
            finalMATLABCommand += "," + "\"Strict\"" + "," + "true";
        }

        // If Debug button is pushed
        if (options.getDebugValue()) {
            finalMATLABCommand += "," + "\"Debug\"" + "," + "true";
        }

        // If UseParallel button is pushed
        if (options.getUseParallelValue()) {
            finalMATLABCommand += "," + "\"UseParallel\"" + "," + "true";
        }

        // If the value in the output detail dropdown is not the default value, add the output detail string to the end
        // of the Command
        if (options.getOutputDetailValue() != Verbosity.DEFAULT)
        {
            // DEFAULT (-1) is never written. DETAILED, for example, appends ,"OutputDetail",3.
            finalMATLABCommand += "," + "\"OutputDetail\"" + "," + Integer.toString(options.getOutputDetailValue().toInteger());
        }

        // If the value in the logging level dropdown is not the default value, add the logging level string to the end
        // of the Command
        if (options.getLoggingLevelValue() != Verbosity.DEFAULT)
        {
            finalMATLABCommand += "," + "\"LoggingLevel\"" + "," + Integer.toString(options.getLoggingLevelValue().toInteger());
        }

        // Finally close the Command parentheses
        finalMATLABCommand += ")";

        // Example: runtests("t.m","ProcedureName","foo","Strict",true,"LoggingLevel",2).
        return finalMATLABCommand;
    }

    // Doubles each double quote so the text can be placed inside a MATLAB double-quoted string literal
    private static String quoteDoubleQuotes(final String text) {
        // For example, say "hi" becomes say ""hi"".
        return text.replace("\"", "\"\"");
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeTestsInTestBrowser(String fileName, String[] procedureNames) {
        
        // Get object for executing the command in the command window
        final CmdWinExecuteServices executeServices = new CmdWinExecuteServices();

        // Create the command that will run the tests in the Test Browser
        final String finalMatlabCommand = createMATLABCommandToRunTestInBrowser(fileName, procedureNames);
        
        // Create a Callback object that will evaluate the command in the command window
        final Callback callback = new Callback() {
            public void invoke() {
                executeServices.consoleEval(finalMatlabCommand);
            }
        };
        
        // Invoke the callback to run the command
        callback.invoke();
    }
    
    // Create the command to run the Test Browser functionality selectively based on if there are any test procedures 
    // given or not
    private String createMATLABCommandToRunTestInBrowser(String fileName, String[] procedureNames) {
        // This command uses single-quoted char literals, so quotes are escaped with
        // StringUtils.quoteSingleQuotes rather than quoteDoubleQuotes. It ends with a semicolon,
        // unlike the runtests command.
        String testBrowserCommand = "matlab.unittest.internal.testbrowser.TestBrowser.runAllTestsInFileInJava('" + StringUtils.quoteSingleQuotes(fileName) + "'";
        
        // If test procedures are given, run the 'runTestProcedureInJava' command for the first one instead
        if (!(procedureNames.length == 0)) {
            // Only procedureNames[0] is passed; any further names are not used. Example:
            // ...runTestProcedureInJava('t.m','foo');
            testBrowserCommand = "matlab.unittest.internal.testbrowser.TestBrowser.runTestProcedureInJava('"
                               + StringUtils.quoteSingleQuotes(fileName) + "'" + "," + "'" + StringUtils.quoteSingleQuotes(procedureNames[0]) + "'";
        }
        
        // Close the parentheses
        testBrowserCommand += ");";
        return testBrowserCommand;
    }


    /////////////////////
    // Utility methods //
    /////////////////////
    
    // Registers a single-use listener which will invoke the callback argument when MVM becomes ready
    private void runWhenMVMIsReady(final Callback callback) {
        final EventMgr eventMgr = MvmSession.getEventMgr();
        // The first input request event after registration is taken as the sign that MVM is ready.
        final MvmListener<IqmInputRequestEvent> mvmListener = new MvmListener<IqmInputRequestEvent>() {
            public void mvmChanged(IqmInputRequestEvent eventData) {
                // The flag must be set before the callback runs. Otherwise the re-entered request
                // would see "not ready" and register another listener. The flag is static, is
                // shared by all instances, and is never reset to false.
                MVM_READY_STATE.set(true);
                // Removing itself keeps the callback single-use, even if more input request events
                // arrive.
                eventMgr.removeMvmListener(this, IqmInputRequestEvent.class);
                callback.invoke();
            }
        };
        // The listener is added before the empty eval is submitted, so the input request that
        // follows it cannot be missed.
        eventMgr.addMvmListener(mvmListener, IqmInputRequestEvent.class);
        // Submit an empty evaluation so that an input request event follows
        MvmContext.get().getExecutor().submit(new MatlabEvalRequest(""));
    }
    
    private interface Callback {
        public void invoke();
    }
    
    // Wait for a new "clc" to be performed. Once executed, execute the desired callback function
    private void invokeAfterPerformingAndCompletingCLC(final Callback callback) {
        final Runnable runnable = new Runnable() {
            public void run() {
                final FutureResult result = MvmContext.get().getExecutor().submit(
                        new MatlabFevalRequest("clc", 0, new Object[]{}));
                try {
                    result.get();
                } catch (MvmExecutionException | InterruptedException ex) {
                    return;
                }
                callback.invoke();
            }
        };
        // result.get() blocks until clc finishes, so the wait happens on a new thread instead of
        // the caller's. The callback therefore also runs on that thread.
        Thread t = new Thread(runnable);
        t.start();
    }
    
}
