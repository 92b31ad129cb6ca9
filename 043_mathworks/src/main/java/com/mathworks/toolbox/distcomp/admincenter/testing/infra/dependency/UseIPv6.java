package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

/**
 *
 *         <p>Interface used to pass a Boolean value between tests which have a dependency, indicating whether IPv6 should be used.</p>
 *
 *         <p>Providers supply the value, which can get consumed by Consumers.</p>
 */

public interface UseIPv6 extends Attribute {
    public interface Provider extends Attribute.Provider {
        public Boolean getUseIPv6();
    }

    public interface Consumer extends Attribute.Consumer {
        public void setUseIPv6(Boolean useIPv6) throws IllegalArgumentException;
    }
}
