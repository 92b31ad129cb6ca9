package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

import com.mathworks.comparisons.exception.ComparisonException;

/**
 * An action associated with the highlight model file menu option.
 */
public interface HighlightAction {
  /**
   * Execute this action.
   */
  void execute() throws ComparisonException;
}
