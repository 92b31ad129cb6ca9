/*
 * Forwards every CheckRunner call, including listener registration, clean-up and final actions, to
 * one wrapped runner and returns its results or exceptions unchanged. Subclasses override the
 * calls they change and call super for the rest.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A decorator for {@link CheckRunner}
 */
public class CheckRunnerDecorator implements CheckRunner {

    /**
     * The wrapped runner; set once and never replaced.
     */
    private final CheckRunner fDelegate;

    /**
     * Public, so the plain class can wrap a runner directly; no null check is made.
     */
    public CheckRunnerDecorator(CheckRunner delegate) {
        fDelegate = delegate;
    }

    @Override
    public boolean isApplicable(File file) {
        return fDelegate.isApplicable(file);
    }

    /**
     * Overridden by subclasses that handle failures; the file, state and graph pass through
     * untouched.
     */
    @Override
    public Map<Check, Result<Result.OfCheck>> runChecks(Collection<Check> checks, File file, State state, DependencyGraph graph)
            throws Exception {
        return fDelegate.runChecks(checks, file, state, graph);
    }

    @Override
    public Map<Check, Result<Result.OfFix>> fix(Collection<Check> checks, File file, State state, DependencyGraph graph)
            throws Exception {
        return fDelegate.fix(checks, file, state, graph);
    }

    @Override
    public List<Check> getChecks(File file) {
        return fDelegate.getChecks(file);
    }

    @Override
    public List<Check> getChecks() {
        return fDelegate.getChecks();
    }

    /**
     * Listeners attach to the wrapped runner, so its callbacks reach them directly without passing
     * through this decorator.
     */
    @Override
    public void addListener(Listener listener) {
        fDelegate.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fDelegate.removeListener(listener);
    }

    @Override
    public void cleanUp(File rootOfAllTrees) {
        fDelegate.cleanUp(rootOfAllTrees);
    }

    @Override
    public List<AutomaticFinalAction> getFinalActions() {
        return fDelegate.getFinalActions();
    }
}
