package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

/**
 * Generates an appropriate {@link HighlightAction} for the selection.
 */
public abstract class AbstractHighlightActionGenerator implements HighlightActionGenerator {
  
  /**
   * Protected, so only subclasses construct it; this class adds nothing to the interface it
   * implements.
   */
  protected AbstractHighlightActionGenerator() {
  }

}
