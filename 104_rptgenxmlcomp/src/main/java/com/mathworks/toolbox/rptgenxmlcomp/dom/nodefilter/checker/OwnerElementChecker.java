package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter.checker;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Check that the owner element of an {@link org.w3c.dom.Attr} is one of
 * a discrete set.
 */
public class OwnerElementChecker extends FilterCheckerSet {
  /**
   * Default constructor.
   *
   * @param pParentNames
   *   Owner names.
   */
  public OwnerElementChecker(final String ... pParentNames) {
    super(pParentNames);
  }

  @Override
  public boolean check(final Node pNode) {
    // Any node other than an attribute is treated as a caller error and throws instead of
    // returning false.
    if (!(pNode instanceof Attr)) {
      throw new IllegalArgumentException("Applies only to Attributes");
    }

    // Compares the owner's full node name, including any prefix.
    return getValues().contains(((Attr) pNode).getOwnerElement().getNodeName());
  }
}
