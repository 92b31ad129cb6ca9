/*
 * Framework test that runs a Cleanup runnable and is marked Uncancellable. It needs no hostname or
 * port before running, has a fixed description, and ignores its result on completion.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

public class CleanupTest extends Test<CleanupResult> implements Uncancellable {

    public CleanupTest(Node source, Node target, TestCategory category) {
        super(source, target, category);
    }

    @Override
    public RunnableTest<CleanupResult> createRunnableTest() {
        return new Cleanup();
    }

    public String getDescription() {
        return "Cleanup Test";
    }

    @Override
    public void onTestComplete(CleanupResult result) {
    }

}
