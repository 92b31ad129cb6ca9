package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The create-from-file screen lists the folder's files in its check box tree, the seed file
 * checked and the others not.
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

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
