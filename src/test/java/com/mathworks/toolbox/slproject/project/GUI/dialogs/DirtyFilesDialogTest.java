package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabFileDisplayingHandler;
import com.mathworks.toolbox.slproject.project.filemanagement.handlers.MatlabUnsavedChangesDiscardingHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Unsaved files on close (the dirty files dialog): a project file edited in the editor and not
 * saved holds up the project window's close with the dialog that lists it; Cancel keeps the project open.
 */
class DirtyFilesDialogTest {

    @Test
    void closingWithAnUnsavedFileAsksAndCancelKeepsTheProjectOpen(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("demo")).toFile().getCanonicalFile();
        File foo = Files.writeString(root.toPath().resolve("foo.m"), "x = 1;\n").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(foo));
        created.dispose();

        host.HostLauncher.startEngine();
        SwingUtilities.invokeAndWait(() -> MatlabDesktopServices.getDesktop().initMainFrame(false, false));
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            AtomicReference<ProjectCanvasChild> child = new AtomicReference<>();
            waitFor(() -> {
                onEDT(() -> child.set(SingletonProjectCanvasController.getInstance().getChild()));
                return child.get() instanceof ProjectUI;
            });
            onEDT(() -> {
                try {
                    new MatlabFileDisplayingHandler().handle(foo, Collections.emptyList(), Collections.emptyList());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            AtomicReference<JTextComponent> pane = new AtomicReference<>();
            waitFor(() -> {
                onEDT(() -> pane.set(find(JTextComponent.class, "EditorSyntaxTextPane", null)));
                return pane.get() != null && pane.get().isShowing();
            });
            onEDT(() -> {
                JTextComponent text = pane.get();
                text.requestFocusInWindow();
                text.setCaretPosition(text.getDocument().getLength());
                for (char c : "y = 2;".toCharArray()) {
                    text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
                }
            });

            ProjectUI window = (ProjectUI) child.get();
            CompletableFuture<Boolean> canClose = CompletableFuture.supplyAsync(window::canClose);
            AtomicReference<JTextComponent> instruction = new AtomicReference<>();
            waitFor(() -> {
                onEDT(() -> instruction.set(find(JTextComponent.class, null, "unsaved changes")));
                return instruction.get() != null && instruction.get().isShowing();
            });
            assertTrue(instruction.get().getText().startsWith("1 file"), instruction.get().getText());
            AtomicReference<AbstractButton> cancel = new AtomicReference<>();
            onEDT(() -> cancel.set(find(AbstractButton.class, null, "Cancel")));
            onEDT(() -> cancel.get().doClick());
            assertFalse(canClose.get(20, TimeUnit.SECONDS), "the close is held up");
        } finally {
            MatlabUnsavedChangesDiscardingHandler discard = new MatlabUnsavedChangesDiscardingHandler();
            discard.handle(foo, Collections.emptyList(), Collections.emptyList());
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static void onEDT(Runnable runnable) {
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first showing component of the type whose class has the simple name, or whose text holds the words. */
    private static <T extends Component> T find(Class<T> type, String simpleName, String words) {
        for (Window window : Window.getWindows()) {
            if (window.isShowing()) {
                T found = find(window, type, simpleName, words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Component> T find(Container parent, Class<T> type, String simpleName, String words) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && (simpleName == null || c.getClass().getSimpleName().equals(simpleName))
                    && (words == null || text(c).contains(words))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, simpleName, words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Component c) {
        String text = c instanceof JTextComponent ? ((JTextComponent) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
        return text == null ? "" : text;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(condition.getAsBoolean());
    }
}
