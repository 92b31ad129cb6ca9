package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * An abstract Test that only holds data for other tests.
 * It has no RunnableTest because it is used only for dependency resolution.
 */
public abstract class InitializerTest extends Test
{
    public String getDescription()
    {
        return "Initializer test";
    }

    /**
     * Returns null because there is nothing to run. Callers must not expect a RunnableTest from
     * this type.
     */
    public RunnableTest createRunnableTest()
    {
        // Do nothing; this is only used for storing information to be used
        // by other tests.
        return null;
    }
    
    public void onTestComplete(Result result)
    {
        // Not implemented.
    }
}
