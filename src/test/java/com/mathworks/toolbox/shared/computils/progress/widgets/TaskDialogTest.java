package com.mathworks.toolbox.shared.computils.progress.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.shared.computils.progress.AbstractProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskState;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskType;
import com.mathworks.toolbox.shared.computils.progress.TypeFilteringProgressController;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Progress controller and its dialog (run under Xvfb): a started task shows a dialog titled with
 * its description that closes when the task ends; closing the dialog of another task cancels it.
 */
class TaskDialogTest {

    @Test
    void dialogFollowsTheTaskAndClosingItCancels() throws Exception {
        BasicProgressController controller = new BasicProgressController();
        try (MutableProgressTask task = controller.startTask(new DefinitionBuilder("Exporting").create())) {
            TaskDialogManager.newInstance(task, controller, null);
            waitFor(() -> dialog("Exporting") != null);
            task.setProgress(0.5);
            assertEquals(1, controller.getCurrentTasks().size());
        }
        waitFor(() -> dialog("Exporting") == null);
        assertTrue(controller.getCurrentTasks().isEmpty());

        AtomicBoolean cancelled = new AtomicBoolean();
        MutableProgressTask second = controller.startTask(new DefinitionBuilder("Importing").create(), () -> cancelled.set(true));
        TaskDialogManager.newInstance(second, controller, null);
        waitFor(() -> dialog("Importing") != null);
        SwingUtilities.invokeAndWait(() -> {
            Dialog d = dialog("Importing");
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        });
        waitFor(() -> dialog("Importing") == null);
        assertTrue(cancelled.get());
        assertEquals(ProgressTaskState.CANCELLED, second.getState());
        second.close();
    }

    @Test
    void aListenerAddedTwiceToATypeFilterHearsNoTaskOnceRemoved() {
        BasicProgressController controller = new BasicProgressController();
        ProgressTaskType exports = new ProgressTaskType() {
        };
        TypeFilteringProgressController filtered = new TypeFilteringProgressController(exports, controller);
        List<String> heard = new ArrayList<>();
        ProgressTaskListener listener = new AbstractProgressTaskListener() {
            @Override
            public void taskStarted(ProgressTask task) {
                heard.add(task.getDefinition().getDescription());
            }
        };
        filtered.addListener(listener);
        filtered.addListener(listener);
        controller.startTask(new DefinitionBuilder("Exporting").setType(exports).create()).close();
        filtered.removeListener(listener);
        controller.startTask(new DefinitionBuilder("Exporting again").setType(exports).create()).close();
        assertEquals(List.of("Exporting"), heard);
    }

    private static Dialog dialog(String title) {
        AtomicReference<Dialog> found = new AtomicReference<>();
        Runnable look = () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    found.set((Dialog) window);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            look.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(look);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return found.get();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
