/*
 * Root refactoring for moving files and folders into a new folder. The constructor maps each
 * affected file's graph vertex to the folder it is leaving. It then builds either a graph
 * refactoring that updates references, plus an AddToProjectRefactoring for project path entries,
 * or, when reference updating is off or building fails, an info refactoring over the same
 * vertices. vertexParentToUpdateMap, addChildrenAndParentOfFolder and getVertex turn files into
 * vertices using the shared graph, and getNewPathsToAdd works out the destination paths to add.
 * The description reports the reference count, or the path change when no references were found.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.FileVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.GraphRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class FolderMoveRefactoring extends RootRefactoring {

    /**
     * Read by getNewPathsToAdd to find existing project path references.
     */
    private final ProjectManager fProjectManager;

    /**
     * Must be set before any vertex lookup in the constructor, because getVertex reads it.
     */
    private final DependencyGraph fGraph;

    public FolderMoveRefactoring(final RootRefactoring.Action action, DependencyManager manager, Collection<File> files, File newFolder, boolean useReferenceUpdate, ProjectManager projectManager) {
        super(action);
        DependencyRegistry registry = manager.getRegistry();
        fGraph = manager.getDependencyGraph();
        fProjectManager = projectManager;
        // pathUpdater is only attached inside the try block; size records its child count so the
        // description can fall back to the path message.
        Refactoring linkUpdater, pathUpdater = null;
        int size = 0;
        Collection<File> pathsToAdd = new ArrayList<File>();
        if (useReferenceUpdate) {
            try {
                // The vertex map is rebuilt from the file system on every call, so the same
                // selection is walked again for the fallback and inside getNewPathsToAdd.
                linkUpdater = GraphRefactoring.createFolderMoveRefactoring(registry, fGraph, vertexParentToUpdateMap(files), newFolder);
                // Computed inside the try block, so a failure here also drops to the info-only
                // fallback.
                pathsToAdd.addAll(getNewPathsToAdd(files, newFolder));
                pathUpdater = new AddToProjectRefactoring(action, projectManager, pathsToAdd);
                if (!pathUpdater.getChildren().isEmpty()) {
                    size += pathUpdater.getChildren().size();
                    addChild(pathUpdater);
                }
            } catch (Exception e) {
                ProjectExceptionHandler.logException(e);
                // The info refactoring gets only the vertex set, not the parent folders, and its
                // flag is true, as on the other branch.
                linkUpdater = GraphRefactoring.createInfoRefactoring(fGraph, vertexParentToUpdateMap(files).keySet(), true);
            }
        } else {
            linkUpdater = GraphRefactoring.createInfoRefactoring(fGraph, vertexParentToUpdateMap(files).keySet(), true);
        }
        // Any reference children give the move message. Otherwise, if path children were added,
        // the path message is used. If there are neither, no description is set here.
        if (linkUpdater.getChildren().size() > 0) {
            addChild(linkUpdater);
            setDescription(getMoveMessage(files.size(), linkUpdater.getChildren().size()));
        } else if (size > 0) {
            setDescription(getPathMessage(files.size(), pathsToAdd));
        }
        // Marks the selected entries themselves as modified, not the files found inside selected
        // folders.
        addModifiedFiles(files);
        setDetailsText(DependencyResources.getString("refactor.details.showImpact"),
                DependencyResources.getString("refactor.details.hideImpact"));
    }

    @Override
    public String getSuccessDescription(Engine.Task task) {
        // When Utils.hasDisabled reports something disabled for this task, the remaining message
        // is shown instead of the success message.
        return DependencyResources.getString(Utils.hasDisabled(task, this) ? "refactor.rename.remaining" : "refactor.rename.success");
    }

    @Override
    public String getErrorDescription(Engine.Task task) {
        return DependencyResources.getString("refactor.rename.error");
    }

    /**
     * Maps each file's vertex to the folder it currently sits in. A plain file maps to its parent.
     * A folder contributes every file under it, each mapped to the folder's parent. A vertex met
     * twice keeps the last folder put.
     */
    private Map<DependencyVertex, File> vertexParentToUpdateMap(Collection<File> files) {
        Map<DependencyVertex, File> map = new HashMap<DependencyVertex, File>();
        for(File f: files) {
            if (f.isDirectory()) {
                addChildrenAndParentOfFolder(map, f);
            } else {
                map.put(getVertex(f), f.getParentFile());
            }
        }
        return map;
    }

    private void addChildrenAndParentOfFolder(Map<DependencyVertex, File> map, File folder) {
        // FileUtils.listFiles with null extensions and recursion on returns every regular file at
        // any depth but no directories. For example, moving /a/b that holds /a/b/c/x.m maps x.m to
        // /a.
        Collection<File> files = FileUtils.listFiles(folder, null, true);
        for (File file : files){
            map.put(getVertex(file), folder.getParentFile());
        }
    }

    private DependencyVertex getVertex(File file) {
        DependencyVertex vertex = fGraph.findVertex(file);
        // A file not yet in the graph gets a fresh FileVertex for its absolute path, so it still
        // appears in the map.
        if (vertex == null) {
            vertex = new FileVertex(file.getAbsolutePath());
        }
        return vertex;
    }

    private static String getMoveMessage(int foldersSelected, int dependenciesFound) {
        // Picks one of four keys by whether one file was selected and whether one reference was
        // found; the reference count is passed as the argument in every case.
        return foldersSelected == 1
                ? DependencyResources.getString(dependenciesFound == 1 ? "refactor.move.single.single" : "refactor.move.single.multi",
                dependenciesFound)
                : DependencyResources.getString(dependenciesFound == 1 ? "refactor.move.multi.single" : "refactor.move.multi.multi",
                dependenciesFound);
    }

    private static String getPathMessage(int foldersSelected, Collection<File> pathsToAdd) {
        // Reached only when path children exist. For a single selection it names the parent folder
        // of the first path to add.
        return foldersSelected == 1
                ? DependencyResources.getString("refactor.addToProject.single", pathsToAdd.iterator()
                .next().getParentFile().getName())
                : DependencyResources.getString("refactor.addToProject.multi");
    }

    private Collection<File> getNewPathsToAdd(Collection<File> files, File newFolder) throws Exception {
        // Starts from the files that Utils.getFilesOnPath picks from the selection and filters out
        // existing project path references. It maps the rest to their current folders and lets
        // Utils.createVertexNewPathMap pair that map with the destination. The resulting vertices
        // are converted to files, and any exception goes back to the constructor.
        Map<?, DependencyVertex> vertexes = Utils.createVertexNewPathMap(vertexParentToUpdateMap(filterFilesOnProjectPath(
                fProjectManager, Utils.getFilesOnPath(files))), newFolder);
        Collection<File> destPathValues = ListTransformer.transform(vertexes.values(), new SafeTransformer<DependencyVertex,File>() {
            @Override
            public File transform(DependencyVertex arg) {
                return arg.getFile();
            }
        });
        return destPathValues;
    }

	/**
	 * Each file that the project path manager reports as a reference is replaced by null; other
	 * files pass through unchanged. A ProjectException from the check propagates.
	 */
	private static Collection<File> filterFilesOnProjectPath(
			ProjectManager projectManager, Collection<File> files) throws ProjectException {
		final FolderReferenceManager refManager = projectManager.getProjectPathManager();
        Collection<File> filtered = ListTransformer.transform(files, new Transformer<File,File,ProjectException>() {
            @Override
            public File transform(File arg) throws ProjectException {
                return refManager.isReference(arg) ? null : arg;
            }
        });
		return filtered;
	}
}
