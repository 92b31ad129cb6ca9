package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import org.w3c.dom.Node;

/**
 * Checker that can check the value of a {@link Node} against a set of possible
 * matches.
 */
public class ValueChecker extends FilterCheckerSet {
  /**
   * Default constructor.
   *
   * @param pStrings
   *   Match or exclusion elements.
   */
  public ValueChecker(final String ... pStrings) {
    super(pStrings);
  }

  @Override
  public boolean check(final Node pNode) {
    // An element's node value is null, so an element matches only if null was one of the strings.
    return getValues().contains(pNode.getNodeValue());
  }
}
