package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

/**
 * The factory used to create remote algorithms capable of performing XML, MDL, and SLX comparisons.
 */
public class RemoteXMLComparisonFactory implements RemoteComparisonFactory {

    /**
     * {@inheritDoc}
     *
     * @return a new {@link XMLComparisonAlgorithm} for the customizer.
     */
    @Override
    public ComparisonAlgorithm createRemoteComparison() {
        // Each call returns a fresh algorithm, because an instance holds the driver and node maps
        // of one comparison.
        return new XMLComparisonAlgorithm();
    }

}
