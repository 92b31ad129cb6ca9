package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Check that the name of an element's parent node is one of a discrete set.
 */
public class ParentChecker extends FilterCheckerSet {
  /**
   * Default constructor.
   *
   * @param pParentNames
   *   Parent names.
   */
  public ParentChecker(final String ... pParentNames) {
    super(pParentNames);
  }

  @Override
  public boolean check(final Node pNode) {
    // A node other than an element throws instead of returning false.
    if (!(pNode instanceof Element)) {
      throw new IllegalArgumentException("Input must be an Element node");
    }

    // Compares the parent's full node name. A document parent gives "#document".
    return getValues().contains(pNode.getParentNode().getNodeName());
  }
}
