/*
 * Marker interfaces that the nested Provider and Consumer types of each attribute extend.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.dependency;

public interface Attribute {
        public interface Provider {}
        public interface Consumer {}
    }
