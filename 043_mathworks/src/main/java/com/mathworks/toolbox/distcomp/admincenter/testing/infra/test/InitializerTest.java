/*
 * Base for tests that only hold values: createRunnableTest returns null, the description is fixed,
 * and completion does nothing.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

public abstract class InitializerTest extends Test {

    public InitializerTest() {

    }

    @Override
    public String getDescription() {
        return "Initializer test";
    }

    @Override
    public RunnableTest createRunnableTest() {
        return null;
    }

    @Override
    public void onTestComplete(Result result) {
    }
}
