package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.SyntaxTextPane;

import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first function of an M file, found as the editor finds it (under Xvfb): the lines of a pane
 * are read through CmdManager, and the first line that is a function line, before any executable
 * line, is the function file's declaration; a script's first line is code.
 */
class CmdManagerFunctionTest {

    @Test
    void aFunctionFilesFirstFunctionIsFound(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        assertEquals(2, firstFunctionLine(dir, "jetty87.m",
            "% Jetty loads.\n\nfunction total = jetty87(loads)\ntotal = 0;\nfor k = 1:numel(loads)\n"
            + "    total = total + loads(k);\nend\ndisp(total);\nend\n"));
        assertEquals(-1, firstFunctionLine(dir, "script87.m", "% A script.\nx = 1;\nfunction y = f(x)\ny = x;\nend\n"));
    }

    /** The first function line of the file, or -1 when an executable line comes first. */
    private static int firstFunctionLine(Path dir, String name, String text) throws Exception {
        Path file = Files.writeString(dir.resolve(name), text);
        int[] line = {-1};
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                CmdManager manager = new CmdManager(pane);
                for (int i = 0; i < pane.getNumLines() && !manager.isExecutableLine(i); i++) {
                    if (manager.isFunctionLine(i, false)) {
                        line[0] = i;
                        break;
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return line[0];
    }
}
