package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

/**
 * Interface for actions which perform Simulink.highlight operations to subscribe to.
 */
public interface HighlightActionListener {
  /**
   * This is executed just prior to performing a highlight operation.
   */
  void highlightStarted();

  /**
   * This is executed just after performing a highlight operation.
   */
  void highlightFinished();
}
