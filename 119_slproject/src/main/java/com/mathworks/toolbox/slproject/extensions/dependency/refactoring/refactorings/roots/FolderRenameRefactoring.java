/*
 * Root refactoring for renaming a folder. The constructor collects a vertex for every file under
 * the old folder, taken from the graph or made fresh. It then builds either a graph refactoring
 * that updates references for the move to the new folder or, when updating is off or building
 * fails with an IOException, an info refactoring over the same vertices. The child is attached and
 * the description set only when that refactoring has children.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class FolderRenameRefactoring extends RootRefactoring {

    public FolderRenameRefactoring(final RootRefactoring.Action action, DependencyManager manager, File oldFolder, File newFolder, boolean useReferenceUpdate) {
        super(action);
        DependencyRegistry registry = manager.getRegistry();
        DependencyGraph graph = manager.getDependencyGraph();

        // Recursive listing of every regular file under the old folder, with directories excluded;
        // the same list is later marked as modified.
        Collection<File> files = FileUtils.listFiles(oldFolder, null, true);
        Collection<DependencyVertex> vertexes = new ArrayList<DependencyVertex>();
        for (File f : files) {
            DependencyVertex vertex = graph.findVertex(f);
            // A file unknown to the graph still takes part through a new FileVertex for its
            // absolute path.
            if (vertex == null) {
                vertex = new FileVertex(f.getAbsolutePath());
            }

            vertexes.add(vertex);
        }

        Refactoring refactoring;
        if (useReferenceUpdate) {
            try {
                // Unlike FolderMoveRefactoring, every vertex is mapped to the old folder itself
                // rather than to its parent, through vertexParentToUpdateConstantMap.
                refactoring = GraphRefactoring.createFolderMoveRefactoring(registry, graph,
                        vertexParentToUpdateConstantMap(vertexes, oldFolder), newFolder);
            } catch (IOException e) {
                ProjectExceptionHandler.logException(e);
                refactoring = GraphRefactoring.createInfoRefactoring(graph, vertexes, true);
            }
        } else {
            refactoring = GraphRefactoring.createInfoRefactoring(graph, vertexes, true);
        }

        // With no children, this constructor adds no child and sets no description. For example,
        // three affected references give the multi key with 3 and the old folder's name.
        if (refactoring.getChildren().size() > 0) {
            addChild(refactoring);
            setDescription(DependencyResources.getString(
                    refactoring.getChildren().size() == 1 ? "refactor.renameFolder.single" : "refactor.renameFolder.multi",
                    refactoring.getChildren().size(), oldFolder.getName()));
        }
        addModifiedFiles(files);
        setDetailsText(DependencyResources.getString("refactor.details.showImpact"),
                DependencyResources.getString("refactor.details.hideImpact"));
    }

    @Override
    public String getSuccessDescription(Engine.Task task) {
        return DependencyResources.getString(Utils.hasDisabled(task, this) ? "refactor.rename.remaining" : "refactor.rename.success");
    }

    @Override
    public String getErrorDescription(Engine.Task task) {
        return DependencyResources.getString("refactor.rename.error");
    }
    
    /**
     * Maps each vertex to the same folder. A vertex listed twice ends up as one entry, and an
     * empty collection gives an empty map.
     */
    private static Map<DependencyVertex, File> vertexParentToUpdateConstantMap(Collection<DependencyVertex> vertexes, File replaceValue) {
        Map<DependencyVertex, File> map = new HashMap<DependencyVertex, File>();
        for (DependencyVertex v : vertexes) {
            map.put(v, replaceValue);
        }
        return map;
    }
}
