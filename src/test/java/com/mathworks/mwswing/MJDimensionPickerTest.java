package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A dimension picker with a size limit, as the parallel output organizer sets one (run under
 * Xvfb): the arrow keys stop at the limit and Enter reports the limited size.
 */
class MJDimensionPickerTest {

    @Test
    void theArrowKeysStopAtTheSizeLimit() throws Exception {
        AtomicReference<Dimension> chosen = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JButton invoker = new JButton("Tile");
            frame.add(invoker);
            frame.pack();
            frame.setVisible(true);
            MJDimensionPicker picker = new MJDimensionPicker(new Dimension(4, 4));
            picker.setSizeLimit(new Dimension(2, 1));
            picker.addActionListener(e -> chosen.set(picker.getSelectedSize()));
            picker.show(invoker, 0, invoker.getHeight());
            int[] keys = {KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER};
            for (int key : keys) {
                KeyEvent press = new KeyEvent(invoker, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
                for (KeyListener listener : invoker.getKeyListeners()) {
                    listener.keyPressed(press);
                }
            }
            frame.dispose();
        });
        assertEquals(new Dimension(2, 1), chosen.get());
    }
}
