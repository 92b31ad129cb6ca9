/*
 * Builds a top-level refactoring that shows the dependency impact of removing files and folders
 * from the project. Every folder in the input is expanded into the files beneath it. The whole set
 * is mapped to graph vertices and wrapped in an info refactoring, which is attached only when it
 * has children. The caller's resource key prefix chooses the description.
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
import java.util.HashSet;

import org.apache.commons.io.FileUtils;

public class RemoveFromProjectRefactoring extends RootRefactoring {
    
    public RemoveFromProjectRefactoring(Action aAction, DependencyManager aManager,
            Collection<File> aFiles, String aKey) {
            
        super(aAction);
        // Copying into a HashSet leaves the caller's collection untouched. It also counts a file
        // only once when it is given both directly and through its folder.
        Collection<File> files = new HashSet<File>(aFiles);
        
        /* If we have any folders, then add their children to the list of files */
        for (File file : aFiles) {
            if (file.isDirectory()) {
                // A null extension filter with recursion on returns every file at any depth below
                // the folder.
                files.addAll(FileUtils.listFiles(file, null, true));
            }
        }
        
        DependencyGraph graph = aManager.getDependencyGraph();
        Refactoring root = GraphRefactoring.createInfoRefactoring(
                graph, GraphUtils.getVertices(graph, files), false);
        int count = root.getChildren().size();
        if (count > 0) {
            addChild(root);
        }
        
        // With a prefix "p", the description uses "p.single" when count is 1 and "p.multi"
        // otherwise, including when count is 0.
        String single = aKey + ".single";
        String multi = aKey + ".multi";
        setDescription(DependencyResources.getString(count == 1 ? single : multi, count));
        setDetailsText(DependencyResources.getString("refactor.details.showImpact"),
                DependencyResources.getString("refactor.details.hideImpact"));
    }
    
    /**
     * Success and error messages are null for this root.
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
