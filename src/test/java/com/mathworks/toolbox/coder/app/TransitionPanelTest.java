package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The transition panel (under Xvfb): a transition ends on the content the panel holds when it is played. */
class TransitionPanelTest {

    @Test
    void transitionEndsOnTheNewlyAddedContent() throws Exception {
        int[] rgb = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            TransitionTarget[] end = new TransitionTarget[1];
            TransitionPanel panel = new TransitionPanel(new BorderLayout(), (start, last, refresh) -> {
                end[0] = last;
                return new Transition() {
                    public void paintTransition(Graphics2D g, int width, int height) { }
                    public void addCompletionTask(Runnable task) { }
                    public void addInitialTask(Runnable task) { }
                    public void start() { }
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
