package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.cfbutils.FileUtils;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CMStatusCacheUtil;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions.CMActionProviderDiffToCheckedOut;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiCheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Contains project upgrade utility methods
 */
public class Utils {

    /**
     * Creates a unique temporary directory.
     */
    public static File createUniqueTempDir(String prefix, boolean cleanup) throws IOException {
        // Delegates entirely to FileUtils; prefix and cleanup are passed through unchanged.
        return FileUtils.createUniqueTempDir(prefix, cleanup);
    }

    /**
     * Returns the check with the passed in ID
     * @param checks Checks
     * @param checkID ID
     * @return Check or null if there is no such check
     */
    public static Check getCheckFromID(Collection<Check> checks, String checkID) {
        // The first check whose ID matches wins, so duplicate IDs hide later checks. Every check
        // must have a non-null ID, and a null checkID matches nothing.
        for (Check check : checks) {
            if (check.getID().equals(checkID))  {
                return check;
            }
        }
        return null;
    }

    /**
     * Combines two results to form one with the text and status combined.
     * @param resultA The first result
     * @param resultB The second result
     * @return Result with combined text and status
     */
    public static Result<Result.OfCheck> combineResults(Result<Result.OfCheck> resultA, Result<Result.OfCheck> resultB) {
        String resultText;
        // If B's text already appears inside A's, only A's text is kept, so combining the same
        // message twice does not repeat it.
        if(resultA.getResultText().contains(resultB.getResultText())) {
            resultText = resultA.getResultText();
        } else {
            resultText = resultA.getResultText()+System.lineSeparator()+resultB.getResultText();
        }
        // B's status wins unless it is PASSED, in which case A's status is kept. For example,
        // A=FAILED with B=PASSED gives FAILED, while A=PASSED with B=FAILED also gives FAILED. The
        // order of arguments matters only when neither is PASSED.
        final Result.OfCheck status = resultB.getStatus().equals(Result.OfCheck.PASSED) ? resultA.getStatus() : resultB.getStatus();
        return new Result<Result.OfCheck>(status, resultText);
    }

    /**
     * Does this list contain any files with the given extension?
     * @param files Files
     * @param extension Extension
     * @return true/false
     */
    public static boolean listContainsFileWithExtension(Collection<File> files, String extension) {
        for(File file:files) {
            // The extension is compared without a leading dot and case-sensitively, so "model.slx"
            // matches "slx" but not ".slx" or "SLX".
            if(FilenameUtils.isExtension(file.getName(), extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters the given collection of files to return only those that can be upgraded
     * @param files The files
     * @return The upgradeable files
     */
    public static Collection<File> filterUpgradeableFiles(Collection<File> files) {
        final OsgiCheckRunnerProvider providers = OsgiCheckRunnerProvider.getInstance();
        Collection<File> upgradeable = ListTransformer.transform(files, new SafeTransformer<File, File>() {
            @Override
            public File transform(File file) {
                // Null is the marker for a file no provider can process; every transformer in this
                // class uses null this way.
                return providers.canProcess(file) ? file : null;
            }
        });
        return upgradeable;
    }

    /**
     * Lists file which do not exist on disk.
     * @param files Files
     * @return List of files that don't exist
     */
    public static Collection<File> filterForMissingFiles(Collection<File> files) {
        return ListTransformer.transform(files, new SafeTransformer<File, File>() {
            @Override
            public File transform(File file) {
                // Existence is checked at call time, so the result can go stale if files are
                // created or deleted later.
                return file.exists() ? null : file;
            }
        });
    }

    /**
     * Generates a subset dependency graph form a broader graph and file selection
     * @param graph The larger graph
     * @param files The file selection
     * @return A filtered graph
     */
    public static DependencyGraph filterGraphByFiles(DependencyGraph graph, Collection<File> files) {
        DependencyGraphBuilder dgb = new DependencyGraphBuilder();
        for(DependencyEdge edge:graph.getAllEdges()) {
            DependencyVertex from = graph.getUpstreamVertex(edge);
            DependencyVertex to = graph.getDownstreamVertex(edge);
            // Only file vertices can match; non-file vertices never reach the subset graph.
            boolean containsFrom = vertexIsInFiles(from, files);
            boolean containsTo = vertexIsInFiles(to, files);
            // An edge is kept only when both ends are selected. If only one end is selected, that
            // vertex is kept without the edge.
            if (containsFrom && containsTo) {
                dgb.addEdge(from, to, edge);
            } else if (containsFrom) {
                dgb.addVertex(from);
            } else if (containsTo) {
                dgb.addVertex(to);
            }
        }

        // The edge loop never sees vertices with no edges, so selected isolated vertices are added
        // here. Otherwise they would silently drop out of the subset.
        for(DependencyVertex vertex:graph.getAllVertices()) {
            if (vertexIsOrphan(vertex, graph)) {
                if(vertexIsInFiles(vertex, files)) {
                    dgb.addVertex(vertex);
                }
            }
        }
        return dgb.build();
    }

    public static interface FileSelector {
        public List<File> getFiles();
    }

    /**
     * Both arguments are held by reference, not copied. Each getFiles call therefore reflects
     * their current contents.
     */
    public static FileSelector createFileSelector(final List<DependencyVertex> vertices, final Map<File, Boolean> filesToUpgrade) {
        return new FileSelector() {

            private final List<DependencyVertex> fileVertices = vertices;

            @Override
            public List<File> getFiles() {
                Collection<File> allFiles = ListTransformer.transform(fileVertices, new SafeTransformer<DependencyVertex, File>() {
                    @Override
                    public File transform(DependencyVertex vertex) {
                        return vertex.isFile() ? vertex.getFile() : null;
                    }
                });
                Collection<File> filteredFiles = ListTransformer.transform(allFiles, new SafeTransformer<File, File>() {
                    @Override
                    public File transform(File file) {
                        // containsKey is checked first so that unboxing get() cannot fail for a
                        // file absent from the map. Absent or false means the file is not
                        // selected.
                        return filesToUpgrade.containsKey(file) && filesToUpgrade.get(file) ? file : null;
                    }
                });
                return new ArrayList<File>(filteredFiles);
            }
        };
    }

    /**
     * Does the vertex represent a file that is in the collection of files
     * @param vertex The vertex
     * @param files The files
     * @return true/false
     */
    private static boolean vertexIsInFiles(DependencyVertex vertex, Collection<File> files) {
        return vertex.isFile() && files.contains(vertex.getFile());
    }

    /**
     * Does the vertex have any edges on the graph
     * @param vertex The vertex
     * @param graph The graph
     * @return true/false
     */
    private static boolean vertexIsOrphan(DependencyVertex vertex, DependencyGraph graph) {
        // Looks at the original graph, so a vertex counts as an orphan only if it has no edges at
        // all, not merely none inside the selection.
        return graph.getDownstreamEdges(vertex).isEmpty() && graph.getUpstreamEdges(vertex).isEmpty();
    }

    /**
     * Is a compatible configuration management tool specified within the project?
     * @param projectManagementSet The ProjectManagementSet model object of the project
     * @return whether the project interfaces with configuration management
     */
    public static boolean isCMAvailable(final ProjectManagementSet projectManagementSet) {
        CmStatusCache cms = projectManagementSet.getProjectCMStatusCache();
        // Returns false both when there is no status cache and when the cache has no adapter.
        return cms != null && cms.getAdapter() != null;
    }

    /**
     * Returns whether the given file is under CM and whether the current CM adapter supports diffing
     * @param projectManagementSet The project model
     * @param file The file
     */
    public static boolean isDiffToCheckOutAvailable(final ProjectManagementSet projectManagementSet, final File file) {
        boolean fileManagedByCm = false;
        CmStatusCache projectCMStatusCache = projectManagementSet.getProjectCMStatusCache();
        // Any failure here, such as a file gone from disk, is logged and treated as not managed by
        // CM instead of being thrown.
        try {
            FileSystemEntry fileStatusCacheEntry = projectManagementSet.getProjectManager().getFileStatusCache().getEntry(new FileLocation(file));
            LocalStatus fileStatus = CMStatusCacheUtil.getLocalStatusForFile(file, projectCMStatusCache);
            // Both conditions are required: the file must have an entry in the project file status
            // cache and a status valid for diffing.
            fileManagedByCm = fileStatusCacheEntry != null && CMActionProviderDiffToCheckedOut.validStatusForOperation(fileStatus);
        } catch (Exception removedFromFileSystem) {
            ProjectExceptionHandler.logException(removedFromFileSystem);
        }

        boolean adapterSupportsDiffing = CMActionProviderDiffToCheckedOut.appliesTo(projectCMStatusCache.getAdapter());

        return fileManagedByCm && adapterSupportsDiffing;
    }

    /**
     * Removes all null values leaving a filtered version of the original collection
     * @param collection The original collection
     * @param <T> The type of the objects in the collection.
     * @return A filtered copy of the collection
     */
    public static <T> Collection<T> notNull(Collection<T> collection) {
        return ListTransformer.transform(collection, new SafeTransformer<T, T>() {
            @Override
            public T transform(T e) {
                // Each element passes through unchanged, so any removal of nulls depends on how
                // ListTransformer handles a null result.
                return null == e ? null : e;
            }
        });
    }

}
