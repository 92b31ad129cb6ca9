/*
 * Fills a GetClientInfoResult with the hostname given at construction and the address list from
 * the command set, and marks success only if both steps complete. The finally block passes the
 * result to setResult on success and failure alike.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Returns DNS hostname and ip address for this client.
 */
class GetClientInfo extends RunnableTest
{
    public GetClientInfo(String hostname)
    {
        fHostname = hostname;
    }

    /**
     * @return a GetClientInfoResult object.
     */
    protected GetClientInfoResult createResult()
    {
        return new GetClientInfoResult();
    }
    
    protected void run()
    {
        GetClientInfoResult result = this.createResult();
        try
        {
            // The hostname is copied in as given; nothing here resolves it.
            result.setHostname(fHostname);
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

    private String fHostname = null;
}
