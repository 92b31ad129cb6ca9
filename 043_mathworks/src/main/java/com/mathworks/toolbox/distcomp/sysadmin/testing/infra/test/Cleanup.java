package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * Cleans up after the tests of the current test category and run.
 */
class Cleanup extends RunnableTest
{
	public Cleanup()
	{
	}
	
    /**
     * @return a CleanupResult object.
     */
    protected CleanupResult createResult()
    {
        return new CleanupResult();
    }
    
    protected void run()
    {
        CleanupResult result = this.createResult();
        try
        {
            // The scope of the cleanup is passed as this runnable's test category and run ID.
            this.getCommandSet().cleanupTests(this.getTestCategory(), this.getRunID());
            
            result.setSuccess();
        }
        catch(Exception e)
        {
            result.setFailure(e);
            return;
        }
        finally
        {
            // The result is published on every path, including after a failure.
            this.setResult(result);
        }
    }
}
