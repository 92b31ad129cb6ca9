package com.mathworks.toolbox.slproject.project.GUI.upgrade;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The upgrade's start from the engine (the upgrade view): a project folder handed to the
 * launcher is opened in the store; the upgrade dialog lists the project's two model files, which the
 * block-diagram tool's check runner takes, and its Upgrade runs to the report of those files.
 */
class UpgradeLauncherTest {

    @Test
    void theModelFilesAreUpgradedToAReport(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        File plant = Files.writeString(root.toPath().resolve("plant.mdl"), "Model { Name \"plant\" }").toFile();
        File controller = Files.writeString(root.toPath().resolve("controller.mdl"), "Model { Name \"controller\" }").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(List.of(notes, plant, controller));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        UpgradeGUILauncher.openProjectAndUpgrade(root.getPath());
        try {
            AbstractButton upgrade = waitForButton("Upgrade");
            assertNotNull(upgrade, "the upgrade dialog shows");
            StringBuilder text = new StringBuilder();
            SwingUtilities.invokeAndWait(() -> collectText(SwingUtilities.getWindowAncestor(upgrade), text));
            assertTrue(text.toString().contains("All 2 files"), text.toString());
            SwingUtilities.invokeAndWait(upgrade::doClick);

            AbstractButton finished = waitForButton("Finished");
            assertNotNull(finished, "the upgrade runs to its report");
            StringBuilder report = new StringBuilder();
            SwingUtilities.invokeAndWait(() -> collectText(SwingUtilities.getWindowAncestor(finished), report));
            assertTrue(report.toString().contains("controller.mdl") && report.toString().contains("plant.mdl"), report.toString());
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(finished).dispose());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    /** Waits for an enabled button with the text in a dialog on the screen. */
    private static AbstractButton waitForButton(String label) throws Exception {
        AtomicReference<AbstractButton> found = new AtomicReference<>();
        for (int i = 0; i < 150 && found.get() == null; i++) {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof java.awt.Dialog && window.isShowing()) {
                        findButton(window, label, found);
                    }
                }
            });
        }
        return found.get();
    }

    private static void findButton(Component component, String label, AtomicReference<AbstractButton> found) {
        if (component instanceof AbstractButton && label.equals(((AbstractButton) component).getText())
                && component.isShowing() && component.isEnabled()) {
            found.set((AbstractButton) component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                findButton(child, label, found);
            }
        }
    }

    private static void collectText(Component component, StringBuilder text) {
        if (component instanceof JLabel) {
            text.append(((JLabel) component).getText()).append('\n');
        } else if (component instanceof JTextComponent) {
            text.append(((JTextComponent) component).getText()).append('\n');
        } else if (component instanceof javax.swing.JList) {
            javax.swing.ListModel<?> model = ((javax.swing.JList<?>) component).getModel();
            for (int i = 0; i < model.getSize(); i++) {
                text.append(model.getElementAt(i)).append('\n');
            }
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collectText(child, text);
            }
        }
    }
}
