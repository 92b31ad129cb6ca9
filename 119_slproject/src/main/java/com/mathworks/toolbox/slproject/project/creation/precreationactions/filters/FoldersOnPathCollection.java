/*
 * Gathers the walked folders that the path analyzer reports as on the path. For each gathered
 * folder, it removes the folder from the path and then passes it to a ProjectPathAdder built for
 * the project manager. Only preVisitDirectory is overridden here, so folders are examined as the
 * walk enters them.
 */
package com.mathworks.toolbox.slproject.project.creation.precreationactions.filters;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.ProjectPopulateAction;
import com.mathworks.toolbox.slproject.project.path.MLPathAnalyzer;
import com.mathworks.toolbox.slproject.project.path.ProjectPathAdder;
import com.mathworks.toolbox.slproject.project.path.ProjectPathSynchronizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;

public class FoldersOnPathCollection extends AbstractFilteredFileCollection {
    private final MLPathAnalyzer fMLPathAnalyzer;

    public FoldersOnPathCollection(final MLPathAnalyzer mlPathAnalyzer) {
        fMLPathAnalyzer = mlPathAnalyzer;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path path, final BasicFileAttributes attrs) throws IOException {
        final File f = path.toFile();
        // Files.walkFileTree calls preVisitDirectory for the start folder too, so the root is
        // collected if it is on the path.
        if (fMLPathAnalyzer.isFolderOnPath(f)) {
            fFiles.add(f);
        }
        // Returning CONTINUE means subfolders of a collected folder are still checked and can be
        // collected in their own right.
        return FileVisitResult.CONTINUE;
    }

    @Override
    public void populateActionVisitor(final ProjectPopulateAction projectPopulateAction) {
        projectPopulateAction.addToProject(fFiles, new ProjectPopulateAction.AddToProjectAction() {
            @Override
            public void add(final ProjectManager projectManager, final File f) throws ProjectException {
                // The removal is done before the adder runs, because the adder is asked to add
                // only folders not already on the path.
                ProjectPathSynchronizer.removeItemsFromPath(Collections.singleton(f));
                final ProjectPathAdder adder = new ProjectPathAdder(projectManager);
                adder.addToPathIfNotOnThePath(Collections.singleton(f));
            }

            // Nothing is left to do at completion, because each folder is fully handled in add.
            @Override
            public void completeAction(final ProjectManager projectManager) {

            }
        });
    }
}
