/*
 * Lazily created singleton: getInstance builds the factory on its first call and returns that same
 * instance afterwards, and the constructor is private.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

public class TestInvokerFactory {
    public static TestInvokerFactory getInstance() {
        if (s_instance == null) {
            s_instance = new TestInvokerFactory();
        }
        return s_instance;
    }

    private TestInvokerFactory() {}

    public TestInvoker createTestInvoker() {
        return null;
    }

    private static TestInvokerFactory s_instance = null;
}
