package com.mathworks.toolbox.coder.toolstrip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The legacy coder client's code viewer shows the text of the file chosen in its navigator, read-only. */
class CodeViewerTest {

    @Test
    void showsTheChosenFile(@TempDir Path dir) throws Exception {
        File file = dir.resolve("mag.m").toFile();
        String code = "function y = mag(u)\ny = abs(u);\nend\n";
        Files.write(file.toPath(), code.getBytes());
        SyntaxTextPane[] pane = new SyntaxTextPane[1];
        SwingUtilities.invokeAndWait(() -> {
            CodeViewer viewer = new CodeViewer();
            viewer.displayFile(file);
            pane[0] = find(viewer.getComponent());
        });
        assertNotNull(pane[0]);
        assertEquals(code, pane[0].getText());
        assertEquals(false, pane[0].isEditable());
    }

    private static SyntaxTextPane find(Component c) {
        if (c instanceof SyntaxTextPane) {
            return (SyntaxTextPane) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                SyntaxTextPane found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
