/*
 * Shows the progress of a source control operation: a task message on top, then a row with a busy
 * indicator, a progress bar and a cancel button, then a progress message. The constructor creates
 * a CMMonitor and a ProgressIndicator, lays out the widgets, and then registers the monitor with
 * the project interactor's dispatcher and the indicator with its progress indicator. Busy and free
 * events start and stop the operation display, while progress events move the bar and change the
 * message. Each callback queues its work on the Swing event thread with invokeLater. dispose
 * unregisters both listeners and disposes the busy indicator.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus;

import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.widgets.CompUtilsJProgressBar;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.CancelButton;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * CMStatusBar
 * - Progress bar panel to display during source control operation
 */
@ThreadCheck(access = OnlyEDT.class)
public class CMStatusBar implements ComponentBuilder, Disposable
{
    /**
     * The bar runs from 0 to this value, so a percentage maps to tenths of a percent.
     */
    private static final int PROGRESS_STEPS = 1000;

    private final JComponent fRootComponent = new MJPanel();
    private final DisposableBusyAffordance fBusyAffordance = new DisposableBusyAffordance();
    private final JLabel fTaskMessage = new MJLabel();
    private final JLabel fProgressMessage = new MJLabel();
    private final JProgressBar fProgressBar = new CompUtilsJProgressBar(0, PROGRESS_STEPS);
    /**
     * Built from the interactor's terminator in the constructor; it is reset and toggled on every
     * busy and free event.
     */
    private final CancelButton fCancelButton;

    private final ProjectCMInteractor fInteractor;
    private final CMMonitor fMonitor;
    private final ProgressIndicator fProgressIndicator;

    public CMStatusBar(ProjectCMInteractor projectCMInteractor)
    {
        fInteractor = projectCMInteractor;

        // Both listeners are created before layout, but they are registered only at the end of the
        // constructor, after the widgets are laid out.
        fMonitor = createCMMonitor();
        fProgressIndicator = createProgressIndicator();
        // Created before layoutWidgets because the layout places its component.
        fCancelButton = new CancelButton(projectCMInteractor.getTerminator());

        layoutWidgets();

        fInteractor.getCMMonitorDispatcher().addMonitor(fMonitor);
        fInteractor.getProgressIndicator().add(fProgressIndicator);
    }

    @Override
    public JComponent getComponent()
    {
        return fRootComponent;
    }

    @Override
    public void dispose()
    {
        fInteractor.getCMMonitorDispatcher().removeMonitor(fMonitor);
        fInteractor.getProgressIndicator().remove(fProgressIndicator);
        // Removing both listeners stops further events from reaching this bar; the busy indicator
        // is disposed last.
        fBusyAffordance.dispose();
    }

    private void layoutWidgets()
    {
        GroupLayout layout = new GroupLayout(fRootComponent);
        fRootComponent.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Horizontally, the task message and the progress message span the full width (minimum 0,
        // no maximum). In the middle row the busy indicator stays at its preferred width, the bar
        // takes the spare width and the cancel button keeps its default sizes.
        GroupLayout.ParallelGroup horizontalParallel = layout.createParallelGroup().addComponent(fTaskMessage,
                                                                                0,
                                                                                GroupLayout.PREFERRED_SIZE,
                                                                                Integer.MAX_VALUE).addGroup(
                                          layout
                                              .createSequentialGroup().addComponent(
                                                  fBusyAffordance.getComponent(),
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE,
                                                  GroupLayout.PREFERRED_SIZE)
                                              .addComponent(fProgressBar,
                                                            0,
                                                            GroupLayout.PREFERRED_SIZE,
                                                            Integer.MAX_VALUE)
                                              .addComponent(fCancelButton.getComponent())).addComponent(
                                          fProgressMessage,
                                          0,
                                          GroupLayout.PREFERRED_SIZE,
                                          Integer.MAX_VALUE);
        // Vertically, the task message is on top. The middle row keeps every part at its preferred
        // height, centred against each other, and the progress message comes last.
        GroupLayout.SequentialGroup verticalSequential = layout.createSequentialGroup();

        verticalSequential.addComponent(fTaskMessage).addGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(
                fBusyAffordance.getComponent(),
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE,
                GroupLayout.PREFERRED_SIZE).addComponent(fProgressBar,
                                                         GroupLayout.PREFERRED_SIZE,
                                                         GroupLayout.PREFERRED_SIZE,
                                                         GroupLayout.PREFERRED_SIZE)
                .addComponent(fCancelButton.getComponent(),
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE,
                              GroupLayout.PREFERRED_SIZE))
            .addComponent(fProgressMessage);

        layout.setHorizontalGroup(horizontalParallel);
        layout.setVerticalGroup(verticalSequential);
    }

    private CMMonitor createCMMonitor()
    {
        return new CMMonitor()
        {
            public void sendCMBusyEvent(String message)
            {
                // A null message gives an empty task line; otherwise a colon is appended, so
                // "Updating" is shown as "Updating:". The result is final so the Runnable can
                // capture it.
                final String displayString = message == null ? "" : message + ":";

                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fBusyAffordance.start();
                        fTaskMessage.setText(displayString);

                        // Reset before enabling, so each new operation starts from the button's
                        // reset state.
                        fCancelButton.reset();
                        fCancelButton.setUsable(true);
                    }

                });
            }

            public void sendCMFreeEvent()
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fBusyAffordance.stop();
                        fTaskMessage.setText("");
                        // The bar is hidden at the end of each operation and shown again only by a
                        // positive progress value, so an operation that reports no progress never
                        // shows it.
                        fProgressBar.setVisible(false);

                        fCancelButton.reset();
                        fCancelButton.setUsable(false);
                    }
                });
            }
        };
    }

    private ProgressIndicator createProgressIndicator()
    {
        return new ProgressIndicator()
        {
            public void setProgress(final double percentage)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Zero or negative values change nothing: the bar keeps its current
                        // visibility and value.
                        if (percentage > 0.0) {
                            fProgressBar.setVisible(true);

                            // The cast truncates toward zero. For 33.37 percent, 0.3337 * 1000 =
                            // 333.7, which is stored as 333.
                            final int value = (int) ((percentage / 100) * PROGRESS_STEPS);
                            fProgressBar.setValue(value);
                        }
                    }
                });
            }

            public void setCurrentMessage(final String message)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The message is shown exactly as given and replaces the previous one.
                        fProgressMessage.setText(message);
                    }
                });
            }
        };
    }
}
