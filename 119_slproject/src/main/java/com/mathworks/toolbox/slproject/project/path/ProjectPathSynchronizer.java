/*
 * Keeps the MATLAB search path in step with the project path. Folder lists are turned into sorted
 * absolute paths and passed to MATLAB helper functions on the MATLAB thread once it is idle, and
 * the caller waits for completion. An empty list makes no MATLAB call. The project path is read
 * from the project path manager's reference map on each call, so the instance methods always act
 * on all current project folders.
 */
package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ProjectPathSynchronizer
{
    private final FolderReferenceManager<FolderReference> fProjectPathManager;

    public ProjectPathSynchronizer(final ProjectManager projectManager)
    {
        fProjectPathManager = projectManager.getProjectPathManager();
    }

    public void ensureProjectPathAtTopOfMatlabPath() throws ProjectException
    {
        final Collection<File> projectPath = getProjectPath();
        ensureFoldersAtTheTOpOfMatlabPath(projectPath);
    }

    public static void ensureFoldersAtTheTOpOfMatlabPath(final Collection<File> projectPath) throws ProjectException
    {
        // Sorted absolute paths; if the list is empty, MATLAB is not called.
        final String[] newDirs = convertToPathList(projectPath);
        if (newDirs.length > 0)
        {
            CurrentMatlab.invokeAndWaitWhenMatlabIdle(new ExceptionThrowingRunnable()
            {
                public void run() throws Exception
                {
                    // Joins every folder into one string, each passed through quoteSingleQuotes
                    // and followed by the platform path separator, so the last entry also ends
                    // with a separator.
                    StringBuffer quotedDirs = new StringBuffer();
                    for (String s : newDirs)
                    {
                        quotedDirs = quotedDirs.append(StringUtils.quoteSingleQuotes(s)).append(File.pathSeparator);
                    }

                    // The arguments are the folders one by one plus the joined string as a final
                    // element; for folders a and b on Windows this gives {a, b, "a;b;"}.
                    final String[] args = Arrays.copyOf(newDirs, newDirs.length + 1);
                    args[args.length - 1] = quotedDirs.toString();

                    Matlab.mtFeval("matlab.internal.project.util.addPathNoException", args, 0);
                }
            });
        }
    }

    public static void removeItemsFromPath(final Collection<File> folders) throws ProjectException
    {
        final String[] dirsToRemove = convertToPathList(folders);
        if (dirsToRemove.length > 0)
        {
            CurrentMatlab.invokeAndWaitWhenMatlabIdle(new ExceptionThrowingRunnable()
            {
                public void run() throws Exception
                {
                    // Each folder is passed as a separate argument, and no outputs are requested.
                    Matlab.mtFeval("matlab.internal.project.util.removePathNoWarning", dirsToRemove, 0);
                }
            });
        }
    }

    public void removeProjectPathFromMatlabPath() throws ProjectException
    {
        removeItemsFromPath(getProjectPath());
    }

    public Collection<File> getProjectPath() throws ProjectException
    {
        final FolderReferenceMapGenerator generator = new FolderReferenceMapGenerator(fProjectPathManager);
        // The reference map's keys are the resolved project folders, copied into a new list.
        return new ArrayList<File>(generator.generateReferenceMap().keySet());
    }

    private static String[] convertToPathList(final Collection<File> folders)
    {
        final List<String> paths = new ArrayList<String>();
        for (File folder : folders)
        {
            paths.add(folder.getAbsolutePath());
        }
        // Sorting gives a fixed order whatever the iteration order of the input collection.
        Collections.sort(paths);
        return paths.toArray(new String[paths.size()]);
    }
}
