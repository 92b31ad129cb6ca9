package com.mathworks.toolbox.coder.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A panel with no transition factory shows its new content at once instead of staying frozen; with one, the
 * transition ends on the new content. */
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

    @Test
    void transitionEndsOnTheNewlyAddedContent() throws Exception {
        int[] rgb = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            TransitionTarget[] end = new TransitionTarget[1];
            TransitionPanel panel = new TransitionPanel(new BorderLayout(), (begin, last, update) -> {
                end[0] = last;
                return new Transition() {
                    public void addInitialTask(Runnable task) { }
                    public void start() { }
                    public void addCompletionTask(Runnable task) { }
                    public void paintTransition(Graphics2D g, int width, int height) { }
                };
            });
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            frame.setSize(200, 100);
            frame.validate();
            panel.markTransitionStart();
            JPanel next = new JPanel();
            next.setBackground(Color.RED);
            panel.add(next);
            panel.transition();
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
            end[0].paintTarget(image.createGraphics());
            rgb[0] = image.getRGB(panel.getWidth() / 2, panel.getHeight() / 2);
            frame.dispose();
        });
        assertEquals(Color.RED.getRGB(), rgb[0]);
    }
}
