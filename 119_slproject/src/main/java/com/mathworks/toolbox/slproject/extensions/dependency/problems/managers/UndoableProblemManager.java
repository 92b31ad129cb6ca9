/*
 * Makes hide and show undoable by wrapping each in a command handed to an Undoable, while every
 * other call goes straight to the wrapped manager. Each command's execute performs the action
 * through the decorator's forwarding methods, and its undo performs the opposite one. The command
 * is labelled with a resource string and the vertices' paths relative to the project root.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.ValidCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class UndoableProblemManager extends ProblemManagerDecorator {
    private final Undoable fUndoable;
    private final File fProjectRoot;

    public UndoableProblemManager(final ProblemManager delegate, final Undoable undoable, final File projectRoot) {
        super(delegate);
        fUndoable = undoable;
        fProjectRoot = projectRoot;
    }

    @Override
    public void hide(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        // The command captures vertices and problems as given, not copied, so undo acts on
        // whatever those collections hold at that time.
        final ValidCommand command = new ValidCommand(DependencyResources.getString("menu.addExternal"), null, createList(vertices)) {
            @Override
            public void execute() throws ProjectException {
                // The qualified super call goes to the decorator's forwarding hide. A plain hide
                // here would re-enter this override and build another command.
                UndoableProblemManager.super.hide(vertices, problems);
            }

            @Override
            public void undo() throws ProjectException {
                UndoableProblemManager.super.show(vertices, problems);
            }
        };

        // The action itself happens only in the command's execute, which this method leaves to
        // fUndoable.
        fUndoable.execute(command);
    }

    @Override
    public void show(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        final ValidCommand command = new ValidCommand(DependencyResources.getString("menu.removeExternal"), null, createList(vertices)) {
            @Override
            public void execute() throws ProjectException {
                UndoableProblemManager.super.show(vertices, problems);
            }

            @Override
            public void undo() throws ProjectException {
                // Undoing a show hides the same vertices again.
                UndoableProblemManager.super.hide(vertices, problems);
            }
        };

        fUndoable.execute(command);
    }

    private Collection<String> createList(final Collection<DependencyVertex> vertices) {
        // Paths follow the iteration order of vertices, each made relative to fProjectRoot.
        final Collection<String> paths = new ArrayList<String>(vertices.size());
        for (final DependencyVertex vertex : vertices) {
            paths.add(DependencyPathUtils.removeProjectRoot(fProjectRoot, vertex.getPath()));
        }
        return paths;
    }
}
