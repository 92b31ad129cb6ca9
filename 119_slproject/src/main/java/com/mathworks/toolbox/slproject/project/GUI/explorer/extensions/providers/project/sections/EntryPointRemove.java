package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.AbstractProjectFileSystemEntryMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;
import java.util.Collection;

/**
 * Menu action that removes the toolstrip visibility of the selected files' entry points, offered
 * only for files whose project status is ENTRY_POINT.
 */
public class EntryPointRemove extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction {

    protected final EntryPointManager fEntryPointManager;
    private final ProjectFileSystemEntryUtils fFileSystemEntryUtils;
    public static final String RESOURCE_ID = "explorer.menu.removeEntryPoint";
     
    public EntryPointRemove(ProjectManager projectManager, ViewContext viewContext){
        super(RESOURCE_ID, projectManager, viewContext);
        fFileSystemEntryUtils = new ProjectFileSystemEntryUtils(projectManager);
        fEntryPointManager = projectManager.getEntryPointManager();
    }

    @Override
    public void run(Collection<File> selectedFiles) throws Exception {
        try {
            // Files without an entry point are skipped; a ProjectException is reported to the view
            // context and stops the remaining files.
            for(File entry: selectedFiles){
                EntryPoint point = fEntryPointManager.getEntryPoint(entry);
                if(point != null){
                    EntryPointUtils.removeToolstripVisibilty(point, fEntryPointManager);
                }
            }
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    @Override
    public boolean isApplicable(FileSystemEntry aFileSystemEntry) {
        // Unlike SetEntryPointType, this check does not test for MATLAB Online or referenced
        // projects.
        return fFileSystemEntryUtils.getFilesProjectStatus(aFileSystemEntry).equals(ProjectNodeStatus.ENTRY_POINT); 
    }

   

}
