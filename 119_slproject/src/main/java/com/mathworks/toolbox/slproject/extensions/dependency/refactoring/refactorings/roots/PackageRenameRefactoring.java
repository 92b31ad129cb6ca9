/*
 * Builds a top-level refactoring that lists, for every file under a folder being renamed as a
 * package, the impact found in the dependency graph. The constructor lists the folder's files
 * recursively, looks up their graph vertices and asks GraphRefactoring for an info refactoring. It
 * attaches that refactoring as a child only when it has children, and picks a singular or plural
 * description by that count. Running it only runs the supplied action through
 * RootRefactoring.refactor.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.roots;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Engine;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.GraphRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public class PackageRenameRefactoring extends RootRefactoring {

    public PackageRenameRefactoring(Action aSource, DependencyManager aManager, File aDirectory) {
        super(aSource);
        
        // A null extension filter with recursion on makes commons-io return every file in the
        // folder and all of its subfolders.
        Collection<File> files = FileUtils.listFiles(aDirectory, null, true);
        DependencyGraph graph = aManager.getDependencyGraph();
        Refactoring root = GraphRefactoring.createInfoRefactoring(
                graph, GraphUtils.getVertices(graph, files), true);
        // An empty info refactoring is never attached. The description still uses the count, so 1
        // picks the single key, while 0 or 5 pick the multi key.
        int count = root.getChildren().size();
        if (count > 0) {
            addChild(root);
        }
        setDescription(DependencyResources.getString(
                count == 1 ? "refactor.renamePackage.single" : "refactor.renamePackage.multi", count));
        setDetailsText(DependencyResources.getString("refactor.details.showImpact"),
                DependencyResources.getString("refactor.details.hideImpact"));
    }
    
    /**
     * Both messages are null, so this root supplies no success or error text of its own.
     */
    @Override
    public String getSuccessDescription(Engine.Task aTask)
    {
        return null;
    }

    @Override
    public String getErrorDescription(Engine.Task aTask)
    {
        return null;
    }
}
