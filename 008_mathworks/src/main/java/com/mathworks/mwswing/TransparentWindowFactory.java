/*
 * Builds undecorated dialogs that ask for no window shadow: a plain MJDialog or, when transparency
 * is requested, a RobotBasedTransparentDialog that follows its owner window. On Windows and Intel
 * Macs that dialog gets a fully transparent background. On Windows its content pane also paints a
 * screen capture of the area it covers, taken by a shared Robot just before each show. The dialog
 * listens to the owner, disposing itself when the owner is hidden or moved and coming to the front
 * without taking focus when the owner is activated or gains focus. dispose and deParent remove
 * those listeners.
 */
package com.mathworks.mwswing;

import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

/**
 * This factory creates undecorated dialogs that can be transparent on Windows
 * and Intel Macs.  On Windows the transparency is emulated by painting a
 * snapshot of the screen area the dialog covers.
 */
public class TransparentWindowFactory
{
    /**
     * Only overrideIsTransparencySupported changes this, and it is separate from the platform
     * check that isTransparent uses.
     */
    private static boolean sTransparencySupported = false;
    private TransparentWindowFactory()
    {
    }

    /**
     * @return whether or not methods would provide a transparent Window.
     */
    public static boolean isTransparencySupported()
    {
        return(sTransparencySupported);
    }

    public static boolean isTransparent(MJDialog d)
    {
        return d instanceof RobotBasedTransparentDialog && RobotBasedTransparentDialog.isTransparencySupported();
    }

    private static void overrideIsTransparencySupported(boolean b)
    {
        sTransparencySupported = b;
    }

    /**
     * The overloads differ only in owner type and alwaysOnTop; with transparent false the result
     * is a plain MJDialog given the same setup by initWindow.
     */
    public static JDialog createTransparentDialog(Dialog parent, boolean transparent)
    {
        MJDialog d;

        if (transparent) {
            d = new RobotBasedTransparentDialog(parent);
        }
        else {
            d = new MJDialog(parent);
        }

        initWindow(d);

        return(d);
    }

    public static JDialog createTransparentDialog(Dialog parent, boolean alwaysOnTop, boolean transparent)
    {
        MJDialog d;

        if (transparent) {
            d = new RobotBasedTransparentDialog(parent, alwaysOnTop);
        }
        else {
            d = new MJDialog(parent, alwaysOnTop);
        }


        initWindow(d);

        return(d);
    }

    public static JDialog createTransparentDialog(Frame parent, boolean transparent)
    {
        MJDialog d;

        if (transparent) {
            d = new RobotBasedTransparentDialog(parent);
        }
        else {
            d = new MJDialog(parent);

        }

        initWindow(d);

        return(d);
    }

    public static JDialog createTransparentDialog(Frame parent, boolean alwaysOnTop, boolean transparent)
    {
        MJDialog d;

        if (transparent) {
            d = new RobotBasedTransparentDialog(parent, alwaysOnTop);
        }
        else {
            d = new MJDialog(parent, alwaysOnTop);
        }

        initWindow(d);

        return(d);
    }

    /**
     * Runs before the caller can show the dialog, since setUndecorated is allowed only while the
     * dialog is not displayable.
     */
    private static void initWindow(JDialog window)
    {
        window.setUndecorated(true);
        window.getRootPane().putClientProperty("Window.shadow", Boolean.FALSE);
    }

    // Dialog that follows its owner window and is disposed when the owner
    // is hidden or moved.
    private final static class RobotBasedTransparentDialog extends MJDialog
    {
        private Window fOwner;
        private TransparentPanel fContentPane;
        private boolean fTransparent = true;
        private ComponentListener fComponentListener;
        private WindowFocusListener fWindowFocusListener;

        /**
         * Shared by every instance; each Windows instance replaces it in initialize, and a failed
         * Robot creation leaves the previous value, possibly null.
         */
        private static Robot sRobot;

        private RobotBasedTransparentDialog(Window owner)
        {
            // The nearest Frame above the owner (or null) owns this dialog. fOwner still tracks
            // the given window for the listeners below.
            super(topFrame(owner));

            fOwner = owner;

            initialize();

            setTransparent(true);
        }

        /**
         * Starts at owner's parent, so owner itself is never returned even when it is a Frame;
         * returns null when no Frame is found.
         */
        private static Frame topFrame(Window owner)
        {
            java.awt.Container parent = owner.getParent();
            while (parent != null && !(parent instanceof Frame))
            {
                parent = parent.getParent();
            }
            return (Frame) parent;
        }

        /**
         * Uses MJDialog's no-argument constructor, so the dialog follows the given window only
         * through fOwner, which must be set before initialize registers listeners on it.
         */
        private RobotBasedTransparentDialog(Window owner, boolean alwaysOnTop)
        {
            setAlwaysOnTop(alwaysOnTop);
            fOwner = owner;

            initialize();

            setTransparent(true);
        }

        /**
         * Runs from the constructors before the dialog is displayable, as setUndecorated requires.
         * Turning it off only switches TransparentPanel back to normal painting and skips
         * snapshots in show; the undecorated state and background stay as they are.
         */
        void setTransparent(boolean b)
        {
            fTransparent = b;

            if (fTransparent && isTransparencySupported()) {
                setUndecorated(true);
                setBackground(new Color(0.0f,0.0f,0.0f,0.0f));
            }
        }

        static boolean isTransparencySupported()
        {
            return PlatformInfo.isIntelMac() || PlatformInfo.isWindows();
        }

        /**
         * The snapshot is taken before super.show, while the screen still shows what lies beneath
         * the dialog, and only if the content pane is still the TransparentPanel; the dialog is
         * then painted at once through getGraphics.
         */
        public void show()
        {
            if (PlatformInfo.isWindows() && fTransparent) {
                if (fContentPane != null && getContentPane() == fContentPane) {
                    fContentPane.takeSnapShot();
                }
            }

            super.show();
            Graphics g = getGraphics();
            paint(g);
            g.dispose();
        }

        public void toFront()
        {
            //
            // Keep this window from taking the focus when it is brought
            // to the front.
            //
            setFocusableWindowState(false);
            super.toFront();
        }

        /**
         * fOwner must already be set. On platforms other than Windows no TransparentPanel is
         * installed, so show never takes a snapshot.
         */
        void initialize()
        {
           if (PlatformInfo.isWindows()) {
                try {
                    sRobot = new Robot();
                }
                catch (AWTException e) {
                    Log.logException(e);
                }

                fContentPane = new TransparentPanel();
                setContentPane(fContentPane);
            }
            else if (PlatformInfo.isIntelMac()) {
                getRootPane(). putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
            }

            fComponentListener = new ComponentAdapter()
                {
                    // Removes itself before disposing; dispose then calls cleanup, whose second
                    // removal has no further effect.
                    public void componentHidden(ComponentEvent e)
                    {
                        fOwner.removeComponentListener(fComponentListener);
                        dispose();
                    }

                    public void componentMoved(ComponentEvent e)
                    {
                        fOwner.removeComponentListener(fComponentListener);
                        dispose();
                    }
                };

            fOwner.addComponentListener(fComponentListener);

            fWindowFocusListener = new WindowAdapter()
                {
                    public void windowActivated(WindowEvent e)
                    {
                        toFront();
                    }

                    public void windowGainedFocus(WindowEvent e)
                    {
                        toFront();
                    }
                };
            fOwner.addWindowFocusListener(fWindowFocusListener);
         }

        /**
         * Stops following the owner without disposing the dialog.
         */
        void deParent()
        {
            cleanup();
        }

        public void dispose()
        {
            cleanup();
            super.dispose();
        }

        /**
         * Guarded on fOwner, so a second call, such as dispose after deParent, does nothing more.
         */
        void cleanup()
        {
            if (fOwner != null) {
                fOwner.removeComponentListener(fComponentListener);
                fOwner.removeWindowFocusListener(fWindowFocusListener);
            }

            fComponentListener = null;
            fWindowFocusListener = null;

            fOwner = null;
        }

        private class TransparentPanel extends MJPanel
        {
            private BufferedImage fImage;

            private TransparentPanel()
            {
                super(new BorderLayout(5, 5));
                setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            }

            protected void paintComponent(Graphics g)
            {
                if (fTransparent) {
                    g.drawImage(fImage, getBounds().x, getBounds().y, null);
                }
                else {
                    super.paintComponent(g);
                }
            }

            /**
             * Captures the dialog's current screen bounds, so they must be set before show; with
             * no Robot or an empty size the previous image is kept.
             */
            private void takeSnapShot()
            {
                // Can't do anything without a Robot...
                if (sRobot == null) {
                    return;
                }

                // Grab the screen contents from where we're about to be in real-estate.
                Rectangle bounds  = RobotBasedTransparentDialog.this.getBounds();

                // Sometimes we don't have any bounds...avoid unnecessary exceptions.
                if (bounds.width <= 0 || bounds.height <= 0) {
                    return;
                }

                Point loc = new Point(bounds.x, bounds.y);

                fImage = sRobot.createScreenCapture(new Rectangle(loc.x, loc.y, bounds.width, bounds.height));
            }
        }
    }
}
