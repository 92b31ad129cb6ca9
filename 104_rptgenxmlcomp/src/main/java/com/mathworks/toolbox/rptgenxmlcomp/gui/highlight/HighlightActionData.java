package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;

/**
 * Contains data for use with the highlight model file menu.
 */
public interface HighlightActionData {
  /**
   * @return the node associated with the highlight.
   */
  LightweightNode getNode();

  /**
   * @return the file associated with the highlight.
   */
  File getFile();

  /**
   * @return the MATLAB variable containing the layout map.
   */
  String getMATLABLayoutRetriever();

  /**
   * @return the ID used to access the layout from the MATLAB variable.
   */
  String getPositionID();

  /**
   * @return the current report.
   */
  ComparisonReport getComparisonReport();

  /**
   * @return whether this report allows rename operations
   */
  boolean getAllowRename();
}
