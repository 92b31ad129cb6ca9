/*
 * Stand-in for the host comparison tool's report view (com.mathworks.comparisons.gui.report.ComparisonReport).
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;

import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComparisonReport extends JPanel {
    private final List<ComparisonEventListener> fListeners = new CopyOnWriteArrayList<>();
    private final String fShortTitle;
    private final SwingDTClientPlugin fComparison;

    public ComparisonReport() {
        fShortTitle = "";
        fComparison = null;
    }

    /**
     * The report of a comparison: the toolstrip tabs that its customization configures (each tool
     * a button of the action its tool set holds, in the order of the tab's layout), over the
     * central component that the customization draws (drawn first: its actions are made with it).
     * Call on the Swing event thread.
     */
    public ComparisonReport(String shortTitle, SwingDTClientPlugin comparison) {
        super(new BorderLayout());
        fShortTitle = shortTitle;
        fComparison = comparison;
        ReportCustomization customization = comparison.getDecorator();
        add(customization.createCentralComponent(), BorderLayout.CENTER);
        JTabbedPane tabs = new JTabbedPane();
        for (ToolstripTabConfiguration tab : customization.getToolstripConfiguration(new ToolstripConfiguration()).getTabs()) {
            TSTabConfiguration layout = tab.createTSTabConfiguration();
            Map<String, TSToolSet> toolSets = new HashMap<>();
            for (ToolSetFactory factory : tab.getToolSetFactories()) {
                TSToolSet toolSet = factory.createToolSet();
                toolSets.putIfAbsent(toolSet.getName(), toolSet);
            }
            JToolBar bar = new JToolBar();
            bar.setFloatable(false);
            bar.setName(tab.getTabName());
            for (TSTabConfiguration.Section section : layout.getSections()) {
                for (TSTabConfiguration.Tool tool : section.getTools()) {
                    TSToolSet toolSet = tool.isSeparator() ? null : toolSets.get(tool.getToolSetName());
                    Action action = toolSet == null ? null : toolSet.getAction(tool.getName());
                    if (action != null) {
                        AbstractButton button = action.getValue(Action.SELECTED_KEY) != null
                                ? new JToggleButton(action) : new JButton(action);
                        button.setName(tool.getName());
                        bar.add(button);
                    }
                }
                bar.addSeparator();
            }
            tabs.addTab(layout.getLabel(), bar);
        }
        add(tabs, BorderLayout.NORTH);
    }

    public String getShortTitle() {
        return fShortTitle;
    }

    public void addReportListener(ComparisonEventListener listener) {
        fListeners.add(listener);
    }

    public void removeReportListener(ComparisonEventListener listener) {
        fListeners.remove(listener);
    }

    /** Sends the event to the report's listeners. */
    public void fireEvent(ComparisonEvent event) {
        for (ComparisonEventListener listener : fListeners) {
            listener.processEvent(event);
        }
    }

    /**
     * Closes the report: its window goes, and its listeners hear that it closed. The comparison, which
     * empties the window, is disposed after the window's focus owner has heard that it lost the focus.
     */
    public void close() {
        java.awt.Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
        SwingUtilities.invokeLater(() -> {
            if (fComparison != null) {
                fComparison.dispose();
            }
            fireEvent(new ComparisonEvent(CEventDataReportClosed.getInstance()));
        });
    }
}
