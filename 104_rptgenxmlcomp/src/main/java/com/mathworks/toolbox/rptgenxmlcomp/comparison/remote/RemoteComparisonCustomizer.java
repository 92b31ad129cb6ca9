package com.mathworks.toolbox.rptgenxmlcomp.comparison.remote;

import java.io.Serializable;

/**
 * Interface specifying the methods for retrieving a remote comparison factory. These factories
 * are intended to facilitate customized comparison logic between the client and the remote comparison engine such that
 * everything in the actual comparison algorithm is loaded dynamically during the comparison.
 *
 */
public interface RemoteComparisonCustomizer extends Serializable {

    /**
     * Method used to retrieve a remote comparison factory.
     *
     * @return RemoteComparisonFactory used by the comparison engine
     */
    RemoteComparisonFactory getComparisonFactory();

}
