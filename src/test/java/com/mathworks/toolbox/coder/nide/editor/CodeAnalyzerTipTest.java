package com.mathworks.toolbox.coder.nide.editor;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.coder.nide.impl.NideDebugEditor;
import com.mathworks.widgets.messagepanel.MessagePanel;
import com.mathworks.widgets.text.STPMessagePanel;
import com.mathworks.widgets.text.layer.EditorTip;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import host.NativeMLint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The code browser on an M file (under Xvfb): the code analyzer's message is marked in the
 * right-hand panel, and the pointer resting on the mark shows the message's tip.
 */
class CodeAnalyzerTipTest {

    static {
        // An M file's editor UI asserts a layout that the built MWEditorUI does not have (see
        // CoderCodeBrowserTest); the assertion stays on for every other class.
        CodeAnalyzerTipTest.class.getClassLoader()
            .setClassAssertionStatus("com.mathworks.toolbox.coder.nide.editor.CoderEditorUI", false);
    }

    @Test
    void analyzerMessageTipShowsOverItsMark(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("mag.m"), "function y = mag(x)\n% note\ny = x + 1\nend\n");
        NativeMLint.setMessages(new Object[] {"Terminate statement with semicolon.", "NOPTS", 3, 1, 5, 1});
        NideDebugEditor editor = NideDebugEditor.newInstance(600, 400, file.toString());
        try {
            MessagePanel[] panel = new MessagePanel[1];
            Rectangle[] mark = new Rectangle[1];
            for (int i = 0; i < 100 && mark[0] == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Frame f : Frame.getFrames()) {
                        if (f.isActive() && f.getTitle().endsWith(" - mag.m")) {
                            panel[0] = (MessagePanel) find(f, STPMessagePanel.MESSAGE_PANEL_NAME);
                        }
                    }
                    List<Rectangle> stripes = panel[0] == null ? List.of() : panel[0].getAllStripes();
                    mark[0] = stripes.isEmpty() ? null : stripes.get(0);
                });
            }
            assertNotNull(mark[0], "no analyzer mark in the code browser");

            // The pointer rests on the mark; a tip that a later analysis closes is asked for again.
            String[] tip = new String[1];
            for (int i = 0; i < 50 && tip[0] == null; i++) {
                SwingUtilities.invokeAndWait(() -> panel[0].dispatchEvent(new MouseEvent(panel[0], MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, (int) mark[0].getCenterX(), (int) mark[0].getCenterY(), 0, false)));
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        Component label = w.isShowing() ? find(w, EditorTip.TIP_DIALOG_STRING) : null;
                        if (label != null) {
                            tip[0] = ((JLabel) label).getText();
                        }
                    }
                });
            }
            assertNotNull(tip[0], "no tip over the mark");
            assertTrue(tip[0].contains("Terminate statement with semicolon."), tip[0]);
        } finally {
            editor.dispose();
        }
    }

    private static Component find(Component c, String name) {
        if (name.equals(c.getName())) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
