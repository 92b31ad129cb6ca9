/*
 * Stand-in for the host comparison tool's close check that never stops a close
 * (com.mathworks.comparisons.gui.report.DoNothingUICloseVetoFactory).
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;

public class DoNothingUICloseVetoFactory implements UICloseVetoFactory {
    @Override
    public UICloseVeto create(UIServiceSet uiServiceSet, Retriever<JComponent> mainComponent) {
        return () -> true;
    }
}
