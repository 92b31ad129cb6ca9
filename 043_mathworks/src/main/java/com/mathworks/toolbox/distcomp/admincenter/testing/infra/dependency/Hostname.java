/*
 * Declares provider and consumer roles for passing a hostname string between dependent tests.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

public interface Hostname extends Attribute {
    public interface Provider extends Attribute.Provider {
        public String getHostname();
    }

    public interface Consumer extends Attribute.Consumer {
        public void setHostname(String hostname) throws IllegalArgumentException;
    }
}
