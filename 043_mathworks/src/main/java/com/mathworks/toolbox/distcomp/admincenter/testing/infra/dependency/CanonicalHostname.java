/*
 * Declares the pair of roles for passing a canonical hostname string from a providing test to a
 * consuming test.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

public interface CanonicalHostname extends Attribute {
        public interface Provider extends Attribute.Provider {
            public String getCanonicalHostname();
        }

        public interface Consumer extends Attribute.Consumer {
            public void setCanonicalHostname(String hostname) throws IllegalArgumentException;
        }
    }
