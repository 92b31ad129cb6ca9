package com.mathworks.toolbox.coder.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A panel with no transition factory shows its new content at once instead of staying frozen. */
class TransitionPanelTest {

    @Test
    void panelWithoutFactoryUnfreezesAfterTransition() throws Exception {
        boolean[] transitioning = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            TransitionPanel panel = new TransitionPanel(new BorderLayout());
            panel.setSize(100, 50);
            panel.markTransitionStart();
            panel.add(new JLabel("next"));
            panel.transition();
            transitioning[0] = panel.isTransitioning();
            BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB);
            panel.paint(image.createGraphics());
        });
        assertFalse(transitioning[0]);
    }
}
