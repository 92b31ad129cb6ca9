/*
 * Provides a corner component that the user drags to resize a target: either the component set by
 * the client or, by default, the nearest Window or JInternalFrame ancestor. The static block
 * registers a platform-specific UI delegate class name under "CornerGripUI", and updateUI asks
 * UIManager for that delegate. BasicUI installs one mouse listener that records the press point
 * and initial size, sets a new size on every drag, and optionally clamps it to the target's
 * minimum size. The listener sets and clears fIsBeingDragged on the grip. The WindowsUI,
 * WindowsXPUI and MacUI subclasses change only the preferred size and the painting.
 */
package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class MJCornerGrip extends JComponent
{
    /**
     * When null, getComponentToResize falls back to searching the ancestors.
     */
    private Component fComponentToResize;
    /**
     * When true, mouseDragged clamps each new size to the target's getMinimumSize.
     */
    private boolean fEnforceMinimumSize;
    /**
     * Written directly by CornerMouseListener on press and release, and read through
     * isBeingDragged.
     */
    private boolean fIsBeingDragged;

    /**
     * Scaled through ResolutionUtils so the Windows grip follows display scaling; the Mac sizes
     * below are fixed at 16.
     */
    private static final int WINDOWS_WIDTH = ResolutionUtils.scaleSize(12);
    private static final int WINDOWS_HEIGHT = ResolutionUtils.scaleSize(16);

    private static final int MAC_HEIGHT = 16;
    private static final int MAC_WIDTH = 16;

    private static final String UI_CLASS_ID = "CornerGripUI";

    private static final Color MAC_BOX_COLOR = new Color(217, 217, 217);
    private static final Color MAC_STRIPE_COLOR = new Color(125, 125, 125);
    private static final Color XP_PATCH_COLOR = new Color(184, 180, 163);

    /**
     * Posted to the native frame at the start and end of a drag, only on Windows below version 10
     * with the native library present.
     */
    private static final int WM_ENTERSIZEMOVE = 561;
    private static final int WM_EXITSIZEMOVE = 562;
    
    /**
     * Runs once when the class loads, before any constructor calls updateUI, so UIManager.getUI
     * can find a delegate class name for UI_CLASS_ID and call its static createUI.
     */
    static
    {
        final UIDefaults defaults = UIManager.getDefaults();
        
        if (PlatformInfo.isWindows())
        {
            if (PlatformInfo.isWindowsModernAppearance())
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsXPUI");
            else
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsUI");
        }
        else if (PlatformInfo.isMacintosh())
        {
            // On the Mac, a different MacUI already registered under this key is kept rather than
            // overwritten.
            if (!"com.mathworks.mlwidgets.actionbrowser.MACCornerGrip$MacUI".equals(defaults.get(UI_CLASS_ID)))
            {
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$MacUI");
            }
        }
        else
        {
            defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$BasicUI");
        }
    }

    /**
     * BasicUI has a zero preferred size and paints nothing, so the grip would be invisible;
     * swapping in WindowsUI gives it a size and visible stripes.
     */
    public static MJCornerGrip createAlwaysVisibleCornerGrip()
    {
        MJCornerGrip instance = new MJCornerGrip();

        // An exact class comparison rather than instanceof, so the Windows, XP and Mac delegates,
        // which all extend BasicUI, are left alone.
        if (instance.getUI().getClass().equals(BasicUI.class))
        {
            instance.setUI(new WindowsUI());
        }

        return instance;
    }

    public MJCornerGrip()
    {
        updateUI();
    }

    /**
     * Returns the ui field inherited from JComponent, which is used by the exact class check in
     * createAlwaysVisibleCornerGrip.
     */
    private ComponentUI getUI()
    {
        return ui;
    }

    public void setComponentToResize(Component aComponent)
    {
        fComponentToResize = aComponent;
    }

    public Component getComponentToResize()
    {
        // Use the component set by the client, otherwise the nearest window or internal frame ancestor.
        if (fComponentToResize != null)
        {
            return fComponentToResize;
        }
        
        Component compToResize = getParent();
        
        // The walk ends at null if no Window or JInternalFrame ancestor exists, for example before
        // the grip is added to a hierarchy.
        while (compToResize != null && 
            !(compToResize instanceof Window) &&
            !(compToResize instanceof JInternalFrame))
        {
            compToResize = compToResize.getParent();
        }
        
        return compToResize;
    }

    public void setEnforceMinimumSize(boolean aEnforceSize)
    {
        fEnforceMinimumSize = aEnforceSize;
    }
    
    public boolean enforceMinimumSize()
    {
        return fEnforceMinimumSize;
    }

    /**
     * @return <code>true</code> if the corner-grip is in the middle of a resize operation.
     * Else, <code>false</code>.
     */
    public boolean isBeingDragged()
    {
        return fIsBeingDragged;
    }


    /**
     * Sets the UI to a new <code>ComponentUI</code>.
     */
    public void updateUI()
    {
        setUI(UIManager.getUI(this));
    }

    /**
     * Returns the UI's class ID as "CornerGripUI".
     */
    public String getUIClassID()
    {
        return UI_CLASS_ID;
    }

    public static class BasicUI extends ComponentUI
    {
        /**
         * One instance serves as both the mouse listener and the motion listener, so install and
         * uninstall must add and remove it in both roles.
         */
        protected MouseInputListener fMouseListener;

        public BasicUI()
        {
            fMouseListener = new CornerMouseListener();
        }

        public static ComponentUI createUI(JComponent aCorner)
        {
            return new BasicUI();
        }

        public void installUI(JComponent aCorner)
        {
            aCorner.addMouseListener(fMouseListener);
            aCorner.addMouseMotionListener(fMouseListener);
        }

        public void uninstallUI(JComponent aCorner)
        {
            aCorner.removeMouseListener(fMouseListener);
            aCorner.removeMouseMotionListener(fMouseListener);
        }

        public Dimension getPreferredSize(JComponent aCorner)
        {
            return new Dimension(0, 0);
        }

        /**
         * aPoint is in the grip's own coordinates, so any point inside the grip gets the
         * south-east resize cursor.
         */
        int getCursorType(JComponent aCorner, Point aPoint)
        {
            return (aCorner.contains(aPoint)) ? Cursor.SE_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
        }

        class CornerMouseListener extends MouseInputAdapter
        {
            /**
             * Caches the last cursor so setCursor runs only on a change; it also gates
             * mouseDragged, which ignores drags unless mouseMoved has set the resize cursor.
             */
            int fCurrentCursor = Cursor.DEFAULT_CURSOR;
            Point fPressedPoint;
            Dimension fInitialSize;
            Component fResizeComponent;
            boolean fChangedBounds = false;

            public void mousePressed(MouseEvent aEvent)
            {
                // Converted to screen coordinates because the grip moves with the window as it
                // grows, so component-relative points would shift during the drag.
                fPressedPoint = aEvent.getPoint();
                MJCornerGrip src = (MJCornerGrip) aEvent.getSource();
                SwingUtilities.convertPointToScreen(fPressedPoint, src);
                fResizeComponent = src.getComponentToResize();
                fInitialSize = fResizeComponent.getSize();
                src.fIsBeingDragged = true;

                // An MJFrame is told when the drag starts and ends, through beginDragResize here
                // and endDragResize on release.
                if (fResizeComponent instanceof MJFrame)
                {
                    MJFrame frame = (MJFrame)fResizeComponent;
                    frame.beginDragResize();
                    
                    if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows() && PlatformInfo.getVersion() < 10)
                    {
                        NativeJava.winPostMessage(frame.getHWnd(), WM_ENTERSIZEMOVE, 0L, 0L);
                    }
                }
            }

            public void mouseReleased(MouseEvent aEvent)
            {
                MJCornerGrip src = (MJCornerGrip) aEvent.getSource();
                src.fIsBeingDragged = false;

                if (fResizeComponent instanceof MJFrame)
                {
                    MJFrame frame = (MJFrame)fResizeComponent;
                    frame.endDragResize();
                    
                    if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows() && PlatformInfo.getVersion() < 10)
                    {
                        NativeJava.winPostMessage(frame.getHWnd(), WM_EXITSIZEMOVE, 0L, 0L);
                    }
                }

                // A final invalidate, validate and repaint runs only if at least one drag actually
                // set a size.
                if (fChangedBounds)
                {
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                    fResizeComponent.repaint();
                    fChangedBounds = false;
                }
                // Clearing the drag state lets mouseExited reset the cursor again and makes later
                // drags no-ops until the next press.
                fResizeComponent = null;
                fPressedPoint = null;
                fInitialSize = null;
            }

            public void mouseExited(MouseEvent aEvent)
            {
                // If a drag is in progress, we need to keep getting mouse motion events, so don't reset cursor.
                if (fResizeComponent == null && fCurrentCursor != Cursor.DEFAULT_CURSOR)
                {
                    ((MJCornerGrip) aEvent.getSource()).setCursor(Cursor.getDefaultCursor());
                    fCurrentCursor = Cursor.DEFAULT_CURSOR;
                }
            }

            public void mouseMoved(MouseEvent aEvent)
            {
                MJCornerGrip corner = (MJCornerGrip) aEvent.getSource();
                int cursor = getCursorType(corner, aEvent.getPoint());
                if (cursor != fCurrentCursor)
                {
                    fCurrentCursor = cursor;
                    corner.setCursor(Cursor.getPredefinedCursor(cursor));
                }
            }

            public void mouseDragged(MouseEvent aEvent)
            {
                // Also ignores drags that did not start with a press on this grip, and moves made
                // while the cursor was still the default.
                if (fCurrentCursor == Cursor.DEFAULT_CURSOR || fResizeComponent == null || fPressedPoint == null)
                    return;

                MJCornerGrip src = (MJCornerGrip) aEvent.getSource();
                
                Point dragPoint = aEvent.getPoint();
                SwingUtilities.convertPointToScreen(dragPoint, src);

                // Example: initial size 400x300, press at screen (500,400), drag to (530,390),
                // giving a new size of 430x290.
                int newWidth = fInitialSize.width + dragPoint.x - fPressedPoint.x;
                int newHeight = fInitialSize.height + dragPoint.y - fPressedPoint.y;
                
                if (src.enforceMinimumSize())
                {
                    // Example: with a minimum of 450x200, the 430x290 above becomes 450x290; only
                    // the dimension below its minimum is raised.
                    Dimension minimumSize = fResizeComponent.getMinimumSize();
                    if (newWidth < minimumSize.width)
                    {
                        newWidth = minimumSize.width;
                    }
                    if (newHeight < minimumSize.height)
                    {
                        newHeight = minimumSize.height;
                    }
                }

                if (fResizeComponent instanceof Window && NativeJava.nativeLibraryExists() &&
                    PlatformInfo.isWindows() && PlatformInfo.getVersion() < 10)
                {
                    // Windows versions below 10: resize the window through the native library.
                    NativeJava.setBounds((Window) fResizeComponent, fResizeComponent.getX(), fResizeComponent.getY(), newWidth, newHeight);
                }
                else
                {
                    // Otherwise, use setSize and reset the layout.
                    fResizeComponent.setSize(newWidth, newHeight);
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                }
                
                // Marks that mouseReleased must do the final layout pass.
                fChangedBounds = true;
            }
        }
    }

    public static class WindowsUI extends BasicUI
    {
        public static ComponentUI createUI(JComponent aCorner)
        {
            return new WindowsUI();
        }

        public Dimension getPreferredSize(JComponent aCorner)
        {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        /**
         * Draws three groups of diagonal lines, each running from the bottom edge to the right
         * edge: one highlight line, then two shadow lines, then a one-pixel gap.
         */
        public void paint(Graphics aGraphics, JComponent aCorner)
        {
            Color origColor = aGraphics.getColor();

            Color highlight = UIManager.getColor("controlLtHighlight");
            Color shadow = UIManager.getColor("controlShadow");

            int w = aCorner.getWidth();
            int h = aCorner.getHeight();

            // The first group starts 12 pixels in from the corner; each iteration advances x and y
            // by 4, so the groups start at w-12, w-8 and w-4.
            int x = w - 12;
            int y = h - 12;
            int starty = h - 1;

            for (int i = 0; i < 3; i++)
            {
                aGraphics.setColor(highlight);
                aGraphics.drawLine(x++, starty, w - 1, y++);
                aGraphics.setColor(shadow);
                aGraphics.drawLine(x++, starty, w - 1, y++);
                aGraphics.drawLine(x++, starty, w - 1, y++);
                x++;
                y++;
            }

            // The caller's colour is restored because the Graphics object is shared with other
            // painting.
            aGraphics.setColor(origColor);
        }
    }

    public static class WindowsXPUI extends BasicUI
    {
        public static ComponentUI createUI(JComponent aCorner)
        {
            return new WindowsXPUI();
        }

        public Dimension getPreferredSize(JComponent aCorner)
        {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        public void paint(Graphics aGraphics, JComponent aCorner)
        {
            Color origColor = aGraphics.getColor();
            int width = aCorner.getWidth();
            int height = aCorner.getHeight();

            // The patches are painted in white first, then repainted one pixel up and left in the
            // patch colour, so the white shows as a highlight offset.
            aGraphics.setColor(Color.white);
            paintPatches(aGraphics, width, height);
            aGraphics.translate(-1, -1);
            aGraphics.setColor(XP_PATCH_COLOR);
            paintPatches(aGraphics, width, height);
            aGraphics.translate(1, 1);

            aGraphics.setColor(origColor);
        }

        private void paintPatches(Graphics aGraphics, int aWidth, int aHeight)
        {
            // Row number patch holds patches minus patch squares, which builds a triangle. When
            // WINDOWS_WIDTH is 12, patches is 3, so the rows from the bottom hold 3, 2 and 1
            // squares, spaced 4 pixels apart.
            final int patches = WINDOWS_WIDTH / 4;
            for (int patch = 0, y = aHeight - 3; patch < patches; patch++, y -= 4)
            {
                for (int patchInRow = patch, x = aWidth - 3; patchInRow < patches; patchInRow++, x -= 4)
                {
                    aGraphics.fillRect(x, y, 2, 2);
                }
            }
        }
    }

    public static class MacUI extends BasicUI
    {
        public static ComponentUI createUI(JComponent aCorner)
        {
            return new MacUI();
        }

        public Dimension getPreferredSize(JComponent aCorner)
        {
            return new Dimension(MAC_WIDTH, MAC_HEIGHT);
        }

        public void paint(Graphics aGraphics, JComponent aCorner)
        {
            Color origColor = aGraphics.getColor();

            int w = aCorner.getWidth();
            int h = aCorner.getHeight();

            aGraphics.setColor(MAC_STRIPE_COLOR);

            Graphics2D g2 = (Graphics2D)aGraphics;
            // The existing antialiasing hint is saved and then restored after drawing, so turning
            // it on does not leak into other painting.
            Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Three antialiased stripes, each moved 4 pixels toward the corner, running from the
            // bottom edge at starty to the right edge at endx.
            int x = w - 11;
            int starty = h - 2;
            int y = h - 11;
            int endx = w - 2;

            for (int i = 0; i < 3; i++)
            {
                aGraphics.drawLine(x, starty, endx, y);
                x += 4;
                y += 4;
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
            aGraphics.setColor(origColor);
        }
    }
}
