package com.mathworks.toolbox.coder.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A composite renderer keeps track of the renderers among its children. */
class AbstractCompositeCellRendererTest {

    private static class LabelsRenderer extends AbstractCompositeCellRenderer<JLabel> {
        LabelsRenderer() {
            super(JLabel.class);
        }

        Set<JLabel> renderers() {
            return new HashSet<>(getChildRenderers());
        }
    }

    @Test
    void aChildMovedToAnotherIndexStaysTracked() throws Exception {
        JLabel first = new JLabel("first");
        JLabel second = new JLabel("second");
        Set<?>[] tracked = new Set<?>[1];
        SwingUtilities.invokeAndWait(() -> {
            LabelsRenderer renderer = new LabelsRenderer();
            renderer.add(first);
            renderer.add(second);
            renderer.add(first, 1);
            tracked[0] = renderer.renderers();
        });
        assertEquals(Set.of(first, second), tracked[0]);
    }
}
