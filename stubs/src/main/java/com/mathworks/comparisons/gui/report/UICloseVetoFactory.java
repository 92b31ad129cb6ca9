/*
 * Stand-in for the host comparison tool's maker of a report's close check
 * (com.mathworks.comparisons.gui.report.UICloseVetoFactory).
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;

public interface UICloseVetoFactory {
    UICloseVeto create(UIServiceSet uiServiceSet, Retriever<JComponent> mainComponent);
}
