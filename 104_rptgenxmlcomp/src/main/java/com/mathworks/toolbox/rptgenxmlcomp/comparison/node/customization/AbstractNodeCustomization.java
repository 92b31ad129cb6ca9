/*
 * Base node customization that leaves nodes undecorated, supplies a do-nothing highlight generator
 * and reports priority 1. It accepts a node only when every determinant added through
 * addDeterminant holds for it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.NodeCustomizationDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.DoNothingHighlightActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightActionGenerator;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An abstract NodeCustomization base class.
 */
public abstract class AbstractNodeCustomization implements NodeCustomization {
  private final Collection<NodeCustomizationDeterminant> fDeterminants = new ArrayList<>();

  @Override
  public LightweightNode decorate(final LightweightNode node) {
    return node;
  }

  @Override
  public boolean canHandle(final LightweightNode node) {
    // With no determinants, a subclass matches no node at all.
    if (fDeterminants.isEmpty()) {
      return false;
    }

    // Stops at the first determinant that fails.
    for (NodeCustomizationDeterminant customizationDeterminant : fDeterminants) {
      if (!customizationDeterminant.isConditionSatisfied(node)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getPriority() {
    // One is above the handler's starting priority of 0, so a matching subclass that keeps this
    // value can be chosen.
    return 1;
  }

  @Override
  public HighlightActionGenerator getHighlightActionGenerator() {
    // A new generator on each call.
    return new DoNothingHighlightActionGenerator();
  }

  protected void addDeterminant(final NodeCustomizationDeterminant customizationDeterminant) {
    fDeterminants.add(customizationDeterminant);
  }
}
