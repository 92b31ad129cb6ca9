package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The create-from-file screen lists the folder's files in its check box tree, the seed file
 * checked and the others not; one click ticks a file, and Create makes the project of the seed
 * file and the ticked file.
 */
class CreateFromFileUITest {

    @Test
    void theFolderTreeShowsTheSeedFileChecked(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        host.HostLauncher.startEngine();
        File folder = Files.createDirectory(dir.resolve("mywork")).toFile().getCanonicalFile();
        File main = Files.writeString(folder.toPath().resolve("main.m"), "disp('hi')\n").toFile();
        Files.writeString(folder.toPath().resolve("notes.txt"), "notes\n");

        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                CreateFromFileUI ui = new CreateFromFileUI(List.of(main), main, () -> { },
                        ProjectCanvasFactorySingleton.getInstance().provideFor("create-from-file-test"));
                frame.set(new JFrame());
                frame.get().setContentPane(ui.getComponent());
                frame.get().setSize(800, 500);
                frame.get().setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            JTree tree = waitFor(() -> onEdt(() -> find(frame.get().getContentPane(), JTree.class)));
            assertEquals(SelectionState.SELECTED, waitFor(() -> stateOf(tree, "main.m")));
            assertEquals(SelectionState.NOT_SELECTED, waitFor(() -> stateOf(tree, "notes.txt")));
        } finally {
            SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        }
    }

    @Test
    void oneClickTicksAFileAndCreateMakesTheProjectWithIt(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        File folder = Files.createDirectory(dir.resolve("beehive")).toFile().getCanonicalFile();
        File seed = Files.writeString(folder.toPath().resolve("hive_count.m"), "n = 12;\n").toFile();
        File ticked = Files.writeString(folder.toPath().resolve("honey_yield.m"), "y = 3;\n").toFile();

        CountDownLatch closed = new CountDownLatch(1);
        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                CreateFromFileUI ui = new CreateFromFileUI(List.of(seed), seed, closed::countDown,
                        ProjectCanvasFactorySingleton.getInstance().provideFor("create-from-file-test"));
                frame.set(new JFrame());
                frame.get().setContentPane(ui.getComponent());
                frame.get().setSize(800, 500);
                frame.get().setVisible(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            CheckBoxTree tree = waitFor(() -> onEdt(() -> find(frame.get().getContentPane(), CheckBoxTree.class)));
            waitFor(() -> stateOf(tree, ticked.getName()));
            AtomicReference<SelectionState> state = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    Object node = tree.getPathForRow(row).getLastPathComponent();
                    if (ticked.getName().equals(String.valueOf(node))) {
                        Rectangle bounds = tree.getRowBounds(row);
                        int x = bounds.x + 8;
                        int y = bounds.y + bounds.height / 2;
                        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                            tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
                        }
                        state.set(((Selectable) node).getSelectionState());
                    }
                }
            });
            assertEquals(SelectionState.SELECTED, state.get(), "one click ticks " + ticked.getName());

            SwingUtilities.invokeAndWait(() -> find(frame.get().getContentPane(), "OkButton", AbstractButton.class).doClick());
            assertTrue(closed.await(20, TimeUnit.SECONDS), "Create closes the screen once the project is made");
            ProjectManager manager = waitFor(() -> SingletonProjectStore.getFirstRoot() == null ? null
                    : SingletonProjectStore.getFirstRoot().getProjectControlSet().getProjectManager());
            assertEquals(folder, manager.getProjectRoot());
            assertTrue(manager.isFileInProject(seed), "the project holds the seed file");
            assertTrue(manager.isFileInProject(ticked), "the project holds the ticked file");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(folder);
            SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        }
    }

    private static SelectionState stateOf(JTree tree, String name) throws Exception {
        AtomicReference<SelectionState> state = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                Object node = tree.getPathForRow(row).getLastPathComponent();
                if (name.equals(String.valueOf(node)) && node instanceof Selectable) {
                    state.set(((Selectable) node).getSelectionState());
                }
            }
        });
        return state.get();
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component c, String name, Class<T> type) {
        if (type.isInstance(c) && name.equals(c.getName())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
