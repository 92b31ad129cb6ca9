package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.messagepanel.MessagePanel;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import host.NativeMLint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * M-Lint in the editor (under Xvfb): when the engine's code analyzer (the stand-in) returns a
 * message for an M file opened in the editor, its M pane installs M-Lint, and the message is found
 * at its line and columns, where the gutter marks it; the mark's tip names the line and the message.
 */
class MLintGutterTest {

    @Test
    void analyzerMessageShowsInTheOpenedFile(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = dir.resolve("f.m");
        Files.writeString(file, "function y = f(x)\n% note\ny = x + 1\nend\n");
        NativeMLint.setMessages(new Object[] {"Terminate statement with semicolon.", "NOPTS", 3, 1, 5, 1});
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLEditorServices.openDocument(file.toString());

        JTextComponent[] pane = new JTextComponent[1];
        waitFor(() -> {
            onEdt(() -> pane[0] = SyntaxTextPaneUtilities.getLastActiveComponent());
            return pane[0] != null && pane[0].getText().startsWith("function y");
        });
        MEditorUI ui = (MEditorUI) org.netbeans.editor.Utilities.getEditorUI(pane[0]);
        assertTrue(ui.isMLintInstalled());
        int line3 = pane[0].getText().indexOf("y = x");
        List[] messages = new List[1];
        waitFor(() -> {
            onEdt(() -> messages[0] = ui.getMLintMessagesAt(line3 + 1));
            return !messages[0].isEmpty();
        });
        assertEquals("NOPTS", ((MLint.Message) messages[0].get(0)).getTag());
        String[] tip = new String[1];
        onEdt(() -> tip[0] = find(SwingUtilities.getWindowAncestor(pane[0]), MessagePanel.class).getModel().getTextAt(0));
        assertEquals("Line 3: Terminate statement with semicolon.", tip[0]);
        onEdt(() -> messages[0] = ui.getMLintMessagesAt(pane[0].getText().indexOf("% note")));
        assertTrue(messages[0].isEmpty());
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
