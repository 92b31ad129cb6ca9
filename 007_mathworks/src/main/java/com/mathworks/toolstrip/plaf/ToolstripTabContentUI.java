/*
 * Swing panel delegate for a toolstrip tab's content panel. It installs a ToolstripTabLayout and a
 * border with a one-pixel bottom line, and on update it fills the whole panel with a fixed gray.
 * The line color is the tab color darkened, looked up through the panel's tab each time the border
 * paints.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.PanelUI;

public class ToolstripTabContentUI extends PanelUI {
    private final ToolstripTabContentPanel fContent;

    public ToolstripTabContentUI(final ToolstripTabContentPanel content) {
        fContent = content;
    }

    /**
     * Replaces ComponentUI.update, so the fixed fill covers the panel in place of the component's
     * background color.
     */
    public void update(final Graphics g, final JComponent c) {
        fillContentBackground(getTab(), c, (Graphics2D) g);
    }

    /**
     * Fills from the origin to the component's width and height with a fixed light gray.
     */
    public static void fillContentBackground(final ToolstripTab tab, final JComponent c, final Graphics2D g2) {
        LAFUtil.getTabContentBackgroundColors(tab);
        g2.setColor(new Color(230, 230, 230));
        g2.fillRect(0, 0, c.getWidth(), c.getHeight());
    }

    private ToolstripTab getTab() {
        return fContent.getTab();
    }

    public static ToolstripTabContentUI createUI(final JComponent c) {
        return new ToolstripTabContentUI((ToolstripTabContentPanel) c);
    }

    public void installUI(final JComponent c) {
        c.setLayout(new ToolstripTabLayout((ToolstripTabContentPanel) c));
        c.setBorder(new MyBorder());
    }

    public void uninstallUI(final JComponent c) {
        c.setLayout(null);
        c.setBorder(null);
    }

    /**
     * Draws one line across the bottom row, matching the single-pixel bottom inset.
     */
    private class MyBorder implements Border {
        public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int w, final int h) {
            final int bottom = y + h - 1;
            g.setColor(ColorUtils.darker(LAFUtil.getTabColor(getTab()), 0.6));
            g.drawLine(x, bottom, x + w - 1, bottom);
        }

        public Insets getBorderInsets(final Component c) {
            return new Insets(0, 0, 1, 0);
        }

        public boolean isBorderOpaque() {
            return true;
        }
    }
}
