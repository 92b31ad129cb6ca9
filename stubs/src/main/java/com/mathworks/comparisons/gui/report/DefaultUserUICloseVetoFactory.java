/*
 * Stand-in for the host comparison tool's close check of a merge report
 * (com.mathworks.comparisons.gui.report.DefaultUserUICloseVetoFactory): the user confirms closing
 * a report that is showing.
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class DefaultUserUICloseVetoFactory implements UICloseVetoFactory {
    @Override
    public UICloseVeto create(UIServiceSet uiServiceSet, Retriever<JComponent> mainComponent) {
        return () -> {
            JComponent component = mainComponent.get();
            return component == null || !component.isShowing()
                    || JOptionPane.showConfirmDialog(component, "Close the merge without accepting it?", "Close",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        };
    }
}
