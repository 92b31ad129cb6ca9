package com.mathworks.mlwidgets.actionbrowser;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.tooltip.BalloonToolTip;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;

/**
 * This class is a simulated transparent MDialog used to create overlay.
 */
public final class TransparentDialog
    extends MJDialog
{
    private TransparentPanel fContentPane;
    private boolean fTransparent = true;
    private java.awt.Dialog fDialogOwner = null;
    private java.awt.Frame fFrameOwner = null;
    private ComponentListener fComponentListener;
    private WindowFocusListener fWindowFocusListener;
    private static Robot sRobot;

    public TransparentDialog(java.awt.Dialog aDialogOwner)
    {
        // get a handle to the top level Frame of the app and set it as the owner
        super(topFrame(aDialogOwner));
        
        this.setUndecorated(true);
        this.fDialogOwner = aDialogOwner;
        // initOverlay registers its listeners on whichever owner field is already set, so the owner must
        // be assigned before this call.
        initOverlay();
        this.setTransparent(true);
    }

    public TransparentDialog(java.awt.Frame aFrameOwner)
    {
        // get a handle to the top level Frame of the app and set it as the owner
        super((Frame)aFrameOwner.getParent());

        this.setUndecorated(true);
        this.fFrameOwner = aFrameOwner;
        initOverlay();
        this.setTransparent(true);
    }

    private static Frame topFrame(java.awt.Dialog aDialog)
    {
        java.awt.Container parent = aDialog.getParent();
        while (parent != null && !(parent instanceof Frame))
        {
            parent = parent.getParent();
        }
        return (Frame)parent;
    }

    TransparentDialog(java.awt.Dialog aDialogOwner, boolean aIsMenu)
    {
        // Menu should always be on top it it is Popup.
        this.setAlwaysOnTop(aIsMenu);

        this.setUndecorated(true);
        this.fDialogOwner = aDialogOwner;
        initOverlay();
        this.setTransparent(true);
    }

    TransparentDialog(java.awt.Frame aFrameOwner, boolean aIsMenu)
    {
        // Tooltip should always be on top it it is Popup.
        this.setAlwaysOnTop(aIsMenu);

        this.setUndecorated(true);
        this.fFrameOwner = aFrameOwner;
        initOverlay();
        this.setTransparent(true);
    }

    /**
     * If dialog owner is of type java.awt.Dialog, then return it's bounds.
     * else return null.
     *
     * @return Bounds of components that has been set as owner.
     */
    Rectangle getOwnerBounds()
    {
        // For frame owners this always returns null.
        if (fDialogOwner != null)
        {
            return fDialogOwner.getBounds();
        }
        return null;
    }

    /**
     * Simulate transparent dialog.
     *
     * @param aShouldTransparent Should the dialog be transparent.
     */
    void setTransparent(boolean aShouldTransparent)
    {
        fTransparent = aShouldTransparent;
        if (fTransparent)
        {
            if (isTransparencySupported())
            {
                // Fully transparent background. On other platforms the background is left
                // unchanged.
                this.setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F));
            }
        }
    }

    /**
     * Is the dialog transparent.
     *
     * @return is current MDialog is transparent
     */
    public boolean getTranparent()
    {
        return fTransparent;
    }

    // Transparency is Supported only for Windows and Intel Macs
    static boolean isTransparencySupported()
    {
        return PlatformInfo.isIntelMac() || PlatformInfo.isWindows();
    }

    public void show()
    {
        // The snapshot is taken only on Windows.
        if (PlatformInfo.isWindows())
        {
            // take snap shot and store it in an image of the content pane. Show it later in the same panel's 
            // paintComponent method.
            if (fTransparent && fContentPane != null)
            {
                // A capture is only useful while our panel is still the content pane. After
                // setContentPane replaces it, nothing would draw the image.
                if (this.getContentPane() == fContentPane)
                {
                    // The capture is taken before super.show(), so it records the screen under the
                    // dialog rather than the dialog itself.
                    fContentPane.takeSnapShot();
                }
            }
        }
        // Do the base class show.
        super.show();
        // Paints straight after showing, so the captured background is drawn at once.
        Graphics g = this.getGraphics();
        this.paint(g);
        g.dispose();
    }

    public void toFront()
    {
        // A transparent dialog is never focusable; otherwise use the tooltip focusability setting.
        if (fTransparent)
        {
            // Keeping a transparent overlay non-focusable stops toFront from taking focus away
            // from the owner.
            this.setFocusableWindowState(false);
        }
        else
        {
            this.setFocusableWindowState(BalloonToolTip.isAlwaysFocusable());
        }
        super.toFront();
    }

    void initOverlay()
    {
        // Content pane initialization is necessary only in case of Windows Platform.
        if (PlatformInfo.isWindows())
        {
            try
            {
                // The Robot is shared by all instances and recreated on each init. If creation
                // fails, the existing value (initially null) is kept, and takeSnapShot then does
                // nothing.
                sRobot = new Robot();
            }
            catch (AWTException e) {/*Ignore*/}
            
            // Replace the content pane with a user designed content pane. This is only for windows.
            fContentPane = new TransparentPanel();
            setContentPane(fContentPane);
        }
        else if (PlatformInfo.isIntelMac())
        {
            JRootPane rootPane = getRootPane();
            // With this set to FALSE, clicking the window background does not drag the window on
            // macOS.
            rootPane.putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        }

        // Dispose the dialog when the owner is hidden or moved.
        fComponentListener = new ComponentAdapter() {

            void removeListenersAndDispose()
            {
                if (fDialogOwner != null)
                {
                    fDialogOwner.removeComponentListener(fComponentListener);
                }
                if (fFrameOwner != null)
                {
                    fFrameOwner.removeComponentListener(fComponentListener);
                }

                // dispose() also runs cleanup, which removes both listeners and clears the owner
                // references.
                dispose();
            }

            public void componentHidden(ComponentEvent e)
            {
                // Unconditionally remove listeners.
                removeListenersAndDispose();
            }

            // The overlay is never repositioned, so any move of the owner disposes it.
            public void componentMoved(ComponentEvent e)
            {
                // Unconditionally remove listeners.
                removeListenersAndDispose();
            }
        };

        // Bring self to front when the owner is activated or gains focus.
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

        // Each constructor sets only one owner. If both were set, the dialog owner would win.
        if (fDialogOwner != null)
        {
            fDialogOwner.addComponentListener(fComponentListener);
            fDialogOwner.addWindowFocusListener(fWindowFocusListener);
        }
        else if (fFrameOwner != null)
        {
            fFrameOwner.addComponentListener(fComponentListener);
            fFrameOwner.addWindowFocusListener(fWindowFocusListener);
        }
    }

    /**
     * This method just sets the owners to null and deregisters the listeners
     * from the owners.
     */
    void deParent()
    {
        // Detaches from the owner but leaves the dialog itself undisposed.
        cleanup();
    }

    /**
     * Release all resources and dispose the current dialog.
     */
    public void dispose()
    {
        cleanup();
        super.dispose();
    }

    void cleanup()
    {
        if (fDialogOwner != null)
        {
            fDialogOwner.removeComponentListener(fComponentListener);
            fDialogOwner.removeWindowFocusListener(fWindowFocusListener);
        }
        if (fFrameOwner != null)
        {
            fFrameOwner.removeComponentListener(fComponentListener);
            fFrameOwner.removeWindowFocusListener(fWindowFocusListener);
        }

        // release references
        fComponentListener = null;
        fWindowFocusListener = null;
        fDialogOwner = null;
        fFrameOwner = null;
    }

    /**
     * This is a panel that provides transparency in case of Windows Platform.
     * This class is exclusively used on Windows platform.
     */
    private class TransparentPanel extends MJPanel
    {
        private BufferedImage fImage;  // Screen grab of the area underneath the dialog

        /**
         * Construct TransparentPanel
         */
        TransparentPanel()
        {
            super(new BorderLayout(5, 5));
            this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }

        /**
         * paint the component
         * @param g graphics object
         */
        protected void paintComponent(Graphics g)
        {
            if (fTransparent)
            {
                // Draws the screen capture taken in show() at the panel's own offset.
                g.drawImage(fImage, getBounds().x, getBounds().y, null);
            }
            else
            {
                super.paintComponent(g);
            }
        }

        private void takeSnapShot()
        {
            if (sRobot == null)
            {
                return;  // Bail out, snapshot can't be taken
            }

            //Take a screen shot. Note that the actual component doesn't have to be visible to take a snapshot. Good.
            Rectangle bAreaRect = TransparentDialog.this.getBounds();

            // Note: sometimes this is 0
            if ((bAreaRect.width <= 0) || (bAreaRect.height <= 0))
            {
                return;
            }

            // Grab the pixels under the dialog
            Point bGrabPoint = new Point(bAreaRect.x, bAreaRect.y);
            fImage = sRobot.createScreenCapture(new Rectangle(bGrabPoint.x, bGrabPoint.y, bAreaRect.width, bAreaRect.height));
        }
    }
}
