/*
 * Asks the command set for the status of the service at a given host and port, then records how
 * many job managers and workers it reports. A null status fails the run with a
 * TestFailureException, while a missing node list is simply skipped. Whichever way run ends, the
 * finally block hands the result to setResult.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.control.StatusResults;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

/**
 * Checks the status of the services on the given host and port.
 */
class CheckServices extends RunnableTest
{
    public CheckServices(String hostname, Integer port)
    {
        fHostname = hostname;
        fPort = port;
    }

    protected CheckServicesResult createResult()
    {
        return new CheckServicesResult();
    }

    protected void run()
    {
        CheckServicesResult result = this.createResult();
        
        try
        {
            StatusResults statusRes = this.getCommandSet().getStatusResults(fHostname, fPort);
            // A null reply means none of our services answered on that port, so the check fails
            // here before any counts are read.
            if(statusRes == null)
            {
                throw new TestFailureException("Could not get status of our service on port " + fPort + ". Most likely some other application is using the port.");
            }

            try
            {
                int jmCount = statusRes.getJobManagerNodeInfo().length;
                // The suffix follows the count: 1 gives "1 jobmanager found.", while 0 or 3 give
                // "0 jobmanagers found." and "3 jobmanagers found.".
                result.addInfo(jmCount + " jobmanager" + (jmCount == 1 ? "" : "s") + " found.");
            }
            catch(NullPointerException e)
            {
                // do nothing; jobManagerNodeInfo is null
            }

            try
            {
                int wCount = statusRes.getWorkerNodeInfo().length;
                result.addInfo(wCount + " worker" + (wCount == 1 ? "" : "s") + " found.");
            }
            catch(NullPointerException e)
            {
                // do nothing; workerNodeInfo is null
            }

            result.setSuccess();
        }
        catch(Exception e)
        {
            result.setFailure(e);
            return;
        }
        finally
        {
            this.setResult(result);
        }
    }

    private String fHostname = null;
    private Integer fPort = null;
}
