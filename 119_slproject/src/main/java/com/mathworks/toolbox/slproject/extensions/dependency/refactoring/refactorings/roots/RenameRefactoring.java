/*
 * Builds the top-level refactoring for renaming or moving one file. It finds the file's vertex in
 * the dependency graph, or makes a bare file vertex when the graph does not know the file.
 * Depending on aRename, it then builds either a file-move refactoring toward the target path or a
 * read-only impact listing. The source file is always recorded as modified, and the success
 * message depends on whether the task left any child disabled.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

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
import java.util.Collections;

public class RenameRefactoring extends RootRefactoring {

    public RenameRefactoring(Action aSource, DependencyManager aManager, File aFrom, File aTo, boolean aRename) {
        super(aSource);

        DependencyRegistry registry = aManager.getRegistry();
        DependencyGraph graph = aManager.getDependencyGraph();

        // A file missing from the graph still gets a vertex built from its absolute path, so the
        // refactoring can be created for files that were never analysed.
        DependencyVertex fromVertex = graph.findVertex(aFrom);
        if (fromVertex == null) {
            fromVertex = new FileVertex(aFrom.getAbsolutePath());
        }

        Refactoring root;
        if (aRename) {
            // The move refactoring takes the registry as well as the graph, and uses aTo's path as
            // the new location.
            root = GraphRefactoring.createFileMoveRefactoring(registry, graph, fromVertex, aTo.getPath());
        } else {
            root = GraphRefactoring.createInfoRefactoring(graph, Collections.singleton(fromVertex), true);
        }
        // The description is set only when there are children. Otherwise it keeps the empty string
        // set by RootRefactoring.
        int count = root.getChildren().size();
        if (count > 0) {
            addChild(root);
            setDescription(DependencyResources.getString(
                    count == 1 ? "refactor.rename.single" : "refactor.rename.multi", count, aFrom.getName()));
        }

        // aFrom is recorded as modified whether or not any child refactoring was added.
        addModifiedFiles(Collections.singleton(aFrom));
        setDetailsText(DependencyResources.getString("refactor.details.showImpact"),
                       DependencyResources.getString("refactor.details.hideImpact"));
    }

    @Override
    public String getSuccessDescription(Engine.Task aTask) {
        String key;
        // When Utils.hasDisabled reports true for this task and root, the "remaining" message is
        // used instead of the plain success message.
        if (Utils.hasDisabled(aTask, this)) {
            key = "refactor.rename.remaining";
        } else {
            key = "refactor.rename.success";
        }
        return DependencyResources.getString(key);
    }

    @Override
    public String getErrorDescription(Engine.Task aTask) {
        return DependencyResources.getString("refactor.rename.error");
    }
}
