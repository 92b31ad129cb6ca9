/*
 * Supplies an analyzer that reports two file problems on dependency graph vertices: an error when
 * a file cannot be found and a warning when a loaded file has unsaved changes. The analyzer keeps
 * a set of dirty files rebuilt from the project's loaded file list, once at construction and again
 * whenever that list reports an update. Each update also tells listeners that every graph vertex
 * may have changed. analyze only inspects file vertices, and it reads the cached set, so the
 * warning reflects the state at the last list update.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.analyzers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemAnalyzerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.SimpleProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.filemanagement.LoadedFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.Dirty;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.FileListUpdatedListener;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.CachedLoadedFileList;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileSystemAnalyzerFactory implements ProblemAnalyzerFactory
{
    public static final ProblemDescription FILE_NOT_FOUND =
        new SimpleProblemDescription(
            "FILE_NOT_FOUND",
            DependencyResources.getString("problem.fileNotFound"),
            ProblemType.ERROR);

    public static final ProblemDescription FILE_NOT_SAVED =
        new SimpleProblemDescription(
            "FILE_NOT_SAVED",
            DependencyResources.getString("problem.modifiedFile"),
            ProblemType.WARNING);

    public ProblemAnalyzer create(ProjectManagementSet managementSet,
                                  DependencyGraph graph)
    {
        return new FileSystemAnalyzer(managementSet, graph);
    }

    private static class FileSystemAnalyzer extends AbstractProblemAnalyzer
    {
        private final ProjectManager fProjectManager;
        private final CachedLoadedFileList fFileList;
        private final DependencyGraph fGraph;
        /**
         * Backed by a ConcurrentHashMap so rebuilds and analyze calls on different threads can
         * overlap without ConcurrentModificationException; a reader may see the set between clear
         * and refill.
         */
        private final Collection<File> fDirtyFiles;

        private final FileListUpdatedListener fListener;

        private FileSystemAnalyzer(ProjectManagementSet managementSet,
                                   DependencyGraph graph)
        {
            fProjectManager = managementSet.getProjectManager();
            fFileList = managementSet.getLoadedFileList();
            fGraph = graph;
            fDirtyFiles = Collections.newSetFromMap(new ConcurrentHashMap<File, Boolean>());

            // Filled before the listener is registered so analyze has data from the start, even if
            // no update ever fires.
            updateFileList();
            fListener = new FileListUpdatedListener()
            {
                public void fileListUpdated()
                {
                    updateFileList();
                    // Every vertex is reported, since any file in the graph may have become dirty
                    // or clean.
                    getProblemListener().problemsChanged(fGraph.getAllVertices());
                }
            };
            fFileList.addListener(fListener);
        }

        @Override
        public void dispose()
        {
            // Detached before super.dispose so no later update can call into a disposed listener
            // group.
            fFileList.removeListener(fListener);
            super.dispose();
        }

        public Set<ProblemDescription> getDescriptions()
        {
            final Set<ProblemDescription> descriptions = new HashSet<ProblemDescription>();
            descriptions.add(FILE_NOT_FOUND);
            descriptions.add(FILE_NOT_SAVED);
            return descriptions;
        }

        public Set<ProblemDescription> analyze(DependencyVertex vertex) throws ProjectException
        {
            final Set<ProblemDescription> problems = new HashSet<ProblemDescription>();
            // Non-file vertices always yield an empty set.
            if (vertex.isFile()) {
                final File file = vertex.getFile();
                // FILE_NOT_FOUND needs both checks to fail, so a file the project lists counts as
                // found even if the status cache says it does not exist.
                if (!isFileInProject(file) &&
                     !fProjectManager.getFileStatusCache().exists(file)) {
                    problems.add(FILE_NOT_FOUND);
                }
                if (fDirtyFiles.contains(file)) {
                    problems.add(FILE_NOT_SAVED);
                }
            }
            return problems;
        }

        private boolean isFileInProject(File file)
        {
            // Any exception from the project manager counts as not in the project, which leaves
            // the status cache existence check to decide.
            try {
                return fProjectManager.isFileInProject(file);
            } catch (Exception e) {
                return false;
            }
        }

        private void updateFileList()
        {
            // Clearing first drops files that were saved or closed since the last update.
            fDirtyFiles.clear();
            for (LoadedFile file : fFileList.getLoadedFiles()) {
                // A loaded file counts as dirty when its blocking status includes the Dirty
                // marker.
                if (file.getBlockingStatus().contains(Dirty.getInstance())) {
                    fDirtyFiles.add(file.toFile());
                }
            }
        }
    }
}
