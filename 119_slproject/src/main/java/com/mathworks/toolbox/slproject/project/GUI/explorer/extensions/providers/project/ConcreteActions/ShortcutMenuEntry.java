/*
 * Abstract single-file menu action that opens a dialog for editing a file's entry point shortcut
 * settings and saves the result. run takes the first selected file, looks up or creates its entry
 * point, then shows EntryPointSpecificationDialog on the event dispatch thread. A confirmed dialog
 * result is saved through the EntryPointManager on ProjectExecutor, and failures are reported to
 * the inherited view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.EntryPointSpecificationDialog;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public abstract class ShortcutMenuEntry extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction{
    public static final String RESOURCE_ID = "explorer.menu.editShortcut";

    ShortcutMenuEntry(String resourceID, ProjectManager projectManager, ViewContext viewContext) {
        super(resourceID, projectManager, viewContext);
    }

    @Override
    public SelectionMode getSelectionMode() {
        return SelectionMode.EXPLICIT_SINGLE_FILE_SELECTION;
    }

    @Override
    public void run(Collection<File> selectedFiles) throws Exception {
        final Iterator<File> iterator = selectedFiles.iterator();
        // An empty selection does nothing; with more than one file only the first would be used,
        // although the selection mode asks for one.
        if (iterator.hasNext()) {
            File selectedFile = iterator.next();
            editShortcut(selectedFile);
        }
    }
    
    private void editShortcut(final File file) throws ProjectException{
        final EntryPointManager entryPointManager = fProjectManager.getEntryPointManager();
        EntryPoint entryPoint = entryPointManager.getEntryPoint(file);
        // A file with no entry point starts from a fresh definition; an existing one is copied
        // with visibility forced on, so the dialog edits the copy and not the stored entry point.
        final EntryPoint toSet = (entryPoint == null) ? new EntryPointDefinition(file) : makeVisibleClone(entryPoint); 
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run() {
                
                // The dialog is built and shown on the event dispatch thread; the inherited
                // resource id supplies its title.
                final EntryPointSpecificationDialog dialog = new EntryPointSpecificationDialog(SlProjectResources.getString(fResouceId), fProjectManager, fViewContext.getComponent(), toSet);
                final EntryPoint entryPoint = dialog.acquireInput();
                // A null result from acquireInput means nothing is saved.
                if(entryPoint == null) return;
                ProjectExecutor.getInstance().execute(new Runnable(){

                    @Override
                    public void run() {
                        try {
                            // The save runs on the project executor to keep project writes off the
                            // event dispatch thread.
                            entryPointManager.setEntryPoint(entryPoint);
                        } catch (ProjectException e) {
                            fViewContext.handle(e);
                        }
                    }
                    
                });
            }
        });   
    }
    
    /**
     * The copy is made visible so that editing a hidden entry point's shortcut shows it again.
     */
    private static EntryPoint makeVisibleClone(EntryPoint entryPoint){
        return new EntryPointDefinition(entryPoint).setIsVisible(true);
    }
}
