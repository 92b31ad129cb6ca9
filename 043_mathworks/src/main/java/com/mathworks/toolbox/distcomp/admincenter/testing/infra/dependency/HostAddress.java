/*
 * Declares provider and consumer roles for passing a host address string from one test to a
 * dependent test.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

public interface HostAddress extends Attribute {
    public interface Provider extends Attribute.Provider {
        public String getHostAddress();
    }

    public interface Consumer extends Attribute.Consumer {
        public void setHostAddress(String hostAddress)
                throws IllegalArgumentException;
    }
}
