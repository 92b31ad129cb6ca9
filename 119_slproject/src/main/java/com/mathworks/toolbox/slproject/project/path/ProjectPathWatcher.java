/*
 * Watches for project path changes and mirrors them onto the MATLAB path. It remembers the
 * reference map from when it was created. On each projectPathChanged event it recomputes the map,
 * finds the folders that dropped out and stores the new map. Then, on the idle MATLAB thread, it
 * puts the whole project path at the top and removes the dropped folders. Instances are made
 * through newInstance, which registers the listener after construction, and update failures are
 * logged, not thrown.
 */
package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class ProjectPathWatcher
{
    private final ProjectPathSynchronizer fProjectPathSynchronizer;
    private final FolderReferenceMapGenerator fPathFolderMapGenerator;
    /**
     * volatile because update may run on the MATLAB thread or on the executor; it is written only
     * inside the synchronized update.
     */
    private volatile Map<File, Collection<FolderReference>> fKnownReferences;
    private final ProjectEventsListener fListener;

    private ProjectPathWatcher(final ProjectManager projectManager) throws ProjectException
    {
        fPathFolderMapGenerator = new FolderReferenceMapGenerator(projectManager.getProjectPathManager());
        fProjectPathSynchronizer = new ProjectPathSynchronizer(projectManager);
        fKnownReferences = fPathFolderMapGenerator.generateReferenceMap();
        fListener = new AbstractProjectEventsListener()
        {
            public void projectPathChanged()
            {
                // On the MATLAB thread the update runs inline; on any other thread it is handed to
                // the project executor instead of blocking the caller on MATLAB.
                if (NativeMatlab.nativeIsMatlabThread())
                {
                    updateAndLogException();
                }
                else
                {
                    ProjectExecutor.getInstance().execute(new Runnable()
                    {
                        public void run()
                        {
                            updateAndLogException();
                        }
                    });
                }
            }
        };
    }

    public static ProjectPathWatcher newInstance(final ProjectManager projectManager) throws ProjectException
    {
        final ProjectPathWatcher result = new ProjectPathWatcher(projectManager);
        // Registered after the constructor returns, so the listener is never attached to a partly
        // built watcher.
        projectManager.addListener(result.fListener);
        return result;
    }

    private void updateAndLogException()
    {
        try
        {
            update();
        }
        catch (ProjectException pe)
        {
            ProjectExceptionHandler.logException(pe);
        }
    }

    /**
     * synchronized so overlapping events cannot interleave reading and replacing fKnownReferences.
     */
    private synchronized void update() throws ProjectException
    {
        final Map<File, Collection<FolderReference>> roots = fPathFolderMapGenerator.generateReferenceMap();

        final HashSet<File> knownPathElements = new HashSet<File>(roots.keySet());
        final Collection<File> removedPathItems = new HashSet<File>(fKnownReferences.keySet());
        // With old keys {A, B} and new keys {B, C}, only A is left to remove; C is added by the
        // top-of-path step.
        removedPathItems.removeAll(knownPathElements);

        // Replaced before MATLAB is called, so a MATLAB failure still leaves the new map as the
        // baseline for the next change.
        fKnownReferences = roots;

        CurrentMatlab.invokeAndWaitWhenMatlabIdle(new ExceptionThrowingRunnable()
        {
            public void run() throws Exception
            {
                // Re-reads the project path itself rather than reusing roots, then pushes all of
                // it to the top.
                fProjectPathSynchronizer.ensureProjectPathAtTopOfMatlabPath();
                if (!removedPathItems.isEmpty())
                {
                    ProjectPathSynchronizer.removeItemsFromPath(removedPathItems);
                }
            }
        });
    }
}
