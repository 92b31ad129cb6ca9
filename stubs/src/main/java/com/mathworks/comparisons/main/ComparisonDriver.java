/*
 * Stand-in for the host comparison tool's runner (com.mathworks.comparisons.main.ComparisonDriver).
 * The comparison of the request is the one its kind of comparison makes from the request's items
 * and parameters (with a BasicComparisonServiceSet when the request names no services).
 * compareAndDisplay shows that comparison's report in a window of its own (at least as wide as the
 * report's tool strip) and runs it; when the
 * window closes, the comparison's listeners hear that the report closed. A kind that makes no
 * comparison of its own (the plain file comparison) draws no window: compareAndDisplay prints one
 * line naming the kind and the files, and the report then closes at once, on the Swing event
 * thread, as a user closing it would. On the report's Refresh or Swap Sides (the comparison's
 * refreshing or swapping-sides event), the kind makes the comparison again from the items as they
 * are then (on Swap Sides, left and right exchanged) and its report takes the window's place.
 */
package com.mathworks.comparisons.main;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.compare.ComparisonEventSourceBase;
import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.event.ComparisonEvent;
import com.mathworks.comparisons.event.ComparisonEventAdapter;
import com.mathworks.comparisons.event.ComparisonEventListener;
import com.mathworks.comparisons.event.data.CEventDataReportClosed;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.report.ComparisonReportGroup;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyName;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ComparisonDriver {
    private final ComparisonDefinition fDefinition;
    private final List<ComparisonSource> fSources;
    private final Comparison fComparison = new Comparison();
    private final ComparisonReport fReport = new ComparisonReport();
    private SwingDTClientPlugin fPlugin;
    private boolean fPluginMade;

    public ComparisonDriver(ComparisonDefinition definition) {
        fDefinition = definition;
        fSources = new ArrayList<>(definition.getComparisonSources());
    }

    public Comparison getComparison() {
        return fComparison;
    }

    public ComparisonReport getReport() {
        return fReport;
    }

    /** The comparison that the request's kind of comparison makes (again on Refresh or Swap Sides); null if it makes none. */
    public synchronized SwingDTClientPlugin getDTClientPlugin() {
        if (!fPluginMade) {
            makeComparison(false);
        }
        return fPlugin;
    }

    /** The comparison made again from the items (left and right exchanged if asked), now the driver's. */
    private synchronized SwingDTClientPlugin makeComparison(boolean swap) {
        if (swap) {
            Collections.reverse(fSources);
        }
        fPluginMade = true;
        return fPlugin = fDefinition.getComparisonType().createComparison(new RequestData());
    }

    public void dispose() {
        SwingDTClientPlugin plugin = getDTClientPlugin();
        if (plugin != null) {
            plugin.dispose();
        }
    }

    public void compareAndDisplay(Object desktop, ComparisonReportGroup group) {
        final SwingDTClientPlugin plugin = getDTClientPlugin();
        if (plugin == null) {
            System.out.println(title());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fComparison.fire(new ComparisonEvent(CEventDataReportClosed.getInstance()));
                }
            });
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    ((ComparisonReport) frame.getContentPane()).close();
                }
            });
            frame.setSize(1100, 750);
            display(frame, plugin);
        });
    }

    /** Shows the comparison's report in the frame and runs it; on Refresh or Swap Sides, the comparison made again. */
    private void display(JFrame frame, SwingDTClientPlugin plugin) {
        ComparisonReport report = new ComparisonReport(title(), plugin);
        report.addReportListener(fComparison::fire);
        if (plugin instanceof ComparisonEventSourceBase) {
            ((ComparisonEventSourceBase) plugin).addComparisonEventListener(new ComparisonEventAdapter() {
                @Override
                public void refreshing() {
                    SwingUtilities.invokeLater(() -> display(frame, makeComparison(false)));
                }

                @Override
                public void swappingSides() {
                    SwingUtilities.invokeLater(() -> display(frame, makeComparison(true)));
                }
            });
        }
        frame.setTitle(title());
        frame.setContentPane(report);
        // The window is at least as wide as the report's tool strip (its tabs, at the top), so each tool shows whole.
        Insets insets = frame.getInsets();
        int stripWidth = ((BorderLayout) report.getLayout()).getLayoutComponent(BorderLayout.NORTH).getPreferredSize().width;
        frame.setSize(Math.max(frame.getWidth(), stripWidth + insets.left + insets.right), frame.getHeight());
        frame.validate();
        frame.setVisible(true);
        plugin.compareAndDisplay();
    }

    /** The kind of comparison and the items' names, left first. */
    private synchronized String title() {
        StringBuilder line = new StringBuilder(String.valueOf(fDefinition.getComparisonType())).append(':');
        for (ComparisonSource source : fSources) {
            line.append(' ').append(source.getPropertyValue(CSPropertyName.getInstance()));
        }
        return line.toString();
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

    /** The request's items and parameters, as the comparison reads them. */
    private final class RequestData implements SettableComparisonData {
        private volatile List<ComparisonSource> fSources = new ArrayList<>(ComparisonDriver.this.fSources);
        private final ComparisonParameterSet fParameters = new ComparisonParameterSetImpl();

        RequestData() {
            for (Map.Entry<Object, Object> entry : fDefinition.getComparisonParameters().entrySet()) {
                if (entry.getKey() instanceof ComparisonParameter) {
                    fParameters.setValue((ComparisonParameter) entry.getKey(), entry.getValue());
                }
            }
            if (!fParameters.hasParameter(CParameterServiceSet.getInstance())) {
                fParameters.setValue(CParameterServiceSet.getInstance(),
                        new BasicComparisonServiceSet(new File(System.getProperty("java.io.tmpdir"))));
            }
        }

        @Override
        public List<ComparisonSource> getComparisonSources() {
            return fSources;
        }

        @Override
        public void setComparisonSources(List<ComparisonSource> sources) {
            fSources = new ArrayList<>(sources);
        }

        @Override
        public ComparisonParameterSet getComparisonParameters() {
            return fParameters;
        }

        @Override
        public ComparisonDataType getComparisonDataType() {
            return fDefinition.getComparisonType().getDataType();
        }
    }
}
