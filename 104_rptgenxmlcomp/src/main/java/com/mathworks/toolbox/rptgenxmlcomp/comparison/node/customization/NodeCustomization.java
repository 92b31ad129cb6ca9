package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightActionGenerator;

/**
 * A system to provide customized display and behavior of specific nodes, without needing to modify the core comparison system.
 * <p>
 * NodeCustomizations are discovered as services through the {@link CustomizationManager} interface.
 * </p>
 */
public interface NodeCustomization {
  /**
   * Handlers select the highest-priority customization whose canHandle is true. Priorities of 0 or
   * below are never selected.
   */
  boolean canHandle(final LightweightNode leftNode);
  int getPriority();

  LightweightNode decorate(final LightweightNode input);

  HighlightActionGenerator getHighlightActionGenerator();
}
