package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.impl.ToolstripSectionComponentWithHeader;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Locale;
import javax.swing.JComponent;
import javax.swing.plaf.PanelUI;

/**
 * Lays out a section's controls above its title and paints the title and the divider at the
 * section's right edge.
 */
public class SectionWithHeaderUI extends PanelUI {
    private static final int H_MARGIN = 4;
    private static final int TITLE_HEIGHT = 16;

    /** The section's width for a content (or title) width. */
    public int getTotalSectionWidth(int contentWidth) {
        return contentWidth + 2 * H_MARGIN + 1;
    }

    /** The height the title takes below the content. */
    public int getSectionExtraHeight() {
        return TITLE_HEIGHT;
    }

    public void layout(ToolstripSectionComponentWithHeader c) {
        if (c.getComponentCount() > 0) {
            c.getComponent(0).setBounds(H_MARGIN, 0, Math.max(0, c.getWidth() - 2 * H_MARGIN - 1),
                    Math.max(0, c.getHeight() - TITLE_HEIGHT));
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        ToolstripSectionComponentWithHeader section = (ToolstripSectionComponentWithHeader) c;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ToolstripTheme theme = ToolstripTheme.getInstance();
        String title = section.getTitle() == null ? "" : section.getTitle().trim().toUpperCase(Locale.getDefault());
        if (theme != null) {
            g2.setFont(theme.getSectionTitleFont());
            g2.setColor(theme.getSectionTitleColor());
        } else {
            g2.setColor(Color.DARK_GRAY);
        }
        FontMetrics fm = g2.getFontMetrics();
        int y = c.getHeight() - (TITLE_HEIGHT - fm.getAscent()) / 2 - 1;
        g2.drawString(title, Math.max(H_MARGIN, (c.getWidth() - fm.stringWidth(title)) / 2), y);
        g2.setColor(theme != null ? theme.getSectionTitleVBorderColor0() : Color.LIGHT_GRAY);
        g2.drawLine(c.getWidth() - 1, 4, c.getWidth() - 1, c.getHeight() - 4);
        g2.dispose();
    }
}
