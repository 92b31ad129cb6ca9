/*
 * Forwards every ProblemManager call unchanged to one wrapped manager, so subclasses override only
 * the calls they need to alter and reach the plain behaviour through super. The constructor is
 * protected, so it is used only through subclasses such as UndoableProblemManager.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.problems.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;

import java.util.Collection;
import java.util.Set;

public class ProblemManagerDecorator implements ProblemManager {
    /**
     * Set once in the constructor, and every call is passed straight to it.
     */
    private final ProblemManager fDelegate;

    protected ProblemManagerDecorator(final ProblemManager delegate) {
        fDelegate = delegate;
    }

    @Override
    public void update() throws ProjectException {
        fDelegate.update();
    }

    @Override
    public Set<ProblemDescription> getDescriptions() {
        return fDelegate.getDescriptions();
    }

    @Override
    public Set<ProblemDescription> getProblems(final DependencyVertex vertex) {
        return fDelegate.getProblems(vertex);
    }

    @Override
    public Set<ProblemDescription> getHiddenProblems(final DependencyVertex vertex) {
        return fDelegate.getHiddenProblems(vertex);
    }

    @Override
    public void addListener(final ProblemListener listener) {
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(final ProblemListener listener) {
        fDelegate.removeListener(listener);
    }

    @Override
    public void hide(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        // Subclasses reach this through super.hide to get the plain forwarding, as
        // UndoableProblemManager does inside its commands.
        fDelegate.hide(vertices, problems);
    }

    @Override
    public void show(final Collection<DependencyVertex> vertices, final Collection<ProblemDescription> problems) throws ProjectException {
        fDelegate.show(vertices, problems);
    }
}
