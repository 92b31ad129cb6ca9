package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.util.FileUtils;
import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;
import com.mathworks.toolbox.distcomp.util.mvm.ResultHandler;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

/**
 * Adds a "run as batch job" action next to Run for MATLAB code files in the file browser.
 */
public class RunBatchJobActionProvider implements ActionProvider {
    
    private static final ResourceBundle RESOURCE
        = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized"); //$NON-NLS-1$
    
    /**
     * The action is placed in the OPEN section of the menu.
     */
    private static final ActionDefinition RUN_AS_BATCH
        = new ActionDefinition("runAsBatchJob", //$NON-NLS-1$
                               CoreMenuSection.OPEN.getSection(),
                               RESOURCE.getString("RunAsBatchJob.MenuItem.Label")); //$NON-NLS-1$
    
    /**
     * This MATLAB function receives the file name and returns at least a job ID and a
     * command-history line.
     */
    private static final String BATCH_UI_HELPER_FCN = "parallel.internal.ui.runAsBatchJob";  //$NON-NLS-1$
    
    /**
     * Indicates if the Parallel Computing Toolbox is licensed.
     * It is determined once, when this class is loaded, and never updated afterwards.
     */
    private static boolean sHasDCTLicense = false;

    //  Best attempt to determine ahead of time if the PCT license has been installed
    static {
        // The license check starts as soon as the class is loaded, before any entry is queried.
        initialize();
    }
    
    /**
     * The check runs on a daemon thread, so it never keeps the JVM alive. Until it finishes,
     * sHasDCTLicense stays false and isApplicable returns false.
     */
    private static void initialize() {
        // Check the license on a daemon worker thread
        final Thread th = new Thread(() -> sHasDCTLicense = NativeMethods.testForFeature("Distrib_Computing_Toolbox")); //$NON-NLS-1$
        th.setDaemon(true);
        th.start();
    }
    
    /**
     * True only when not in MATLAB Online, the license check has finished and found the feature,
     * and the entry is a file with a MATLAB code file name.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry entry) {
        // run as batch is not currently available in MATLAB Online
        if (MatlabPlatformUtil.isMatlabOnline()){
            return false;
        }
        
        // We enable run as batch for entries that are files and whose file names 
        // satisfy the naming convention rules for MATLAB code files.
        //
        // Note that we do not limit the file to be a m-file because we want to enable the 
        // action for functions and scripts both (see configureActions).
        //
        // We return false when the Parallel Toolbox is not licensed; this
        // is done so we don't inadvertently allow the menu to be created.
        return (sHasDCTLicense && entry != null && !entry.isFolder() && 
                FileUtils.isMatlabCodeFile(entry.getLocation().getName()));
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
 
        // Position the action relative to the Run action
        registry.setActionPosition(registry.getAction(CoreActionID.RUN).getDefinition(), RUN_AS_BATCH);

        // Configure when and how to run an action
        final ActionConfiguration config = registry.defineAction(RUN_AS_BATCH);

        // Enable action only for scripts
        config.setEnabled(new Predicate<ActionInput>() {
            @Override
            public boolean accept(final ActionInput actionInput) {
                // Only the first selected entry is checked.
                final FileSystemEntry selectedEntry = actionInput.getSelection().get(0);
                // The action is enabled for scripts only, but is visible for both scripts and
                // functions, so a function shows a disabled item.
                return selectedEntry != null && !selectedEntry.isFolder() && 
                    MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.SCRIPT);
            }
        });
        
        // Should we show the menu on context menus?
        config.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            @Override
            public boolean accept(final ActionInput actionInput) {
                final FileSystemEntry selectedEntry = actionInput.getSelection().get(0);
                return selectedEntry != null && !selectedEntry.isFolder() && 
                        (MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.SCRIPT) ||
                        MFileTypeFinder.findMFileType(selectedEntry).equals(MFileType.FUNCTION));
            }
        });

        // When this action is run, what code should be executed?
        config.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput input) {
                // The batch job is started asynchronously, so COMPLETED is returned before the job
                // exists.
                runAsBatchJobInMatlab(input.getSelection().get(0));
                return Status.COMPLETED;
            }
        });

    }
    
    private static void runAsBatchJobInMatlab(final FileSystemEntry entry) {
        assert entry != null : "The filesystementry should never be null."; //$NON-NLS-1$
    
            
        final ResultHandler<Object[]> handler = new ResultHandler<Object[]>() {
            
            @Override
            protected void handleResponse(final Object[] result) {     
                // result[0] is the job ID and result[1] the command-history text. The third
                // requested output is not used here.
                final String jobID       = (String)result[0];
                final String historyText = (String)result[1];
                
                // add feval command to command history
                CmdHistory.getInstance().add(historyText);
                
                // update the Job Monitor with the new job
                JobMonitorDesktopClient.getInstance().updateJobMonitor(jobID);
            }

            // Failures are ignored, so neither the history nor the Job Monitor is updated.
            @Override
            protected void handleException(final Exception exception, final boolean success) {
                // nothing to do
            }

        };
        
        // Three outputs are requested from the helper; only the first two are read in
        // handleResponse.
        new FevalMatlabCmd<Object[]>(BATCH_UI_HELPER_FCN)
        .withArguments(entry.getName())
        .withOutputCount(3)
        .showOutput()
        .runAsync(handler);
    }

}
