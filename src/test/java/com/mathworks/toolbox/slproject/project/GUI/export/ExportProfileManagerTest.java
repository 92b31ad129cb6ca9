package com.mathworks.toolbox.slproject.project.GUI.export;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.ExportProfileListWidget;
import com.mathworks.toolbox.slproject.project.GUI.export.profiles.SelectedExportProfileWidget;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileSpecification;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.EventBroadcastingExportSavableProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.savable.SavableExportProfileManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Share > Manage... (export profiles), with the profile manager made as the Manage form makes it: a
 * selected profile shows its editor, and a profile renamed in the list shows its whole new name.
 */
class ExportProfileManagerTest {

    private static final ViewContext CONTEXT = new ViewContext() {
        public Component getComponent() { return null; }
        public void handle(Exception e) { throw new IllegalStateException(e); }
    };

    @Test
    void aSelectedProfileShowsItsLabelFilters(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = project(dir);
        try {
            ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
            EventBroadcastingExportSavableProfileManager profiles = profiles(manager);
            profiles.discard();
            AtomicReference<SelectedExportProfileWidget> shown = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                shown.set(new SelectedExportProfileWidget(manager, profiles, CONTEXT));
                try {
                    shown.get().setSelection(profiles.getProfiles().iterator().next());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            JRadioButton exclude = find(shown.get().getComponent(), JRadioButton.class);
            assertNotNull(exclude, "the profile's file label filter shows");
            assertFalse(exclude.getText().isBlank());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    @Test
    void aProfileRenamedInTheListShowsItsWholeName(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = project(dir);
        try {
            ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
            AtomicReference<JTree> tree = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> tree.set(find(ExportProfileListWidget.create(profiles(manager), CONTEXT).getComponent(), JTree.class)));
            AtomicInteger before = new AtomicInteger(-1);
            for (int i = 0; i < 100 && before.get() < 0; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> before.set(tree.get().getRowCount() == 0 ? -1 : tree.get().getRowBounds(0).width));
            }
            assertTrue(before.get() > 0, "the list shows the profile");

            // What Edit... starts, then the typed name, then the end of the edit.
            SwingUtilities.invokeAndWait(() -> {
                tree.get().setEditable(true);
                tree.get().startEditingAtPath(tree.get().getPathForRow(0));
                find(tree.get(), JTextField.class).setText("Public release");
                tree.get().stopEditing();
            });
            AtomicInteger after = new AtomicInteger();
            for (int i = 0; i < 50 && after.get() <= before.get(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> after.set(tree.get().getRowBounds(0).width));
            }
            assertTrue(after.get() > before.get(), "the renamed row is as wide as its new name: " + before + " -> " + after);
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    @Test
    void discardUndoesARenameOfASavedProfile(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        File root = project(dir);
        try {
            ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
            SavableExportProfileManager profiles = new SavableExportProfileManager(manager.getExportProfileManager());
            profiles.discard();
            profiles.getProfiles().iterator().next().setName("Draft");

            profiles.discard();
            assertEquals("Public", profiles.getProfiles().iterator().next().getName());
            assertFalse(profiles.needsSave(), "nothing is left to save");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** A project with one saved export profile, "Public". */
    private static File project(Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        HostLauncher.startEngine();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.getExportProfileManager().createProfile(new ExportProfileSpecification("Public"));
        created.dispose();
        return root;
    }

    /** The profiles as the Manage form holds them: edits kept in memory, changes broadcast. */
    private static EventBroadcastingExportSavableProfileManager profiles(ProjectManager manager) {
        return new EventBroadcastingExportSavableProfileManager(new SavableExportProfileManager(manager.getExportProfileManager()));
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
}
