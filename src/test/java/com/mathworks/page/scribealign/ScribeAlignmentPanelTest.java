package com.mathworks.page.scribealign;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The scribe alignment tool: OK sends the alignment to the engine's scribealign and, once it succeeds, hides the tool. */
class ScribeAlignmentPanelTest {

    @Test
    void okAlignsThroughTheEngineThenCloses() throws Exception {
        NativeMatlab.startEngine(false);
        final ScribeAlignmentPanel panel = new ScribeAlignmentPanel();
        final Frame frame = new Frame("Align");
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        int before = NativeMatlab.evaluated().size();
        SwingUtilities.invokeAndWait(panel::doOk);
        for (int i = 0; i < 50 && frame.isVisible(); i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("scribealign"));
        assertFalse(frame.isVisible(), "a successful alignment closes the tool after OK");
        frame.dispose();
    }
}
