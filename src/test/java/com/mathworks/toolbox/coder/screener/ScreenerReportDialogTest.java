package com.mathworks.toolbox.coder.screener;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screener's report window (under Xvfb) for code that is ready: its score reads in words, over the summary. */
class ScreenerReportDialogTest {

    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder(c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "");
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            sb.append(texts(child));
        }
        return sb.toString();
    }

    @Test
    void readyCodeShowsItsScoreInWords(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("mag.m"), "function y = mag(n)\ny = magic(n);\n");
        ScreenerReportModel model = new DummyScreenerReportModel(Arrays.asList(file.toFile()), ScreenerTarget.C, null);
        String[] shown = new String[1];
        EventQueue.invokeAndWait(() -> {
            Window report = ScreenerReportDialog.show("Code Generation Readiness", model);
            shown[0] = texts(report);
            report.dispose();
        });
        assertTrue(shown[0].contains("Ready for code generation\n"), shown[0]);
        assertTrue(shown[0].contains("No issues were found: the code is ready for code generation."), shown[0]);
    }
}
