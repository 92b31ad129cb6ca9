package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.util.Disposable;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu that displays information about progress tasks.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProgressPopupMenu extends JPopupMenu implements Disposable {
    /**
     * Preferred width is clamped to the range MIN_WIDTH..MAX_WIDTH. For example, 250 becomes 300
     * and 900 becomes 640. Height is kept as computed.
     */
    private static final int MIN_WIDTH = 300;
    private static final int MAX_WIDTH = 640;
    private static final int SPACING = 5;

    /** Coalescing executor used to group together progress updates */
    private final Executor fExecutor = new UpdateExecutor(new EventDispatchExecutor());
    /** Queue of tasks that have received update events */
    private final BlockingQueue<ProgressTask> fUpdateTasks = new LinkedBlockingDeque<ProgressTask>();

    /** Controller this menu listens to */
    private final ProgressController fController;
    /** Listener that reacts to events from the associated controller */
    private final ProgressTaskListener fListener = createProgressListener();
    /** Map of tasks to the widgets that display their updates */
    private final Map<ProgressTask, ProgressTaskPanel> fTasks = new LinkedHashMap<ProgressTask, ProgressTaskPanel>();

    /**
     * Constructor
     *
     * @param controller the controller associated with this menu.
     */
    private ProgressPopupMenu(ProgressController controller) {
        fController = controller;

        setBackground(Color.WHITE);
        // Create GUI
        final Collection<ProgressTask> progressTasks = controller.getCurrentTasks();
        // An explicit iterator is used so hasNext() can tell whether another item follows.
        // Separators go only between items, never after the last one.
        for (Iterator<ProgressTask> it = progressTasks.iterator(); it.hasNext();) {
            // Add a menu item for each task
            final ProgressTask task = it.next();
            ProgressTaskPanel menuItem = new ProgressTaskPanel(task, true);
            JComponent component = menuItem.getComponent();
            component.setBorder(new EmptyBorder(SPACING, SPACING, SPACING, SPACING));
            add(component);
            fTasks.put(task, menuItem);
            if (it.hasNext()) {
                addSeparator();
            }
        }

        // Make sure the menu is a reasonable size
        Dimension size = getPreferredSize();
        // Only the width is clamped. The height stays the preferred height of all task panels plus
        // separators.
        if (size.width < MIN_WIDTH) {
            size.width = MIN_WIDTH;
        } else if (size.width > MAX_WIDTH) {
            size.width = MAX_WIDTH;
        }

        setPreferredSize(size);

    }

    /**
     * Factory method.
     *
     * @param controller the controller associated with this menu.
     *
     * @return the progress popup menu.
     */
    public static ProgressPopupMenu newInstance(ProgressController controller) {
        // Listeners are registered only after the constructor returns, so controller events never
        // reach a half-built menu.
        ProgressPopupMenu popupMenu = new ProgressPopupMenu(controller);
        popupMenu.registerPopupMenuListener();
        controller.addListener(popupMenu.fListener);
        return popupMenu;
    }

    /**
     * Disposes the menu, unregistering listeners.
     */
    @Override
    public void dispose() {
        // Clearing fTasks turns any update already queued on the executor into a no-op, because
        // every lookup then returns null.
        fController.removeListener(fListener);
        for (ProgressTaskPanel item : fTasks.values()) {
            item.dispose();
        }
        fTasks.clear();
    }

    /**
     * Update the progress for a given task.
     *
     * @param task the task to update
     */
    @ThreadCheck(access = AnyThread.class)
    private void update(final ProgressTask task) {
        // Callers may be on any thread. The task is queued before execute(), so one coalesced run
        // drains every pending task. The HashSet collapses repeated events for the same task into
        // one panel update.
        fUpdateTasks.add(task);
        fExecutor.execute(new Runnable() {
            public void run() {
                Collection<ProgressTask> tasks = new HashSet<ProgressTask>();
                fUpdateTasks.drainTo(tasks);
                for (ProgressTask task : tasks) {
                    // Null for tasks started after the menu was built, and for every task after
                    // dispose().
                    ProgressTaskPanel panel = fTasks.get(task);
                    if (panel != null) {
                        panel.update();
                    }
                }
            }
        });
    }

    /**
     * Creates a new progress listener to react to events from the associated controller.
     *
     * @return the progress listener.
     */
    private ProgressTaskListener createProgressListener() {
        return new ProgressTaskListener() {
            // No panel is added for new tasks. The menu shows only the tasks that existed when it
            // was built.
            public void taskStarted(ProgressTask task) {
            }

            public void taskCancelled(ProgressTask task) {
                update(task);
            }

            public void stateChanged(ProgressTask task) {
                update(task);
            }

            public void taskFinished(ProgressTask task) {
                update(task);
            }
        };
    }

    /**
     * Registers a listener to this menu that disposes of the menu when it becomes invisible.
     */
    private void registerPopupMenuListener() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Do nothing
            }

            // The menu is single use. Once hidden it stops listening to the controller and its
            // panels are disposed.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                dispose();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                // Do nothing
            }
        });
    }
}
