package com.mathworks.fatalexit;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The crash report window shows the crash file's text under Details. */
class FatalExitFrameTest {

    @Test
    void detailsShowTheCrashFile(@TempDir Path dir) throws Exception {
        Path crash = dir.resolve("crash.txt");
        Files.write(crash, List.of("Segmentation violation detected", "  [0] libfoo.so:bar+42"));
        FatalExitFrame.main(new String[] {crash.toString(), "true", "true"});
        for (int i = 0; i < 100 && FatalExitFrame.getLastFrame() == null; i++) Thread.sleep(100);
        assertNotNull(FatalExitFrame.getLastFrame(), "the window did not open");
        FatalExitFrame.clickButton("Details");
        JTextArea[] area = new JTextArea[1];
        SwingUtilities.invokeAndWait(() -> area[0] = (JTextArea) find(FatalExitFrame.getLastFrame(),
                FatalExitFrame.ComponentName.DETAILS_TEXT_AREA.toString()));
        assertNotNull(area[0]);
        assertTrue(area[0].getText().contains("libfoo.so:bar+42"), area[0].getText());
        FatalExitFrame.clickButton("Close");
    }

    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
