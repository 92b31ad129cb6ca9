package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Cleans up after the tests of the specified test category.
 */
public class CleanupTest extends Test<CleanupResult> implements Uncancellable
{
    /**
     * Creates a Test
     * @param localNode the Node to run this Test on
     * @param remoteNode the remote Node for this Test 
     * @param category the TestCategory that will cleanup after this test
     */
    public CleanupTest(Node localNode, Node remoteNode, TestCategory category)
    {
        super(localNode, remoteNode, category);
    }

    /**
     * Cleanup needs no attributes, so this never throws UnsetAttributeException. A new Cleanup
     * runnable is made on each call.
     */
    public RunnableTest createRunnableTest()
    {
        return new Cleanup();
    }
    
    public String getDescription()
    {
        return new String("Cleanup Test");
    }

    public void onTestComplete(CleanupResult result)
    {
        // Cleanup doesn't provide for any other Tests, so do nothing.
    }

    private TestCommandAdaptor<CleanupResult> fTCA = null;
}
