package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;
import com.mathworks.toolbox.distcomp.control.StatusResults;

/**
 * Retrieve the service status of the installation running on the node with the
 * target port. Fails if the service status was null.
 * 
 */
class CheckServices extends RunnableTest<CheckServicesResult>
{

    /**
     * Hostname and port are fixed at construction; CheckServicesTest rejects a null value for
     * either before creating this.
     */
    private String fHostname = null;

    private Integer fPort = null;

    public CheckServices(String hostname, Integer port) {
        // Set separate timeout for getting service status.
        super(20000L);
        fHostname = hostname;
        fPort = port;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
     * #createResult()
     */
    @Override
    protected CheckServicesResult createResult() {
        return new CheckServicesResult();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mathworks.toolbox.distcomp.admincenter.testing.infra.test.RunnableTest
     * #run()
     */
    @Override
    protected void run() {
        // The finally block below calls setResult on every path, so exactly one result is
        // reported.
        CheckServicesResult result = createResult();

        try {
            // command to check the service status
            StatusResults statusResults = getCommandSet().getStatusResults(
                    fHostname, fPort);

            // Count the jobmanagers
            if (statusResults != null) {
                // A null node-info array only drops that count line; the test still goes on to
                // succeed.
                try {
                    int numJobManagers = statusResults.getJobManagerNodeInfo().length;
                    result.addInfo(numJobManagers + " jobmanager"
                            + (numJobManagers != 1 ? "s" : "") + " found.");
                } catch (NullPointerException ex) {
                }

                // Count the workers
                try {
                    int numWorkers = statusResults.getWorkerNodeInfo().length;
                    result.addInfo(numWorkers + " worker"
                            + (numWorkers != 1 ? "s" : "") + " found.");
                } catch (NullPointerException ex) {
                }

                // Success needs only a non-null status, even if neither count could be added.
                result.setSuccess();
            } else // Could not get status.
            {
                // This is caught by the outer catch and recorded as a failure; it does not leave
                // run().
                throw new TestFailureException(
                        "Could not get status of our service on port " + fPort
                                + ". Most likely some other application is using the port.");
            }
        } catch (Exception e) {
            // Unexpected exception, e.g. during the getStatusResults call.
            result.setFailure(e);
        } finally {
            // report succeeded or failed test
            setResult(result);
        }
    }

}
