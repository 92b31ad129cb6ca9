package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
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
import javax.swing.SwingUtilities;

/**
 * Progress panel which displays a busy indicator, a bounded progress bar and status text
 * next to it.
 */
public class BoundedProgressWidgetPanel implements ComponentBuilder
{
    /**
     * Default bar width, scaled for screen resolution from 100 pixels at standard scale.
     */
    private static final int PROGRESS_BAR_SIZE = ResolutionUtils.scaleSize(100);
    private JPanel fPanel;
    private JProgressBar fProgressBar;
    private DisposableBusyAffordance fBusyAffordance;
    private BoundedRangeModel fProgressModel;
    private MJLabel fStatusLabel;
    
    /**
     * Creates the panel with a progress bar of the given width.
     *
     * @param widthPixels The width of the progress bar.
     */
    public BoundedProgressWidgetPanel(final int widthPixels)
    {
        // The panel is built once here, and getComponent always returns that same panel.
        buildGUI(widthPixels);
    }
    
    /**
     * Default constructor.
     */
    public BoundedProgressWidgetPanel()
    {
        this(PROGRESS_BAR_SIZE);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.ComponentBuilder#getComponent()
     */
    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    private void buildGUI(final int widthPixels)
    {
        fBusyAffordance = new DisposableBusyAffordance();

        // Place the status label in the center of its own panel.
        final JPanel statusLabelPanel = new MJPanel();
        statusLabelPanel.setLayout(new BorderLayout());
        fStatusLabel = new MJLabel();
        fStatusLabel.setName("batchJob.statusLabel");
        // The status panel can shrink to zero width, so truncated text is still available as a
        // tooltip.
        fStatusLabel.setTipWhenTruncatedEnabled(true);
        statusLabelPanel.add(fStatusLabel, BorderLayout.CENTER);

        fProgressModel = new DefaultBoundedRangeModel();
        fProgressBar = new CompUtilsJProgressBar(fProgressModel);
        fProgressBar.setOrientation(JProgressBar.HORIZONTAL);
        // Stays hidden until starting is called.
        fProgressBar.setVisible(false);

        //Setup the layout
        fPanel = new MJPanel();
        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        // The progress bar is fixed at exactly widthPixels. The status panel takes the remaining
        // width and may shrink to zero.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(fProgressBar, widthPixels, widthPixels, widthPixels)
            .addComponent(statusLabelPanel, 0, GroupLayout.PREFERRED_SIZE,
                          Integer.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE,
                          GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(fProgressBar)
            .addComponent(statusLabelPanel)
        );
    }

    /**
     * There is no bound check here. DefaultBoundedRangeModel clamps the value to its maximum, so
     * extra increments leave the bar full.
     */
    private void incrementProgress()
    {
        final int currentProgress = fProgressModel.getValue();
        fProgressModel.setValue(currentProgress + 1);
    }

    /**
     * Call to indicate a long-running operation has started. Shows the busy indicator and the
     * progress bar and resets the progress to zero.
     *
     * @param statusText   The text describing the operation that has started.
     * @param maxProgress  The maximum progress (for progress bar)
     */
    public void starting(final String statusText, final int maxProgress)
    {
        // Every public update is posted to the event dispatch thread, so callers may use any
        // thread. Posted updates run in the order they were made.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                fBusyAffordance.getComponent().setVisible(true);
                fBusyAffordance.start();
                // The maximum is set before the reset, and 0 is the model's default minimum.
                fProgressModel.setMaximum(maxProgress);
                fProgressModel.setValue(0);
                fProgressBar.setVisible(true);
                fStatusLabel.setText(statusText);
            }
        });
    }

    /**
     * Call to update the progress bar progress (up to maximum)
     *
     * @param progress  The progress indicated the progress bar progress
     */
    public void setProgress(final int progress)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                // Values outside the range are clamped by the model, not rejected.
                fProgressModel.setValue(progress);
            }
        });
    }

    /**
     * Call to update the status text of the operation.
     *
     * @param statusText The text describing the operation that has started.
     */
    public void setStatusText(final String statusText)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                fStatusLabel.setText(statusText);
            }
        });
    }

    /**
     * Call to update the status text of the operation and increment the progress bar.
     *
     * @param statusText The text describing the operation that has started.
     */
    public void increment(final String statusText)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                incrementProgress();
                fStatusLabel.setText(statusText);
            }
        });
    }

    /**
     * Call to indicate a long-running operation has finished.
     */
    public void finished()
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                fBusyAffordance.stop();
                fBusyAffordance.getComponent().setVisible(false);
                // The progress value is left as it is. The next call to starting resets it to 0.
                fStatusLabel.setText(null);
                fProgressBar.setVisible(false);
            }
        });
    }
    
    /**
     * Callers get the live model. Changes made through it bypass the posting to the event dispatch
     * thread used by the methods above.
     */
    public BoundedRangeModel getProgressModel()
    {
        return fProgressModel;
    }
}
