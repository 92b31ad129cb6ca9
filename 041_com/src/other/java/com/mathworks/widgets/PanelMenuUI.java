/*
 * Lays out and paints a menu so that it sits in a panel. Painting drops the check icon and the
 * text-icon gap, and sizing measures only the icon and the text. The preferred size is the union
 * of the icon and text rectangles, plus insets, plus gaps for the accelerator and, for items other
 * than top-level menus, for the arrow. The static arrow rectangle is shared by every instance and
 * reset to zero size by each constructor.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.plaf.PlafUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * This MenuUI derived class overrides for a special MJ case where the menu
 * needs to be centered vertically in the panel
 */
public class PanelMenuUI extends BasicMenuUI {
    /**
     * Empty template used to reset the shared arrowIconRect.
     */
    static Rectangle zeroRect = new Rectangle(0,0,0,0);
    //These are only for getPreferredSize
    static Rectangle arrowIconRect = new Rectangle();

    /**
     * Resets the shared arrowIconRect; nothing here enlarges it, so the arrow width added during
     * sizing is zero.
     */
    public PanelMenuUI(){
        arrowIconRect.setBounds(zeroRect);
    }

    protected void paintMenuItem(Graphics g, JComponent c,
                                 Icon checkIcon, Icon arrowIcon,
                                 Color background, Color foreground,
                                 int defaultTextIconGap) {

        //We need the background to be the same as the panel,
        if (PlafUtils.isPlasticLookAndFeel()) {
            // Under the Plastic look and feel, this changes the component's own background, and
            // the change persists after painting.
            c.setBackground(UIManager.getColor("MenuItem.background"));
        }
	
        // The check icon is replaced by null and the gap by 0, so neither takes space when
        // painted.
        super.paintMenuItem(g, c, null, arrowIcon, background, foreground, 0);
    }
    
    protected Dimension getPreferredMenuItemSize(JComponent c,
                                                 Icon checkIcon, Icon arrowIcon,
                                                 int defaultTextIconGap) {

        JMenuItem b = (JMenuItem) c;
        Icon          icon   = b.getIcon();
        String        text    = b.getText();
        Font          font    = b.getFont();
        FontMetrics   fm      = b.getToolkit().getFontMetrics(font);
    
        Rectangle iconR = new Rectangle(0, 0);
        Rectangle textR = new Rectangle(0, 0);
        // The view is made huge so that layout never clips the text; only the resulting icon and
        // text rectangles are used.
        Rectangle viewR = new Rectangle(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
        Rectangle labelR = new Rectangle();
        
        SwingUtilities.layoutCompoundLabel(
                menuItem, fm, text, icon,
                b.getVerticalAlignment(), b.getHorizontalAlignment(),
                b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                viewR, iconR, textR,
                text == null ? 0 : defaultTextIconGap
                );
        
        labelR.setBounds(textR);

    
        // For example, a 16-wide icon, a gap of 4 and 40-wide text side by side give a union 60
        // wide.
        Rectangle result = SwingUtilities.computeUnion(iconR.x, iconR.y, iconR.width, iconR.height, labelR);
        
        Insets insets = b.getInsets();
        if(insets != null) {
            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom;
        }

      
                         
        // Continuing the example: insets of 2 and 2 make 64, a submenu with gap 4 adds 4 plus 0
        // arrow, the two gaps add 8 to reach 76, and the even width becomes 77.
        if (useArrow()) {
            result.width += defaultTextIconGap;
            result.width += arrowIconRect.width;
        }
        //Add two defaultTextIconGaps (one for text->accel gap, one for accel at RHS)
        result.width += 2 * defaultTextIconGap;

        //Turns out old style UIs need an extra pixel.
        if(result.width % 2 == 0)
            result.width ++;
        
        return result.getSize();
    }

    private boolean useArrow(){
        boolean result = true;

        // Only menus placed directly in a menu bar skip the arrow space; submenus and plain items
        // keep it.
        if (menuItem instanceof JMenu) {
            result = !((JMenu) menuItem).isTopLevelMenu();
        }
        
        return result;
    }
}
