package com.mathworks.toolbox.slproject.project.GUI.integrity.file;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Add project files: one click on a file's check box ticks it, the next click on
 * another file's box ticks that one too, and OK adds both files to the project.
 */
class FileAdderDialogTest {

    @Test
    void oneClickTicksEachFileAndOkAddsThem(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("wren")).toFile().getCanonicalFile();
        File loose = Files.writeString(root.toPath().resolve("heron_count.m"), "n = 1;").toFile();
        File other = Files.writeString(root.toPath().resolve("egret_count.m"), "n = 2;").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Wren").create(false).dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            AtomicReference<Object> ui = new AtomicReference<>();
            for (int i = 0; i < 100 && !(ui.get() instanceof ProjectUI); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> ui.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            // The Tools gallery's Add project files; its dialog is modal.
            SwingUtilities.invokeLater(() -> FileAdderDialog.newOpenAction((ProjectUI) ui.get()).actionPerformed(null));

            for (File file : new File[] {loose, other}) {
                assertEquals(SelectionState.SELECTED, clickBox(file.getName()), "one click ticks " + file.getName() + "'s box");
            }

            SwingUtilities.invokeAndWait(() -> find("OkButton", AbstractButton.class).doClick());
            for (int i = 0; i < 100 && !(manager.isFileInProject(loose) && manager.isFileInProject(other)); i++) {
                Thread.sleep(100);
            }
            assertTrue(manager.isFileInProject(loose), "OK adds the first ticked file");
            assertTrue(manager.isFileInProject(other), "OK adds the second ticked file");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** Clicks the box of the dialog's row that shows the name, and gives that row's state after the click. */
    private static SelectionState clickBox(String name) throws Exception {
        AtomicReference<CheckBoxTree> tree = new AtomicReference<>();
        AtomicReference<Rectangle> row = new AtomicReference<>();
        AtomicReference<Object> node = new AtomicReference<>();
        for (int i = 0; i < 100 && row.get() == null; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                tree.set(find(UnmanagedFileSelector.NAME, CheckBoxTree.class));
                for (int r = 0; tree.get() != null && r < tree.get().getRowCount(); r++) {
                    if (String.valueOf(tree.get().getPathForRow(r).getLastPathComponent()).equals(name)) {
                        row.set(tree.get().getRowBounds(r));
                        node.set(tree.get().getPathForRow(r).getLastPathComponent());
                    }
                }
            });
        }
        assertNotNull(row.get(), "the dialog lists " + name);

        AtomicReference<SelectionState> state = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            CheckBoxTree t = tree.get();
            int x = row.get().x + 8;
            int y = row.get().y + row.get().height / 2;
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            }
            state.set(((Selectable) node.get()).getSelectionState());
        });
        return state.get();
    }

    private static <T extends Component> T find(String name, Class<T> type) {
        for (Window window : Window.getWindows()) {
            T found = find(window, name, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component component, String name, Class<T> type) {
        if (type.isInstance(component) && name.equals(component.getName()) && component.isShowing()) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
