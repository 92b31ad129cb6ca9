package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * This class is used to compose a "grip" component that can be placed on a toolbar
 *
 */
public class MJGrip extends JComponent
{
    // not part of public API
    private boolean fDrawGripper = true;
    private boolean fDrawGradient = false;
    private int fOrientation;
    private static final String UI_CLASS_ID = "GripUI";
    private static final String COMMON_UI_CLASS = "com.mathworks.mwswing.MJGrip$CommonUI";
    private static final String MAC_UI_CLASS = "com.mathworks.mwswing.MJGrip$MacUI";

    static {
        UIDefaults defaults = UIManager.getDefaults();
        if (PlatformInfo.isMacintosh()) {
            defaults.put(UI_CLASS_ID, MAC_UI_CLASS);
        }
        else {
            defaults.put(UI_CLASS_ID, COMMON_UI_CLASS);
        }
    }
    /**
     * Constructor that defaults to vertical orientation
     */
    public MJGrip()
    {
        this(JToolBar.VERTICAL);
    }

    /**
     * Constructor
     *
     * @param aOrientation has to be either <code>SwingConstants.HORIZONTAL</code> or
     *            <code>SwingConstants.VERTICAL</code>.
     */
    public MJGrip(int aOrientation)
    {
        fOrientation = aOrientation;
        // These should match up with the grip and gap size.
        // width = 6 + 0 = 6
        // height = 6 + 0 = 6
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        updateUI();
    }

    /**
     * Makes the receiver such that dragging it will move <code>aComponent</code> around.
     */
    public void setComponentToMove(Component aComponent)
    {
        if (aComponent == null) {
            throw new IllegalArgumentException("component cannot be null");
        }
        ComponentMover cm = new ComponentMover(aComponent);
        addMouseListener(cm);
        addMouseMotionListener(cm);
    }

    public int getOrientation()
    {
        return fOrientation;
    }

    public void setOrientation(int aOrientation)
    {
        if (aOrientation != fOrientation) {
            fOrientation = aOrientation;
            revalidate();
        }
        
    }

    public void updateUI()
    {
        setUI(UIManager.getUI(this));
    }

    @Override
    public String getUIClassID()
    {
        return UI_CLASS_ID;
    }

    /**
     * @return the preferred thickness of the receiver.
     */
    public static int getPreferredThickness()
    {
        Object value = UIManager.getDefaults().get(UI_CLASS_ID);
        if (value == MAC_UI_CLASS) {
            return MacUI.PREFERRED_THICKNESS;
        }
        else {
            return CommonUI.PREFERRED_THICKNESS;
        }
    }

    // inner class for "ui" of the toolbar grip
    private static abstract class BasicUI extends ComponentUI
    {

        private final int fPreferredThickness;

        private BasicUI(int aPreferredthickness)
        {
            fPreferredThickness = aPreferredthickness;
        }
        
        public abstract Color getBackground();

        public Dimension getMaximumSize(JComponent c)
        {
            Dimension maxSize = getPreferredSize(c);
            if (((MJGrip)c).getOrientation() == JToolBar.VERTICAL) {
                maxSize.height = Integer.MAX_VALUE;
            }
            else {
                maxSize.width = Integer.MAX_VALUE;
            }
            return maxSize;
        }

        /**
         * Since grip is a fixed with, return the same min as prefered
         */
        public Dimension getPreferredSize(JComponent c)
        {
            Insets ins = c.getInsets();
            if (((MJGrip)c).getOrientation() == JToolBar.VERTICAL) {
                return new Dimension(ins.left + ins.right + fPreferredThickness, 0);
            }
            else {
                return new Dimension(0, ins.top + ins.bottom + fPreferredThickness);
            }
        }

        public abstract Paint createPaint(JComponent c);

        public final void paint(Graphics g, JComponent c)
        {
            int width = c.getWidth();
            int height = c.getHeight();
            Insets ins = c.getInsets();
            MJGrip grip = (MJGrip)c;
            paintBackground(g, ins.left, ins.top,
                width - ins.left - ins.right,
                height - ins.top - ins.bottom);
            if (grip.getShouldDrawGradient()) {
                paintGradient(g, 0, 0, width, height, createPaint(grip));
                paintBorder(g, 0, 0, width, height);
            }
            if (grip.getShouldDrawGripper()) {
                paintGripper(g, ins.left, ins.top, 
                    width - ins.left - ins.right,
                    height - ins.top - ins.bottom);
            }
        }

        public final void paintBackground(Graphics g, 
            int x, int y, int w, int h) {
            Color c = g.getColor();
            g.setColor(getBackground());
            g.fillRect(x, y, w, h);
            g.setColor(c);
        }

        public final void paintGradient(Graphics g,
            int x, int y, int w, int h, Paint paint) {
            Graphics2D g2d = (Graphics2D)g;
            Paint savePaint = g2d.getPaint();
            g2d.setPaint(paint);
            g.fillRect(x, y, w, h);
            g2d.setPaint(savePaint);
        }

        public final void paintBorder(Graphics g, 
            int x, int y, int w, int h) {
            Color c = g.getColor();
            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(x, h - 1, w, h - 1);
            g.setColor(c);
        }

        public abstract void paintGripper(Graphics g, 
            int x, int y, int w, int h);

    } // class BasicUI

    // inner class for "ui" of the toolbar grip
    public static class CommonUI extends BasicUI
    {
        
        private static final int PREFERRED_THICKNESS = 6;

        public static ComponentUI createUI(JComponent c)
        {
            return new CommonUI();
        }

        public CommonUI()
        {
            super(PREFERRED_THICKNESS);
        }
 
        public Paint createPaint(JComponent c)
        {
            Color startColor = ColorUtils.fade(
                UIManager.getColor("InternalFrame.activeTitleBackground"));
            Color endColor = ColorUtils.intensify(
                UIManager.getColor("InternalFrame.activeTitleBackground"));
            if (!isParentWindowFocused(c)) {
                Color cs = UIManager.getColor("control");
                Color ce = UIManager.getColor("control");
                float[] hsbs = Color.RGBtoHSB(
                    cs.getRed(), cs.getGreen(), cs.getBlue(), null);
                float[] hsbe = Color.RGBtoHSB(
                    ce.getRed(), ce.getGreen(), ce.getBlue(), null);
                hsbs[2] = 1.25f * hsbs[2];
                if (hsbs[2] > 1.0f) {
                    hsbs[2] = 1.0f;
                }
                hsbe[2] = 0.85f * hsbe[2];
                startColor = Color.getHSBColor(hsbs[0], hsbs[1], hsbs[2]);
                endColor = Color.getHSBColor(hsbe[0], hsbe[1], hsbe[2]);
            }
            return new GradientPaint(0, 0, startColor,
                0, c.getHeight(), endColor, true);
        }

        public Color getBackground()
        {
            return UIManager.getColor("control");
        }
        
        private Color getLight()
        {
            return MJUtilities.isHighContrast() ? ColorUtils.getBlackOrWhiteContrasting(getBackground()) : getBackground().brighter();
        }

        private Color getDark()
        {
            return MJUtilities.isHighContrast() ? ColorUtils.getBlackOrWhiteContrasting(getLight()) : getBackground().darker();
        }

        public void paintGripper(Graphics g, int x, int y, int w, int h)
        {
            boolean vertical = (h > w);
            Color color = g.getColor();
            g.setColor(getLight());
            paintPatches(g, vertical, 
                x + ((vertical) ? 1 : 0), y + 1, w, h);
            g.setColor(getDark());
            paintPatches(g, vertical, 
                x  + ((vertical) ? 0 : 1), y + 0, w, h);
            g.setColor(color);
        }

        private void paintPatches(Graphics aGraphics, boolean vertical,
            int xo, int yo, int w, int h)
        {
            int cw = w / 3;
            int ch = h / 3;
            int ysr = (vertical) ? 0 : 1;
            for (int xi = 0, xr = xo; xi < cw; xi++, xr += 3) {
                int yr = yo + ysr * 3;
                for (int yi = ysr; yi < ch && yr <= yo + h + 2; yi += 2, yr += 6) {
                    aGraphics.fillRect(xr, yr, 2, 2);
                }
                ysr = 1 - ysr;
            }
        }

    } // class CommonUI

    public static class MacUI extends BasicUI
    {

        private final static int PREFERRED_THICKNESS = 6;
        private final static Color MAC_STRIPE_COLOR = new Color(125, 125, 125);

        public static ComponentUI createUI(JComponent c) {
            return new MacUI();
        }

        private MacUI()
        {
            super(PREFERRED_THICKNESS);
        }

        public Paint createPaint(JComponent c) {
            Color cs = ColorUtils.MAC_ACTIVE_MIDDLE_COLOR;
            Color ce = ColorUtils.MAC_ACTIVE_BOTTOM_COLOR;
            if (!isParentWindowFocused(c)) {
                cs = ColorUtils.MAC_INACTIVE_MIDDLE_COLOR;
                ce = ColorUtils.MAC_INACTIVE_BOTTOM_COLOR;
            }
            int y = 4 * getPreferredThickness() / 10;
            return new GradientPaint(0, y, cs,
                0, c.getHeight(), ce, true);
        }

        public Color getBackground() {
            return Color.WHITE;
        }

        public void paintGripper(Graphics g, 
            int x, int y, int w, int h) {
            Graphics2D g2d = (Graphics2D)g;
            int xx = x + w;
            int yy = y + h;
            g.setColor(MAC_STRIPE_COLOR);
            Object oldAntiAliasingHint = g2d.getRenderingHint(
                RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);
            Shape oldClip = g.getClip(); // save the clipping region of Graphics
            g.setClip(x, y, w, h); // define a clipping region at the set point
            if (h < w) { // when the width of the button is bigger than height
                int dx = ((h / 4) * 4) + 1;
                for (int xi = x - dx, yi = yy, xf = xi + h, yf = y; xi < xx; xi += 4, xf += 4) {
                    g.drawLine(xi, yi, xf, yf); 
                }  
            } 
            else { // when the height of the button is bigger than the width
                int dy = ((w / 4) * 4) + 1;
                for (int xi = xx, yi = y - dy, xf = x, yf = yi + w; yi < yy; yi += 4, yf += 4) {
                    g.drawLine(xi, yi, xf, yf);
                }
            }
            g.setClip(oldClip); // restore the old clipping region
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasingHint);
        }

    } // class MacUI

    static private boolean isParentWindowFocused(JComponent c) {
        Window window = SwingUtilities.getWindowAncestor(c);
        return (window != null && window.isFocused());
    }

    /**
     * Paints using the supplied graphics object.
     * @param aGraphics Graphics receiver.
     * @param xStart start of rendered area on X direction.
     * @param yStart start of rendered area on Y direction.
     * @param aWidth width of rendered area.
     * @param aHeight height of rendered area.
     */
    public static void paint(Graphics aGraphics, int xStart, int yStart, int aWidth, int aHeight)
    {
        BasicUI ui = PlatformInfo.isMacintosh() ? new MacUI() : new CommonUI();
        ui.paintBackground(aGraphics, xStart, yStart, aWidth, aHeight);
        ui.paintGripper(aGraphics, xStart, yStart, aWidth, aHeight);
    }

    /**
     * Set the flag that shows if the receiver should draw the gradient paint
     * @param aDrawGradient
     */
    public void setShouldDrawGradient(boolean aDrawGradient)
    {
        fDrawGradient = aDrawGradient;
    }

    /**
     * Returns true if the receiver should draw the gradient paint, false otherwise.
     *
     * @return true if the receiver should draw the gradient paint, false otherwise.
     */
    public boolean getShouldDrawGradient()
    {
        return fDrawGradient;
    }

    /**
     * Set the flag that shows if the receiver should draw the patches
     * @param aDrawGripper
     */
    public void setShouldDrawGripper(boolean aDrawGripper)
    {
        fDrawGripper = aDrawGripper;
    }

    /**
     * Returns true if the receiver should draw the gripper, false otherwise.
     *
     * @return true if the receiver should draw the gripper, false otherwise.
     */
    public boolean getShouldDrawGripper()
    {
        return fDrawGripper;
    }
}
