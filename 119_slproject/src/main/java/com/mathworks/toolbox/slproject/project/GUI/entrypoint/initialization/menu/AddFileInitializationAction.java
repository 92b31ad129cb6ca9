/*
 * Lets the user pick a file in a dialog that opens at the project root, then adds that file as a
 * startup or shutdown command to the shared specification. performAction shows the dialog on the
 * Swing side and stops if the user does not approve or no file comes back. It then hands the check
 * and the addition to ProjectExecutor as one task. assertSuitable turns away files that are not in
 * the project, and for shutdown it also turns away files that isMatlabCode rejects. Any
 * ProjectException from that task goes to the ViewContext instead of to the caller. The nodes
 * argument is never read, so the action behaves the same whatever is selected.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.FileNotInProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes.EntryPointCommandSpecificationContainer;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.MasterEntryPointCommandDefinitionProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JFileChooser;

public class AddFileInitializationAction implements HierarchicalNodeMenuItem<EntryPointCommandSpecificationContainer, ProjectException>{
    
    private final ProjectManager fProjectManager;
    private final ViewContext fViewContext;
    /**
     * Picks the list the file joins, and decides whether the shutdown-only code check applies.
     */
    private final EntryPointType fType;
    private final EntryPointCommandSpecification fEntryPointCommandSpecification;

    public AddFileInitializationAction(ProjectManager projectManager, ViewContext viewContext, EntryPointCommandSpecification spec, EntryPointType type) {
        fProjectManager = projectManager;
        fViewContext = viewContext;
        fType = type;
        fEntryPointCommandSpecification = spec;
    }

    public Class<EntryPointCommandSpecificationContainer> getValueType() {
        return EntryPointCommandSpecificationContainer.class;
    }

    /**
     * True because performAction opens a file dialog parented on the view's component.
     */
    public boolean needsSwing() {
        return true;
    }
    
    public String getName() {
        return SlProjectResources.getString(getID());
    }

    public String getID() {
        return "startup.ui.manager.list.menu.add";
    }
    
    public Icon getIcon() {
        return null;
    }

    public void performAction(Collection<HierarchicalNode<?, ProjectException>> nodes) throws ProjectException {
        MJFileChooserPerPlatform selector = new MJFileChooserPerPlatform();
        // The dialog starts in the project root because only files inside the project pass
        // assertSuitable.
        selector.setCurrentDirectory(fProjectManager.getProjectRoot());
        selector.showOpenDialog(fViewContext.getComponent());
        // Cancelling or closing the dialog leaves a state other than APPROVE_OPTION, so nothing is
        // added.
        if (selector.getState() != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = selector.getSelectedFile();
        
        // If a file is not selected we do nothing.
        if (file == null) {
            return;
        }
        
        // Checking and adding run as a task on ProjectExecutor, separate from the dialog step.
        // performAction can return before the task runs, so errors cannot reach its caller and are
        // shown through fViewContext.handle.
        ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    assertSuitable(file);
                    fEntryPointCommandSpecification.addCommand(file, fType);
                } catch (ProjectException e) {
                    fViewContext.handle(e);
                }
            }
        });
    }
    
    /**
     * Checks project membership first, so a file outside the project reports
     * FileNotInProjectException even when fType is SHUTDOWN.
     */
    private void assertSuitable(File file) throws ProjectException {
        if(!fProjectManager.isFileInProject(file )){
            throw new FileNotInProjectException(file);
        }
        if( fType == EntryPointType.SHUTDOWN && !isMatlabCode(file) ){
            throw new CoreProjectException("initialization.shutdown.notMatlabCode");
        }
    }
    
    /**
     * Asks the shared provider for the file's SHUTDOWN command definition and reports whether that
     * definition is MATLAB code. It is static, so it can be called without an action instance.
     */
    public static boolean isMatlabCode(File file){
        MasterEntryPointCommandDefinitionProvider provider;
        provider = MasterEntryPointCommandDefinitionProvider.getInstance();
        return provider.getDefinition(file, EntryPointType.SHUTDOWN).isMatlabCodeDefinition();
    }

    /**
     * Always true and ignores the nodes, so the item is always enabled.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ProjectException>> nodes) {
        return true;
    }

}
