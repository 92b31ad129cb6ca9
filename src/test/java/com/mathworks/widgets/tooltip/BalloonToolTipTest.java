package com.mathworks.widgets.tooltip;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A balloon tip (under Xvfb) pointing at a button in a window away from the screen's corner: its
 * text shows in the balloon's window, which stands at the button.
 */
class BalloonToolTipTest {

    @Test
    void theTipShowsAtItsOwner(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        JFrame frame = new JFrame("Balloon");
        JButton button = new JButton("Balloon");
        JLabel text = new JLabel("A balloon tool tip");
        BalloonToolTip[] tip = new BalloonToolTip[1];
        Rectangle[] target = new Rectangle[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.getContentPane().add(button);
                frame.setBounds(400, 300, 300, 200);
                frame.setVisible(true);
            });
            for (int i = 0; i < 100 && !button.isShowing(); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                target[0] = new Rectangle(button.getLocationOnScreen(), button.getSize());
                tip[0] = new BalloonToolTip(frame, text, BalloonToolTip.NORTH_SOUTH, new Dimension(160, 40), target[0]);
                tip[0].show();
            });
            boolean[] shown = new boolean[1];
            for (int i = 0; i < 100 && !shown[0]; i++) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> shown[0] = tip[0].isShowing() && text.isShowing());
            }
            assertTrue(shown[0]);
            SwingUtilities.invokeAndWait(() -> {
                Rectangle dialog = tip[0].getDialog().getBounds();
                Rectangle shownText = new Rectangle(text.getLocationOnScreen(), text.getSize());
                // the balloon's window stands at the button, and the text is in it
                Rectangle near = new Rectangle(target[0]);
                near.grow(30, 30);
                assertTrue(near.intersects(dialog), dialog + " at " + target[0]);
                assertTrue(dialog.contains(shownText.getLocation()), shownText + " in " + dialog);
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (tip[0] != null)
                    tip[0].hide();
                frame.dispose();
            });
        }
    }
}
