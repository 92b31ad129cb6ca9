/*
 * Builds one row holding a busy indicator, a fixed-width horizontal progress bar and a status
 * label, and updates them from any thread. starting shows the indicator and bar, sets the maximum
 * and resets the value to 0. setProgress, increment and setStatusText then change the shared range
 * model and the label. finished stops and hides the indicator, clears the text and hides the bar.
 * Every public update except getProgressModel is posted with SwingUtilities.invokeLater, so
 * updates run on the event dispatch thread in the order they were called.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BoundedProgressWidgetPanel implements ComponentBuilder {

    /**
     * Default bar width: 100 scaled by ResolutionUtils for the display resolution, used by the
     * no-argument constructor.
     */
    private static final int PROGRESS_BAR_SIZE = ResolutionUtils.scaleSize(100);
    private JPanel fPanel;
    private JProgressBar fProgressBar;
    private DisposableBusyAffordance fBusyAffordance;
    private BoundedRangeModel fProgressModel;
    private MJLabel fStatusLabel;

    /**
     * progressBarSize becomes the minimum, preferred and maximum width of the bar, so the bar
     * never stretches or shrinks with the panel.
     */
    public BoundedProgressWidgetPanel(final int progressBarSize) {
        buildGUI(progressBarSize);
    }

    public BoundedProgressWidgetPanel() {
        this(PROGRESS_BAR_SIZE);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    private void buildGUI(final int progressBarSize) {
        fBusyAffordance = new DisposableBusyAffordance();
        JPanel statusPanel = new MJPanel();
        statusPanel.setLayout(new BorderLayout());

        fStatusLabel = new MJLabel();
        fStatusLabel.setName("batchJob.statusLabel");
        fStatusLabel.setTipWhenTruncatedEnabled(true);

        statusPanel.add(fStatusLabel, BorderLayout.CENTER);

        fProgressModel = new DefaultBoundedRangeModel();
        fProgressBar = new CompUtilsJProgressBar(fProgressModel);
        fProgressBar.setOrientation(SwingConstants.HORIZONTAL);
        // The bar stays hidden until starting runs, and finished hides it again.
        fProgressBar.setVisible(false);

        fPanel = new MJPanel();
        GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // Horizontally the indicator keeps its preferred size and the bar keeps its fixed width.
        // The status panel can shrink to 0 or grow to take all remaining width.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fProgressBar, progressBarSize, progressBarSize, progressBarSize)
                .addComponent(statusPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE));

        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fProgressBar)
                .addComponent(statusPanel));
    }

    /**
     * Runs only inside posted runnables, so the read and the write both happen on the EDT.
     * DefaultBoundedRangeModel clamps the value, so increments past the maximum stay at the
     * maximum: with a maximum of 10, an eleventh increment still shows 10.
     */
    private void incrementProgress() {
        final int progress = fProgressModel.getValue();
        fProgressModel.setValue(progress + 1);
    }

    public void starting(final String statusText,
                         final int maxProgress) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fBusyAffordance.getComponent().setVisible(true);
                fBusyAffordance.start();
                // With the model's minimum of 0, maxProgress 10 means ten increments fill the bar.
                // The value is reset to 0 afterwards, so a run that starts again begins empty.
                fProgressModel.setMaximum(maxProgress);
                fProgressModel.setValue(0);
                fProgressBar.setVisible(true);
                fStatusLabel.setText(statusText);
            }
        });
    }

    public void setProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The model clamps out-of-range values; for example, 15 with a maximum of 10 shows
                // as 10.
                fProgressModel.setValue(progress);
            }
        });
    }

    public void setStatusText(final String statusText) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fStatusLabel.setText(statusText);
            }
        });
    }

    public void increment(final String statusText) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                incrementProgress();
                fStatusLabel.setText(statusText);
            }
        });
    }

    public void finished() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fBusyAffordance.stop();
                fBusyAffordance.getComponent().setVisible(false);
                // Setting the text to null leaves the label empty.
                fStatusLabel.setText(null);
                fProgressBar.setVisible(false);
            }
        });
    }

    /**
     * @return BoundedRangeModel that contains the progress data.  This can be used by other components e.g. JProgress bar.
     */
    public BoundedRangeModel getProgressModel() {
        // Returned directly, without invokeLater. Components that share this model see every
        // change made by the posted runnables.
        return fProgressModel;
    }
}
