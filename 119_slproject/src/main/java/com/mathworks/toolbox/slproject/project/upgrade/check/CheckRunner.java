/*
 * Runs a set of checks, and fixes for them, against a single file, with a State telling which
 * stage of the upgrade the run belongs to, from analysis only through fixing to post-fix analysis.
 * runChecks and fix each return one result per check, keyed by the check, which is the shape
 * UpgradeResultBuilder.addCheckResult and addFixResult take; both may throw. Registered listeners
 * are told when a file is being checked or fixed and when analysis or an upgrade has run on it.
 */
package com.mathworks.toolbox.slproject.project.upgrade.check;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.AutomaticFinalAction;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CheckRunner {

    enum State {
        ANALYSIS_ONLY,
        PRE_FIX_ANALYSIS,
        FIX,
        FIX_AFTER_ANALYSIS_MODE,
        POST_FIX_ANALYSIS
    }

    boolean isApplicable(File file);

    Map<Check, Result<Result.OfCheck>> runChecks(Collection<Check> checks, File file, CheckRunner.State state, DependencyGraph dependencyGraph) throws Exception;

    Map<Check, Result<Result.OfFix>> fix(Collection<Check> checks, File file, CheckRunner.State state, DependencyGraph dependencyGraph) throws Exception;

    List<Check> getChecks(File file);

    List<Check> getChecks();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void cleanUp(File file);

    List<AutomaticFinalAction> getFinalActions();

    interface Listener {
        void runningCheckOn(final File file);
        void runningFixOn(final File file);
        void ranAnalysisOn(final File file);
        void ranUpgradeOn(final File file);
    }
}
