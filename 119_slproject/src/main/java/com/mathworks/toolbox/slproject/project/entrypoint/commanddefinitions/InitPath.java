/*
 * Entry point definition that prepares the project's MATLAB path; the entry point file is not
 * used. When the recreate-missing-empty-folders preference is on, it first recreates missing
 * folders through MissingFolderResolver, then runs SetupPath. A resolver failure is held back and
 * returned as an ExceptionThrownResult after the path is set up. A SetupPath failure is thrown
 * straight to the caller.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.path.ProjectPathIconSupport;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommandDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.actions.SetupPath;
import com.mathworks.toolbox.slproject.project.entrypoint.results.ExceptionThrownResult;
import com.mathworks.toolbox.slproject.project.entrypoint.results.SuccessfulResult;
import com.mathworks.toolbox.slproject.project.prefs.global.startup.RecreateMissingEmptyFoldersPreference;
import com.mathworks.toolbox.slproject.project.util.file.MissingFolderResolver;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

import javax.swing.Icon;

public class InitPath extends EntryPointCommandDefinition
{

    @Override
    public String getRunningDescription(File entryPoint)
    {
        return SlProjectResources.getString("entryPoint.status.path.init");
    }

    @Override
    public String getActionDescription(EntryPointType entryPointType)
    {
        return SlProjectResources.getString("entryPoint.status.path.init.action");
    }

    @Override
    public EntryPointResult execute(File entryPoint, ProjectManagementSet projectManagementSet) throws ProjectException
    {
        
        // Stays null unless the resolver throws, and decides which result type is returned.
        ProjectException ex = null;
        
        RecreateMissingEmptyFoldersPreference recreate = new RecreateMissingEmptyFoldersPreference();
        // A new preference object is created on each execution; when its value is false, the
        // resolver is skipped and ex stays null.
        if (recreate.getValue())
        {
            try
            {
                // Resolving runs before SetupPath, so recreated folders already exist on disk when
                // SetupPath checks that path folders exist.
                new MissingFolderResolver(projectManagementSet.getProjectManager()).resolve();
            }
            catch (ProjectException ex1)
            {
                // Defer the exception so that the path is still set up
                ex = ex1;
            }
        }
        
        // Throws if a path entry was already on the MATLAB path or does not exist on disk.
        new SetupPath(projectManagementSet.getProjectManager()).run();
        
        // If SetupPath threw, this point is never reached, and any deferred resolver exception is
        // dropped with it.
        if (ex != null)
        {
            return new ExceptionThrownResult(ex); // report deferred exception
        }
        else
        {
            return new SuccessfulResult();
        }
        
    }

    @Override
    public String getDescription(File metadataFile, EntryPoint entryPoint)
    {
        // Same text as getActionDescription, whatever the metadata file or entry point.
        return SlProjectResources.getString("entryPoint.status.path.init.action");
    }

    @Override
    public Icon getIcon()
    {
        return ProjectPathIconSupport.PATH_ICON;
    }

}
