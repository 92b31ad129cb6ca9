/*
 * Presents the file vertices of a dependency graph as a flat file system for the project explorer.
 * The constructor installs a list provider that calls back into getList, so every listing comes
 * from the anonymous AbstractFileList built there. Only the root location yields entries: each
 * graph vertex that is a file and passes the current filter is handed to the caller's receiver
 * through a FileReceiver. Other locations list nothing, and the receiver is told it is finished
 * even when reading throws.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.AbstractFileList;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.FileReceiver;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.BasicFileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.AsyncReceiver;

import java.io.IOException;

public class DependencyFileSystem extends AbstractProjectFileSystem {
    /**
     * Source of the dependency graph whose vertices are listed; the graph is fetched anew on every
     * listing.
     */
    private final GraphContainer fGraphContainer;
    /**
     * Holds the current vertex filter; a null filter from it means every file vertex is listed.
     */
    private final FilterContainer<DependencyVertex, ProjectManager, ProjectException> fFilterContainer;

    public DependencyFileSystem(ProjectManager projectManager,
                                GraphContainer graphContainer,
                                FilterContainer<DependencyVertex, ProjectManager, ProjectException> filterContainer) {
        // The provider routes back to this file system's getList, so any change to what is listed
        // belongs in getList alone.
        super(projectManager, new BasicFileListProvider() {
            public FileList provideFileList(FileLocation rootLocation, AbstractProjectFileSystem fileSystem) throws IOException {
                return fileSystem.getList(rootLocation);
            }
        });
        fGraphContainer = graphContainer;
        fFilterContainer = filterContainer;
    }

    public FileList getList(final FileLocation location) throws IOException {
        return new AbstractFileList(this, location) {
            @Override
            public void readFilesAndFolders(AsyncReceiver<FileSystemEntry> receiver) throws IOException {
                try {
                    // Only the root is populated, so any other location gives an empty listing and
                    // the view stays flat.
                    if (getLocation().toFile().equals(getRoot())) {
                        final FileReceiver generator = generate();
                        // The filter is read once per listing, so a filter change takes effect on
                        // the next listing, not part-way through this one.
                        Filter<DependencyVertex, ProjectManager, ProjectException> filter = fFilterContainer.getFilter();
                        for (DependencyVertex vertex : fGraphContainer.getDependencyGraph().getAllVertices()) {
                            // Exceptions are caught per vertex, so one vertex that fails to
                            // resolve or filter is skipped and the rest are still listed.
                            try {
                                if (vertex.isFile() && ((filter == null) || filter.isApplicable(vertex, getProjectManager()))) {
                                    generator.receive(vertex.getFile(), receiver);
                                }
                            }
                            catch (ProjectException e) {
                            }
                            catch (IOException e) {
                            }
                        }
                    }
                }
                finally {
                    // Called in finally so the receiver always learns the listing has ended, even
                    // after an exception.
                    receiver.finished();
                }
            }
        };
    }
}
