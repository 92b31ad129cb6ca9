/*
 * Chooses on each call whether comparisons go through the remote client or run locally, and
 * returns the matching factory from ComparisonAlgorithmUtils. The choice comes from a file-size
 * decision over the builder's comparison sources, wrapped in RemoteJVMDecisionWithOverride. Only
 * the remote branch reads the comparison arguments, executor service and temp directory from the
 * same builder.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonImpl;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.FileSizeRemoteJVMDecision;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.RemoteJVMDecisionWithOverride;

import java.util.concurrent.ExecutorService;

public class RemoteJVMComparisonCustomizer implements ComparisonAlgorithmCustomizer {

    private final XMLComparisonImpl.Builder fComparisonBuilder;
    private final ComparisonAlgorithm.Factory fConcreteAlgorithmFactory;

    public RemoteJVMComparisonCustomizer(final XMLComparisonImpl.Builder comparisonImplBuilder, final ComparisonAlgorithm.Factory concreteAlgorithmFactory) {
        fComparisonBuilder = comparisonImplBuilder;
        fConcreteAlgorithmFactory = concreteAlgorithmFactory;
    }

    @Override
    public ComparisonAlgorithm.Factory getCustomizedFactory(final ClientEventListener clientEventListener) {
        // The decision is rebuilt on every call rather than cached, so it reflects the builder's
        // comparison sources at the time of the call.
        final RemoteJVMDecisionWithOverride decision = new RemoteJVMDecisionWithOverride(new FileSizeRemoteJVMDecision(fComparisonBuilder.getComparisonData().getComparisonSources()));

        if (decision.useRemoteJVM()) {
            final ComparisonArguments comparisonArguments = fComparisonBuilder.getComparisonArguments();
            final ExecutorService backgroundExecutor = fComparisonBuilder.getComparisonServiceSet().getExecutorService();

            return ComparisonAlgorithmUtils.remoteComparison(
                    fConcreteAlgorithmFactory,
                    comparisonArguments,
                    backgroundExecutor,
                    fComparisonBuilder.getTempDir(),
                    clientEventListener);
        }
        else {
            // Both branches wrap the same concrete factory and listener, so the only difference is
            // where the algorithm runs.
            return ComparisonAlgorithmUtils.localComparison(fConcreteAlgorithmFactory, clientEventListener);
        }
    }
}
