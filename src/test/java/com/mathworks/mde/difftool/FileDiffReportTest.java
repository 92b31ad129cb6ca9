package com.mathworks.mde.difftool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File comparison (run under Xvfb): comparing two text files opens a report in the desktop that
 * the engine's visdiff fills: the changed, removed and added lines are marked, the common ones not.
 */
class FileDiffReportTest {

    @Test
    void reportOfTwoFilesShowsTheirDifferences(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path left = Files.writeString(dir.resolve("left.txt"), "one\ntwo\nthree\n");
        Path right = Files.writeString(dir.resolve("right.txt"), "one\n2\nthree\nfour\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        DiffReportGroup.getInstance().showFileDiff(left.toString(), right.toString(), 40);
        String[] html = new String[1];
        waitFor(() -> {
            html[0] = report();
            return html[0] != null && html[0].contains("differ");
        });
        assertTrue(NativeMatlab.evaluated().contains("visdiff"));
        assertTrue(html[0].contains("3 line(s) differ"), html[0]);
        // Rows as the renderer keeps them: removed lines red, added ones green, common ones plain.
        String rows = html[0].replaceAll("\\s+", "");
        assertTrue(rows.contains("<trbgcolor=\"#ffcccc\"><td>2</td><td><pre>two</pre>"), html[0]);
        assertTrue(rows.contains("<trbgcolor=\"#ccffcc\"><td></td><td><pre></pre></td><td>4</td><td><pre>four</pre>"), html[0]);
        assertTrue(rows.contains("<tr><td>1</td><td><pre>one</pre></td><td>1</td><td><pre>one</pre>"), html[0]);
    }

    static String report() {
        String[] text = new String[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    HTMLRenderer r = find(w);
                    if (r != null) {
                        text[0] = r.getHtmlText();
                    }
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return text[0];
    }

    private static HTMLRenderer find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof DiffToolHTMLRenderer) {
                return (HTMLRenderer) c;
            }
            if (c instanceof Container) {
                HTMLRenderer r = find((Container) c);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
