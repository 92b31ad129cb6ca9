package com.mathworks.toolbox.slproject.project.GUI;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.ReportingFunctionAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Reporting (the tools gallery's custom task action) on an open project whose folder was moved away
 * shows the project's error dialog, which names the missing folder.
 */
class ReportingMovedProjectTest {

    @Test
    void reportingOnAMovedProjectNamesTheMissingFolder(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(true);
        File root = Files.createDirectory(dir.resolve("alpha")).toFile().getCanonicalFile();
        File main = Files.writeString(root.toPath().resolve("main.m"), "function main\n").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Alpha").create(false).add(java.util.List.of(main));

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectUI ui = waitFor(() -> SingletonProjectCanvasController.getInstance().getChild() instanceof ProjectUI
                    ? (ProjectUI) SingletonProjectCanvasController.getInstance().getChild() : null);
            Files.move(root.toPath(), dir.resolve("alpha-moved"));
            SwingUtilities.invokeAndWait(() -> new ReportingFunctionAction(ui).actionPerformed(null));
            Window dialog = waitFor(() -> {
                AtomicReference<Window> shown = new AtomicReference<>();
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && "ProjectExceptionDialog".equals(window.getName())) {
                            shown.set(window);
                        }
                    }
                });
                return shown.get();
            });
            AtomicReference<String> text = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                JTextComponent message = find(dialog, "messageDialog.editorPane");
                try {
                    text.set(message.getDocument().getText(0, message.getDocument().getLength()));
                } catch (javax.swing.text.BadLocationException e) {
                    throw new IllegalStateException(e);
                }
                dialog.dispose();
            });
            assertTrue(text.get().contains(root.getPath()), text.get());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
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

    private static JTextComponent find(Component c, String name) {
        if (c instanceof JTextComponent && name.equals(c.getName())) {
            return (JTextComponent) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JTextComponent found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
