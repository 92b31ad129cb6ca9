/*
 * Shows a one-line summary of a ProgressController's tasks: a busy indicator, a description of one
 * task, a cancel button, and a popup button that shows the task count. Controller callbacks can
 * arrive on any thread and are reposted to the EDT. There they keep fRunningTasks ordered newest
 * first and call update, which counts the current tasks and passes the redraw to an update
 * executor over the EDT. A finished, reported task shows a completed message for two seconds;
 * after that the label falls back to the newest running task. Create the panel with newInstance so
 * the listener is registered and the initial empty state is drawn.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskState;
import com.mathworks.toolbox.shared.computils.progress.resources.ProgressResources;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.shared.computils.widgets.PopupMenuButton;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections15.Factory;

/**
 * Members are expected on the EDT unless marked AnyThread. The listener callbacks and update are
 * the exceptions.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressOverviewPanel implements ComponentBuilder, Disposable {

    public static final String PANEL_NAME = "progress.overview";
    public static final String DESCRIPTION_NAME = "progress.overview.description";
    public static final String CANCEL_NAME = "progress.overview.cancel";
    public static final String TASKS_NAME = "progress.overview.tasks";

    /** How long to show successful task completion */
    public static final int COMPLETED_DISPLAY_TIME_MILLIS = 2000;

    /** Fade time of the description label, in milliseconds */
    public static final int COMPLETED_FADE_TIME_MILLIS = 1000;

    /**
     * Built with the fade time. It shows both plain descriptions and completed messages that
     * expire.
     */
    private final TextTimeoutLabel fDescription;
    private final Executor fExecutor;

    private final ProgressController fController;
    private final JComponent fPanel;
    private final JButton fCancel;
    private final JComponent fSeparator;
    private final JButton fTasksButton;
    private final DisposableBusyAffordance fBusyAffordance;

    private final AtomicReference<ProgressTask> fCurrentCompletedTask;
    private final AtomicLong fCompletedTime;

    private final ProgressTaskListener fListener;

    /* Running tasks that maintain their order */
    private final Deque<ProgressTask> fRunningTasks;

    private ProgressOverviewPanel(final ProgressController controller) {
        // Setup internal state
        fDescription = new TextTimeoutLabel(COMPLETED_FADE_TIME_MILLIS);
        // Every redraw from update runs through this executor, which wraps an
        // EventDispatchExecutor.
        fExecutor = new UpdateExecutor(new EventDispatchExecutor());

        fPanel = new MJPanel();
        fCancel = createCancelButton();
        fSeparator = new JSeparator(SwingConstants.VERTICAL);
        fTasksButton = createPopupButton();
        fBusyAffordance = new DisposableBusyAffordance();

        fCurrentCompletedTask = new AtomicReference<ProgressTask>();
        fCompletedTime = new AtomicLong();
        // Newest first: taskStarted pushes to the front and taskFinished removes by identity. The
        // front is what the label shows after a completed message expires.
        fRunningTasks = new ConcurrentLinkedDeque<ProgressTask>();

        fController = controller;
        fListener = createListener();

        // Layout the GUI
        fPanel.setName(PANEL_NAME);
        fDescription.setName(DESCRIPTION_NAME);
        fCancel.setName(CANCEL_NAME);
        fTasksButton.setName(TASKS_NAME);
        layoutGUI();
    }

    /**
     * The listener is added only after the panel is fully built. update(null) then hides the
     * cancel button, clears the description and sets the task button from the current count.
     */
    public static ProgressOverviewPanel newInstance(final ProgressController controller) {
        final ProgressOverviewPanel panel = new ProgressOverviewPanel(controller);
        controller.addListener(panel.fListener);
        panel.update(null);

        return panel;
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public void dispose() {
        // Removing the listener first stops new redraws from being queued. Redraws already posted
        // may still run.
        fController.removeListener(fListener);
        fBusyAffordance.dispose();
        fDescription.dispose();
    }

    private void layoutGUI() {
        // The indicator and description are pinned to the taller button's preferred height, so the
        // row height doesn't change when they appear or change.
        final int preferredHeight = Math.max(fTasksButton.getPreferredSize().height, fCancel.getPreferredSize().height);

        final GroupLayout layout = new GroupLayout(fPanel);
        fPanel.setLayout(layout);
        fPanel.setBorder(new EmptyBorder(0, ResolutionUtils.scaleSize(5), 0, 0));

        layout.setAutoCreateGaps(true);
        // Only the description stretches horizontally, from 0 up to Short.MAX_VALUE; the other
        // parts keep their sizes.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(fBusyAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fDescription, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fCancel)
                .addComponent(fSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(fTasksButton));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fBusyAffordance.getComponent(), preferredHeight, preferredHeight, preferredHeight)
                .addComponent(fDescription, preferredHeight, preferredHeight, preferredHeight)
                .addComponent(fCancel)
                .addComponent(fSeparator)
                .addComponent(fTasksButton));
    }

    private JButton createCancelButton() {
        final MJButton button = new MJButton(DialogIcon.ERROR.getIcon());
        MJToolBar.configureButton(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Uses the controller's list, not fRunningTasks, so the task cancelled is the last
                // one in that list, which may not be the task described.
                final List<ProgressTask> currentTasks = fController.getCurrentTasks();

                // Cancel the last task in the list
                if (!currentTasks.isEmpty()) {
                    currentTasks.get(currentTasks.size() - 1).cancel();
                }
            }
        });
        return button;
    }

    private JButton createPopupButton() {
        // Starts with the singular label; updateTaskButton replaces the text whenever tasks
        // change.
        return new PopupMenuButton(ProgressResources.getString("tasks.single"),
                                   new Factory<JPopupMenu>() {
                                       public JPopupMenu create() {
                                           // Builds a new menu from the controller on each call.
                                           return ProgressPopupMenu.newInstance(fController);
                                       }
                                   }, true)
                .getComponent();
    }

    /**
     * This method is ThreadSafe.
     *
     * @param taskToShow task to show if it is the only running task
     */
    @ThreadCheck(access = AnyThread.class)
    private void update(final ProgressTask taskToShow) {
        // Update all the elements of the GUI based on the state of tasks
        final int taskCount = fController.getCurrentTasks().size();
        // taskCount is read on the calling thread before the runnable is queued, so the button
        // shows the count at call time.
        fExecutor.execute(new Runnable() {
            public void run() {
                updateTaskInfo(taskToShow);
                updateTaskButton(taskCount);
            }
        });
    }

    private void updateTaskInfo(final ProgressTask task) {
        final String descriptionText = getDescriptionText(task);
        // For a finished task, the completed text stays for COMPLETED_DISPLAY_TIME_MILLIS. The
        // retriever then takes the deque front, updates the cancel button for it and returns its
        // description, or null when no tasks are running.
        if (task != null && task.getState() == ProgressTaskState.FINISHED) {
            fDescription.setTextWithTimeout(descriptionText,
                                            new Retriever<String>() {
                                                @Override
                                                public String get() {
                                                    final ProgressTask task = fRunningTasks.peekFirst();
                                                    updateCancelButton(task);
                                                    return getDescriptionText(task);
                                                }
                                            },
                                            COMPLETED_DISPLAY_TIME_MILLIS);
        } else {
            fDescription.setText(descriptionText);
        }
        // Applied right away for the passed task, so a finished task's cancel button is hidden at
        // once, not after the timeout.
        updateCancelButton(task);
    }

    private void updateCancelButton(final ProgressTask task) {
        if (task == null) {
            fCancel.setVisible(false);
            return;
        }

        final ProgressTaskState state = task.getState();
        // A cancelled task keeps the button visible but disabled. Finished or non-cancellable
        // tasks hide it. A cancellable task in any other state gets an enabled, visible button.
        fCancel.setEnabled(state != ProgressTaskState.CANCELLED);
        fCancel.setVisible((state != ProgressTaskState.FINISHED) && task.isCancellable());
    }

    private static String getDescriptionText(final ProgressTask task) {
        if (task == null) {
            return null;
        }

        final String description = task.getDefinition().getDescription();
        // Finished tasks format their description into the completed.description pattern; all
        // other states show the plain description.
        return (task.getState() == ProgressTaskState.FINISHED)
               ? ProgressResources.getString("completed.description", description)
               : description;
    }

    private void updateTaskButton(final int taskCount) {
        // A count of 0 stops and hides the indicator, separator and button. A count of 1 uses the
        // singular text; 3 uses tasks.plural formatted with 3.
        final boolean hasTasks = taskCount > 0;
        if (hasTasks) {
            if (taskCount == 1) {
                fTasksButton.setText(ProgressResources.getString("tasks.single"));
            } else {
                fTasksButton.setText(ProgressResources.getString("tasks.plural", taskCount));
            }

            fBusyAffordance.start();
        } else {
            fBusyAffordance.stop();
        }

        fBusyAffordance.getComponent().setVisible(hasTasks);
        fSeparator.setVisible(hasTasks);
        fTasksButton.setVisible(hasTasks);
    }

    private ProgressTaskListener createListener() {
        return new ProgressTaskListener() {

            @ThreadCheck(access = AnyThread.class)
            public void taskStarted(final ProgressTask task) {
                // Every callback moves to the EDT, so deque changes and update calls happen in the
                // order the events arrive.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        //We've added the running task to the start.
                        fRunningTasks.addFirst(task);
                        update(task);
                    }
                });

            }

            @ThreadCheck(access = AnyThread.class)
            public void stateChanged(final ProgressTask task) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Redraws for the changed task even when it isn't at the front of the
                        // deque.
                        update(task);
                    }
                });

            }

            @ThreadCheck(access = AnyThread.class)
            public void taskCancelled(final ProgressTask task) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        update(task);
                    }
                });
            }

            @ThreadCheck(access = AnyThread.class)
            public void taskFinished(final ProgressTask task) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Remove it from the list of running tasks.
                        fRunningTasks.remove(task);

                        final boolean reported = task.getDefinition().isReported();
                        // An unreported task skips the completed message; the panel shows the
                        // newest remaining running task, or nothing if there is none.
                        if (reported) {
                            fCurrentCompletedTask.set(task);
                            fCompletedTime.set(System.currentTimeMillis());
                            update(task);
                        } else {
                            update(fRunningTasks.peekFirst());
                        }
                    }
                });

            }
        };
    }
}
