/*
 * Stand-in for the host comparison tool's close check of a merge started by an external source
 * control tool (com.mathworks.comparisons.gui.report.CloseMATLABUICloseVeto): closing the report ends
 * the session, so the user confirms it.
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.toolbox.shared.computils.types.Retriever;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class CloseMATLABUICloseVeto implements UICloseVeto {
    private final Retriever<JComponent> fMainComponent;

    public CloseMATLABUICloseVeto(Retriever<JComponent> mainComponent) {
        fMainComponent = mainComponent;
    }

    @Override
    public boolean canClose() {
        return JOptionPane.showConfirmDialog(fMainComponent.get(), "Closing the merge ends this session. Close?",
                "Close", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
