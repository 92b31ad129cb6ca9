/*
 * Shows batch job progress as a busy spinner and a status line above a right-aligned cancel
 * button. A listener on the manager puts the job's command, a fixed initializing message or the
 * current file's name into the status line and starts the spinner; when the job finishes it stops
 * the spinner and shows a stopping message. Pressing cancel calls terminate on the manager's
 * terminator. Updates are posted to the Swing event thread and skipped once dispose has run.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.BusyAffordance;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class BatchJobProgress implements DisposableComponent
{
    public static final String NAME = "BatchJobProgress";
    /**
     * Evaluates to "BatchJobProgress_StatusPanel".
     */
    public static final String STATUS_PANEL = NAME + "_StatusPanel";
    public static final String CANCEL_BUTTON = "CancelButton";

    private final BatchJobManager fBatchJobManager;
    private final JPanel fRoot = new MJPanel();
    private final JLabel fStatus = new MJLabel();
    private final JButton fCancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
    private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance(BusyAffordance.AffordanceSize.SIZE_32x32_SCALED);
    /**
     * Written by dispose and read by runnables on the Swing event thread; volatile makes the write
     * visible across threads.
     */
    private volatile boolean fDisposed;
    /**
     * Kept so dispose can remove exactly this listener from the manager.
     */
    private AbstractBatchJobManagerListener fListener;

    public BatchJobProgress(BatchJobManager batchJobManager)
    {
        fBatchJobManager = batchJobManager;

        // Assign names to each of our elements for testing.
        fRoot.setName(NAME);
        fStatus.setName(STATUS_PANEL);
        fCancelButton.setName(CANCEL_BUTTON);

        fCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fBatchJobManager.getTerminator().terminate();
            }
        });

        // The components are laid out before the listener is attached, so they already exist when
        // the first event arrives.
        layoutPanel();

        addListener();
    }

    private void addListener()
    {
        fListener = new AbstractBatchJobManagerListener() {

            @Override
            public void starting(BatchJobDefinition definition)
            {

                updateText(definition.getCommand());
            }

            @Override
            public void initializing()
            {

                // This literal is shown as is, unlike the other messages, which come from the
                // definition or the file.
                updateText("initializing");
            }

            @Override
            public void running(File file)
            {

                updateText(file.getName());
            }

            @Override
            public void finished()
            {

                stop();
            }
        };
        fBatchJobManager.addListener(fListener);
    }

    /**
     * Each message restarts the spinner, so the first event of a job starts it; after dispose,
     * queued updates do nothing.
     */
    private void updateText(final String message)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fDisposed) {
                    return;
                }
                fBusyAffordance.start();
                fStatus.setText(message);
            }
        });
    }

    private void cancel()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fBusyAffordance.stop();
                fStatus.setText(SlProjectResources.getString("ui.button.canceling"));
            }
        });
    }

    /**
     * The spinner stops and the status shows the localized stopping text; like updateText, this is
     * skipped after dispose.
     */
    private void stop()
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fDisposed) {
                    return;
                }
                fBusyAffordance.stop();
                fStatus.setText(SlProjectResources.getString("ui.button.stopping"));
            }
        });
    }

    private void layoutPanel()
    {
        fRoot.setLayout(new BorderLayout());

        JPanel panel = new MJPanel();
        // GridBagLayout with default constraints centers its single child, so the status panel
        // stays in the middle of the available space.
        panel.setLayout(new GridBagLayout());
        panel.add(createStatusPanel());
        fRoot.add(panel, BorderLayout.CENTER);

        fRoot.add(createButtonPanel(),  BorderLayout.PAGE_END);
    }

    private JPanel createStatusPanel()
    {
        fStatus.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel statusPanel = new MJPanel();
        statusPanel.setLayout(new BorderLayout());
        // The spinner takes the center of the status panel and the status text sits below it.
        statusPanel.add(fBusyAffordance.getComponent(), BorderLayout.CENTER);
        statusPanel.add(fStatus, BorderLayout.PAGE_END);

        return statusPanel;
    }

    private JPanel createButtonPanel()
    {
        JPanel rPanel = new MJPanel();
        rPanel.setLayout(new BorderLayout());

        // The cancel button is placed at the line end of its row, which puts it on the right in
        // left-to-right layouts.
        rPanel.add(fCancelButton, BorderLayout.LINE_END);
        return rPanel;
    }

    @Override
    public void dispose()
    {
        // The flag is set first so that runnables already queued skip their updates; then the
        // listener is removed and the spinner disposed.
        fDisposed = true;
        fBatchJobManager.removeListener(fListener);
        fBusyAffordance.dispose();
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}
