/*
 * Catch-all node customization: it holds one shared determinant and wraps each node in two
 * decorator layers.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.DefaultNodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.UserVisibleParameterNodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TrueDeterminant;

/**
 * Provides a default (catch all) NodeCustomization for nodes for which no other more suitable Customization are available.
 */
public class DefaultNodeCustomization extends AbstractNodeCustomization {

  private final static TrueDeterminant TRUE_DETERMINANT = new TrueDeterminant();

  public DefaultNodeCustomization() {
    super();
    // Without a determinant, the inherited canHandle would return false.
    super.addDeterminant(TRUE_DETERMINANT);
  }

  @Override
  public LightweightNode decorate(final LightweightNode input) {
    // The default decorator wraps the input and the user-visible parameter decorator wraps that,
    // so the latter is the outer layer callers get.
    DefaultNodeDecorator defaultNodeDecorator = new DefaultNodeDecorator(input);
    return new UserVisibleParameterNodeDecorator(defaultNodeDecorator);
  }
}
