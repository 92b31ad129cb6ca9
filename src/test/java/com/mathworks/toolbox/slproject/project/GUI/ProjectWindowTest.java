package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectFileTable;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import com.mathworks.toolstrip.impl.ToolstripHeaderPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window: a project added to the store, as the desktop's open
 * action does, comes up in the project window on the desktop, titled with the project's name.
 */
class ProjectWindowTest {

    // The project's background writers may still add files after the test ends, so the folder is left behind.
    @Test
    void aProjectAddedToTheStoreIsShownInTheWindow(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            for (int i = 0; i < 100 && !(child.get() instanceof ProjectUI && child.get().getComponent().isShowing()); i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
            }
            assertTrue(child.get() instanceof ProjectUI, "the window shows the project, not " + child.get());
            assertTrue(child.get().getComponent().isShowing(), "the project window is on the screen");
            assertEquals("Demo", child.get().getTitle());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The window of a project with a folder on its path paints its files (the folder with the path icon). */
    @Test
    void aProjectWithAFolderOnItsPathPaintsItsFiles(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = harbor(dir);
        try {
            ProjectFileTable table = fileTable();
            BufferedImage image = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> table.paint(image.getGraphics()));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The mouse resting on a file of the table shows the file's tip. */
    @Test
    void aFileOfTheTableShowsItsTip(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = harbor(dir);
        try {
            ProjectFileTable table = fileTable();
            Window frame = SwingUtilities.getWindowAncestor(table);
            SwingUtilities.invokeAndWait(() -> {
                frame.toFront();
                table.requestFocusInWindow();
            });
            for (int i = 0; i < 100 && !frame.isActive(); i++) {
                Thread.sleep(100);
            }
            // The mouse comes to rest on the folder's name; the table's tip support shows the tip after its delay.
            SwingUtilities.invokeAndWait(() -> {
                Rectangle cell = table.getCellRect(0, 1, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                        cell.x + 20, cell.y + cell.height / 2, 0, false));
            });
            String tip = new File(root, "lib").getPath();
            AtomicReference<JLabel> shown = new AtomicReference<>();
            for (int i = 0; i < 100 && shown.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> shown.set(component(JLabel.class, null, tip)));
            }
            assertNotNull(shown.get(), "the tip shows the folder's path");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The Project tab's Project Path opens the path panel; its Remove takes the selected folder off the path. */
    @Test
    void theProjectPathPanelTakesTheSelectedFolderOffThePath(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = harbor(dir);
        try {
            File lib = new File(root, "lib");
            ProjectManager manager = SingletonProjectStore.getInstance().getTopLevelProjects().iterator().next()
                    .getProjectControlSet().getProjectManager();
            AtomicReference<AbstractButton> pathTool = new AtomicReference<>();
            for (int i = 0; i < 100 && pathTool.get() == null; i++) {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(() -> pathTool.set(component(AbstractButton.class, "project_toolset:projectPath", null)));
            }
            SwingUtilities.invokeAndWait(() -> pathTool.get().doClick());
            // The panel lists the path's folders; the one the list shows as lib is selected, then removed.
            AtomicReference<JTree> list = new AtomicReference<>();
            for (int i = 0; i < 100 && list.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> list.set(component(JTree.class, null, "lib")));
            }
            assertNotNull(list.get(), "the project path panel lists lib");
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < list.get().getRowCount(); r++) {
                    if ("lib".equals(list.get().getPathForRow(r).getLastPathComponent().toString())) {
                        list.get().setSelectionRow(r);
                    }
                }
            });
            AtomicReference<AbstractButton> remove = new AtomicReference<>();
            for (int i = 0; i < 100 && (remove.get() == null || !remove.get().isEnabled()); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> remove.set(component(AbstractButton.class, "view.references.path.menu.remove", null)));
            }
            SwingUtilities.invokeAndWait(() -> remove.get().doClick());
            for (int i = 0; i < 100 && manager.getProjectPathManager().isReference(lib); i++) {
                Thread.sleep(100);
            }
            assertFalse(manager.getProjectPathManager().isReference(lib), "lib left the project path");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** The Shortcuts tab shows New Shortcut and Organize Groups whole, each at its full height. */
    @Test
    void theShortcutsTabShowsItsManageToolsWhole(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = harbor(dir);
        try {
            fileTable();
            SwingUtilities.invokeAndWait(() -> ((ToolstripHeaderPanel) SwingUtilities.getAncestorOfClass(ToolstripHeaderPanel.class,
                    component(Component.class, "shortcutsTab", null))).getToolstrip().setCurrentTab("shortcuts"));
            for (String tool : List.of("addShortcut", "manageGroups")) {
                AtomicReference<AbstractButton> button = new AtomicReference<>();
                for (int i = 0; i < 100 && (button.get() == null || button.get().getHeight() == 0); i++) {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> button.set(component(AbstractButton.class, "simulink_project_shortcuts_toolset:" + tool, null)));
                }
                assertNotNull(button.get(), tool + " shows");
                int[] heights = new int[2];
                SwingUtilities.invokeAndWait(() -> {
                    heights[0] = button.get().getHeight();
                    heights[1] = button.get().getPreferredSize().height;
                });
                assertEquals(heights[1], heights[0], tool + " shows at its full height, not cut");
            }
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** A project "Harbor" with the folder lib on its path, open in the desktop's project window. */
    static File harbor(Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("harbor")).toFile().getCanonicalFile();
        File lib = Files.createDirectory(root.toPath().resolve("lib")).toFile();
        File main = Files.writeString(root.toPath().resolve("main.m"), "function main\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Harbor").create(false);
        created.add(List.of(lib, main));
        created.getProjectPathManager().addReferences(
                Collections.singleton(new RelativeFolderReferenceFactory().createFor(lib, root)));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        return root;
    }

    /** The project window's file table, once it lists the project's folder and file. */
    private static ProjectFileTable fileTable() throws Exception {
        AtomicReference<ProjectFileTable> table = new AtomicReference<>();
        for (int i = 0; i < 100 && (table.get() == null || table.get().getRowCount() < 2); i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> table.set(component(ProjectFileTable.class, null, null)));
        }
        assertTrue(table.get() != null && table.get().getRowCount() >= 2, "the window lists the project's files");
        return table.get();
    }

    /** The first showing component of the type with the name, or holding the text (a button's, a label's or a tree row's). */
    private static <T extends Component> T component(Class<T> type, String name, String text) {
        for (Window window : Window.getWindows()) {
            T found = component(window, type, name, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T component(Component c, Class<T> type, String name, String text) {
        if (type.isInstance(c) && c.isShowing() && (name == null || name.equals(c.getName())) && (text == null
                || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())
                || c instanceof JLabel && text.equals(((JLabel) c).getText())
                || c instanceof JTree && ((JTree) c).getRowCount() > 0 && rows((JTree) c).contains(text))) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = component(child, type, name, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> rows(JTree tree) {
        List<String> rows = new java.util.ArrayList<>();
        for (int r = 0; r < tree.getRowCount(); r++) {
            rows.add(tree.getPathForRow(r).getLastPathComponent().toString());
        }
        return rows;
    }
}
