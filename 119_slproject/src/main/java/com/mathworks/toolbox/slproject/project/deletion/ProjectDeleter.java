/*
 * Deletes a project given its project file. It opens a UserProjectControlSet and picks a
 * CMActionManager: one that passes files to the source control adapter, or one that does nothing.
 * That manager removes the metadata files first, and the status cache is disposed whether that
 * step succeeds or not. Only then are the project definition directory and the launcher files
 * deleted from disk, so a source control failure stops the deletion before any file is touched.
 */
package com.mathworks.toolbox.slproject.project.deletion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectLauncherFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.UserProjectControlSet;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class ProjectDeleter
{
    public static void deleteProject(File projectFile) throws ProjectException
    {
        UserProjectControlSet controlSet = new UserProjectControlSet(projectFile);
        CmStatusCache cache = controlSet.getProjectCMStatusCache();
        CMActionManager actionManager;
        ProjectManager projectManager;
        Collection<File> launcherFiles;
        Collection<File> metadataFiles;
        
        try {
            // When the project is not under source control, the no-op manager lets the remove call
            // below run unchanged.
            actionManager = cache.usingCM() ?
                new BasicCMActionManager(cache.getAdapter()) :
                new NullCMActionManager();
            
            projectManager = controlSet.getProjectManager();
            // Launcher files and metadata paths are gathered before any removal starts, so the
            // later steps act on the set found while the project is intact.
            launcherFiles = ProjectLauncherFile.getAllLauncherFiles(projectManager.getProjectRoot());
            metadataFiles = projectManager.getAllMetadataFiles();
            
            actionManager.remove(metadataFiles);
        } catch (final ConfigurationManagementException cmException) {
            throw new CoreProjectException(cmException);
        } finally {
            // Runs on success and failure alike, so the cache is released even when the CM removal
            // throws.
            cache.dispose();
        }
        
        try {
            FileDeleter.recursivelyDeleteFile(projectManager.getProjectDefinitionDir());
            FileDeleter.deleteFiles(launcherFiles);   
        } catch (IOException ioException) {
            throw new CoreProjectException(ioException);
        }
        
    }
    
    /**
     * Stands in for source control when the project uses none: every action is a no-op and
     * getCurrentRevision returns null.
     */
    private static class NullCMActionManager implements CMActionManager {
        
        @Override
        public void add(Collection<File> files, File relativeTo) throws ConfigurationManagementException {}

        @Override
        public void remove(Collection<File> files) throws ConfigurationManagementException {}

        @Override
        public Revision getCurrentRevision(File file) throws ConfigurationManagementException {
            return null;
        }

		public void checkout(final Collection<File> files) throws ConfigurationManagementException
		{
		}
        
    }
}
