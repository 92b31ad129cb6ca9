package com.mathworks.toolbox.control.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** While the explorer is blocked, a press on the top pixel row of an active button still reaches it. */
class ExplorerGlassPaneTest {

    @Test
    void pressOnTheTopRowOfAnActiveComponentIsPassedOn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            try {
                JPanel content = new JPanel(null);
                JButton stop = new JButton("Stop");
                stop.setBounds(0, 0, 80, 25);
                content.add(stop);
                frame.setContentPane(content);
                ExplorerGlassPane glass = new ExplorerGlassPane(content);
                glass.setActiveComponents(new JComponent[] {stop});
                frame.setGlassPane(glass);
                frame.pack();
                frame.setSize(200, 150);
                frame.validate();
                int[] presses = {0};
                stop.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        presses[0]++;
                    }
                });
                Point top = SwingUtilities.convertPoint(content, 10, 0, glass);
                glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        top.x, top.y, 1, false, MouseEvent.BUTTON1));
                assertEquals(1, presses[0]);
            } finally {
                frame.dispose();
            }
        });
    }
}
