/*
 * Keeps a hidden, zero-size frame shown alongside attached dialogs on Windows, so each dialog has
 * a visible window that follows it. attachDialog wires up two listeners. FrameListener passes the
 * frame's activation, closing and iconify events on to the dialog. DialogListener mirrors the
 * dialog's opening, showing, hiding and closing onto the frame's visibility. On other platforms
 * setVisible returns at once, so the frame is never shown.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * A hidden frame used to help prevent JDialogs from disappearing behind the
 * main Matlab window. Note that it is only shown on Windows.
 */
public class MJDialogParent extends MJFrame {
    public MJDialogParent() {
        this(null);
    }

    public MJDialogParent(String title) {
        super(title);
        // The off-screen position and zero size keep the frame from being seen even while it is
        // visible.
        setLocation(-100, -100);
        setSize(0, 0);
        setResizable(false);
    }

    /**
     * Each call adds a new pair of listeners, so attaching the same dialog twice makes every event
     * act twice.
     */
    public void attachDialog(final Dialog dialog) {
        addWindowListener(new FrameListener(dialog));
        DialogListener listener = new DialogListener();
        dialog.addWindowListener(listener);
        dialog.addComponentListener(listener);
    }

    public void setVisible(boolean b) {
        if (!PlatformInfo.isWindows()) {
            return;
        }
        super.setVisible(b);
    }

    private class FrameListener extends WindowAdapter {
        private Dialog fDialog;
        /**
         * Records whether the dialog was showing when the frame was iconified, so deiconifying
         * brings back only a dialog that had been visible.
         */
        private boolean fWasVisible;

        public FrameListener(Dialog dialog) {
            fDialog = dialog;
        }

        public void windowActivated(WindowEvent e) {
            if (fDialog.isVisible()) {
                fDialog.toFront();
            }
        }

        public void windowClosing(WindowEvent e) {
            // Closing the frame becomes a WINDOW_CLOSING event posted for the dialog, so the
            // dialog's own close handling decides what happens.
            WindowEvent ev = new WindowEvent(fDialog,
                    WindowEvent.WINDOW_CLOSING);
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ev);
        }

        public void windowIconified(WindowEvent e) {
            fWasVisible = fDialog.isVisible();
            fDialog.setVisible(false);
        }

        public void windowDeiconified(WindowEvent e) {
            if (fWasVisible) {
                fDialog.setVisible(true);
            }
        }
    }

    private class DialogListener extends WindowAdapter
        implements ComponentListener {
        public void windowOpened(WindowEvent e) {
            if (PlatformInfo.isWindows()) {
                MJDialogParent.this.setVisible(true);
            }
        }

        public void windowClosing(WindowEvent e) {
            // isVisible is the enclosing frame's, since this listener is not a component; the hide
            // is queued, then waits 100 ms on the event dispatch thread.
            if (isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // hide the frame after a short delay
                            Thread.sleep(100);
                        } catch (InterruptedException ignore) {
                        }
                        MJDialogParent.this.setVisible(false);
                    }
                });
            }
        }

        public void windowClosed(WindowEvent e) {
            // A closed dialog hides the frame at once, with no delay.
            MJDialogParent.this.setVisible(false);
        }

        public void componentShown(ComponentEvent e) {
            MJDialogParent.this.setVisible(true);
        }

        public void componentHidden(ComponentEvent e) {
            MJDialogParent.this.setVisible(false);
        }

        public void componentResized(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }
    }
}
