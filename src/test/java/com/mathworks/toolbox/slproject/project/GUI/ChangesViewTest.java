package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectFileTable;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window's changes and source-control views: in a project kept in a Git sandbox the
 * files view offers the Changeset switch with the number of modified files, and the switch shows
 * the edited file alone; the toolstrip's source-control section shows with no error, and its info button the
 * sandbox's repository; a file's revisions are listed.
 */
class ChangesViewTest {

    @Test
    void theChangesetSwitchShowsTheEditedFileAlone(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("sandbox")).toFile().getCanonicalFile();
        File edited = Files.writeString(root.toPath().resolve("edited.m"), "e = 1;\n").toFile();
        File kept = Files.writeString(root.toPath().resolve("kept.m"), "k = 1;\n").toFile();
        try (Git git = Git.init().setDirectory(root).call()) {
            new ProjectCreator().setProjectDirectory(root).setProjectName("Tracked").create(false)
                    .add(Arrays.asList(edited, kept));
            git.add().addFilepattern(".").call();
            git.commit().setMessage("first").call();

            host.HostLauncher.startEngine();
            SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
            // A window as wide as the screen, so that the toolstrip shows every section of the project tab open.
            SwingUtilities.invokeAndWait(() -> Frame.getFrames()[0].setBounds(0, 0, 1280, 1000));
            ProjectControlSet controlSet = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet();
            try {
                JTable table = waitFor(() -> showing(JTable.class, "ProjectFiles"));
                Files.writeString(edited.toPath(), "e = 2;\n");
                controlSet.getProjectCMStatusCache().refresh();

                AbstractButton changes = waitFor(() -> {
                    AbstractButton b = showing(AbstractButton.class, "interface.project.changeset");
                    return b != null && b.getText().endsWith("(1)") ? b : null;
                });
                SwingUtilities.invokeAndWait(changes::doClick);
                List<String> names = waitFor(() -> {
                    List<String> shown = new ArrayList<>();
                    SwingUtilities.invokeAndWait(() -> {
                        for (int r = 0; r < table.getRowCount(); r++) {
                            for (int c = 0; c < table.getColumnCount(); c++) {
                                if (String.valueOf(table.getValueAt(r, c)).endsWith(".m")) {
                                    shown.add(String.valueOf(table.getValueAt(r, c)));
                                }
                            }
                        }
                    });
                    return table.getRowCount() == 1 ? shown : null;
                });
                assertEquals(List.of("edited.m"), names);
                // The toolstrip's source-control section comes up with the adapter's name, and no error is shown.
                waitFor(() -> {
                    for (Frame frame : Frame.getFrames()) {
                        if (hasButton(frame, "Git info", false)) {
                            return frame;
                        }
                    }
                    return null;
                });
                for (Window window : Window.getWindows()) {
                    assertFalse(window instanceof Dialog && window.isShowing(), "no error is shown");
                }
                // Its info button shows the sandbox's adapter and repository.
                SwingUtilities.invokeAndWait(() -> {
                    for (Frame frame : Frame.getFrames()) {
                        hasButton(frame, "Git info", true);
                    }
                });
                waitFor(() -> {
                    for (Frame frame : Frame.getFrames()) {
                        if (hasText(frame, root.getPath())) {
                            return frame;
                        }
                    }
                    return null;
                });
            } finally {
                SingletonProjectStore.getInstance().removeTopLevelProject(root);
            }
        }
    }

    /** A file of a Git project offers Source Control > Show Revisions..., which lists the file's commits, newest first. */
    @Test
    void showRevisionsListsTheCommitsOfAFile(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("tides")).toFile().getCanonicalFile();
        File tide = Files.writeString(root.toPath().resolve("tide.m"), "high = 4.2;\n").toFile();
        List<String> commits = new ArrayList<>();
        try (Git git = Git.init().setDirectory(root).call()) {
            ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Tides").create(false);
            created.add(List.of(tide));
            created.dispose();
            git.add().addFilepattern(".").call();
            commits.add(0, git.commit().setMessage("first").call().getName());
            Files.writeString(tide.toPath(), "high = 4.5;\n");
            commits.add(0, git.commit().setAll(true).setMessage("second").call().getName());
        }
        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            JTable table = waitFor(() -> showing(JTable.class, "ProjectFiles"));
            // Right-clicks on tide.m's row until the menu's Show Revisions... is on (the file's status has come in).
            JMenuItem log = waitFor(() -> onEdt(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                for (int r = 0; r < table.getRowCount(); r++) {
                    if (tide.equals(((ProjectFileTable) table).getRowAt(r).getItem().getLocation().toFile())) {
                        Rectangle cell = table.getCellRect(r, 1, true);
                        table.setRowSelectionInterval(r, r);
                        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                InputEvent.BUTTON3_DOWN_MASK, cell.x + 10, cell.y + cell.height / 2, 1, true, MouseEvent.BUTTON3));
                    }
                }
                for (Window window : Window.getWindows()) {
                    JPopupMenu menu = window.isShowing() ? find(window, JPopupMenu.class) : null;
                    for (Component item : menu == null || !menu.isShowing() ? new Component[0] : menu.getComponents()) {
                        if (item instanceof JMenu && "Source Control".equals(((JMenu) item).getText())) {
                            for (Component sub : ((JMenu) item).getMenuComponents()) {
                                if (sub instanceof JMenuItem && sub.isEnabled() && "Show Revisions...".equals(((JMenuItem) sub).getText())) {
                                    return (JMenuItem) sub;
                                }
                            }
                        }
                    }
                }
                return null;
            }));
            SwingUtilities.invokeLater(log::doClick);
            JList<?> list = waitFor(() -> onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    JList<?> shown = window instanceof Dialog && window.isShowing() ? find(window, JList.class) : null;
                    if (shown != null) {
                        return shown;
                    }
                }
                return null;
            }));
            List<Object> listed = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    listed.add(list.getModel().getElementAt(i));
                }
                SwingUtilities.getWindowAncestor(list).dispose();
            });
            assertEquals(commits, listed);
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T showing(Class<T> type, String name) {
        for (Frame frame : Frame.getFrames()) {
            T found = find(frame, type, name);
            if (found != null && found.isShowing()) {
                return found;
            }
        }
        return null;
    }

    /** Whether a showing button has the text; it is clicked when asked. */
    private static boolean hasButton(Component c, String text, boolean click) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> hasButton(c, text, click));
        if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
            if (click) {
                ((AbstractButton) c).doClick();
            }
            return true;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (hasButton(child, text, click)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasText(Component c, String text) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> hasText(c, text));
        if (c.isShowing() && (c instanceof JLabel && text.equals(((JLabel) c).getText())
                || c instanceof JTextComponent && text.equals(((JTextComponent) c).getText()))) {
            return true;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                if (hasText(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    private static <T extends Component> T find(Component c, Class<T> type, String name) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, name));
        if (type.isInstance(c) && name.equals(c.getName())) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
