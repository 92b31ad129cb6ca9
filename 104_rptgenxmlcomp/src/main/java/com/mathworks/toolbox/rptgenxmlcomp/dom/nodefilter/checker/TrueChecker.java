package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import org.w3c.dom.Node;

/**
 * Checker that accepts every node.
 */
public class TrueChecker implements FilterChecker {
  /**
   * Accepts every node, including null, and has no effect inside AndChecker.
   */
  public boolean check(final Node pNode) {
    return true;
  }
}
