package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.TimeOutConstants;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.control.StatusResults;

/**
 * This class checks to see that our services are up and running properly.
 * It does this by requesting the status results for the provided hostname and
 * port number. Then the number of JMs and Workers found is reported.
 * 
 */
class CheckServices extends RunnableTest<CheckServicesResult> {

    private String fHostname = null;
    private Integer fPort = null;
    
    /**
     * Constructor. Stores the hostname and port to check.
     */
    public CheckServices(String hostname, Integer port) {
        super(TimeOutConstants.CHECK_SERVICES_TIMEOUT_MILLIS);
        fHostname = hostname;
        fPort = port;
    }

    protected CheckServicesResult createResult() {
        return new CheckServicesResult();
    }

    @Override
    protected void run() {

        // The result is created before the try so that the finally block can publish it whether
        // the check succeeds or throws.
        CheckServicesResult result = createResult();

        try {
            // Any exception from the status request or below turns into a failed result rather
            // than escaping run().
            StatusResults currStatus = getCommandSet().getStatusResults(
                    fHostname, fPort);
            // A null status fails the test. The message points to another program holding the port
            // as the likely cause.
            if (currStatus == null) {
                throw new TestFailureException(
                        "Could not get status of our service on port "
                                + fPort
                                + ". Most likely some other "
                                + "application is using the port.");
            }
            try {
                // If the node info array is null, the NullPointerException is caught below. The
                // info line is then skipped and the test still succeeds.
                int numJMs = currStatus.getJobManagerNodeInfo().length;
                // For example, 1 gives "1 jobmanager found." and 0 or 3 give "jobmanagers".
                result.addInfo(numJMs + " jobmanager"
                        + (numJMs == 1 ? "" : "s") + " found.");
            } catch (NullPointerException e) {
                // thrown if no jobmanager is online.
            }
            try {
                int numWorkers = currStatus.getWorkerNodeInfo().length;
                result.addInfo(numWorkers + " worker"
                        + (numWorkers == 1 ? "" : "s") + " found.");
            } catch (NullPointerException e) {
                // thrown if no worker is online
            }
           
            result.setSuccess();
        } catch (Exception e) {
            result.setFailure(e);
        } finally {
            setResult(result);
        }
    }
}
