/*
 * Adapts a RemoteComparisonFactory to the ComparisonAlgorithm.Factory interface: each
 * createComparison call is forwarded to the wrapped factory's createRemoteComparison.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.remote.RemoteComparisonFactory;

class ComparisonAlgorithmFactory implements ComparisonAlgorithm.Factory {

    private final RemoteComparisonFactory fFactory;

    public ComparisonAlgorithmFactory(RemoteComparisonFactory aFactory) {
        fFactory = aFactory;
    }

    @Override
    public ComparisonAlgorithm createComparison() {
        // Nothing is cached here; each call asks the remote factory again.
        return fFactory.createRemoteComparison();
    }
}
