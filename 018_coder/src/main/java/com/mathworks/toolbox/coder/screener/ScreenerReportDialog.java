package com.mathworks.toolbox.coder.screener;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Window;

/**
 * The screener's report window: the summary of the problems found, the overview of the code base
 * (a score per file) and the functions the files call that code generation does not support, one
 * tab each.
 */
final class ScreenerReportDialog {
    private ScreenerReportDialog() {
    }

    /** Opens the report of the model in a window of this title and returns the window. */
    static Window show(final String title, final ScreenerReportModel model) {
        final MJTabbedPane tabs = new MJTabbedPane();
        tabs.addTab("Summary", new ScreenerSummaryView(model).getComponent());
        tabs.addTab("Code Base", new CodeBaseOverview(model).getComponent());
        tabs.addTab("Unsupported Functions", new UnsupportedFunctionDisplay(model).getComponent());

        final MJFrame frame = new MJFrame(title);
        frame.setName("screener.report");
        frame.getContentPane().add(tabs, BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }
}
