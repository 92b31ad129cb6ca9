/*
 * Creates a project through a ProjectCreator and then fills it from the file collections that a
 * FileSystemAnalyzer has gathered. populate asks each collection to visit this action. Each
 * collection calls addToProject back with its files and a callback. addToProject turns these into
 * one task per file plus a final completion task, and runs them in order. A ProjectException from
 * any task is swallowed, so the remaining files and the completion step still run.
 */
package com.mathworks.toolbox.slproject.project.creation.fromfiles;

import com.mathworks.toolbox.shared.computils.FallibleRunnable;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.memory.ListTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FilteredFileCollection;

import java.io.File;
import java.util.Collection;

public class BasicProjectPopulateAction implements ProjectPopulateAction {

    /**
     * The project that every task acts on; it is set once at construction and shared by all
     * collections populated through this object.
     */
    private final ProjectManager fProjectManager;

    private BasicProjectPopulateAction(final ProjectManager projectManager) {
        fProjectManager = projectManager;
    }

    /**
     * Creates the project, passing true to the creator only when it has no CM adapter.
     *
     * @return A populate action object linked to the given project.
     */
    public static ProjectPopulateAction create(final ProjectCreator projectCreator) throws ProjectException {
        if (projectCreator.getCMAdapter() != null) {
            return new BasicProjectPopulateAction(projectCreator.create(false));
        } else {
            return new BasicProjectPopulateAction(projectCreator.create(true));
        }
    }

    @Override
    public void addToProject(final Collection<File> files, final AddToProjectAction addToProjectAction) {
        // An empty collection returns before any task is built, so completeAction is not called
        // for it either.
        if (files.isEmpty()) {
            return;
        }
        final Collection<FallibleRunnable<ProjectException>> tasks = ListTransformer.transform(files, new SafeTransformer<File, FallibleRunnable<ProjectException>>() {
            @Override
            public FallibleRunnable<ProjectException> transform(final File file) {
                return new FallibleRunnable<ProjectException>() {
                    @Override
                    public void run() throws ProjectException {
                        addToProjectAction.add(fProjectManager, file);
                    }
                };
            }
        });
        // Appended last so that completion runs after every add; three files give four tasks, with
        // completion fourth. Adding here needs the collection returned by ListTransformer to be
        // modifiable.
        tasks.add(new FallibleRunnable<ProjectException>() {
            @Override
            public void run() throws ProjectException {
                addToProjectAction.completeAction(fProjectManager);
            }
        });

        runAllSafely(tasks);
    }

    @Override
    public void populate(final FileSystemAnalyzer fsa) {
        final Collection<FilteredFileCollection> fileCollections = fsa.getFilteredFileCollections();
        for (final FilteredFileCollection fileCollection : fileCollections) {
            // Each collection calls addToProject back on this object with its own files, so
            // collections are handled one after another in the analyzer's order.
            fileCollection.populateActionVisitor(this);
        }
    }

    private void runAllSafely(final Collection<FallibleRunnable<ProjectException>> tasks) {
        for (final FallibleRunnable<ProjectException> task : tasks) {
            runSafely(task);
        }
    }

    /**
     * A failure ends only this one task; the loop in runAllSafely carries on with the next.
     */
    private void runSafely(final FallibleRunnable<ProjectException> task) {
        try {
            task.run();
        } catch (final ProjectException ignored) {
           /* we don't currently do anything if we fail to add a file to a project */
        }
    }
}
