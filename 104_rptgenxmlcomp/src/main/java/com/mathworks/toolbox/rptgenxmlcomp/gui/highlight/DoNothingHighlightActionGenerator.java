package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

/**
 * Generate an action which never highlights anything. To be used in contexts where highlighting is impossible.
 */
public class DoNothingHighlightActionGenerator implements HighlightActionGenerator {

  @Override
  public HighlightAction generateHighlightAction(HighlightActionData data) {
    // The data argument is ignored, so any value, including null, gives a new no-op action.
    return new DoNothingHighlightAction();
  }
}
