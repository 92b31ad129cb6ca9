/*
 * Stand-in for the host comparison tool's report view (com.mathworks.comparisons.gui.report.ComparisonReport).
 */
package com.mathworks.comparisons.gui.report;

import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComparisonReport extends JPanel {
    private final List<ComparisonEventListener> fListeners = new CopyOnWriteArrayList<>();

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

    /** Closes the report: its window goes, and its listeners hear that it closed. */
    public void close() {
        java.awt.Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
        fireEvent(new ComparisonEvent(CEventDataReportClosed.getInstance()));
    }
}
