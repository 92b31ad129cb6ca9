/*
 * Marks a frame as busy by showing its glass pane with a wait cursor and swallowing input, and
 * undoes this when busy ends. Calls should come in busy/not-busy pairs for the same frame, because
 * the same listener instances are added and later removed.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.action;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;

public class GlasspaneBusyHandler implements UIBusyHandler {

    /**
     * An empty mouse listener is enough: a component with a mouse listener receives mouse events,
     * so clicks stop at the visible glass pane instead of reaching the components beneath.
     */
    private final MouseListener fMouseListener = new MouseAdapter() {
        // Portion Intentionally Left Blank
    };

    /**
     * Consuming every key event, together with giving the glass pane focus, keeps keystrokes from
     * acting on the frame while it is busy.
     */
    private final KeyListener fKeyListener = new KeyListener() {
        public void keyTyped(final KeyEvent e) {
            e.consume();
        }

        public void keyPressed(final KeyEvent e) {
            e.consume();
        }

        public void keyReleased(final KeyEvent e) {
            e.consume();
        }

    };

    public void showBusy(boolean isBusy, MJFrame frame) {
        final Component glass = frame.getGlassPane();
        if (isBusy) {
            glass.addMouseListener(fMouseListener);
            glass.addKeyListener(fKeyListener);
            glass.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            glass.setVisible(true);
            glass.requestFocus();
        } else {
            glass.setVisible(false);
            glass.setCursor(Cursor.getDefaultCursor());
            glass.removeMouseListener(fMouseListener);
            glass.removeKeyListener(fKeyListener);
        }
    }

    public void showBusy(final boolean isBusy, final ActionEvent e) {
        final MJFrame zeFrame = (MJFrame)MJAbstractAction.getFrame(e);
        showBusy(isBusy, zeFrame);
    }
    
}
