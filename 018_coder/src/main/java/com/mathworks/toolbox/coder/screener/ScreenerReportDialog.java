package com.mathworks.toolbox.coder.screener;

import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The window of a screener report: its summary (score and code base) above the functions that
 * code generation does not support, beside the window that has the focus.
 */
public final class ScreenerReportDialog {

    private ScreenerReportDialog() {
    }

    /**
     * Shows the report in a window of its own, which the caller disposes.
     */
    public static Window show(final String title, final ScreenerReportModel model) {
        final Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        final JDialog dialog = new JDialog(owner, title);
        final JPanel content = new JPanel(new BorderLayout());
        content.add(new ScreenerSummaryView(model).getComponent(), BorderLayout.NORTH);
        content.add(new UnsupportedFunctionDisplay(model).getComponent(), BorderLayout.CENTER);
        dialog.setContentPane(content);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return dialog;
    }
}
