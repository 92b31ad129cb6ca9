package com.mathworks.toolbox.rptgenxmlcomp.dom;

import com.mathworks.comparisons.util.Side;

import java.io.Serializable;

/**
 * Interface for classes that customise DOM nodes.
 */
public interface DOMNodeCustomizer extends Serializable {
  /**
   * Can this customizer customize the supplied node?
   * 
   * @param pNode - the node that will be customized, if possible.
   * @return <code>true</code> if this node can be customized.
   */
  boolean canCustomizeNode(ComparisonNode pNode);

  /**
   * Apply the customisations characteristic of this DOMNodeCustomizer
   * to the given XML node.
   *
   * @param pNode - XML node to customize.
   * @param pSourceSide the side of the comparison that the
   *        DOM node to be customised belongs to.
   */
  void customizeNode(ComparisonNode pNode, Side pSourceSide);
}
