package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.NarrowBevelBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * DTBorderFactory provides borders for desktop components.
 *
 */
class DTBorderFactory
{
    /**
     * Each border is built on first request and then shared by every component that asks. Borders
     * read per-component state at paint time, so one instance serves all.
     */
    private static Border sFrameBorder;
    private static Border sMenuBarBorder;
    private static Border sToolBarBorder;
    private static Border sBottomSeparatorBorder;
    private static Border sConditionalBottomSeparatorBorder;
    private static Border sBottomShadowBorder;

    /**
     * Row indices into the XP color tables; column i of a row is the color of ring i, counted from
     * the outside.
     */
    private static int XP_LEFT = 0;
    private static int XP_TOP = 1;
    private static int XP_RIGHT = 2;
    private static int XP_BOTTOM = 2;

    /**
     * Each table has three rows of four colors; the four columns match the four rings painted by
     * XPFrameBorder inside its 4-pixel insets.
     */
    private static Color [][] XP_ACTIVE_BLUE_BORDER = {
        { new Color(  0,  25, 207 ), new Color(  0,  59, 226 ), new Color( 22, 106, 238 ), new Color(  8,  85, 221 ) },
        { new Color(  0,  89, 232 ), new Color( 61, 149, 255 ), new Color( 43, 144, 255 ), new Color(  1, 108, 254 ) },
        { new Color(  0,  19, 140 ), new Color(  0,  30, 160 ), new Color(  0,  61, 220 ), new Color(  0,  72, 241 ) }
    };
    private static Color [][] XP_INACTIVE_BLUE_BORDER = {
        { new Color( 91, 104, 205 ), new Color(118, 127, 216 ), new Color(117, 140, 221 ), new Color(117, 140, 220 ) },
        { new Color(104, 141, 224 ), new Color(152, 178, 232 ), new Color(157, 185, 235 ), new Color(139, 176, 233 ) },
        { new Color( 79,  83, 188 ), new Color(109, 116, 205 ), new Color(117, 135, 221 ), new Color(117, 134, 220 ) }
    };
    private static Color [][] XP_ACTIVE_GREEN_BORDER = {
        { new Color(171, 141,  94 ), new Color(139, 161, 105 ), new Color(171, 189, 133 ), new Color(164, 178, 127 ) },
        { new Color(139, 161, 105 ), new Color(234, 245, 201 ), new Color(224, 231, 184 ), new Color(191, 203, 146 ) },
        { new Color( 94, 118,  79 ), new Color(137, 155, 109 ), new Color(186, 200, 145 ), new Color(203, 215, 152 ) }
    };
    private static Color [][] XP_INACTIVE_GREEN_BORDER = {
        { new Color(200, 208, 183 ), new Color(208, 214, 189 ), new Color(224, 226, 200 ), new Color(214, 216, 190 ) },
        { new Color(214, 216, 187 ), new Color(241, 241, 218 ), new Color(237, 239, 211 ), new Color(223, 224, 194 ) },
        { new Color(183, 189, 171 ), new Color(190, 195, 175 ), new Color(215, 219, 193 ), new Color(221, 226, 197 ) }
    };
    private static Color [][] XP_ACTIVE_SILVER_BORDER = {
        { new Color(102, 102, 126 ), new Color(251, 252, 253 ), new Color(168, 169, 187 ), new Color(102, 102, 126 ) },
        { new Color(102, 102, 126 ), new Color(168, 167, 191 ), new Color(255, 255, 255 ), new Color(215, 216, 226 ) },
        { new Color(102, 102, 126 ), new Color(251, 252, 253 ), new Color(168, 169, 187 ), new Color(102, 102, 126 ) }
    };
    private static Color [][] XP_INACTIVE_SILVER_BORDER = {
        { new Color(201, 201, 215 ), new Color(253, 255, 252 ), new Color(234, 237, 245 ), new Color(201, 201, 215 ) },
        { new Color(186, 186, 197 ), new Color(236, 238, 245 ), new Color(255, 255, 255 ), new Color(236, 238, 245 ) },
        { new Color(201, 201, 215 ), new Color(251, 252, 253 ), new Color(234, 237, 245 ), new Color(201, 201, 215 ) }
    };

    /**
     * Create the desktop frames border.
     */
    static Border createFrameBorder()
    {
        if (sFrameBorder == null) {
        
            // The platform is checked only on the first call; the chosen border is kept from then
            // on.
            if (PlatformInfo.useWindowsXPAppearance())
                sFrameBorder = new XPFrameBorder();
            else if (PlatformInfo.isMacintosh())
                sFrameBorder = new MacFrameBorder();
            else
                sFrameBorder = new BasicFrameBorder();
        }
        
        return sFrameBorder;
    }
    
    /**
     * Create a border for a menubar.
     * Set a bevel border for hightlight lines between the menubar and frame border.
     */
    static Border createMenuBarBorder()
    {
        if (sMenuBarBorder == null) {
        
            // The look and feel is compared by class name and only on the first call, so a later
            // switch keeps the cached border.
            if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
                sMenuBarBorder = BorderFactory.createCompoundBorder(new NarrowBevelBorder(0), 
                                                                    BorderFactory.createEmptyBorder(2, 2, 2, 2));
            else
                sMenuBarBorder = createConditionalBottomSeparatorBorder();
        }
        
        return sMenuBarBorder;
    }
    
    /**
     * Create a border for a toolbar.
     * Set a bevel border for hightlight lines between the toolbar and frame border.
     */
    static Border createToolBarBorder()
    {
        if (sToolBarBorder == null) {
        
            // As for the menubar, the look and feel is sampled only once.
            if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
                sToolBarBorder = new NarrowBevelBorder(0);
            else
                sToolBarBorder = new BasicToolBarBorder();
        }
        
        return sToolBarBorder;
    }

    /**
     * Creates a border to separate the menubar or toolbar from what's on the bottom.
     */
    static Border createBottomSeparatorBorder()
    {
        if (sBottomSeparatorBorder == null)
            sBottomSeparatorBorder = new BottomSeparatorBorder();
            
        return sBottomSeparatorBorder;
    }

    /**
     * Create a border that paints a separator on the bottom edge of a component
     * only when one is needed.
     */
    static Border createConditionalBottomSeparatorBorder()
    {
        if (sConditionalBottomSeparatorBorder == null)
            sConditionalBottomSeparatorBorder = new ConditionalBottomSeparatorBorder();
        
        return sConditionalBottomSeparatorBorder;
    }

    /**
     * Creates a border that will shadow the bottom edge of a component.
     */
    static Border createBottomShadowBorder()
    {
        if (sBottomShadowBorder == null)
            sBottomShadowBorder = new BottomShadowBorder();
        
        return sBottomShadowBorder;
    }

    /**
     * Class BasicFrameBorder
     * A Windows like border for desktop frames.
     *
     */
    static class BasicFrameBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         * @param c A Component.
         * @return An Insets.
         */
        public Insets getBorderInsets(Component c)
        {
            // A fresh Insets on each call, so a caller may change the result without affecting
            // other components.
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         * @param c A Component.
         * @param insets An Insets.
         * @return An Insets.
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Four pixels on each side, one for each ring painted below.
            insets.left = insets.right = insets.top = insets.bottom = 4;
            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         * @param c A Component.
         * @param g A Graphics.
         * @param x An int.
         * @param y An int.
         * @param width An int.
         * @param height An int.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Color oldColor = g.getColor();
            // Inclusive last pixel; for x 0 and width 100, right is 99.
            int right = x + width - 1;
            int bottom = y + height - 1;

            // Outer ring is light on top and left and dark on bottom and right. The dark lines run
            // to the corners, so they cover the ends the light lines leave.
            g.setColor(UIManager.getColor("controlHighlight"));
            g.drawLine(x, y, right - 1, y);
            g.drawLine(x, y, x, bottom - 1);

            // The second ring repeats the pattern one pixel in.
            g.setColor(UIManager.getColor("controlLtHighlight"));
            g.drawLine(x + 1, y + 1, right - 2, y + 1);
            g.drawLine(x + 1, y + 1, x + 1, bottom - 2);

            g.setColor(UIManager.getColor("controlDkShadow"));
            g.drawLine(x, bottom, right, bottom);
            g.drawLine(right, y, right, bottom);

            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(x + 1, bottom - 1, right - 1, bottom - 1);
            g.drawLine(right - 1, y + 1, right - 1, bottom - 1);

            g.setColor(UIManager.getColor("control"));
            // The inner two rings are plain control color; for x 0 and width 100 the rectangles
            // span 2..97 and 3..96.
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.drawRect(x + 3, y + 3, width - 7, height - 7);

            // The Graphics color is restored because the caller keeps painting with the same
            // object.
            g.setColor(oldColor);
        }
    }
    
    /**
     * Class XPFrameBorder
     * A Windows XP like border for desktop frames.
     *
     */
    static class XPFrameBorder extends AbstractBorder implements SelectionDependent
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         * @param c A Component.
         * @return An Insets.
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         * @param c A Component.
         * @param insets An Insets.
         * @return An Insets object.
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.left = insets.right = insets.top = insets.bottom = 4;
            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         * @param c A Component.
         * @param g A Graphics.
         * @param x An int.
         * @param y An int.
         * @param width An int.
         * @param height An int.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Color oldColor = g.getColor();
            int right = x + width - 1;
            int bottom = y + height - 1;

            // Scheme 0 is blue, 1 is green and 2 is silver
            Color [][] colors = XP_INACTIVE_BLUE_BORDER;
            // Any scheme other than 0, 1 or 2 keeps the inactive blue colors whatever the
            // selection.
            switch(PlatformInfo.getWindowsXPScheme()) {
                case 0:
                    // Selection is read at paint time, so one shared border shows each frame's own
                    // state.
                    colors = isFrameSelected(c) ? XP_ACTIVE_BLUE_BORDER : XP_INACTIVE_BLUE_BORDER;
                    break;
                case 1:
                    colors = isFrameSelected(c) ? XP_ACTIVE_GREEN_BORDER : XP_INACTIVE_GREEN_BORDER;
                    break;
                case 2:
                    colors = isFrameSelected(c) ? XP_ACTIVE_SILVER_BORDER : XP_INACTIVE_SILVER_BORDER;
                    break;
            }

            // Each pass paints one ring and moves all four edges one pixel inward; four passes
            // fill the 4-pixel insets.
            for (int i = 0; i < 4; i++, x++, y++, right--, bottom--) {
                g.setColor(colors[XP_LEFT][i]);
                // Each edge starts or stops one pixel short, so the four lines of a ring meet
                // without painting any corner twice.
                g.drawLine(x, y + 1, x, bottom);

                g.setColor(colors[XP_BOTTOM][i]);
                g.drawLine(x + 1, bottom, right, bottom);

                g.setColor(colors[XP_RIGHT][i]);
                g.drawLine(right, bottom - 1, right, y);

                g.setColor(colors[XP_TOP][i]);
                g.drawLine(x, y, right - 1, y);
            }
            g.setColor(oldColor);
        }
    }

    /**
     * Class MacFrameBorder
     * A mac like pinstripe border for desktop frames.
     *
     */
    static class MacFrameBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Two pixels on each side, matching the two control-colored rectangles.
            insets.left = insets.right = insets.top = insets.bottom = 2;
            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Color oldColor = g.getColor();
            int right = x + width - 1;
            int bottom = y + height - 1;

            g.setColor(UIManager.getColor("control"));
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);

            g.setColor(oldColor);
        }
    }

    /**
     * Crawl up the hierarchy from the given component and extract the selection state of the containing DTSelectable.
     */
    private static boolean isFrameSelected(Component component)
    {
        // Walks parent links up to the nearest DTSelectable; a component with none is painted as
        // selected.
        while (component != null) {
            if (component instanceof DTSelectable)
                return ((DTSelectable)component).isSelected();
            
            component = component.getParent();
        }
        
        return true;
    }
    
    /**
     * Class BottomSeparatorBorder
     * A simple border to separate the menubar or toolbar from what's on the bottom.
     *
     */
    static class BottomSeparatorBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Two pixels at the bottom only, a shadow line above a highlight line; for height 30
            // they fall on rows 28 and 29 below y.
            insets.left = insets.right = insets.top = 0;
            insets.bottom = 2;

            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Color oldColor = g.getColor();

            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);

            g.setColor(UIManager.getColor("controlLtHighlight"));
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

            g.setColor(oldColor);
        }
    }

    /**
     * Class ConditionalBottomSeparatorBorder
     * Behaves like a BottomSeparatorBorder, but only if appropriate.
     *
     */
    static class ConditionalBottomSeparatorBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.left = insets.right = insets.top = 0;
            // Insets and painting call needSeparator the same way, so space is reserved exactly
            // when the lines are drawn. The answer is recomputed on each call and follows toolbar
            // visibility.
            insets.bottom = needSeparator(c) ? 2 : 0;

            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            if (needSeparator(c)) {
                Color oldColor = g.getColor();
    
                g.setColor(UIManager.getColor("controlShadow"));
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
    
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    
                g.setColor(oldColor);
            }
        }

        // Look at the containing window to find out if we want to paint this border.
        
        boolean needSeparator(Component c)
        {
            boolean status = true;

            // A component in no window, or in any window other than a DTSingleClientFrame, always
            // gets the separator.
            Window w = SwingUtilities.windowForComponent(c);

            // The only frame types being checked for here are single client frames.
            // For all other windows, we always show the separator.

            if (w instanceof DTSingleClientFrame) {
                
                DTSingleClientFrame frame = (DTSingleClientFrame)w;
                // A null client, or one that wants a top separator, keeps it; otherwise the
                // separator shows only while a toolbar of the frame is visible.
                DTClient client = frame.getClient();

                // If we have a client and it does not want a separtor, then only show separator
                // if there are any client toolbars visible.

                if (client == null || client.wantsTopSeparator())
                    status = true;
                else if (frame.getToolBarContainer().isAnyToolBarVisible())
                    status = true;
                else
                    status = false;
            }

            return status;
        }
    }

    /**
     * Class BottomShadowBorder
     * Displays a graphic border on the bottom edge of the component to give the appearance of a shadow.
     *
     */
    static class BottomShadowBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.left = insets.right = insets.top = 0;
            // A single shadow line on the last row, with no highlight line, unlike the separator
            // borders.
            insets.bottom = 1;

            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            Color oldColor = g.getColor();

            g.setColor(UIManager.getColor("controlShadow"));
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);

            g.setColor(oldColor);
        }
    }

    /**
     * Class BasicToolBarBorder
     * A simple border to separate the menubar or toolbar from what's on the bottom.
     *
     */
    static class BasicToolBarBorder extends AbstractBorder
    {
        /**
         * Overrides AbstractBorder.getBorderInsets(Component).
         */
        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        /**
         * Overrides AbstractBorder.getBorderInsets(Component, Insets).
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.left = insets.right = insets.top = 0;
            // Same rule as the conditional separator: space is reserved only when the lines will
            // be drawn.
            insets.bottom = needSeparator(c) ? 2 : 0;

            return insets;
        }

        /**
         * Overrides AbstractBorder.paintBorder(Component, Graphics, int, int, int, int).
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            if (needSeparator(c)) {
                Color oldColor = g.getColor();
    
                g.setColor(UIManager.getColor("controlShadow"));
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
    
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    
                g.setColor(oldColor);
            }
        }
        
        boolean needSeparator(Component c)
        {
            boolean status = true;

            // A toolbar followed by a visible one always gets the separator; only the last visible
            // toolbar consults its client or frame.
            if (!isLastVisible(c)) {
                status = true;
            } else {
            
                DTClient client = null;
    
                // If we are a client frame toolbar then use wantsTopSeparator() to figure it out.
                // If we are in the main frame then it depends on its nested child.
                // Otherwise, we don't want a separator.
    
                DTInternalFrame iframe = (DTInternalFrame)SwingUtilities.getAncestorOfClass(DTInternalFrame.class, c);
    
                // A client frame asks its own client; other internal frames look for a maximized
                // document, and no internal frame ancestor leaves client null.
                if (iframe instanceof DTClientFrame) {
    
                    client = ((DTClientFrame)iframe).getClient();
    
                } else if (iframe != null) {
    
                    // If this is a group frame or a docuements frame in arrangement 1 then ask for
                    // the maximized client; if that is not null then check if it wants a separator.

                    DTDocumentContainer container = null;
    
                    if (iframe instanceof DTGroupFrame)
                        container = ((DTGroupFrame)iframe).getDocumentContainer();
                    else if (iframe instanceof DTDocumentsFrame)
                        container = ((DTDocumentsFrame)iframe).getDocumentContainer();

                    // Only arrangement 1 supplies a client from the container; in any other
                    // arrangement client stays null.
                    if (container != null && container.getArrangement() == 1)
                        client = container.getMaximizedDocument();
                }
    
                if (client != null && client.wantsTopSeparator()) {
                    status = true;
                    
                } else {

                    // Getting here means we have no client or one that does not want a separator.

                    status = false;

                    // Without a client that wants it, the separator is off unless this is in the
                    // main frame. There it follows the nested child: on for a group frame,
                    // otherwise on while that internal frame shows a toolbar.
                    DTMultipleClientFrame mframe = (DTMultipleClientFrame)SwingUtilities.getAncestorOfClass(DTMultipleClientFrame.class, c);
					
					if (mframe != null && mframe.isMainFrame()) {
                        
                        DTContainer nest = mframe.getNestChild();
                        
						if (nest instanceof DTGroupFrame) {
                            status = true;
							
						} else if (nest instanceof DTInternalFrame) {
                            status = ((DTInternalFrame)nest).isAnyToolBarVisible();
						}
					}
                }
            }
            
            return status;
        }

        /**
         * True only when c sits in a DTToolBarContainer, is visible, and no visible sibling comes
         * after it; a c not found among the children also yields false.
         */
        boolean isLastVisible(Component c)
        {
            boolean status = false;
            Container parent = c.getParent();

            // If the parent is not a toolbar container then it is not treated
            // as the last visible toolbar.

            if (parent instanceof DTToolBarContainer) {

                // The toolbars are contained by the toolbar container.
                // Walk back from the end; a visible toolbar after us means we are not the last visible one.

                for (int i = parent.getComponentCount()-1; i >= 0; i--) {

                    Component toolbar = parent.getComponent(i);
                    // Reaching c before any visible later sibling makes the answer c's own
                    // visibility.
                    if (toolbar == c) {
                        status = c.isVisible();
                        break;
                    }
                    // A visible sibling after c ends the walk with false.
                    if (toolbar.isVisible())
                        break;
                }
            }
            return status;
        }
    }

    /**
     * Interface SelectionDependent
     * Implemented by borders which need to adjust their graphics based on the selection state
     * of the containing component.
     *
     */
    interface SelectionDependent {
    }
}
