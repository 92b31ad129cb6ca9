/*
 * Paints and sizes menu entries for Swing, showing no check icon. Painting hands off to
 * BasicMenuUI with a text-icon gap fixed per platform. Sizing lays out the entry's icon and text
 * itself, adds insets, arrow and gap padding, and makes the width odd. The arrow width comes from
 * a static rectangle that every instance shares and that each constructor resets to zero.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.plaf.PlafUtils;
import com.mathworks.util.PlatformInfo;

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

public class PanelMenuUI extends BasicMenuUI {
    static Rectangle zeroRect = new Rectangle(0, 0, 0, 0);
    static Rectangle arrowIconRect = new Rectangle();

    /**
     * Resetting the shared rectangle affects all instances, so every one adds zero arrow width
     * when sizing.
     */
    public PanelMenuUI() {
        arrowIconRect.setBounds(zeroRect);
    }

    /**
     * Null replaces the check icon, and the caller's gap is ignored: 1 on Macintosh, 0 elsewhere.
     * Under Plastic the background is first reset to MenuItem.background.
     */
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap) {
        if (PlafUtils.isPlasticLookAndFeel()) {
            c.setBackground(UIManager.getColor("MenuItem.background"));
        }

        if (PlatformInfo.isMacintosh()) {
            super.paintMenuItem(g, c, null, arrowIcon, background, foreground, 1);
        } else {
            super.paintMenuItem(g, c, null, arrowIcon, background, foreground, 0);
        }
    }

    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        JMenuItem b = (JMenuItem)c;

        Icon icon = b.getIcon();
        String text = b.getText();
        Font font = b.getFont();
        FontMetrics fm = b.getToolkit().getFontMetrics(font);
        Rectangle viewRect = new Rectangle(0, 0, 32767, 32767);
        Rectangle iconRect = new Rectangle(0, 0);
        Rectangle textRect = new Rectangle(0, 0);
        Rectangle compact = new Rectangle();
        // When there is no text the gap is 0, so an icon-only entry gets no space reserved after
        // its icon.
        SwingUtilities.layoutCompoundLabel(menuItem, fm, text, icon, b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect, textRect, text == null ? 0 : defaultTextIconGap);
        compact.setBounds(iconRect);
        Rectangle result = SwingUtilities.computeUnion(textRect.x, textRect.y, textRect.width, textRect.height, compact);
        Insets insets = b.getInsets();
        if (insets != null) {
            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom;
        }

        if (this.useArrow()) {
            result.width += defaultTextIconGap;
            result.width += arrowIconRect.width;
        }

        // Example: a 60-wide union with insets 2 and 2 and gap 4, not top-level, becomes 64, then
        // 68 after the gap and zero arrow, then 76, then 77 because even widths get one more.
        result.width += 2 * defaultTextIconGap;
        if (result.width % 2 == 0) {
            ++result.width;
        }

        return result.getSize();
    }

    private boolean useArrow() {
        boolean result = true;
        // isTopLevelMenu holds for a JMenu sitting directly in a menu bar, and only that case
        // skips the arrow padding.
        if (this.menuItem instanceof JMenu && ((JMenu)this.menuItem).isTopLevelMenu()) {
            result = false;
        }

        return result;
    }
}
