/*
 * Gets the server hostname and address list from the command set and stores them in a
 * GetServerInfoResult. A null hostname fails the run with a TestFailureException before the
 * address list is fetched. In every case the finally block passes the result to setResult.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.TestFailureException;

/**
 * Returns DNS hostname and ip address for this server.
 */
class GetServerInfo extends RunnableTest
{
    public GetServerInfo()
    {
    }

    /**
     * @return a GetServerInfoResult object.
     */
    protected GetServerInfoResult createResult()
    {
        return new GetServerInfoResult();
    }
    
    protected void run()
    {
        GetServerInfoResult result = this.createResult();
        try
        {
            String hostname = getCommandSet().getServerHostname();
            // Failing here keeps a result with a null hostname from being marked successful.
            if(hostname == null)
            {
                throw new TestFailureException("Server hostname not set");
            }
            
            result.setHostname(hostname);
            result.setAddressList(getCommandSet().getAddressList());
            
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
}
