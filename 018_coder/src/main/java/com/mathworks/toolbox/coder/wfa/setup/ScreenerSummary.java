/*
 * Fills one panel with screener results in one of three states. A busy spinner shows while entry
 * point files exist but no report is ready, and a grey empty-message label shows when there are no
 * entry point files. Once a report exists, a SummaryPanel shows the score text, a gauge and the
 * problems. rebuild() is the only path to each state and always runs on the event thread. It is
 * called at construction, on entry-point-related model property changes and on each screener model
 * change. The last score and problem list are cached, so a repeat notification with the same
 * results keeps the current panel.
 */
package com.mathworks.toolbox.coder.wfa.setup;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.screener.ScoreGauge;
import com.mathworks.toolbox.coder.screener.ScreenerProblemType;
import com.mathworks.toolbox.coder.screener.ScreenerReportModel;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Content area summarizing the screener results.
 */
public final class ScreenerSummary
{
    private final CoderApp fApp;
    private final MJPanel fComponent;
    private final BusyAffordance fBusyAffordance;
    
    /**
     * Score and problems of the panel now shown; reset when the report is null so the next report
     * always rebuilds.
     */
    private int fLastScore;
    private List<ScreenerProblemType> fLastProblems;

    /**
     * Creates a new content area.
     */
    public ScreenerSummary(CoderApp app)
    {
        fApp = app;

        // Base component holding a single child.
        fComponent = new MJPanel();
        fComponent.setLayout(new BorderLayout(0, 0));

        // Create affordances.
        fBusyAffordance = new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32);
        fBusyAffordance.getComponent().setName("screener.wheel");
        
        // Connect up events to refresh.
        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                if (fApp.getModel().isEntryPointSelectionRelated(e)) {
                    rebuild();
                }
            }
        });
        // Every screener change triggers rebuild; the cache check inside decides whether anything
        // is replaced.
        app.getModel().getScreenerModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                rebuild();
            }
        });

        // Initial construction.
        rebuild();
    }

    /**
     * Returns the top-level component.
     */
    public JComponent getComponent()
    {
        return fComponent;
    }

    private void rebuild()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run()
            {
                final ScreenerReportModel report = fApp.getModel().getScreenerModel().getReportModel();
                // With no report, the panel shows the spinner if entry point files exist and the
                // empty message otherwise. The spinner is stopped whenever it is hidden.
                if (report == null) {
                    fLastProblems = null;
                    fLastScore = 0;
                    
                    // All labels removed.
                    fComponent.removeAll();
                    
                    // Base this on whether we have entry point files.
                    if (!fApp.getModel().getEntryPointFileSet().getFiles().isEmpty()) {
                        fComponent.removeAll();
                        fBusyAffordance.start();
                        fComponent.add(fBusyAffordance.getComponent());
                    } else {
                        final MJLabel label = new MJLabel(CoderResources.getString("wfa.screener.summary.empty"));
                        label.setName("screener.label.empty");
                        label.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(14)));
                        label.setForeground(new Color(130, 130, 130));
                        fBusyAffordance.stop();
                        fComponent.add(label);
                    }
                } else if (fLastProblems == null || !fLastProblems.equals(report.getProblemsByImpact()) || fLastScore != report.getScore().getScore()) {
                    fBusyAffordance.stop();
                    fComponent.removeAll();
                    fLastProblems = report.getProblemsByImpact();
                    fLastScore = report.getScore().getScore();
                    fComponent.add(new SummaryPanel(report));
                }
                

                // Runs on every call, including when the content is unchanged.
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Returns a label for a screener problem.
     */
    public static Component createScreenerProblemLabel(ScreenerProblemType problem)
    {
        // The resource key and component name are both built from the camel-cased problem name,
        // and the text gets a "- " prefix.
        final MJLabel problemLabel = new MJLabel("- " + CoderResources.getString("wfa.screener.problem." + StringUtils.upperCaseToCamelCase(problem.toString(), false)));
        problemLabel.setName("screener.problem." + StringUtils.upperCaseToCamelCase(problem.toString(), false));
        return problemLabel;
    }

    // Panel showing the screener score and the problems found.
    private class SummaryPanel extends MJPanel
    {
        private final MJLabel fSummaryLabel;
        private final MJLabel fReadinessLabel;
        private final ScoreGauge fScoreWidget;

        /**
         * Widest problem label, so every problem line shares one left edge.
         */
        private int fProblemWidth;

        // Construct a panel layout with the specified content.
        SummaryPanel(ScreenerReportModel report)
        {
            setLayout(null);
            final int score = report.getScore().getScore();

            // The score picks the summary text through the key "wfa.screener.summary.<score>".
            fSummaryLabel = new MJLabel(CoderResources.getString("wfa.screener.summary." + score));
            fSummaryLabel.setName("screener.label.summary");
            fSummaryLabel.setFont(CoderApp.getFont().deriveFont((float) GuiUtils.scaleForDPI(14)));

            fReadinessLabel = new MJLabel(CoderResources.getString("wfa.screener.score") + ": " + score);
            fReadinessLabel.setFont(CoderApp.getFont().deriveFont(Font.BOLD, GuiUtils.scaleForDPI(14)));
            fReadinessLabel.setName("screener.label.readiness");

            // Score display.
            fScoreWidget = new ScoreGauge(fApp.getAnimator(), report.getScore().getScore());

            // Add components.
            add(fSummaryLabel);
            add(fReadinessLabel);
            add(fScoreWidget.getComponent());
            // Problems are added in getProblemsByImpact order, which is also their top-to-bottom
            // order on screen.
            for (final ScreenerProblemType problem : report.getProblemsByImpact()) {
                final Component problemLabel = createScreenerProblemLabel(problem);
                problemLabel.setFont(CoderApp.getFont());
                add(problemLabel);
                fProblemWidth = Math.max(fProblemWidth, problemLabel.getPreferredSize().width);
            }
        }

        @Override
        public void doLayout()
        {
            super.doLayout();

            // Top-edge.
            int top = (int) (getHeight()/2 - getPreferredSize().getHeight()/2);

            // Layout the summary label.
            final Dimension summarySize = fSummaryLabel.getPreferredSize();
            final Dimension readinessSize = fReadinessLabel.getPreferredSize();
            final Dimension scoreSize = fScoreWidget.getComponent().getPreferredSize();
            fSummaryLabel.setBounds(getWidth()/2 - summarySize.width/2, top, summarySize.width, summarySize.height);
            
            top += summarySize.height + 6;
            fReadinessLabel.setBounds(getWidth()/2 - readinessSize.width/2, top + readinessSize.height/2 - readinessSize.height/2, readinessSize.width, readinessSize.height);

            top += readinessSize.height + 6;
            fScoreWidget.getComponent().setBounds(getWidth()/2 - scoreSize.width/2, top, scoreSize.width, scoreSize.height);

            top += scoreSize.height + 6;
            
            // Layout the problem lines.
            for (final Component line : getComponents()) {
                // Every child other than the three fixed ones is a problem line. The x position is
                // centred on fProblemWidth rather than the line's own width, so lines are
                // left-aligned; for example, width 400 and fProblemWidth 120 put every line at
                // x=140.
                if (line != fSummaryLabel && line != fReadinessLabel && line != fScoreWidget.getComponent())  {
                    final Dimension problemSize = line.getPreferredSize();
                    line.setBounds(getWidth()/2 - fProblemWidth/2, top, problemSize.width, problemSize.height);
                    top += problemSize.height + 6;
                }
            }
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Width is the widest child; height is the sum of child heights plus 6 per child, less
            // the trailing 6. For example, heights 20, 18 and 60 give 110.
            final Dimension size = new Dimension();
            for (final Component line : getComponents()) {
                final Dimension lineSize = line.getPreferredSize();
                size.width = Math.max(size.width, lineSize.width);
                size.height += lineSize.height + 6;
            }
            size.height -= 6; // Correct for the pad adding to the last.
            return size;
        }
    }
}
