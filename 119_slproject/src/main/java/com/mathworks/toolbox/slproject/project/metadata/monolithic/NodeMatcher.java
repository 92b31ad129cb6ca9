/*
 * Predicate deciding which DOM nodes a child search keeps.
 */
package com.mathworks.toolbox.slproject.project.metadata.monolithic;

import org.w3c.dom.Node;

public interface NodeMatcher {
    boolean match(Node node);
}
