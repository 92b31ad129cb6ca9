/*
 * Declares provider and consumer roles for passing an Integer port between dependent tests.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

public interface Port extends Attribute {
        public interface Provider extends Attribute.Provider {
            public Integer getPort();
        }

        public interface Consumer extends Attribute.Consumer {
            public void setPort(Integer port) throws IllegalArgumentException;
        }
    }
