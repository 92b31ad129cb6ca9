/*
 * Provides a zero-size, off-screen, non-resizable frame that serves as the owner of a dialog.
 * attachDialog connects the two: frame events such as activation, closing and minimizing go to the
 * dialog, and the dialog's show, hide and close events set the frame's visibility. On Windows
 * only, setVisible takes effect and attached dialogs stop requesting focus automatically. On other
 * platforms the frame's visibility never changes.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * A Frame that is used as the internal owner of a dialog.  It mirrors the
 * dialog's visibility and takes its icon from the dialog's owner.
 */
public class MJDialogParent extends MJFrame
{
    public MJDialogParent()
    {
        this(null);
    }

    public MJDialogParent(String title)
    {
        super(title);
        // Placed at -100,-100 with zero size, so the frame has nothing to show on screen when it
        // is made visible.
        setLocation(-100, -100);
        setSize(0, 0);
        setResizable(false);
    }

    public void attachDialog(Dialog dialog)
    {
        // A new pair of listeners is added on every call, so attaching the same dialog twice
        // duplicates the mirroring.
        addWindowListener(new FrameListener(dialog));
        DialogListener listener = new DialogListener();
        dialog.addWindowListener(listener);
        dialog.addComponentListener(listener);
        Image icon = findIcon(dialog.getOwner());
        if (icon != null) {
            setIconImage(icon);
        }

        if (PlatformInfo.isWindows()) {
            dialog.setAutoRequestFocus(false);
        }
    }

    /**
     * Walks up the owner chain through dialogs to the first Frame. For example, a dialog owned by
     * a dialog owned by a Frame gets that Frame's icon. The result is null for a null window, for
     * an ownerless dialog, or when the chain reaches a window that is neither a Frame nor a
     * Dialog.
     */
    private static Image findIcon(Window window)
    {
        if (window instanceof Frame) {
            return ((Frame) window).getIconImage();
        }
        else if (window instanceof Dialog) {
            Window parentOwner = window.getOwner();
            if (parentOwner != null) {
                return findIcon(parentOwner);
            }
        }

        return null;
    }


    /**
     * Only changes visibility on Windows; on other platforms this is a no-op.
     */
    public void setVisible(boolean b)
    {
        if(PlatformInfo.isWindows()){
            super.setVisible(b);
        }
    }

    private static class FrameListener extends WindowAdapter
    {
        private final Dialog fDialog;
        private boolean fWasVisible;

        private FrameListener(Dialog dialog)
        {
            fDialog = dialog;
        }

        /**
         * Activating the frame, for example from the taskbar, brings a shown dialog to the front.
         */
        public void windowActivated(WindowEvent e)
        {
            if (fDialog.isVisible()) {
                fDialog.toFront();
            }
        }

        public void windowClosing(WindowEvent evt)
        {
            // Forward the close request to the dialog.
            WindowEvent event = new WindowEvent(fDialog, WindowEvent.WINDOW_CLOSING);
            // Posted as a WINDOW_CLOSING event on the dialog, so the dialog's own close handling
            // decides what happens.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
        }

        public void windowIconified(WindowEvent evt)
        {
            // Records whether the dialog was shown at the moment of minimizing, so deiconifying
            // reopens it only in that case.
            fWasVisible = fDialog.isVisible();
        }

        public void windowDeiconified(WindowEvent evt)
        {
            // Restoring the frame from the minimized state shows the dialog again if it was shown.
            if (fWasVisible) {
                fDialog.setVisible(true);
            }
        }
    }

    /**
     * Mirrors the dialog's visibility on this frame.
     */
    private class DialogListener extends WindowAdapter implements ComponentListener
    {
        public void windowOpened(WindowEvent e)
        {
            if (PlatformInfo.isWindows()) {
                setVisible(true);
            }
        }

        public void windowClosing(WindowEvent evt)
        {
            // Hide this frame shortly after the dialog starts closing.
            if (isVisible()) {
                // The hide waits for a later turn of the event queue plus a 100 ms sleep on the
                // event thread, and is skipped when the frame is already hidden.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException ignored) {
                        }
                        setVisible(false);
                    }
                });
            }
        }

        public void windowClosed(WindowEvent evt)
        {
            // Also hides the frame on close, covering dialogs that close without a closing event
            // and the case where the delayed hide has not yet run.
            setVisible(false);
        }

        public void componentShown(ComponentEvent evt)
        {
            setVisible(true);
        }

        public void componentHidden(ComponentEvent evt)
        {
            setVisible(false);
        }

        public void componentResized(ComponentEvent e) {}

        public void componentMoved(ComponentEvent e) {}
    }

}
