/*
 * Defines the actions behind the run-tests tools. The two run buttons wrap their work in a
 * Callback that runs on a new thread only after the editor's save negotiation succeeds. The
 * callback then either asks fTestsToolSetCommandSender for the run argument and executes the
 * tests, or hands the file to the test browser; a desktop setting decides which. The check box
 * actions copy their selection into the shared RunnerOptions, and the output-detail and
 * logging-level actions each carry one fixed Verbosity and keep themselves selected when clicked.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;

public class RunTestsToolSetActions {
    
   /**
    * Runs the tests in the editor's current file and passes an empty method array.
    */
   public static class RunAllButtonAction extends MJAbstractAction {
        private final EditorLiaison fEditorLiaison;
        private final TestsToolSetCommandSender fTestsToolSetCommandSender;
        private final RunnerOptions fRunnerOptions;
        
        public  RunAllButtonAction(final EditorLiaison editorLiaison,
                                   final TestsToolSetCommandSender testsToolSetCommandSender,
                                   final RunnerOptions runnerOptions) {
            fEditorLiaison = editorLiaison;
            fTestsToolSetCommandSender = testsToolSetCommandSender;
            fRunnerOptions = runnerOptions;
        }
        
        /**
         * Only builds the callback on the calling thread; the save check, the file lookup and the
         * dispatch all happen on the thread started by invokeCallbackAfterPreparingEnvironment.
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            Callback callback = new Callback(){
                public void invoke() {
                    final File testFile = fEditorLiaison.getFile();
                    // With the browser setting off, the run takes two steps: the sender is asked
                    // for the first runtests argument for the file path, and its reply in
                    // receiveRunTestsFirstArgument triggers executeRunTests with the runner
                    // options.
                    if (!isTestbrowserEnabled()) {
                        TestsToolSetCommandReceiver testsToolSetCommandReceiver = 
                            new TestsToolSetCommandReceiver() {
                                public void receiveRunTestsFirstArgument(String firstArgument) {
                                    final String testMethod[] = new String[0];
                                    fTestsToolSetCommandSender.executeRunTests(firstArgument, testMethod, fRunnerOptions);
                                }
                            };
                        fTestsToolSetCommandSender.requestRunTestsFirstArgument(testsToolSetCommandReceiver, testFile.getAbsolutePath());
                    } else {
                        // The test browser path takes no RunnerOptions; only the file path and the
                        // empty method array are passed.
                        final String testMethod[] = new String[0];
                        fTestsToolSetCommandSender.executeTestsInTestBrowser(testFile.getAbsolutePath(), testMethod);
                    }
                }
            };
            
            invokeCallbackAfterPreparingEnvironment(fEditorLiaison, callback);
        }
    }
    
    /**
     * Runs the test procedure under the editor cursor, which it gets by asking the sender before
     * it makes the run request.
     */
    public static class RunCurrentButtonAction extends MJAbstractAction {
        private final EditorLiaison fEditorLiaison;
        private final TestsToolSetCommandSender fTestsToolSetCommandSender;
        private final RunnerOptions fRunnerOptions;
        
        public  RunCurrentButtonAction(final EditorLiaison editorLiaison,
                                       final TestsToolSetCommandSender testsToolSetCommandSender,
                                       final RunnerOptions runnerOptions) {
            fEditorLiaison = editorLiaison;
            fTestsToolSetCommandSender = testsToolSetCommandSender;
            fRunnerOptions = runnerOptions;
        }
        
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            Callback callback = new Callback(){
                public void invoke() {
                    final File testFile = fEditorLiaison.getFile();
                    // The setting is read once per click and captured here, so the branch inside
                    // the receiver uses the value from the time of the click.
                    final boolean testBrowserIsEnabled = isTestbrowserEnabled();
                    
                    TestsToolSetCommandReceiver testsToolSetCommandReceiver = new TestsToolSetCommandReceiver() {
                        
                            // The method names arrive through this callback and are forwarded
                            // unchanged to whichever run path is chosen.
                            public void receiveTestProcedureNameAtCursor(final String[] testMethod) {
                                
                                if (!testBrowserIsEnabled) {
                                    TestsToolSetCommandReceiver testsToolSetCommandReceiver = 
                                        new TestsToolSetCommandReceiver() {
                                        public void receiveRunTestsFirstArgument(String firstArgument) {
                                            fTestsToolSetCommandSender.executeRunTests(firstArgument, testMethod, fRunnerOptions);
                                        }
                                    };
                                    fTestsToolSetCommandSender.requestRunTestsFirstArgument(testsToolSetCommandReceiver, testFile.getAbsolutePath());
                                } else {
                                    fTestsToolSetCommandSender.executeTestsInTestBrowser(testFile.getAbsolutePath(), testMethod);
                                }
                            }
                    };
                    
                    // Starts the chain by passing the file path and the editor component to the
                    // sender; the run happens only when the sender calls
                    // receiveTestProcedureNameAtCursor back.
                    fTestsToolSetCommandSender.requestTestProcedureNameAtCursor(testsToolSetCommandReceiver, testFile.getAbsolutePath(),  fEditorLiaison.getComponent());
                }
            };
            
            invokeCallbackAfterPreparingEnvironment(fEditorLiaison, callback);
        }
    }
    
    /**
     * This action and the next three share one pattern: actionPerformed copies isSelected() after
     * the toggle into a single RunnerOptions field.
     */
    public static class ClearCommandWindowCheckBoxAction extends MJAbstractAction {

        private final RunnerOptions fRunnerOptions;

        public ClearCommandWindowCheckBoxAction(RunnerOptions runnerOptions) {
            fRunnerOptions = runnerOptions;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            boolean value = isSelected();
            fRunnerOptions.setClearCommandWindowValue(value);
        }
    }

    public static class StrictCheckBoxAction extends MJAbstractAction {

        private final RunnerOptions fRunnerOptions;

        public StrictCheckBoxAction(RunnerOptions runnerOptions) {
            fRunnerOptions = runnerOptions;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            boolean value = isSelected();
            fRunnerOptions.setStrictValue(value);
        }
    }

    /**
     * The mutual lock between debug and parallel is applied by the controller's updateCheckBoxes,
     * not by this action.
     */
    public static class DebugCheckBoxAction extends MJAbstractAction {

        private final RunnerOptions fRunnerOptions;

        public DebugCheckBoxAction(RunnerOptions runnerOptions) {
            fRunnerOptions = runnerOptions;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            boolean value = isSelected();
            fRunnerOptions.setDebugValue(value);
        }
    }

    public static class UseParallelCheckBoxAction extends MJAbstractAction {

        private final RunnerOptions fRunnerOptions;

        public UseParallelCheckBoxAction(RunnerOptions runnerOptions) {
            fRunnerOptions = runnerOptions;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            boolean value = isSelected();
            fRunnerOptions.setUseParallelValue(value);
        }
    }
    
    
    public static class OutputDetailCheckBoxAction extends MJAbstractAction {
        private final RunnerOptions fRunnerOptions;
        private final Verbosity fOutputDetail;
      
        public OutputDetailCheckBoxAction(RunnerOptions runnerOptions, Verbosity outputDetail) {
            fRunnerOptions = runnerOptions;
            fOutputDetail = outputDetail;
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            // Forces the box to stay selected, so clicking the current level does not untick it.
            // The controller's updateCheckBoxes deselects the other levels when this option change
            // is reported to its listener.
            setSelected(true);
            fRunnerOptions.setOutputDetailValue(fOutputDetail);
        }
    }
    
    public static class LoggingLevelCheckBoxAction extends MJAbstractAction {
        private final RunnerOptions fRunnerOptions;
        private final Verbosity fLoggingLevel;
        
        public LoggingLevelCheckBoxAction(RunnerOptions runnerOptions, Verbosity loggingLevel ) {
            fRunnerOptions = runnerOptions;
            fLoggingLevel = loggingLevel;
        }
        
        public void actionPerformed(ActionEvent actionEvent) {
            // Works like the output-detail action: the box stays selected and its fixed level is
            // stored.
            setSelected(true);
            fRunnerOptions.setLoggingLevelValue(fLoggingLevel);
        }
        
    }
   
    /**
     * The deferred run step, invoked only after the save check passes.
     */
    private static interface Callback {
        public void invoke();
    }
    
    
    
    /**
     * Starts a new thread for each call. That thread first calls negotiateSave and returns if it
     * yields false, so the callback runs only after a successful save negotiation, while the click
     * handler itself returns at once.
     */
    private static void invokeCallbackAfterPreparingEnvironment(final EditorLiaison editorLiaison,
                                                                final Callback callback) {
        Runnable functor = new Runnable(){
            public void run() {
                // Cannot continue if user cancels the save dialog
                if (!editorLiaison.negotiateSave()) {
                    return;
                }

                callback.invoke();
            }
        };

        // No reference to the thread is kept, so a started run cannot be joined or stopped from
        // here.
        new Thread(functor).start();
    }
    
    /**
     * Reads the EnableTestBrowser flag under the matlab/desktop settings path. Any exception is
     * logged and gives false; a null from get() ends up there too, because unboxing it throws a
     * NullPointerException.
     */
    private static boolean isTestbrowserEnabled() {
        boolean testBrowserEnabled = false;
        try {
            testBrowserEnabled = SettingUtils.getSetting(
                    SettingUtils.getSettingPath(new String[]{"matlab", "desktop"}),
                    Boolean.class, "EnableTestBrowser").get();
        } catch (Exception e) {
            // The test browser stays disabled if the setting cannot be read.
            Log.logException(e);
        }
        return testBrowserEnabled;
    }
}
