package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import org.w3c.dom.Node;

/**
 * Classes can implement this interface to provide simple, potentially
 * composite checks of DOM nodes.
 */
public interface FilterChecker {
  /**
   * Determine whether or not the given node satisfies the requirements
   * of the implementation of this interface.
   *
   * @param pNode
   *   The node to check.
   *
   * @return <code>true</code> if the node satisfies the requirements of
   *         the filter.
   */
  boolean check(final Node pNode);
}
