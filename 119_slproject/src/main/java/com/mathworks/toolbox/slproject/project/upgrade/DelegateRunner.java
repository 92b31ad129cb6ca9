package com.mathworks.toolbox.slproject.project.upgrade;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiCheckRunnerProvider;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;
import com.mathworks.toolbox.slproject.project.upgrade.util.ProjectUpgradeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Check runner that delegates to the first applicable runner of a collection.
 */
public class DelegateRunner implements CheckRunner {

    /** The collection of check runners to delegate to. */
    private final Collection<CheckRunner> fRunners;

    /**
     * Creates a runner that delegates to all of the default runners.
     *
     * @throws ProjectException if an error occurs during initialization
     */
    public DelegateRunner() throws ProjectException {
        this(getDefaultRunners());
    }

    /**
     * Creates a runner that delegates to the given runners.
     *
     * @param runners the runners
     */
    public DelegateRunner(final Collection<CheckRunner> runners) {
        // The given runners are copied when the object is created, so later changes to the
        // caller's collection are not seen here.
        fRunners = new CopyOnWriteArrayList<CheckRunner>();
        fRunners.addAll(runners);
    }

    // From CheckRunner.
    @Override
    public boolean isApplicable(final File f) {
        // The order of fRunners matters, because the first runner that accepts the file is the one
        // used.
        return getApplicableRunner(fRunners, f) != null;
    }

    @Override
    public Map<Check, Result<Result.OfCheck>> runChecks(
        final Collection<Check> checks,
        final File f,
        final State state,
        final DependencyGraph dependencyGraph
    )
        throws Exception {
        final CheckRunner runner = getApplicableRunner(fRunners, f);
        if (runner != null) {
            // retainAll narrows the runner's own list to the requested checks. Requested checks
            // that this runner does not offer for f are dropped.
            final Collection<Check> checksForRunner = runner.getChecks(f);
            checksForRunner.retainAll(checks);
            return runner.runChecks(checksForRunner, f, state, dependencyGraph);
        } else {
            // When no runner applies, an empty mutable map is returned instead of null.
            return new HashMap<Check, Result<Result.OfCheck>>();
        }
    }

    @Override
    public Map<Check, Result<Result.OfFix>> fix(
        final Collection<Check> checks,
        final File f,
        final State state,
        final DependencyGraph dependencyGraph
    )
        throws Exception {
        final CheckRunner runner = getApplicableRunner(fRunners, f);
        if (runner != null) {
            // The filtering is the same as in runChecks, so a fix only runs checks that the
            // selected runner offers for f.
            final Collection<Check> checksForRunner = runner.getChecks(f);
            checksForRunner.retainAll(checks);
            return runner.fix(checksForRunner, f, state, dependencyGraph);
        } else {
            return new HashMap<Check, Result<Result.OfFix>>();
        }
    }

    @Override
    public List<Check> getChecks(final File projectRoot) {
        // Unlike runChecks, this collects checks from every applicable runner, not only the first.
        // Duplicates are kept.
        final List<Check> checks = new ArrayList<Check>();
        for (final CheckRunner runner : fRunners) {
            if (runner.isApplicable(projectRoot)) {
                checks.addAll(runner.getChecks(projectRoot));
            }
        }
        return checks;
    }

    @Override
    public List<Check> getChecks() {
        // This collects checks from all runners, whether or not they apply to any file.
        final List<Check> checks = new ArrayList<Check>();
        for (final CheckRunner runner : fRunners) {
            checks.addAll(runner.getChecks());
        }
        return checks;
    }

    @Override
    public void addListener(final CheckRunner.Listener listener) {
        // The listener goes on every runner, because any of them may be the one chosen for a given
        // file.
        for (final CheckRunner runner : fRunners) {
            runner.addListener(listener);
        }
    }

    @Override
    public void removeListener(final CheckRunner.Listener listener) {
        for (final CheckRunner runner : fRunners) {
            runner.removeListener(listener);
        }
    }

    @Override
    public void cleanUp(final File f) {
        // Only the first applicable runner cleans up, matching the runner that ran the checks for
        // f.
        final CheckRunner runner = getApplicableRunner(fRunners, f);
        if (runner != null) {
            runner.cleanUp(f);
        }
    }

    @Override
    public List<AutomaticFinalAction> getFinalActions() {
        final List<AutomaticFinalAction> actions = new ArrayList<AutomaticFinalAction>();
        for (final CheckRunner runner : fRunners) {
            actions.addAll(runner.getFinalActions());
        }
        return actions;
    }

    /**
     * Uses OSGi to load the default check runners.
     *
     * @return a collection containing the default check runners.
     *
     * @throws ProjectException if an error occurs during initialization
     */
    private static Collection<CheckRunner> getDefaultRunners()
        throws ProjectException {
        try {
            return OsgiCheckRunnerProvider.getInstance().provide();
        }
        catch (final ProjectException e) {
            // The failure is rethrown as a ProjectUpgradeException with a message key, and the
            // cause and its localized message are kept.
            throw new ProjectUpgradeException(
                e,
                "project.upgrade.error.runnerInitialization",
                e.getLocalizedMessage()
            );
        }
    }

    /**
     * Gets the first runner in the given collection to which the given file is
     * applicable.
     *
     * @param runners the runners
     * @param f a file.
     *
     * @return the first runner that is applicable to the file; {@code null} if
     * no applicable runner is in the collection.
     */
    private static CheckRunner getApplicableRunner(
        final Collection<CheckRunner> runners,
        final File f
    ) {
        // This returns null when no runner accepts f. Every caller checks for that.
        for (final CheckRunner runner : runners) {
            if (runner.isApplicable(f)) {
                return runner;
            }
        }
        return null;
    }
}
