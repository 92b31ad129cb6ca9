package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

/**
 * Customizer used to provide factories to the comparison engine for creating {@link RemoteComparisonFactory}s for XML, MDL, &
 * SLX comparisons.
 */
public class RemoteXMLComparisonCustomizer implements RemoteComparisonCustomizer {

    /**
     * {@inheritDoc}
     *
     * @return a new {@link RemoteXMLComparisonFactory}
     */
    @Override
    public RemoteComparisonFactory getComparisonFactory() {
        // Returns a new factory on every call. The factory holds no state, so instances are
        // interchangeable.
        return new RemoteXMLComparisonFactory();
    }
}
