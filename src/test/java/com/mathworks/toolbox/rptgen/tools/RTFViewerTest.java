package com.mathworks.toolbox.rptgen.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJEditorPane;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** (Under Xvfb) the engine's call shows an RTF file in the desktop, one viewer per file, its text read through the RTF kit. */
class RTFViewerTest {

    @Test
    void anRtfFileOpensAsADesktopClientOncePerFile(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        Path rtf = dir.resolve("report.rtf");
        Files.writeString(rtf, "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard {\\b Report} of the nightly run.\\par}");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        RTFViewer[] viewer = new RTFViewer[2];
        SwingUtilities.invokeAndWait(() -> viewer[0] = RTFViewer.showInDesktop(rtf.toString()));
        SwingUtilities.invokeAndWait(() -> viewer[1] = RTFViewer.showInDesktop(rtf.toString()));
        assertSame(viewer[0], viewer[1]);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(viewer[0].isShowing());
            assertTrue(SwingUtilities.isDescendingFrom(viewer[0], MLDesktop.getInstance().getMainFrame()));
            MJEditorPane editor = find(viewer[0], MJEditorPane.class);
            assertEquals("text/rtf", editor.getContentType());
            try {
                assertEquals("Report of the nightly run.", editor.getDocument().getText(0, editor.getDocument().getLength()).trim());
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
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
}
