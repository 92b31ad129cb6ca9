/*
 * Stand-in for the host comparison tool's runner (com.mathworks.comparisons.main.ComparisonDriver).
 * No comparison window is drawn here: compareAndDisplay prints one line naming the kind of
 * comparison and its files, and the report then closes at once, on the Swing event thread, as a
 * user closing it would.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.report.ComparisonReportGroup;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public class ComparisonDriver {
    private final ComparisonDefinition fDefinition;
    private final Comparison fComparison = new Comparison();
    private final ComparisonReport fReport = new ComparisonReport();

    public ComparisonDriver(ComparisonDefinition definition) {
        fDefinition = definition;
    }

    public Comparison getComparison() {
        return fComparison;
    }

    public ComparisonReport getReport() {
        return fReport;
    }

    public void compareAndDisplay(Object desktop, ComparisonReportGroup group) {
        StringBuilder line = new StringBuilder(String.valueOf(fDefinition.getComparisonType())).append(':');
        for (ComparisonSource source : fDefinition.getComparisonSources()) {
            line.append(' ').append(source.getPropertyValue(CSPropertyName.getInstance()));
        }
        System.out.println(line);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fComparison.fire(new ComparisonEvent(CEventDataReportClosed.getInstance()));
            }
        });
    }

    public static final class Comparison {
        private final List<ComparisonEventListener> fListeners = new CopyOnWriteArrayList<>();

        public void addComparisonEventListener(ComparisonEventListener listener) {
            fListeners.add(listener);
        }

        void fire(ComparisonEvent event) {
            for (ComparisonEventListener listener : fListeners) {
                listener.processEvent(event);
            }
        }
    }
}
