/*
 * Builds, caches and defines the Border objects that the desktop puts around frames, docked
 * frames, menu bars, tool bars and separator strips. Each static create method builds its border
 * on its first call and returns that same instance afterward, so one border object is shared by
 * many components and keeps no per-component state. Instead, getBorderInsets and paintBorder
 * inspect the component they are given on every call: its client properties, its ancestors, or the
 * selection state of the nearest DTSelectable ancestor. The plain frame border is picked from the
 * appearance reported by PlatformInfo, and every paintBorder that changes the Graphics color puts
 * the previous color back before returning.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJGrip;
import com.mathworks.mwswing.NarrowBevelBorder;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Area;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Factory for Border objects used by the desktop.
 */
class DTBorderFactory {
    /**
     * Each cached border stays null until its create method first runs; from then on that method
     * returns the stored instance.
     */
    private static Border sFrameBorder; 
    private static Border sBrandedFrameBorder; 
    private static Border sDockedFrameBorder;
    private static Border sBrandedDockedFrameBorder;
    private static Border sMenuBarBorder;
    private static Border sToolBarBorder;
    private static Border sToolBarContainerBorder;
    private static Border sTopSeparatorBorder;
    private static Border sBottomSeparatorBorder;
    private static Border sConditionalBottomSeparatorBorder;
   
    /**
     * Branded frames always get BrandedFrameBorder whatever the platform. For other frames the
     * platform choice is made once, on the first call, and later calls return that cached border
     * without checking the appearance again.
     */
    static Border createFrameBorder(boolean isBranded) {
        if (isBranded) {
            if (sBrandedFrameBorder == null) {
                sBrandedFrameBorder = new BrandedFrameBorder();
            } 
            return sBrandedFrameBorder; 
        }
        if (sFrameBorder == null) {
            // The checks run in order XP, Vista, Mac; any appearance that matches none of them
            // gets BasicFrameBorder.
            if (PlatformInfo.isWindowsXPAppearance()) {
                sFrameBorder = new XPFrameBorder();
            } else if (PlatformInfo.isWindowsVistaAppearance()) {
                // Vista uses the XP border
                sFrameBorder = new XPFrameBorder();
            } else if (PlatformInfo.isMacintosh()) {
                sFrameBorder = new MacFrameBorder();
            } else {
                sFrameBorder = new BasicFrameBorder();
            }
        }
        return sFrameBorder;
    }

    /**
     * Branded and unbranded docked frames use two separate cached DockedFrameBorder instances that
     * differ only in the fBranded flag passed to the constructor.
     */
    static Border createDockedFrameBorder(boolean isBranded) {
        if (isBranded) {
            if (sBrandedDockedFrameBorder == null) {
                sBrandedDockedFrameBorder= new DockedFrameBorder(true);   
            } 
            return sBrandedDockedFrameBorder; 
        }
        if (sDockedFrameBorder == null) {
            sDockedFrameBorder= new DockedFrameBorder(false);
        }
        return sDockedFrameBorder;
    }

    static Border createMenuBarBorder() {
        if (sMenuBarBorder == null) {
            // Menu bars use the conditional bottom separator border.
            sMenuBarBorder = createConditionalBottomSeparatorBorder();
        }
        return sMenuBarBorder;
    }

    static Border createToolBarBorder() {
        if (sToolBarBorder == null) {
            sToolBarBorder = new BasicToolBarBorder();
        }
        return sToolBarBorder;
    }

    static Border createToolBarContainerBorder() {
        if (sToolBarContainerBorder == null) {
            sToolBarContainerBorder = new ToolBarContainerBorder();
        }
        return sToolBarContainerBorder;
    }

    static Border createTopSeparatorBorder() {
        if (sTopSeparatorBorder == null) {
            sTopSeparatorBorder = new TopSeparatorBorder();
        }
        return sTopSeparatorBorder;
    }

    static Border createBottomSeparatorBorder() {
        if (sBottomSeparatorBorder == null) {
            sBottomSeparatorBorder = new BottomSeparatorBorder();
        }
        return sBottomSeparatorBorder;
    }

    static Border createConditionalBottomSeparatorBorder() {
        if (sConditionalBottomSeparatorBorder == null) {
            sConditionalBottomSeparatorBorder = new ConditionalBottomSeparatorBorder();
        }
        return sConditionalBottomSeparatorBorder;
    }
    
    /**
     * Has no methods; it is implemented by XPFrameBorder, BrandedFrameBorder and
     * DockedFrameBorder, whose paint code asks isFrameSelected for the component being painted.
     */
    static interface SelectionDependent{} // For special behavior based on selection state.

    /**
     * Fixed 4-pixel border on every side: two bevel rings from the UIManager highlight and shadow
     * colors, then two rings in the "control" color that fill the rest of the inset.
     */
    static class BasicFrameBorder extends AbstractBorder { 
        /**
         * Allocates a fresh Insets and fills it through the two-argument overload, so the values
         * are defined in one place.
         */
        public Insets getBorderInsets(Component com) { 
            return getBorderInsets(com, new Insets(0, 0, 0, 0)); 
        } 
        /**
         * Overwrites all four fields of the caller's Insets and returns that same object.
         */
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 4; 
            insets.top = 4; 
            insets.right = 4; 
            insets.left = 4; 
            return insets; 
        } 
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            Color oldColor = g.getColor();
            // right and bottom are the last pixel column and row inside the border area, not one
            // past the edge.
            int right = x + width - 1;
            int bottom = y + height - 1;

            g.setColor(UIManager.getColor("controlHighlight")); 
            // The highlight lines stop one pixel short of the far corners, so the dark shadow
            // lines drawn next own the bottom-left and top-right corner pixels.
            g.drawLine(x, y,      right - 1, y); 
            g.drawLine(x, y,      x,         bottom - 1); 

            g.setColor(UIManager.getColor("controlLtHighlight")); 
            g.drawLine(x + 1, y + 1, right - 2, y + 1); 
            g.drawLine(x + 1, y + 1, x + 1,     bottom - 2); 

            g.setColor(UIManager.getColor("controlDkShadow")); 
            g.drawLine(x, bottom, right, bottom); 
            g.drawLine(right, y,  right, bottom); 

            g.setColor(UIManager.getColor("controlShadow")); 
            g.drawLine(x + 1, bottom - 1, right - 1, bottom - 1); 
            g.drawLine(right - 1, y + 1,  right - 1, bottom - 1); 

            g.setColor(UIManager.getColor("control")); 
            // drawRect covers width+1 pixels, so with x = 0 and width = 100 the first ring spans
            // columns 2..97 and the second spans 3..96. Together with the bevel lines at 0, 1, 98
            // and 99, the whole 4-pixel inset is painted.
            g.drawRect(2 + x, 2 + y, width - 5, height - 5);
            g.drawRect(3 + x, 3 + y, width - 7, height - 7); 
            
            g.setColor(oldColor); 
        } 
    }  

    /**
     * Paints four nested one-pixel rings. Colors come from a 3x4 table picked by the Windows color
     * scheme and by whether the frame is selected; the column gives the ring and the row gives the
     * edge.
     */
    static class XPFrameBorder extends AbstractBorder implements SelectionDependent { 
        
        public Insets getBorderInsets(Component comp) { 
            return getBorderInsets(comp, new Insets(0, 0, 0, 0)); 
        } 
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 4; 
            insets.top = 4; 
            insets.right = 4; 
            insets.left = 4; 
            return insets; 
        } 
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            Color oldColor = g.getColor();
            int right = x + width - 1;
            int bottom = y + height - 1;
            
            // Any scheme value other than 0, 1 or 2 falls through the switch's default and keeps
            // the inactive blue table, whatever the selection state.
            Color[][] colors = XP_INACTIVE_BLUE_BORDER;
            // Windows color scheme: 0 = blue, 1 = green, 2 = silver
            switch(PlatformInfo.getWindowsColorScheme()) {
                case 0:
                    colors = isFrameSelected(c) ? XP_ACTIVE_BLUE_BORDER : XP_INACTIVE_BLUE_BORDER;
                    break;
                case 1:
                    colors = isFrameSelected(c) ? XP_ACTIVE_GREEN_BORDER : XP_INACTIVE_GREEN_BORDER;
                    break;
                case 2:
                    colors = isFrameSelected(c) ? XP_ACTIVE_SILVER_BORDER : XP_INACTIVE_SILVER_BORDER;
                    break;
                default:
                    break;
            }
    
            for (int i = 0; i < 4; i++) {
                // Each of the four edge lines owns exactly one corner pixel: the left line starts
                // at y + 1, the bottom line at x + 1, the right line ends at y, and the top line
                // stops at right - 1.
                g.setColor(colors[XP_LEFT][i]); 
                g.drawLine(x, y + 1, x, bottom);  

                g.setColor(colors[XP_BOTTOM][i]); 
                g.drawLine(x + 1, bottom, right, bottom); 

                g.setColor(colors[XP_RIGHT][i]); 
                g.drawLine(right, bottom - 1, right, y);  

                g.setColor(colors[XP_TOP][i]); 
                g.drawLine(x, y, right - 1, y); 

                // Moving each side one pixel inward puts ring i + 1 just inside ring i. With x = 0
                // and width = 100, ring 0 sits on columns 0 and 99 and ring 3 on columns 3 and 96,
                // which matches the 4-pixel insets.
                x++;
                y++;
                right--;
                bottom--; 
            }
            
            g.setColor(oldColor); 
        }  
    } 

    /**
     * 2-pixel border made of two nested rectangles in the "control" color. With width 100, they
     * cover columns 0..99 and 1..98.
     */
    static class MacFrameBorder extends AbstractBorder {
        
        public Insets getBorderInsets(Component comp) { 
            return getBorderInsets(comp, new Insets(0, 0, 0, 0)); 
        } 
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 2; 
            insets.top = 2; 
            insets.right = 2; 
            insets.left = 2; 
            return insets; 
        } 
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("control")); 

            g.drawRect(x, y, width - 1, height - 1);  
            g.drawRect(x + 1, y + 1, width - 3, height - 3); 

            g.setColor(oldColor); 
        } 
    } 
    
    /**
     * The outermost ring is always "controlDkShadow". The three rings inside it use a faded
     * BRANDED_ACTIVE_BORDER_COLOR when the frame is selected, or "control" otherwise.
     */
    static class BrandedFrameBorder extends AbstractBorder implements SelectionDependent {
        
        public Insets getBorderInsets(Component comp) { 
            return getBorderInsets(comp, new Insets(0, 0, 0, 0)); 
        } 
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 4; 
            insets.top = 4; 
            insets.right = 4; 
            insets.left = 4; 
            return insets; 
        } 
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("controlDkShadow")); 
                
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(isFrameSelected(c)
                       ? ColorUtils.fade(BRANDED_ACTIVE_BORDER_COLOR)
                       : UIManager.getColor("control"));
            // The first iteration draws nothing and only shifts inward, so the dark outer
            // rectangle is not painted over. Iterations 1..3 draw at offsets 1, 2 and 3; with
            // width 100 these span columns 1..98, 2..97 and 3..96.
            for (int i = 0; i < 4; i++) {
                if (i > 0) {
                    g.drawRect(x, y, width - 1, height - 1);
                }
                x++;
                y++;
                width -= 2;
                height -= 2;
            }
            
            g.setColor(oldColor); 
        } 
    } 
    
    /**
     * Walks up the parent chain to the nearest DTSelectable and reports its selection. A component
     * with no such ancestor, or a null component, counts as selected.
     */
    private static boolean isFrameSelected(Component c) {
        while (c != null) {
            if (c instanceof DTSelectable) {
                return ((DTSelectable)c).isSelected();
            } 
            c = c.getParent();
        }
        return true;
    }
    
    /**
     * Same parent walk as isFrameSelected, but the default here is false when no DTSelectable
     * ancestor exists.
     */
    private static boolean isFrameConsideringSelection(Component c) {
        while (c != null) {
            if (c instanceof DTSelectable) {
                return ((DTSelectable)c).isConsideringSelection();
            } 
            c = c.getParent();
        }
        return false;
    }
    
    /**
     * These line colors are chosen by DockedFrameBorder.getLineColor.
     */
    private static Color MAC_ACTIVE_BORDER_COLOR = new Color(165, 174, 189);
    private static Color MAC_INACTIVE_BORDER_COLOR = new Color(190, 200, 210);
    private static Color BRANDED_ACTIVE_BORDER_COLOR = new Color(17, 74, 135);
    private static Color BRANDED_CONSIDERING_BORDER_COLOR = new Color(69, 106, 141);
    private static Color ANCHORED_BORDER_COLOR = new Color(148, 148, 148);
    
    /**
     * Border for docked frames. Its width grows when the client is anchored, or when the Windows
     * classic appearance needs room for an extra bevel border outside the line. Its color depends
     * on selection, on the considering state, on branding and on anchoring.
     */
    static class DockedFrameBorder extends AbstractBorder implements SelectionDependent {
        private final boolean fBranded;
        
        DockedFrameBorder(boolean branded) {
            fBranded = branded;
        }
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0)); 
        } 
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 2; 
            insets.top = 2; 
            insets.right = 2; 
            insets.left = 2;
            // Anchoring is checked first, so an anchored frame gets 3 pixels on top and right and
            // never has the bevel insets added here. Example: anchored gives top 3, left 2, bottom
            // 2, right 3.
            if (isAnchored(c)) {
                insets.right += 1;
                insets.top += 1;
            } else if (PlatformInfo.isWindowsClassicAppearance()
                    && !(c.getParent() instanceof DTTabbedPane)) { // give room for system border
                // createOuterBorder builds the compound bevel only when the static field is still
                // null, so assigning its result back to the field keeps the same instance.
                sOuterBorder = createOuterBorder();
                Insets outerInsets = sOuterBorder.getBorderInsets(c);
                insets.left += outerInsets.left; 
                insets.right += outerInsets.right; 
                insets.top += outerInsets.top;
                insets.bottom += outerInsets.bottom; 
            }
            return insets; 
        }
        
        /**
         * Only a DTClientFrame can be anchored; the answer comes from asking the client's desktop
         * about that client.
         */
        private boolean isAnchored(Component c) {
            if (c instanceof DTClientFrame) {
                DTClient client = ((DTClientFrame)c).getClient();
                return client.getDesktop().isClientAnchored(client);
            }
            return false;
        }
        
        /**
         * Convenience overload that treats the frame as not anchored.
         */
        static Color getLineColor(boolean isActive, boolean isConsidering, boolean isBranded) {
            return getLineColor(isActive, isConsidering, isBranded, false);
        }
        
        /**
         * Precedence: anchored wins over everything, then branded and active, then branded and
         * considering, then the platform default. Example: a branded frame that is inactive but
         * considering gets BRANDED_CONSIDERING_BORDER_COLOR. A branded frame that is neither
         * active nor considering falls through to the Mac pair or to
         * DTTitleBar.InternalUI.getBottomColor.
         */
        static Color getLineColor(boolean isActive, boolean isConsidering, boolean isBranded, boolean isAnchored) {
            if (isAnchored) {
                return ANCHORED_BORDER_COLOR;
            }
            else if (isBranded && isActive) {
                return BRANDED_ACTIVE_BORDER_COLOR;
            }
            if (isBranded && isConsidering) {
                return BRANDED_CONSIDERING_BORDER_COLOR;
            }
            return PlatformInfo.isMacintosh() ? (isActive ? MAC_ACTIVE_BORDER_COLOR : MAC_INACTIVE_BORDER_COLOR) :
                    DTTitleBar.InternalUI.getBottomColor(isActive);
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            boolean isSelected = isFrameSelected(c);
            boolean isAnchored = isAnchored(c);
            Color oldColor = g.getColor();
            Color borderColor = getLineColor(isSelected, isFrameConsideringSelection(c), fBranded, isAnchored);
            // The width and height are reduced by one because drawRect paints width + 1 pixels;
            // with width 100, the rectangle spans columns 0..99.
            Rectangle rect = new Rectangle(x, y, width - 1, height - 1);
            boolean tabbedPaneClient = c.getParent() instanceof DTTabbedPane;
            
            // In the Windows classic appearance, outside a DTTabbedPane, the bevel is painted
            // first and rect shrinks by the bevel's insets so the lines below sit inside it. An
            // unselected frame shows only the bevel.
            if (PlatformInfo.isWindowsClassicAppearance() && !tabbedPaneClient) { // paint outer border and adjust rect
                sOuterBorder = createOuterBorder();
                sOuterBorder.paintBorder(c, g, x, y, width, height);
                Insets outerInsets = sOuterBorder.getBorderInsets(c);
                rect.x += outerInsets.left;
                rect.y += outerInsets.top;
                rect.width -= (outerInsets.left + outerInsets.right);
                rect.height -= (outerInsets.top + outerInsets.bottom);
                if (!isSelected) {
                    return;
                }
            }
            
            // This test is false only for an unselected frame in the classic appearance, and that
            // frame is either already handled by the early return above or is a tabbed-pane client
            // that gets no line.
            if (isSelected || !PlatformInfo.isWindowsClassicAppearance()) {
                g.setColor(borderColor);
                // An unanchored frame's line sits one pixel in. With rect (0, 0, 99, 99) it spans
                // 1..98, and an anchored frame's line spans 0..99.
                int inset = isAnchored ? 0 : 1;
                g.drawRect(rect.x + inset, rect.y + inset, rect.width - 2 * inset, rect.height - 2 * inset); 
                // Selected frames and tabbed-pane clients get a second rectangle on the outer
                // edge, which makes the line two pixels wide.
                if (isSelected || tabbedPaneClient) {
                    g.drawRect(rect.x, rect.y, rect.width, rect.height);
                }
                if (isAnchored(c)) {
                    Color controlColor = UIManager.getColor("control");
                    // The color is switched at the end of each pass, so pass 0 draws the top row
                    // and right column in the border color and passes 1 and 2 draw in "control".
                    // With rect.x = 0 and width 99, pass 1 draws row 1 from column 1 to 98 and
                    // column 98 from row 1 down to rect.height - 2.
                    for (int i = 0; i < 3; i++) {
                        g.drawLine(rect.x + 1, rect.y + i, rect.x + rect.width - i, rect.y + i);
                        g.drawLine(rect.x + rect.width - i, rect.y + i, rect.x + rect.width - i, 
                            rect.y + rect.height - (2 * i));
                        g.setColor(controlColor);
                    }
                }
            }
           
            g.setColor(oldColor);
        }
        
        /**
         * Shared by every DockedFrameBorder instance. It is also assigned in getBorderInsets and
         * paintBorder, always through createOuterBorder.
         */
        static Border sOuterBorder;
        static Border createOuterBorder() {
            if (sOuterBorder == null) {
                // createCompoundBorder takes the outside border first, so the lowered bevel is
                // outermost and the raised bevel sits inside it.
                sOuterBorder = BorderFactory.createCompoundBorder(
                    new NarrowBevelBorder(BevelBorder.LOWERED), new NarrowBevelBorder(BevelBorder.RAISED));
            }
            return sOuterBorder;
        }
    } 
    
    /**
     * Each XP table has three rows, selected by the XP_ edge constants, and four columns, one per
     * ring from outermost (column 0) to innermost (column 3).
     */
    private static Color[][] XP_ACTIVE_BLUE_BORDER = {{new Color(0,25,207),
                                                       new Color(0,59,226),
                                                       new Color(22,106,238),
                                                       new Color(8,85,221)},
                                                     {new Color(0,89,232),
                                                      new Color(61,149,255),
                                                      new Color(43,144,255),
                                                      new Color(1,108,254)},
                                                     {new Color(0,19,140),
                                                      new Color(0,30,160),
                                                      new Color(0,61,220),
                                                      new Color(0,72,241)}};

    private static Color[][] XP_INACTIVE_BLUE_BORDER = {{new Color(91,104,205),
                                                         new Color(118,127,216),
                                                         new Color(117,140,221),
                                                         new Color(117,140,220)},
                                                       {new Color(104,141,224),
                                                        new Color(152,178,232),
                                                        new Color(157,185,235),
                                                        new Color(139,176,233)},
                                                       {new Color(79,83,188),
                                                        new Color(109,116,205),
                                                        new Color(117,135,221),
                                                        new Color(117,134,220)}};

    private static Color[][] XP_ACTIVE_GREEN_BORDER = {{new Color(171,141,94),
                                                        new Color(139,161,105),
                                                        new Color(171,189,133),
                                                        new Color(164,178,127)},
                                                      {new Color(139,161,105),
                                                       new Color(234,245,201),
                                                       new Color(224,231,184),
                                                       new Color(191,203,146)},
                                                      {new Color(94,118,79),
                                                       new Color(137,155,109),
                                                       new Color(186,200,145),
                                                       new Color(203,215,152)}};

    private static Color[][] XP_INACTIVE_GREEN_BORDER = {{new Color(200,208,183),
                                                          new Color(208,214,189),
                                                          new Color(224,226,200),
                                                          new Color(214,216,190)},
                                                        {new Color(214,216,187),
                                                         new Color(241,241,218),
                                                         new Color(237,239,211),
                                                         new Color(223,224,194)},
                                                        {new Color(183, 189, 171),
                                                         new Color(190,195,175),
                                                         new Color(215,219,193),
                                                         new Color(221,226,197)}};

    private static Color[][] XP_ACTIVE_SILVER_BORDER = {{new Color(102,102,126),
                                                         new Color(251, 252, 253),
                                                         new Color(168,169,187),
                                                         new Color(102,102,126)},
                                                       {new Color(102,102, 126),
                                                        new Color(168, 167, 191),
                                                        new Color(255,255,255),
                                                        new Color(215,216,226)},
                                                       {new Color(102,102,126),
                                                        new Color(251,252,253),
                                                        new Color(168,169,187),
                                                        new Color(102,102,126)}};

    private static Color[][] XP_INACTIVE_SILVER_BORDER = {{new Color(201,201,215),
                                                         new Color(253, 255, 252),
                                                         new Color(234,237,245),
                                                         new Color(201,201,215)},
                                                         {new Color(186, 186, 197),
                                                          new Color(236, 238, 245),
                                                          new Color(255, 255, 255),
                                                          new Color(236, 238, 245)},
                                                         {new Color(201, 201, 215),
                                                          new Color(251, 252, 253),
                                                          new Color(234, 237, 245),
                                                          new Color(201, 201, 215)}
                                                         };

    /**
     * Row indexes into the XP color tables, used by XPFrameBorder.paintBorder.
     */
    private static int XP_LEFT = 0;
    private static int XP_TOP = 1;
    private static int XP_RIGHT = 2;
    private static int XP_BOTTOM = 2;

    /**
     * Tool bar border controlled by two Boolean client properties on the component: a 2-pixel
     * separator on top and a grip in a 10-pixel left inset. Right and bottom insets are always 0.
     */
    static class BasicToolBarBorder extends AbstractBorder { 
        final static String SEPARATOR_PROPERTY_KEY = "ToolBarBorderSeparatorKey";
        final static String GRIP_PROPERTY_KEY = "ToolBarBorderGripKey";
        final static int GRIP_WIDTH = 5;
        final static int GRIP_SIDE_MARGIN = 2;
        final static int GRIP_TOP_MARGIN = 3;
        final static int RIGHT_MARGIN = 0;
       
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0)); 
        } 
        /**
         * The separator and grip flags are read again on every call, so a new property value shows
         * up at the next layout or paint without replacing the border.
         */
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.right = RIGHT_MARGIN;
            insets.bottom = 0; 
            insets.top = 0; 
            insets.left = 0; 
            if (wantSeparator(c)) {
                insets.top = 2;
            }
            if (wantGrip(c)) {
                insets.left = 10;
            }
            return insets; 
        }  
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {   
            // The shadow line on row 0 and the highlight line on row 1 exactly fill the 2-pixel
            // top inset.
            if (wantSeparator(c)) {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlShadow")); 
                g.drawLine(x, y, x + width - 1, y);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + 1, x + width - 1, y + 1);
                g.setColor(oldColor); 
            }
            if (wantGrip(c)) {
                // The grip leaves GRIP_TOP_MARGIN above and below it. Example: height 30 gives a
                // grip 24 pixels tall starting at y + 3, placed GRIP_SIDE_MARGIN + 1 pixels in
                // from the left.
                MJGrip.paint(g, x + GRIP_SIDE_MARGIN + 1, y + GRIP_TOP_MARGIN, 
                             GRIP_WIDTH, height - 2 * GRIP_TOP_MARGIN);
            }
        }
        
        /**
         * A missing property, Boolean.FALSE, or a component that is not a JComponent all mean no
         * separator. The value is cast to Boolean, so any other type stored under the key throws
         * ClassCastException.
         */
        static boolean wantSeparator(Component c) {
            if (c instanceof JComponent) {
                final JComponent jc = (JComponent)c;
                Boolean separatorProp = (Boolean)jc.getClientProperty(SEPARATOR_PROPERTY_KEY);
                return (separatorProp != null && separatorProp.booleanValue());
            }
            return false;
        }
        
        /**
         * Same rules as wantSeparator, applied to the grip key.
         */
        static boolean wantGrip(Component c) {
            if (c instanceof JComponent) {
                final JComponent jc = (JComponent)c;
                Boolean gripProp = (Boolean)jc.getClientProperty(GRIP_PROPERTY_KEY);
                return (gripProp != null && gripProp.booleanValue());  
            }
            return false;
        }
    
        /**
         * Stores the flag under the key that wantSeparator and getBorderInsets read, so callers
         * control the border through the component instead of through a border instance.
         */
        static void setWantSeparator(JComponent jc, boolean wantSeparator) {
            jc.putClientProperty(SEPARATOR_PROPERTY_KEY, Boolean.valueOf(wantSeparator));
        }
        
        static void setWantGrip(JComponent jc, boolean wantGrip) {
            jc.putClientProperty(GRIP_PROPERTY_KEY, Boolean.valueOf(wantGrip));
        }
    } 

    /**
     * Border for a DTToolBarContainer: a one-pixel highlight on top and a two-pixel separator at
     * the bottom, each used only when its condition holds. The component must be a
     * DTToolBarContainer, or the casts in the helper methods fail.
     */
    static class ToolBarContainerBorder extends AbstractBorder {
       
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0)); 
        }
        
        public Insets getBorderInsets(Component c, Insets insets) { 
            // The chained assignment zeroes both left and right.
            insets.left = insets.right = 0;
            insets.top = needTopHighlight(c) ? 1 : 0; 
            insets.bottom = needBottomSeparator(c) ? 2 : 0; 
            return insets; 
        } 

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (needTopHighlight(c)) {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y, x + width - 1, y);
                g.setColor(oldColor);
            }
            if (needBottomSeparator(c)) {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlShadow")); 
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
                g.setColor(oldColor); 
            }
        }
        
        private boolean needTopHighlight(Component c) {
            // Only needed when a tool bar is visible and the frame uses a toolstrip.
            if (!((DTToolBarContainer)c).isAnyToolBarVisible()) {
                return false;
            }
            // getAncestorOfClass returns null when no DTFrame encloses c, and that case gives no
            // highlight.
            final DTFrame frame = (DTFrame)SwingUtilities.getAncestorOfClass(DTFrame.class, c);
            return frame != null && frame.usingToolstrip();
        }

        /**
         * Decides whether a separator belongs under the tool bars by finding the DTClient being
         * shown. For a client frame, that is its own client. For a group or documents frame, it is
         * the maximized document, if there is one.
         */
        private boolean needBottomSeparator(Component c) {
            if (!((DTToolBarContainer)c).isAnyToolBarVisible()) {
                return false;
            }
            DTClient client= null;
            DTInternalFrame internalFrame= (DTInternalFrame)SwingUtilities.getAncestorOfClass(
                DTInternalFrame.class, c);
            if (internalFrame instanceof DTClientFrame) {
                client = ((DTClientFrame)internalFrame).getClient();
            } else if (internalFrame != null) {
                DTDocumentContainer docDover = null;
                if (internalFrame instanceof DTGroupFrame) {
                    docDover = ((DTGroupFrame)internalFrame).getDocumentContainer();
                } else if (internalFrame instanceof DTDocumentsFrame) {
                    docDover = ((DTDocumentsFrame)internalFrame).getDocumentContainer();
                }
                // arrangement 1: a document is maximized
                if (docDover != null && docDover.getArrangement() == 1) {
                    client = docDover.getMaximizedDocument();
                }
            }
            // A client that declines the separator does not settle the answer; the main-desktop
            // check below can still return true.
            if (client != null && client.wantsTopSeparator()) {
                return true;
            }
            // Also may need it for the main desktop frame.
            DTMultipleClientFrame mainDesktop = (DTMultipleClientFrame)SwingUtilities.getAncestorOfClass(DTMultipleClientFrame.class, c);
            if (mainDesktop != null && mainDesktop.isMainFrame()) {
                DTContainer comp= mainDesktop.getNestChild();
                if (comp instanceof DTGroupFrame) {
                    return true;  // Need it for the document area with its title area.
                } else if (comp instanceof DTInternalFrame) {
                    return ((DTInternalFrame)comp).isAnyToolBarVisible(); // Need it if there's a tool bar.
                }
            }
            return false;
        }
    }
         
    /**
     * Draws a shadow line and a highlight line across the top two pixels. needSeparator returns
     * true in this class, so the insets are always top 2, with 0 on the other sides.
     */
    static class TopSeparatorBorder extends AbstractBorder {
        
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        /**
         * insets.top is written only when needSeparator is true, so the top value comes from that
         * branch alone.
         */
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.bottom = 0; 
            insets.right = 0;
            insets.left = 0; 
            if (needSeparator(c)) {
                insets.top = 2; 
            }
            return insets; 
        }  
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            if (needSeparator(c)) {
                Color oldColor = g.getColor(); 
                g.setColor(UIManager.getColor("controlShadow")); 
                g.drawLine(x, y, x + width - 1, y);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + 1, x + width - 1, y + 1);
                g.setColor(oldColor); 
            }
        }
        
        /**
         * Protected, so a subclass can override it to make the separator conditional; both insets
         * and painting consult it.
         */
        protected boolean needSeparator(Component c) {
            return true;
        }
    }
    
    /**
     * Always reserves two pixels at the bottom: a shadow line at height - 2 and a highlight line
     * at height - 1.
     */
    static class BottomSeparatorBorder extends AbstractBorder {
        
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.top = 0; 
            insets.right = 0; 
            insets.left = 0; 
            insets.bottom = 2;
            return insets; 
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) { 
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("controlShadow")); 
            g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
            g.setColor(UIManager.getColor("controlLtHighlight"));
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            g.setColor(oldColor); 
        } 
    }

    /**
     * Same bottom separator as BottomSeparatorBorder, but the 2-pixel inset and the lines appear
     * only when needSeparator agrees.
     */
    static class ConditionalBottomSeparatorBorder extends AbstractBorder {
        
        public Insets getBorderInsets(Component c) { 
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }
        
        public Insets getBorderInsets(Component c, Insets insets) { 
            insets.top = 0; 
            insets.right = 0; 
            insets.left = 0; 
            insets.bottom = needSeparator(c) ? 2 : 0;
            return insets; 
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (needSeparator(c)) {
                Color oldColor = g.getColor();
                g.setColor(UIManager.getColor("controlShadow"));
                g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
                g.setColor(UIManager.getColor("controlLtHighlight"));
                g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
                g.setColor(oldColor);
            } 
        }
        
        /**
         * Any component outside a DTSingleClientFrame gets the separator, including one that is
         * not yet in a window, since windowForComponent then returns null. Inside such a frame,
         * the separator is dropped only when a client exists that declines it and no tool bar is
         * visible.
         */
        private boolean needSeparator(Component c) {
            final Window window = SwingUtilities.windowForComponent(c);
            if (!(window instanceof DTSingleClientFrame)) {
                return true;
            }
            final DTSingleClientFrame singleClientFrame = (DTSingleClientFrame)window;
            final DTClient client = singleClientFrame.getClient();
            return client == null || client.wantsTopSeparator() || singleClientFrame.getToolBarContainer().isAnyToolBarVisible();
        }
    } 
    
    /**
     * Fills the inset band around the component with the "control" color, leaving the interior
     * untouched. The insets are fixed at construction.
     */
    static class BackgroundBorder extends AbstractBorder {
        Insets fInsets;
        /**
         * Parameters follow the java.awt.Insets order: top, left, bottom, right.
         */
        BackgroundBorder(int top, int left, int bottom, int right) {
            fInsets = new Insets(top, left, bottom, right);
        }
        public Insets getBorderInsets(Component c) {
            // Returns a new copy so that callers who change the result do not change fInsets.
            return new Insets(fInsets.top, fInsets.left, fInsets.bottom, fInsets.right);
        }
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = fInsets.top;
            insets.left = fInsets.left; 
            insets.bottom = fInsets.bottom;
            insets.right = fInsets.right;
            return insets;
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("control"));
            // The area is the outer rectangle minus the inner one, so only the inset band remains.
            // Example: 100x50 with all insets 5 removes the 90x40 rectangle at (5, 5), leaving a
            // 5-pixel ring.
            Area area = new Area(new Rectangle(x, y, width, height));
            area.subtract(new Area(new Rectangle(x + fInsets.left, y + fInsets.top, 
                                                 width - fInsets.left - fInsets.right, 
                                                 height - fInsets.top - fInsets.bottom)));
            // Assumes g is a Graphics2D, which is needed for clipping to a non-rectangular Area.
            Graphics2D g2 = (Graphics2D)g;
            Shape oldClip = g2.getClip();
            g2.setClip(area);
            // The fill covers the whole bounds, but the clip limits it to the band; the previous
            // clip is restored right after.
            g.fillRect(x, y, width, height);
            g2.setClip(oldClip);
            g.setColor(oldColor);
        }
    }
}
