package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

/**
 * Locks the node down for testing; the lock is released by cleanup.
 */
public class LockDownTest extends Test<LockDownResult> 
{
    /**
     * Creates a Test
     * @param localNode the Node to run this Test on
     * @param remoteNode the remote Node for this Test 
     * @param category the TestCategory that will cleanup after this test
     */
    public LockDownTest(Node localNode, Node remoteNode, TestCategory category)
    {
        super(localNode, remoteNode, category);
    }

    public RunnableTest createRunnableTest()
    {
        // No attributes are needed. A new LockDown runnable is made on each call, so this never
        // throws.
        return new LockDown();
    }
    
    public String getDescription()
    {
        return new String("LockDown Test");
    }

    public void onTestComplete(LockDownResult result)
    {
        // LockDown doesn't provide for any other Tests, so do nothing.
    }
}
