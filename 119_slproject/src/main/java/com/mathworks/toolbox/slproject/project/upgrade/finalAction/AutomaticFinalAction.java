/*
 * Makes an automatic final action report into an UpgradeResultBuilder. createReportingFinalAction
 * stores the builder on this action and returns an anonymous wrapper. The wrapper's run calls this
 * action's run, then wraps each returned ManualFinalAction so that it reports to the same builder.
 * The wrapper's type is this action's runtime class, and its description comes from this action.
 * Subclasses reach the builder through addCrossFileInfoToPreCheckResult and getResultBuilder, so
 * they see it only after createReportingFinalAction has been called.
 */
package com.mathworks.toolbox.slproject.project.upgrade.finalAction;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeResultBuilder;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A final action that produces {@link ManualFinalAction}s when run.
 * @see Check
 */
public abstract class AutomaticFinalAction implements FinalAction<List<ManualFinalAction>> {
    /**
     * Set by createReportingFinalAction and null until then; while null, cross-file info is
     * dropped and getResultBuilder returns null.
     */
    private final AtomicReference<UpgradeResultBuilder> fUpgradeResultBuilder = new AtomicReference<>();

    public AutomaticFinalAction createReportingFinalAction(final UpgradeResultBuilder resultBuilder) {
        // The builder is stored on this action, not on the returned wrapper; the wrapper's run
        // calls this action's run, and that is where subclasses read the builder.
        fUpgradeResultBuilder.set(resultBuilder);
        // Captured here so that the wrapper reports the enclosing action's concrete class rather
        // than its own anonymous class.
        final Class type = this.getClass();
        return new AutomaticFinalAction() {
            @Override
            public List<ManualFinalAction> run(ProjectManagementSet projectManagementSet) throws ProjectException {
                List<ManualFinalAction> manualFinalActions = AutomaticFinalAction.this.run(projectManagementSet);
                // Wrapping each manual action records a NOTRUN result for it in the builder
                // straight away, so actions that are returned but never run still show up in the
                // results.
                Collection<ManualFinalAction> reportingManualFinalActions = ListTransformer.transform(manualFinalActions, new SafeTransformer<ManualFinalAction, ManualFinalAction>() {
                    @Override
                    public ManualFinalAction transform(ManualFinalAction manualFinalAction) {
                        return manualFinalAction.createReportingFinalAction(resultBuilder);
                    }
                });
                return new ArrayList<ManualFinalAction>(reportingManualFinalActions);
            }

            @Override
            public Class<?> getType() {
                return type;
            }

            @Override
            public String getDescription(String s) {
                return AutomaticFinalAction.this.getDescription(s);
            }
        };
    }

    protected void addCrossFileInfoToPreCheckResult(File file, Check check, Result<Result.OfCheck> resultWithCrossFileInfo) {
        // With no builder set, the call does nothing and no error is raised.
        if (fUpgradeResultBuilder.get() != null) {
            fUpgradeResultBuilder.get().addCrossFileInfoToPreCheck(file, check, resultWithCrossFileInfo);
        }
    }

    protected UpgradeResultBuilder getResultBuilder() {
        return fUpgradeResultBuilder.get();
    }
}
