/*
 * Framework test that runs a LockDown runnable. It needs no attributes set first, has a fixed
 * description and ignores its result on completion.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class LockDownTest extends Test<LockDownResult> {

    public LockDownTest(Node source, Node target, TestCategory category) {
        super(source, target, category);
    }

    public RunnableTest<LockDownResult> createRunnableTest() {
        return new LockDown();
    }

    public String getDescription() {
        return "LockDown Test";
    }

    @Override
    public void onTestComplete(LockDownResult result) {
    }
}
