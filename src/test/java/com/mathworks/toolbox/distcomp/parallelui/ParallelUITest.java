package com.mathworks.toolbox.distcomp.parallelui;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: the Parallel Command Window on four simulated labs; a command gives each lab's output, clc clears it. */
class ParallelUITest {

    @Test
    void commandGivesEachLabsOutputAndClcClearsThePanes() throws Exception {
        ParallelUI.main(new String[] {"4"});
        ParallelCommandWindow window = null;
        for (int i = 0; i < 100 && window == null; i++) {
            Thread.sleep(100);
            window = ParallelCommandWindow.getInstance();
        }
        assertNotNull(window);
        ParallelCommandWindow pcw = window;
        List<OutputTextPane> panes = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            find(pcw, panes);
            pcw.evaluate(new String[] {"labindex"});
        });
        assertEquals(4, panes.size());
        for (int lab = 1; lab <= 4; lab++) {
            String expected = "ans =\n     " + lab;
            OutputTextPane pane = panes.get(lab - 1);
            for (int i = 0; i < 50 && !text(pane).contains(expected); i++) Thread.sleep(100);
            assertTrue(text(pane).contains(expected), text(pane));
        }
        SwingUtilities.invokeAndWait(() -> pcw.evaluate(new String[] {"clc"}));
        for (OutputTextPane pane : panes) {
            assertTrue(!text(pane).contains("ans ="), text(pane));
        }
    }

    private static String text(OutputTextPane pane) throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> text[0] = pane.getText());
        return text[0];
    }

    private static void find(Container root, List<OutputTextPane> panes) {
        for (Component c : root.getComponents()) {
            if (c instanceof OutputTextPane) panes.add((OutputTextPane) c);
            else if (c instanceof Container) find((Container) c, panes);
        }
    }
}
