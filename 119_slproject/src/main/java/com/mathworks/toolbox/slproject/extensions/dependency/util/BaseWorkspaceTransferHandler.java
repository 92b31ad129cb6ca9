/*
 * Exports a collection of files into a variable in the MATLAB base workspace. transfer first shows
 * a dialog on the Swing event thread that asks for the variable name, with "files" as the default.
 * If a name comes back, sendFiles switches to a ProjectExecutor thread, sorts a copy of the files
 * and submits a MATLAB feval request for the named function. It then waits for that request and
 * passes any failure to the view context.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.util;

import com.mathworks.common.icons.VariableIcon;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MatlabRequest;
import com.mathworks.mvm.exec.MvmException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.StringSpecificationDialog;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.ImmutableTransferKey;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class BaseWorkspaceTransferHandler implements TransferRegistry.Handler<File> {
   
    public static final TransferRegistry.Key KEY = new ImmutableTransferKey(DependencyResources.getString("export.saveToWorkspace"), VariableIcon.CELL.getIcon());
    
    private final ViewContext fViewContext;
    
    private static final String SAVE_TO_BASE_WORKSPACE = "Simulink.ModelManagement.Project.Util.sendFilesToBaseWorkspace";
    
    public BaseWorkspaceTransferHandler(final ViewContext viewContext) {
        fViewContext = viewContext;
    }
    
    @Override
    public boolean canTransfer(final Collection<File> targets) {
        // Accepts any collection, including an empty one, so this export is always offered.
        return true;
    }

    @Override
    public void transfer(final Collection<File> files) {
        
        // The dialog is a Swing component, so it is built and shown on the event dispatch thread,
        // and transfer itself returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final StringSpecificationDialog dialog = new StringSpecificationDialog(DependencyResources.getString("export.saveToWorkspace.variable"), fViewContext.getComponent()) {
                    @Override protected String getSubmitButtonName() {
                        return DependencyResources.getString("export.saveToWorkspace.button"); 
                    }
                    @Override protected String getDefaultValue() { return "files"; }
                };
                dialog.setName("SaveToWorkspace");
                // A null result sends nothing; any other string is passed on as the variable name
                // without being checked here.
                final String variable = dialog.acquireInput();
                dialog.dispose();
                
                if (variable != null) {
                    sendFiles(files, variable);
                }
            }
        });
        
    }
    
    private void sendFiles(final Collection<File> files, final String variable) {
        // The call runs on the project executor rather than the event thread because future.get
        // blocks until MATLAB finishes.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<File> filesToSend = new ArrayList<>(files);
                // Sorting a copy gives MATLAB the files in File's natural path order, for example
                // a/b.m before a/c.m, and leaves the caller's collection as it was.
                Collections.sort(filesToSend);
                // Zero outputs are requested and both output streams go to NULL_WRITER. The
                // arguments are the sorted list and then the variable name.
                final MatlabFevalRequest request = new MatlabFevalRequest(SAVE_TO_BASE_WORKSPACE, 0, MatlabRequest.NULL_WRITER, MatlabRequest.NULL_WRITER, new Object[]{filesToSend, variable});
                final Future<?> future = MvmContext.get().getExecutor().submit((MatlabRequest) request);
                try {
                    future.get();
                } catch (MvmExecutionException e) {
                    // When an MVM cause is present, it is reported instead of the wrapper so the
                    // view shows the MATLAB-side error.
                    final MvmException mvmCause = e.getMvmCause();
                    if (mvmCause != null) {
                        fViewContext.handle(mvmCause);
                    } else {
                        fViewContext.handle(e);
                    }
                } catch (InterruptedException|ExecutionException e) {
                    fViewContext.handle(e);
                }
            }
        });
        
        
    }
}
