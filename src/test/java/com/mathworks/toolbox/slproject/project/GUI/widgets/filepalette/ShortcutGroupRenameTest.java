package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Organize Groups' Edit...: a group edited in place in the project's group palette is
 * renamed in the project.
 */
class ShortcutGroupRenameTest {

    @Test
    void aGroupEditedInTheTreeIsRenamed(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        HostLauncher.startEngine();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Harbour").create(false).dispose();

        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            manager.getEntryPointManager().createEntryPointGroup(new EntryPointGroupDefinition("Boat upkeep"));
            AtomicReference<ShortcutGroupPalette> palette = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> palette.set(ShortcutGroupPalette.create(manager)));

            AtomicReference<TreePath> path = new AtomicReference<>();
            for (int i = 0; i < 100 && path.get() == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    JTree tree = find(palette.get().getComponent(), JTree.class);
                    for (int r = 0; r < tree.getRowCount(); r++) {
                        if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).contains("Boat upkeep")) {
                            path.set(tree.getPathForRow(r));
                        }
                    }
                });
            }
            assertNotNull(path.get(), "the palette lists the group");

            // What Edit... starts, then the typed name, then the end of the edit.
            SwingUtilities.invokeAndWait(() -> {
                JTree tree = find(palette.get().getComponent(), JTree.class);
                tree.startEditingAtPath(path.get());
                find(tree, JTextField.class).setText("Hull care");
                tree.stopEditing();
            });
            for (int i = 0; i < 100 && !names(manager).contains("Hull care"); i++) {
                Thread.sleep(100);
            }
            assertTrue(names(manager).contains("Hull care") && !names(manager).contains("Boat upkeep"), "renamed: " + names(manager));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> names(ProjectManager manager) throws Exception {
        List<String> names = new ArrayList<>();
        for (EntryPointGroup group : manager.getEntryPointManager().getEntryPointGroups()) {
            names.add(group.getName());
        }
        return names;
    }
}
