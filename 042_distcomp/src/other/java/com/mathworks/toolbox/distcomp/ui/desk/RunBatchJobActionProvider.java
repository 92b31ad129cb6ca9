/*
 * Adds a run-as-batch-job entry to the file browser's context menu for MATLAB code files. The
 * license check runs once, on a background thread started at class load, and isApplicable returns
 * false until it records a license. The entry shows for scripts and functions but is enabled only
 * for scripts. Running it calls a MATLAB helper on the MATLAB thread with the file name. On the
 * event thread, the returned command is then added to the command history and the job monitor is
 * refreshed with the returned job name.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mde.cmdhist.CmdHistory;
import com.mathworks.mlservices.MLLicenseChecker;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileType;
import com.mathworks.mlwidgets.explorer.extensions.matlab.MFileTypeFinder;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.Predicate;

import java.util.ResourceBundle;

public class RunBatchJobActionProvider implements ActionProvider {   
    
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");

    private static final ActionDefinition RUN_AS_BATCH= new ActionDefinition("runAsBatchJob",
        CoreMenuSection.OPEN.getSection(), sRes.getString("RunAsBatchJob.MenuItem.Label"));

    private static final String BATCH_UI_HELPER_FCN = "parallel.internal.ui.runAsBatchJob";
    /**
     * Stays false until the license thread writes its result.
     */
    private static boolean sHasDCTLicense = false;  
    
    static {
        initialize();
    }

    /**
     * A separate thread keeps the license query out of class initialization.
     */
    private static void initialize() {
        Thread thread =  new Thread(new Runnable() {
            public void run() {
                sHasDCTLicense = MLLicenseChecker.hasLicense("Distrib_Computing_Toolbox");
            }
        });
        thread.start();
    }

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        // Needs the license flag, a non-folder entry, and the "m" extension.
        return sHasDCTLicense && entry != null && !entry.isFolder() &&
        entry.getLocation().checkExtension("m");
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        // Group the action under the "Run Configurations" action group.
        registry.setActionPosition(registry.getAction(CoreActionID.RUN_CONFIGURATIONS_MENU).getDefinition(), RUN_AS_BATCH);
        

        // Register "RunAsBatch"
        ActionConfiguration ac = registry.defineAction(RUN_AS_BATCH);
        // Only the first selected entry is examined, so this needs a non-empty selection. It is
        // enabled for scripts only.
        ac.setEnabled(new Predicate<ActionInput>() {
        public boolean accept(ActionInput actionInput)
        {
            FileSystemEntry selection = actionInput.getSelection().get(0);
               return (selection != null && !selection.isFolder() && MFileTypeFinder.findMFileType(selection).equals(MFileType.SCRIPT)); 
        }
        });
        // Functions also make the entry visible, but the enable test above leaves it disabled for
        // them.
        ac.setVisibleOnContextMenu(new Predicate<ActionInput>() {
            public boolean accept(ActionInput actionInput) {
                FileSystemEntry selection = actionInput.getSelection().get(0);
                   return selection != null && !selection.isFolder() && (MFileTypeFinder.findMFileType(selection).equals(MFileType.SCRIPT) || 
                   MFileTypeFinder.findMFileType(selection).equals(MFileType.FUNCTION)); 
            }
        });
        // Returns COMPLETED as soon as the worker has been started.
        ac.setCode(SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION, 
            new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput actionInput) {
                runAsBatchJobInMatlab(actionInput.getSelection().get(0));
                return Status.COMPLETED;
                }
            });
    }

    private static void runAsBatchJobInMatlab(final FileSystemEntry fileSystemEntry) {
        MatlabWorker worker = new MatlabWorker() {

            // Exceptions passed to the worker are discarded here.
            @Override
            protected void handleException(Exception e, boolean async) {
                // nothing to do here.
            }
            @Override
            public Object runOnMatlabThread() throws Exception
            {
                assert fileSystemEntry != null : "The filesystementry should never be null.";                    
                // Asks the helper for three outputs. Only the first two are read later: the job
                // name and the command text.
                return feval(BATCH_UI_HELPER_FCN, new Object[] { fileSystemEntry.getName() }, 3);                    
            }
            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // The result is the array of helper outputs: index 0 is the job name and index 1
                // is the command text.
                String jobName = (String)((Object[])result)[0];
                String cmd = (String)((Object[])result)[1];
                CmdHistory.getInstance().add(cmd);
                JobMonitorDesktopClient.getInstance().updateJobMonitor(jobName);
            }
        };
        worker.start();
    }
}
