package com.mathworks.mwswing;

import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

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

/**
 * A lightweight component that allows the user to drag to resize its parent
 * window. To be usable, this must have a parent Component or an explicitly
 * set component to resize.
 * 
 */
public class MJCornerGrip extends JComponent {
    /** LAF ID. */
    private static final String UI_CLASS_ID = "CornerGripUI"; //$NON-NLS-1$

    /** The component to resize, if set explicitly. */
    protected Component fComponentToResize;
    /** True if the user is actively dragging this Component. */
    protected boolean fIsBeingDragged;

    private static final int WINDOWS_WIDTH = 12;
    private static final int WINDOWS_HEIGHT = 16;
    private static final int MAC_HEIGHT = 16;
    private static final int MAC_WIDTH = 16;
    /** Colors for drawing the Mac boxes. */
    private static final Color MAC_BOX_COLOR = new Color(217, 217, 217);
    private static final Color MAC_STRIPE_COLOR = new Color(125, 125, 125);
    private static final Color XP_PATCH_COLOR = new Color(184, 180, 163);

    /** Windows messages */
    private static final int WM_ENTERSIZEMOVE = 561;
    /**
     * Posted to an MJFrame's native window at the start and end of a drag, only when the native
     * library is present on Windows.
     */
    private static final int WM_EXITSIZEMOVE = 562;

    /////////////////////////////////////////////////////////////////////

    static {
        // Runs once when the class loads, before any constructor calls updateUI. The chosen class
        // name is what UIManager.getUI looks up through getUIClassID.
        UIDefaults defaults = UIManager.getDefaults();

        if (PlatformInfo.isWindows()) {
            if (PlatformInfo.useWindowsXPAppearance()) {
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsXPUI"); //$NON-NLS-1$
            } else {
                defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$WindowsUI"); //$NON-NLS-1$
            }
        } else if (PlatformInfo.isMacintosh()) {
            defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$MacUI"); //$NON-NLS-1$
        } else {
            defaults.put(UI_CLASS_ID, "com.mathworks.mwswing.MJCornerGrip$BasicUI"); //$NON-NLS-1$
        }
    }

    /////////////////////////////////////////////////////////////////////

    /**
     * Default CornerGrip
     */
    public MJCornerGrip() {
        updateUI();
    }

    /**
     * Manually associate a component to this MJCornerGrip. Only needs to be set
     * when the component to resize is not a suitable parent of this grip.
     * 
     * @param c
     *            The component to be link to this MJCornerGrip.
     */
    public void setComponentToResize(Component c) {
        fComponentToResize = c;
    }

    /**
     * Convenience method; return whatever component is being resized. It's
     * usually (some version of) this Component's parent, but it doesn't have to
     * be.
     */
    public Component getComponentToResize() {
        if (fComponentToResize != null) {
            return fComponentToResize;
        }

        Component source = this.getParent();
        // Stops at the first Window or JInternalFrame ancestor. It returns null if there is none,
        // for example before the grip is added; the drag then does nothing.
        while ((source != null) && !(source instanceof Window) && !(source instanceof JInternalFrame)) {
            source = source.getParent();
        }

        return source;
    }

    /**
     * True if the user is dragging this Component.
     */
    public boolean isBeingDragged() {
        return fIsBeingDragged;
    }

    /////////////////////////////////////////////////////////////////////
    // COMPONENT overrides & plumbing

    /**
     * Updated the UI delegate.
     */
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    /**
     * Overridden to return CornerGripUI.
     */
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    /////////////////////////////////////////////////////////////////////
    // UI DELEGATES

    /**
     * An CornerGrip UI delegate.
     */
    public static class BasicUI extends ComponentUI {

        /**
         * installUI and uninstallUI add and remove this same object, so it must not be replaced
         * while installed.
         */
        protected MouseInputListener fMouseListener;

        /**
         * Our constructor.
         */
        public BasicUI() {
            fMouseListener = new CornerMouseListener();
        }

        /**
         * Our factory method.
         */
        public static ComponentUI createUI(JComponent c) {
            return new BasicUI();
        }

        /**
         * Installs the listeners, etc.
         */
        public void installUI(JComponent c) {
            c.addMouseListener(fMouseListener);
            c.addMouseMotionListener(fMouseListener);
        }

        /**
         * Uninstalls listeners, etc.
         */
        public void uninstallUI(JComponent c) {
            c.removeMouseListener(fMouseListener);
            c.removeMouseMotionListener(fMouseListener);
        }

        public Dimension getPreferredSize(JComponent c) {
            // At this preferred size the grip takes no room and paints nothing. If layout leaves
            // it at 0 by 0, contains() is never true and no drag resizes.
            return new Dimension(0, 0);
        }

        /**
         * Returns the resize cursor inside the grip, the default cursor elsewhere.
         */
        int getCursorType(JComponent c, Point p) {
            // A drag resizes only once mouseMoved has set the resize cursor here. A press made
            // before any move leaves fCurrentCursor at default, so that drag does nothing.
            return c.contains(p) ? Cursor.SE_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR;
        }

        /**
         * The Mouse Listener...
         */
        class CornerMouseListener extends MouseInputAdapter {
            int fCurrentCursor;
            Point fLastPoint;
            Component fResizeComponent;
            boolean fChangedBounds;

            public CornerMouseListener() {
                fCurrentCursor = Cursor.DEFAULT_CURSOR;
            }

            /**
             * Cache the start of the drag, and find the window to resize.
             */
            public void mousePressed(MouseEvent e) {
                // Points are kept in screen coordinates because the grip moves with the corner as
                // the window grows; deltas in grip coordinates would shift after every resize.
                fLastPoint = e.getPoint();
                MJCornerGrip cmp = (MJCornerGrip) e.getSource();
                SwingUtilities.convertPointToScreen(fLastPoint, cmp);

                // The target is found once at press time and kept until release.
                fResizeComponent = cmp.getComponentToResize();
                cmp.fIsBeingDragged = true;

                if (fResizeComponent instanceof MJFrame) {
                    ((MJFrame) fResizeComponent).beginDragResize();
                    if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                        NativeJava.winPostMessage(((MJFrame) fResizeComponent).getHWnd(), WM_ENTERSIZEMOVE, 0, 0);
                    }
                }
            }

            /**
             * Clear fLastPoint.
             */
            public void mouseReleased(MouseEvent e) {
                MJCornerGrip corner = (MJCornerGrip) e.getSource();
                corner.fIsBeingDragged = false;

                if (fResizeComponent instanceof MJFrame) {
                    ((MJFrame) fResizeComponent).endDragResize();
                    if (NativeJava.nativeLibraryExists() && PlatformInfo.isWindows()) {
                        NativeJava.winPostMessage(((MJFrame) fResizeComponent).getHWnd(), WM_EXITSIZEMOVE, 0, 0);
                    }
                }

                // The window must still have the same top-left corner,
                // so just invalidate it.
                if (fChangedBounds) {
                    fResizeComponent.invalidate();
                    fResizeComponent.validate();
                    fResizeComponent.repaint();
                    fChangedBounds = false;
                }

                // Clearing the target ends the drag. Later drags do nothing until the next press,
                // and mouseExited can reset the cursor again.
                fResizeComponent = null;
                fLastPoint = null;
            }

            /**
             * Reset the cursor.
             */
            public void mouseExited(MouseEvent e) {
                // The cursor is not reset while a drag is in progress, so leaving the grip
                // mid-drag keeps the resize cursor and the drag going.
                if ((fResizeComponent == null) && (fCurrentCursor != Cursor.DEFAULT_CURSOR)) {
                    MJCornerGrip cmp = (MJCornerGrip) e.getSource();

                    fCurrentCursor = Cursor.DEFAULT_CURSOR;
                    cmp.setCursor(Cursor.getDefaultCursor());
                }
            }

            /**
             * Set the cursor.
             */
            public void mouseMoved(MouseEvent e) {
                MJCornerGrip cmp = (MJCornerGrip) e.getSource();
                int nCursor = getCursorType(cmp, e.getPoint());

                // setCursor is called only when the cursor type changes.
                if (nCursor != fCurrentCursor) {
                    fCurrentCursor = nCursor;
                    cmp.setCursor(Cursor.getPredefinedCursor(nCursor));
                }
            }

            /**
             * Resize the component.
             */
            public void mouseDragged(MouseEvent e) {
                // only resize while the resize cursor is showing
                if ((fCurrentCursor != Cursor.DEFAULT_CURSOR) && (fResizeComponent != null)) {

                    // check for first drag event
                    MJCornerGrip cmp = (MJCornerGrip) e.getSource();
                    // With no recorded start this event only records one; resizing starts with the
                    // next event.
                    if (fLastPoint == null) {
                        fLastPoint = e.getPoint();
                        SwingUtilities.convertPointToScreen(fLastPoint, cmp);
                    } else {
                        Point currPoint = e.getPoint();
                        SwingUtilities.convertPointToScreen(currPoint, cmp);

                        // The window's top-left corner will be const.
                        // Just set the size.
                        int width = fResizeComponent.getWidth();
                        int height = fResizeComponent.getHeight();
                        // The delta is applied per event, so it accumulates. For example, width
                        // 400, last x 1000 and current x 1012 give width 412, and the next event
                        // measures from 1012.
                        width += (currPoint.x - fLastPoint.x);
                        height += (currPoint.y - fLastPoint.y);

                        // The native path keeps the current x and y and only changes the size. The
                        // Swing path validates at once so the layout follows the drag.
                        if ((fResizeComponent instanceof Window) && NativeJava.nativeLibraryExists()
                                && PlatformInfo.isWindows()) {
                            NativeJava.setBounds((Window) fResizeComponent, fResizeComponent.getX(), fResizeComponent
                                    .getY(), width, height);
                        } else {
                            fResizeComponent.setSize(width, height);
                            fResizeComponent.invalidate();
                            fResizeComponent.validate();
                        }

                        // Revalidate the component when the drag ends.
                        fChangedBounds = true;

                        // Update the state
                        fLastPoint = currPoint;
                    }
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////

    /**
     * The NT UI delegate.
     */
    public static class WindowsUI extends BasicUI {
        /**
         * Our factory method.
         */
        public static ComponentUI createUI(JComponent c) {
            return new WindowsUI();
        }

        public Dimension getPreferredSize(JComponent c) {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        /**
         * Paints three groups of diagonal highlight and shadow lines.
         */
        public void paint(Graphics g, JComponent c) {
            // At 12 by 16 the first line runs from (0,15) to (11,4). Each group has one highlight
            // line and two shadow lines, then a gap, so x and the end y both advance 4 per group
            // and every line stays at 45 degrees.
            Color origColor = g.getColor();
            Color top = UIManager.getColor("controlLtHighlight"); //$NON-NLS-1$
            Color bot = UIManager.getColor("controlShadow"); //$NON-NLS-1$

            int width = c.getWidth();
            int height = c.getHeight();
            int x = width - WINDOWS_WIDTH;
            int y = height - 1;
            int totalWidth = width - 1;
            int totalHeight = height - WINDOWS_WIDTH;

            for (int i = 0; i < 3; i++) {
                g.setColor(top);
                g.drawLine(x++, y, totalWidth, totalHeight++);
                g.setColor(bot);
                g.drawLine(x++, y, totalWidth, totalHeight++);
                g.drawLine(x++, y, totalWidth, totalHeight++);
                x++;
                totalHeight++;
            }

            g.setColor(origColor);
        }
    }

    /////////////////////////////////////////////////////////////////////

    /**
     * The Windows XP UI...
     */
    public static class WindowsXPUI extends BasicUI {
        public static ComponentUI createUI(JComponent c) {
            return new WindowsXPUI();
        }

        public Dimension getPreferredSize(JComponent c) {
            return new Dimension(WINDOWS_WIDTH, WINDOWS_HEIGHT);
        }

        /**
         * Paints the patches in white, then again in the patch color offset by one pixel.
         */
        public void paint(Graphics g, JComponent c) {
            Color origColor = g.getColor();
            int width = c.getWidth();
            int height = c.getHeight();

            // The white pass goes first, then the patch colour one pixel up and left covers it,
            // leaving a white edge below and to the right. The translate is undone so later
            // painting is not offset.
            g.setColor(Color.white);
            paintPatches(g, width, height);
            g.translate(-1, -1);
            g.setColor(XP_PATCH_COLOR);
            paintPatches(g, width, height);
            g.translate(+1, +1);

            g.setColor(origColor);
        }

        /**
         * Paints 6 little boxes in a triangle at the bottom-right corner: three
         * along the bottom and three along the right edge, sharing the corner box.
         */
        private void paintPatches(Graphics g, int width, int height) {
            // Each row starts at the right edge and has 3 - yIndex boxes. At 12 by 16 the rows are
            // at y 13, 9 and 5 with x 9,5,1, then 9,5, then 9: 6 boxes in a staircase.
            for (int yIndex = 0, y = height - 3; yIndex < 3; yIndex++, y -= 4) {
                for (int xIndex = yIndex, x = width - 3; xIndex < 3; xIndex++, x -= 4) {
                    g.fillRect(x, y, 2, 2);
                }
            }
        }

    }

    /////////////////////////////////////////////////////////////////////

    /**
     * The Mac UI.
     */
    public static class MacUI extends BasicUI {
        public static ComponentUI createUI(JComponent c) {
            return new MacUI();
        }

        public Dimension getPreferredSize(JComponent c) {
            return new Dimension(MAC_WIDTH, MAC_HEIGHT);
        }

        public void paint(Graphics g, JComponent c) {
            Color origColor = g.getColor();
            int width = c.getWidth();
            int height = c.getHeight();
            // Zero at the Mac 16 by 16 size. A grip taller than it is wide pushes the square box
            // down to the bottom.
            int vertOffset = height - width;

            // Clear out the entire box
            g.setColor(Color.white);
            g.fillRect(0, vertOffset, width, height);

            // Draw the box edges
            g.setColor(MAC_BOX_COLOR);
            g.drawLine(1, 1 + vertOffset, width - 1, 1 + vertOffset);
            g.drawLine(1, 1 + vertOffset, 1, height - 1);

            g.setColor(MAC_STRIPE_COLOR);

            // Antialias the stripes, restoring the previous hint afterwards.
            Graphics2D g2 = (Graphics2D) g;
            // The old hint is saved so the shared Graphics is not left antialiased for later
            // painting.
            Object renderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // At 16 by 16 the stripes are (5,14)-(14,5), (9,14)-(14,9) and (13,14)-(14,13). Each
            // one is shorter, and all end on the bottom and right edges.
            int x0 = width - 11;
            int y1 = height - 2;
            int x1 = width - 2;
            int y0 = height - 11;

            for (int i = 0; i < 3; i++) {
                g.drawLine(x0, y1, x1, y0);
                x0 = x0 + 4;
                y0 = y0 + 4;
            }

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
            g.setColor(origColor);
        }
    }
}
