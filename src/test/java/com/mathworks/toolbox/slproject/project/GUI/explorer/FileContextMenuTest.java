package com.mathworks.toolbox.slproject.project.GUI.explorer;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectFileTable;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project's file view: a right-click on a file shows the context menu; its Remove from
 * project asks first, as another project file uses the file, and Ignore then takes the file out of the
 * project.
 */
class FileContextMenuTest {

    @Test
    void theContextMenuRemovesAFileAfterItsConfirmation(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File helper = Files.writeString(root.toPath().resolve("helper.m"), "function helper\n").toFile();
        File main = Files.writeString(root.toPath().resolve("main.m"), "function main\nhelper(1)\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(List.of(helper, main));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            AtomicReference<ProjectFileTable> table = new AtomicReference<>();
            AtomicInteger listed = new AtomicInteger(-1);
            for (int i = 0; i < 100 && listed.get() < 0; i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> {
                    table.set(find(ProjectFileTable.class, null));
                    listed.set(table.get() == null ? -1 : rowOf(table.get(), "helper.m"));
                });
            }
            assertTrue(listed.get() >= 0, "the project's file view shows helper.m");
            SwingUtilities.invokeAndWait(() -> {
                int row = rowOf(table.get(), "helper.m");
                Rectangle cell = table.get().getCellRect(row, 1, true);
                table.get().setRowSelectionInterval(row, row);
                table.get().dispatchEvent(new MouseEvent(table.get(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, cell.x + 10, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
            });
            AtomicReference<JMenuItem> remove = new AtomicReference<>();
            List<String> entries = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                JPopupMenu menu = find(JPopupMenu.class, null);
                for (Component item : menu == null ? new Component[0] : menu.getComponents()) {
                    if (item instanceof JMenuItem) {
                        entries.add(((JMenuItem) item).getText());
                        if ("Remove from project".equals(((JMenuItem) item).getText())) {
                            remove.set((JMenuItem) item);
                        }
                    }
                }
            });
            assertNotNull(remove.get(), "the context menu offers Remove from project: " + entries);

            SwingUtilities.invokeLater(() -> remove.get().doClick());
            AtomicReference<AbstractButton> ignore = new AtomicReference<>();
            for (int i = 0; i < 100 && ignore.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> ignore.set(find(AbstractButton.class, "Ignore")));
            }
            assertNotNull(ignore.get(), "the removal asks first");
            assertTrue(manager.isFileInProject(helper), "the file stays until the user confirms");
            SwingUtilities.invokeLater(() -> ignore.get().doClick());
            for (int i = 0; i < 100 && manager.isFileInProject(helper); i++) {
                Thread.sleep(100);
            }
            assertFalse(manager.isFileInProject(helper), "the file leaves the project");
            assertTrue(manager.isFileInProject(main));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** A folder's Project Path submenu shows its entries, and Add to Project Path puts the folder on the path. */
    @Test
    void theProjectPathSubmenuAddsTheFolderToThePath(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("harbor")).toFile().getCanonicalFile();
        File lib = Files.createDirectory(root.toPath().resolve("lib")).toFile();
        File main = Files.writeString(root.toPath().resolve("main.m"), "function main\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Harbor").create(false);
        created.add(List.of(lib, main));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            AtomicReference<ProjectFileTable> table = new AtomicReference<>();
            for (int i = 0; i < 100 && (table.get() == null || rowOf(table.get(), "lib") < 0); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> table.set(find(ProjectFileTable.class, null)));
            }
            // A right-click on the row that shows lib.
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.get().getRowCount(); r++) {
                    if (lib.equals(table.get().getRowAt(r).getItem().getLocation().toFile())) {
                        Rectangle cell = table.get().getCellRect(r, 1, true);
                        table.get().setRowSelectionInterval(r, r);
                        table.get().dispatchEvent(new MouseEvent(table.get(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                InputEvent.BUTTON3_DOWN_MASK, cell.x + 10, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
                    }
                }
            });
            AtomicReference<JMenuItem> add = new AtomicReference<>();
            List<String> entries = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                JPopupMenu menu = find(JPopupMenu.class, null);
                for (Component item : menu == null ? new Component[0] : menu.getComponents()) {
                    if (item instanceof JMenu && "Project Path".equals(((JMenu) item).getText())) {
                        for (Component sub : ((JMenu) item).getMenuComponents()) {
                            if (sub instanceof JMenuItem) {
                                entries.add(((JMenuItem) sub).getText());
                                add.set("Add to Project Path".equals(((JMenuItem) sub).getText()) ? (JMenuItem) sub : add.get());
                            }
                        }
                    }
                }
            });
            assertNotNull(add.get(), "the folder's Project Path submenu offers Add to Project Path: " + entries);
            SwingUtilities.invokeLater(() -> add.get().doClick());
            for (int i = 0; i < 100 && !manager.getProjectPathManager().isReference(lib); i++) {
                Thread.sleep(100);
            }
            assertTrue(manager.getProjectPathManager().isReference(lib), "lib is on the project path");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /**
     * Rename on a file of the files view renames it on disk and in the project, and the view shows the new
     * name; a name that another file of the folder has is refused with the column's message, and both files stay.
     */
    @Test
    void renameRenamesTheFileOnDiskAndInTheProject(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        File root = openedProject(dir, "Harbour", "buoy_notes.txt", "tide_table.m");
        File notes = new File(root, "buoy_notes.txt");
        File renamed = new File(root, "mooring_notes.txt");
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            ProjectFileTable table = shownTable("buoy_notes.txt");
            rename(table, "buoy_notes.txt", "tide_table.m");
            AtomicReference<JOptionPane> refusal = new AtomicReference<>();
            for (int i = 0; i < 100 && refusal.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> refusal.set(find(JOptionPane.class, null)));
            }
            assertNotNull(refusal.get(), "a taken name is refused");
            assertEquals("A file or folder named \"tide_table.m\" already exists.", refusal.get().getMessage());
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refusal.get()).dispose());
            // The user goes on once the window is active again with the focus back in the view, where a window manager puts
            // it (bare Xvfb may not): a right-click before that selects the view's client anew, and the client's deferred
            // focus request can then take the focus from the name field that Rename opens, which ends the edit.
            SwingUtilities.invokeAndWait(table::requestFocus);
            AtomicBoolean focused = new AtomicBoolean();
            for (int i = 0; i < 100 && !focused.get(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> focused.set(table.isFocusOwner()));
            }
            assertTrue(focused.get(), "the view has the focus again once the refusal is closed");
            assertTrue(notes.exists() && manager.isFileInProject(notes) && manager.isFileInProject(new File(root, "tide_table.m")));

            rename(table, "buoy_notes.txt", "mooring_notes.txt");
            AtomicInteger shown = new AtomicInteger(-1);
            for (int i = 0; i < 100 && shown.get() < 0; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> shown.set(rowOf(table, "mooring_notes.txt")));
            }
            assertTrue(shown.get() >= 0, "the view shows the new name");
            assertTrue(renamed.exists() && !notes.exists(), "the file is renamed on disk");
            assertTrue(manager.isFileInProject(renamed) && !manager.isFileInProject(notes), "the file is renamed in the project");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /**
     * Rename of a file that another project file calls shows the refactoring dialog; its Refactor renames the file,
     * the calling file then calls the new name (its comment keeps the old), the renamed file's function line declares
     * the new name, and the view shows the new name.
     */
    @Test
    void refactorRenamesAFileAndTheCallsOfIt(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        File root = openedProject(dir, "Marina", "berth.m", "dock.m");
        File dock = Files.writeString(new File(root, "dock.m").toPath(), "function dock\nberth(3); % berth\n").toFile();
        Files.writeString(new File(root, "berth.m").toPath(), "function y = berth(x)\ny = x;\n");
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            ProjectFileTable table = shownTable("berth.m");
            rename(table, "berth.m", "mooring.m");
            AtomicReference<AbstractButton> refactor = new AtomicReference<>();
            for (int i = 0; i < 100 && refactor.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> refactor.set(find(AbstractButton.class, "Refactor")));
            }
            assertNotNull(refactor.get(), "the rename shows the refactoring dialog");
            assertTrue(refactor.get().isEnabled(), "Refactor can be pressed");
            SwingUtilities.invokeAndWait(() -> refactor.get().doClick());
            AtomicInteger shown = new AtomicInteger(-1);
            AtomicReference<AbstractButton> close = new AtomicReference<>();
            for (int i = 0; i < 100 && (shown.get() < 0 || close.get() == null); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    shown.set(rowOf(table, "mooring.m"));
                    close.set(find(AbstractButton.class, "Close"));
                });
            }
            assertNotNull(close.get(), "the refactoring finishes");
            SwingUtilities.invokeAndWait(() -> close.get().doClick());
            assertTrue(shown.get() >= 0, "the view shows the new name");
            assertTrue(manager.isFileInProject(new File(root, "mooring.m")) && !new File(root, "berth.m").exists());
            assertEquals("function dock\nmooring(3); % berth\n", Files.readString(dock.toPath()), "the call names the new file");
            assertEquals("function y = mooring(x)\ny = x;\n", Files.readString(new File(root, "mooring.m").toPath()),
                "the renamed file's function line names the new file");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** Delete on a file of the files view asks first; No keeps it, Yes takes it off the disk and out of the project. */
    @Test
    void deleteTakesTheFileOffTheDiskAndOutOfTheProject(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        File root = openedProject(dir, "Quay", "buoy_notes.txt", "tide_table.m");
        File notes = new File(root, "buoy_notes.txt");
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            ProjectFileTable table = shownTable("buoy_notes.txt");
            for (String answer : new String[] {"No", "Yes"}) {
                rightClick(table, "buoy_notes.txt");
                JMenuItem delete = menuItem("Delete");
                SwingUtilities.invokeLater(delete::doClick);
                AtomicReference<AbstractButton> button = new AtomicReference<>();
                for (int i = 0; i < 100 && button.get() == null; i++) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> button.set(find(AbstractButton.class, answer)));
                }
                assertNotNull(button.get(), "Delete asks first");
                SwingUtilities.invokeAndWait(() -> button.get().doClick());
                if (answer.equals("No")) {
                    assertTrue(notes.exists() && manager.isFileInProject(notes), "No keeps the file");
                }
            }
            for (int i = 0; i < 100 && manager.isFileInProject(notes); i++) {
                Thread.sleep(100);
            }
            assertFalse(notes.exists(), "the file is off the disk");
            assertFalse(manager.isFileInProject(notes), "the file is out of the project");
            assertTrue(manager.isFileInProject(new File(root, "tide_table.m")));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** A project of the name with the files (each holding its name) in dir, the engine and the desktop frame started. */
    private static File openedProject(Path dir, String name, String... files) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve(name)).toFile().getCanonicalFile();
        List<File> made = new ArrayList<>();
        for (String file : files) {
            made.add(Files.writeString(root.toPath().resolve(file), file + "\n").toFile());
        }
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName(name).create(false);
        created.add(made);
        created.dispose();
        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        return root;
    }

    /** The project's file view once it shows the file. */
    private static ProjectFileTable shownTable(String name) throws Exception {
        AtomicReference<ProjectFileTable> table = new AtomicReference<>();
        AtomicInteger listed = new AtomicInteger(-1);
        for (int i = 0; i < 100 && listed.get() < 0; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                table.set(find(ProjectFileTable.class, null));
                listed.set(table.get() == null ? -1 : rowOf(table.get(), name));
            });
        }
        assertTrue(listed.get() >= 0, "the project's file view shows " + name);
        return table.get();
    }

    /** Selects the file's row and right-clicks it. */
    private static void rightClick(ProjectFileTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int row = rowOf(table, name);
            Rectangle cell = table.getCellRect(row, 1, true);
            table.setRowSelectionInterval(row, row);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 10, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
        });
    }

    /** The shown context menu's item of the text. */
    private static JMenuItem menuItem(String text) throws Exception {
        AtomicReference<JMenuItem> found = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JPopupMenu menu = find(JPopupMenu.class, null);
            for (Component item : menu == null ? new Component[0] : menu.getComponents()) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    found.set((JMenuItem) item);
                }
            }
        });
        assertNotNull(found.get(), "the context menu offers " + text);
        return found.get();
    }

    /** The context menu's Rename on the file, the new name typed in the field that it opens, Enter. */
    private static void rename(ProjectFileTable table, String name, String newName) throws Exception {
        rightClick(table, name);
        JMenuItem rename = menuItem("Rename");
        SwingUtilities.invokeAndWait(rename::doClick);
        AtomicReference<JTextField> field = new AtomicReference<>();
        for (int i = 0; i < 100 && field.get() == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> field.set(table.isEditing() ? find(table, JTextField.class, null) : null));
        }
        assertNotNull(field.get(), "Rename opens the name's field");
        SwingUtilities.invokeLater(() -> {
            field.get().setText(newName);
            field.get().postActionEvent();
        });
    }

    /** The row that shows the file of the name, or -1 (read on the event thread). */
    private static int rowOf(ProjectFileTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.get(i) != null && name.equals(table.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The first showing component of the type (and, for a button, with the text) in any window. */
    private static <T extends Component> T find(Class<T> type, String text) {
        for (Window window : Window.getWindows()) {
            T found = find(window, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component component, Class<T> type, String text) {
        if (type.isInstance(component) && component.isShowing()
                && (text == null || text.equals(((AbstractButton) component).getText()))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
