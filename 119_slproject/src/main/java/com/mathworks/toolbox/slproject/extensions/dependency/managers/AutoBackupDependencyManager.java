/*
 * Wraps another dependency manager and keeps a copy of its graph in a GraphML file in the project
 * preference folder, named after the sandbox UUID. Construction queues a load of that file on the
 * shared project executor. Each call that changes the graph (analyze, setDependencyGraph, load)
 * runs on the delegate first and then queues a save. Saves and dispose are synchronized on this
 * object, and dispose writes once more before setting a flag that turns any still-queued saves
 * into no-ops. Load and save errors are logged, never thrown to callers.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml.GraphMLSerializer;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.ProjectPreferenceDirectories;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.SandboxUUIDPreference;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DependencyManager that automatically persists state to a backup file.
 *
 */
public class AutoBackupDependencyManager extends DependencyManagerDecorator implements Disposable
{

    /**
     * With a sandbox UUID of "abc" the file is named "abc-dependencies.graphml".
     */
    private static final String BACKUP_FILE_FORMAT = "%s-dependencies.graphml";

    private final GraphSerializer fSerializer;
    private final File fProjectRoot;
    private final File fBackupFile;

    /**
     * Read and written only while holding this object's lock.
     */
    private boolean fDisposed = false;

    //--    --------------------------------------------------------------------
    //--    PUBLIC ACCESS
    //--    ====================================================================

    public AutoBackupDependencyManager(DependencyManager pDelegate, ProjectManager pProjectManager, ProjectInstancePreferenceStorage pProjectPreferences)
    {
        super(pDelegate);
        fSerializer = new GraphMLSerializer();
        fProjectRoot = pProjectManager.getProjectRoot();
        fBackupFile = getBackupFile(pProjectPreferences, fProjectRoot);
        // All three fields must be set before this, since the queued task reads them on another
        // thread.
        loadBackupAsynchronously();
    }

    @Override
    public void analyze(DependencyAnalysisRequest pDependencyAnalysisOptions) throws ProjectException
    {
        super.analyze(pDependencyAnalysisOptions);
        // The save is queued only after the delegate returns, so a failing analysis throws before
        // any save is scheduled.
        saveBackupAsynchronously();
    }

    @Override
    public void setDependencyGraph(GraphContainer pDependencyGraph) throws ProjectException
    {
        super.setDependencyGraph(pDependencyGraph);
        saveBackupAsynchronously();
    }

    @Override
    public void load(GraphSerializer.Reader reader, InputStream serializedGraph) throws ProjectException
    {
        super.load(reader, serializedGraph);
        saveBackupAsynchronously();
    }

    //--    ----------------------------------------------------------------------------
    //--    ASYNC LOADING
    //--    ============================================================================

    private void loadBackupAsynchronously()
    {
        final Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                loadBackup();
            }
        };
        ProjectExecutor.getInstance().execute(task);
    }

    private void loadBackup()
    {
        // With no backup file the delegate's graph is left as it is.
        if (!fBackupFile.exists()) return;
        final GraphSerializer.Reader r = fSerializer.createReader(fProjectRoot);
        try (final InputStream i = new FileInputStream(fBackupFile)) {
            // Calls super.load rather than this.load, so restoring the backup does not queue a
            // save that writes the same graph straight back.
            super.load(r, i);
        } catch (Exception e) {
            // Any failure, including an unreadable file, is logged and the load is given up; the
            // constructor has long since returned.
            ProjectExceptionHandler.logException(e);
        }
    }

    //--    ----------------------------------------------------------------------------
    //--    ASYNC SAVING
    //--    ============================================================================

    private void saveBackupAsynchronously()
    {
        final Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                saveBackup();
            }
        };
        ProjectExecutor.getInstance().execute(task);
    }

    private synchronized void saveBackup()
    {
        // An empty graph is never written, so an existing backup is not replaced by an empty one
        // while the graph has not yet been filled.
        if (fDisposed || getDependencyGraph().getAllVertices().isEmpty()) return;
        final GraphSerializer.Writer w = fSerializer.createWriter(fProjectRoot);
        // Try-with-resources closes the stream even when serialization throws.
        try (final OutputStream o = new FileOutputStream(fBackupFile)) {
            super.save(w, o);
        } catch (Exception e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    //--    ----------------------------------------------------------------------------
    //--    PRIVATE ACCESS
    //--    ============================================================================

    private static File getBackupFile(ProjectInstancePreferenceStorage pProjectPreferences, File forProject)
    {
        // The backup is keyed by the sandbox UUID kept in the project's instance preferences
        // rather than by the root path.
        final SandboxUUIDPreference pref = new SandboxUUIDPreference(pProjectPreferences);
        final String projectID = pref.getUUID(forProject);
        final File prefDir = ProjectPreferenceDirectories.getProjectPrefDir();
        return new File(prefDir, String.format(BACKUP_FILE_FORMAT, projectID));
    }

    @Override
    public synchronized void dispose()
    {
        // Save state for the last time.
        saveBackup();
        // Set after the final save so that save still runs; because both happen under the same
        // lock, no queued save can write in between.
        fDisposed = true;
    }

}
