/*
 * Declares a serializable hook that turns a client event listener into a ComparisonAlgorithm
 * factory.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ClientEventListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.io.Serializable;

public interface ComparisonAlgorithmCustomizer extends Serializable {
    /**
     * Builds the comparison algorithm factory around the given listener.
     */
    ComparisonAlgorithm.Factory getCustomizedFactory(final ClientEventListener clientEventListener);
}
