package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.test.TestResult;

/**
 * An interface that gives testing information from the
 * {@link TestedJobManagerProxy}
 */
public interface TestedJobManager extends JobManagerLocal {

    /**
     * @return true if the one way communication is ok, otherwise false
     */
    boolean isOneWayCommunicationOk();

    /**
     * @return the results of the one way communication test
     */
    TestResult getOneWayCommunicationResults();

    /**
     * @return true if the peer session communication is ok, otherwise false
     */
    boolean isPeerConnectionOk();

    /**
     * @return the results of the peer session communication test
     */
    TestResult getPeerConnectionResults();

    /**
     * @return true if the two way communication is ok, otherwise false
     */
    boolean isTwoWayCommunicationOk();

    /**
     * @return the results of the two way communication test
     */
    TestResult getTwoWayCommunicationResults();

    /**
     * @return true if all communication tests succeeded and no error
     * occurred, false otherwise.
     */
    boolean isOk();

    /**
     * @return the error message received during the test,
     * or an empty string if there was no error
     */
    String getErrorMessage();
}
