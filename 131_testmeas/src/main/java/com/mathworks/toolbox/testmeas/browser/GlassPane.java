package com.mathworks.toolbox.testmeas.browser;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Laid over a frame while the engine runs an action: while shown it takes the mouse and keys,
 * so the frame's controls get none, and shows the wait cursor.
 */
public class GlassPane extends JComponent {

    public GlassPane(Frame frame) {
        addMouseListener(new MouseAdapter() { });
        addMouseMotionListener(new MouseAdapter() { });
        addKeyListener(new KeyAdapter() { });
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
