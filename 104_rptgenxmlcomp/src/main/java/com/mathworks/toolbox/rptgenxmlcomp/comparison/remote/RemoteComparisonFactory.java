package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.client.ComparisonAlgorithm;

import java.io.Serializable;

/**
 * Interface specifying the methods to be used by remote comparison factories in order to facilitate customized comparison
 * engines. These engines provide customized remote algorithms by establishing a {@link RemoteComparisonCustomizer}
 * servicing clients that need to perform customized comparisons. This factory facilitates the creation of remote
 * comparison engines.
 */
public interface RemoteComparisonFactory extends Serializable {

    /**
     * Method used to create a custom remote comparison engine.
     *
     * @return a new remote algorithm to be run by the comparison service
     */
    ComparisonAlgorithm createRemoteComparison();

}
