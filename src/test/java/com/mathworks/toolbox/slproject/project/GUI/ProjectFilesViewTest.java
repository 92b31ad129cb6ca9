package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project window: a file added to the open project and labelled shows up
 * in the project files view with its label, and the view's search field narrows the view to it.
 */
class ProjectFilesViewTest {

    @Test
    void anAddedLabelledFileIsShownAndFound(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.m"), "n = 1;").toFile();
        File added = Files.writeString(root.toPath().resolve("added.m"), "a = 1;").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            JTable table = waitForTable();
            manager.add(Collections.singleton(added));
            Label ready = manager.getCategoryManager()
                    .createCategory(new CategoryDefinitionSet("Status", CategoryDefinitionSet.newUUID()))
                    .createLabel(new LabelDefinitionSet("Ready", LabelDefinitionSet.newUUID()));
            manager.addLabels(Collections.singleton(added), Collections.singleton(ready));

            List<String> row = waitForRows(table, "added.m", 2, "Ready");
            assertTrue(row.contains("Ready"), "the label is shown: " + row);

            JTextField search = find(Frame.getFrames()[0], JTextField.class, "slproject.filter.nameText");
            SwingUtilities.invokeAndWait(() -> {
                search.setText("added");
                search.postActionEvent();
            });
            waitForRows(table, "added.m", 1, null);
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static JTable waitForTable() throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Frame frame : Frame.getFrames()) {
                JTable table = find(frame, JTable.class, "ProjectFiles");
                if (table != null && table.isShowing()) {
                    return table;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the project files view does not show");
    }

    /**
     * Waits until the view has the given number of rows, one of them the named file (with the given cell, when one is
     * given: the labels column fills in after the row shows); returns its cells.
     */
    private static List<String> waitForRows(JTable table, String name, int rows, String cell) throws Exception {
        AtomicReference<List<List<String>>> cells = new AtomicReference<>();
        for (int i = 0; i < 100; i++) {
            SwingUtilities.invokeAndWait(() -> {
                List<List<String>> all = new ArrayList<>();
                for (int r = 0; r < table.getRowCount(); r++) {
                    List<String> row = new ArrayList<>();
                    for (int c = 0; c < table.getColumnCount(); c++) {
                        row.add(String.valueOf(table.getValueAt(r, c)));
                    }
                    all.add(row);
                }
                cells.set(all);
            });
            for (List<String> row : cells.get()) {
                if (row.contains(name) && (cell == null || row.contains(cell)) && cells.get().size() == rows) {
                    return row;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + rows + " rows with " + name + ": " + cells.get());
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
