/*
 * File manager that closes every managed file project by project and routes warning listeners to
 * one shared close action. closeAllFiles asks the inherited grouping for the files of each project
 * reference. It then runs the close action on each group with the inherited action listeners, so
 * warnings raised while closing reach whoever registered through addWarningListener.
 */
package com.mathworks.toolbox.slproject.project.filemanagment;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.CloseFileAction;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.ShadowedProjectFilesFileConverterFactory;
import com.mathworks.toolbox.slproject.project.filemanagment.utils.WarningListener;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class ShadowedProjectFilesFileManager extends AbstractFileManager
{
    private final CloseFileAction fCloseFileAction = new CloseFileAction();

    public ShadowedProjectFilesFileManager(ProjectManagementSet projectManagementSet)
    {
        // The converter factory receives the set's project manager, and the whole set goes to the
        // base class.
        super(projectManagementSet, new ShadowedProjectFilesFileConverterFactory(projectManagementSet.getProjectManager()));
    }

    public void closeAllFiles() throws ProjectException
    {
        // A ProjectException from the grouping aborts the call before any file is closed.
        Map<ProjectReference, Collection<File>> projectsFileMap = getFilesGroupedByProject();

        for (ProjectReference projectReference : projectsFileMap.keySet())
        {
            getCloseFileAction().performAction(projectsFileMap.get(projectReference), fActionListeners);
        }
    }

    public CloseFileAction getCloseFileAction()
    {
        return fCloseFileAction;
    }

    @Override
    public void addWarningListener(WarningListener warningListener)
    {
        fCloseFileAction.addWarningListener(warningListener);
    }

    @Override
    public void removeWarningListener(WarningListener warningListener)
    {
        fCloseFileAction.removeWarningListener(warningListener);
    }
}
