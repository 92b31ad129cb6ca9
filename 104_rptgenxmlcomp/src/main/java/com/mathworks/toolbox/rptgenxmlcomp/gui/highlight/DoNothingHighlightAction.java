package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

/**
 * Never highlights anything when asked.
 */
public class DoNothingHighlightAction implements HighlightAction {

  /**
   * Never throws ComparisonException, so callers need no failure handling for this action.
   */
  @Override
  public void execute() {
    // Do nothing.
  }
}
