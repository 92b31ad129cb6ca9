package com.mathworks.toolbox.slproject.project.GUI.canvas.actions;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The project preferences: the action opens the preferences dialog with the preference
 * editors and its OK, Cancel and Apply buttons.
 */
class PreferenceActionTest {

    @Test
    void theActionOpensThePreferencesDialog(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the preferences are a dialog");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        JFrame frame = new JFrame("Project");
        AtomicReference<Exception> handled = new AtomicReference<>();
        ViewContext context = new ViewContext() {
            public Component getComponent() { return frame.getContentPane(); }
            public void handle(Exception e) { handled.set(e); }
        };
        AtomicReference<Window> dialog = new AtomicReference<>();
        List<String> buttons = new ArrayList<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.setVisible(true);
                new PreferenceAction(context).actionPerformed(null);
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && "ProjectPreferencesDialog".equals(window.getName())) {
                        dialog.set(window);
                        collect(window, buttons);
                    }
                }
            });
            assertNotNull(dialog.get(), "the dialog shows");
            assertTrue(buttons.containsAll(List.of("OK", "Cancel", "Apply")), "buttons: " + buttons);
            assertNull(handled.get());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (dialog.get() != null) {
                    dialog.get().dispose();
                }
                frame.dispose();
            });
        }
    }

    private static void collect(Component component, List<String> texts) {
        if (component instanceof AbstractButton) {
            texts.add(((AbstractButton) component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, texts);
            }
        }
    }
}
