/*
 * Supplies the project's default working folders: a startup folder and a dependency cache file,
 * which getFolders returns in that order. At project start the startup folder switches MATLAB's
 * current directory to the configured folder and remembers the directory it left. On shutdown it
 * returns there only if MATLAB's current directory is still inside the project root. Directory
 * queries and changes run MATLAB's pwd and cd functions through CurrentMatlab.invokeAndWait. The
 * startup action must run before shutdown for any directory to be restored.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.providers;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.caching.DependencyCacheFile;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.WorkingFolderNotAFolderException;
import com.mathworks.toolbox.slproject.project.workingfolder.WorkingFolderUtils;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Encapsulates settings and behaviour required to support the default working folder type available for a project.
 * This currently is composed of:
 * <ul>
 *     <li>{@link ProjectStartUpFolderSet.StartupFolder}</li>
 *     <li>{@link com.mathworks.toolbox.slproject.extensions.dependency.caching.DependencyCacheFile}</li>
 * </ul>
 */
public class ProjectStartUpFolderSet implements WorkingFolderExtension {

    /**
     * Key reported by the startup folder; clearWorkingFolder matches stored references against
     * keys like this one.
     */
    public final static String KEY = "ProjectStartupFolder";

    private final com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder fStartupFolder = new StartupFolder();

    private final com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder fDependencyCache;

    private final ProjectManager fProjectManager;

    public ProjectStartUpFolderSet(final ProjectManager projectManager) {
        fProjectManager = projectManager;
        // The dependency cache takes the project manager, so it is built here rather than in the
        // field declaration as the startup folder is.
        fDependencyCache = new DependencyCacheFile(projectManager);
    }

    @Override
    public Collection<WorkingFolder> getFolders() {
        // Arrays.asList gives a fixed-size list, so callers cannot add folders to it or remove
        // folders from it.
        return Arrays.asList(fStartupFolder, fDependencyCache);
    }

    @Override
    public String getExtensionDescription() {
        return SlProjectResources.getString("workingfolder.startupFolder.extension.description");
    }

    @Override
    public double getPriority() {
        return 0.0;
    }

    private boolean isCurrentDirectoryWithinProjectRoot() {
        try {
            // Asks MATLAB for its current directory and tests whether it lies under the project
            // root. Any ProjectException or IOException is logged and counts as false, which
            // blocks the restore on shutdown.
            return FileUtil.isParent(fProjectManager.getProjectRoot(), getCurrentDir());
        } catch (ProjectException | IOException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    /**
     * Working folder which stores the directory of the MATLAB environment when the project was opened
     * and restores it on shutdown.
     */
    private class StartupFolder implements com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder {

        /**
         * The 'current directory' when the project was opened in MATLAB
         */
        private volatile File fOriginalDirectory = null;


        @Override
        public String getKey() {
            return KEY;
        }

        @Override
        public void runClearAction() throws ProjectException {
            // default working folder, does nothing
        }

        @Override
        public void runStartUpAction(File folder) throws ProjectException {
            WorkingFolderRunner.ensureFolderDefined(folder);
            // With an output requested, cd returns the directory MATLAB was in before the change,
            // and that directory is kept for shutdown. For example, opening the project from a
            // home folder records the home folder.
            fOriginalDirectory = changeDirectory(folder);
        }

        @Override
        public void runUpdateAction(final File folder) throws ProjectException {
            // no-op
        }

        @Override
        public void runShutdownAction() throws ProjectException {
            // Restores the recorded directory only if startup ran and MATLAB is still somewhere
            // inside the project root; if the current directory has been moved outside the
            // project, it is left as it is.
            if(fOriginalDirectory != null  && isCurrentDirectoryWithinProjectRoot()) {
                changeDirectory(fOriginalDirectory);
            }
        }

        @Override
        public String getDescription() {
            return SlProjectResources.getString("workingFolder.startupFolder");
        }

        @Override
        public String getNotSpecifiedName() {
            return SlProjectResources.getString("workingFolder.startupFolder.default");
        }

        @Override
        public File validateFolder(File folder) throws ProjectException {
            // The metadata check runs first, so a path under the project definition directory is
            // refused even when it is a real directory.
            WorkingFolderUtils.verifyFileIsNotMetadata(folder, fProjectManager);

            // A path that does not exist yet passes, while an existing path that is not a
            // directory raises WorkingFolderNotAFolderException.
            if (folder.exists() && !folder.isDirectory()) {
                throw new WorkingFolderNotAFolderException(folder);
            } else {
                return folder;
            }
        }

        @Override
        public Type getType() {
            return Type.FOLDER;
        }

        @Override
        public Map<String, String> getAllowedExtensions() {
            return Collections.emptyMap();
        }

        @Override
        public File getDefaultPath() {
            return fProjectManager.getProjectRoot();
        }
    }

    /**
     * Gets the current directory of the MATLAB environment
     *
     * @return the absolute path of the current directory
     */
    static public File getCurrentDir() throws ProjectException {
        // Runs MATLAB's pwd with no arguments and one output through CurrentMatlab.invokeAndWait,
        // then wraps the returned path string in a File.
        return new File(CurrentMatlab.invokeAndWait(new Callable<String>() {
            public String call() throws Exception {
                String currentDirectory = (String) Matlab.mtFeval("pwd", new Object[]{}, 1);
                return currentDirectory;
            }
        }));
    }


    /**
     * Changes the current directory in the MATLAB environment to the newDirectory provided and
     * returns the original current directory.
     *
     * @param newCurrentWorkingDirectory the new working directory
     * @return the original working directory
     */
    static public File changeDirectory(final File newCurrentWorkingDirectory) throws ProjectException {
        return new File(CurrentMatlab.invokeAndWait(new Callable<String>() {
            public String call() throws Exception {
                String workingDirectory = newCurrentWorkingDirectory.getAbsolutePath();
                // With one output requested, cd moves to the new folder and returns the previous
                // one, so this method yields the original directory rather than the new one. The
                // format call passes the absolute path through unchanged.
                String currentDirectory = (String) Matlab.mtFeval("cd", new Object[]{String.format("%s", workingDirectory)}, 1);
                return currentDirectory;
            }
        }));
    }


}
