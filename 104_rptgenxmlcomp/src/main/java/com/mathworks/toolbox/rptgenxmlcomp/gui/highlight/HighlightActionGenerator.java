package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

/**
 * Used to generate a {@link HighlightAction}.
 */
public interface HighlightActionGenerator {

  /**
   * Builds the action for the given selection; the caller decides whether and when to call
   * execute.
   */
  HighlightAction generateHighlightAction(HighlightActionData data);
}
