package com.mathworks.page.export.pagesetup;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.export.print.PagePrintSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A small picture of the paper orientation: a page upright (portrait), on its side (landscape),
 * or upright with the figure turned (rotated).
 */
public class PSOrientImagePanel extends MJPanel {
    private final PagePrintSettings fPrintSettings;

    public PSOrientImagePanel(PagePrintSettings settings) {
        fPrintSettings = settings;
        setPreferredSize(new Dimension(60, 60));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        String orientation = fPrintSettings.getPaperOrientation();
        boolean landscape = PagePrintSettings.ORIENT_LANDSCAPE.equals(orientation);
        int w = landscape ? 44 : 34;
        int h = landscape ? 34 : 44;
        int x = (getWidth() - w) / 2;
        int y = (getHeight() - h) / 2;
        g.setColor(Color.WHITE);
        g.fillRect(x, y, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(x, y, w, h);
        g.setColor(Color.BLUE);
        if (PagePrintSettings.ORIENT_ROTATED.equals(orientation))
            g.drawString("A", x + w / 2 - 4, y + h / 2 + 4);
        else
            for (int line = y + 6; line < y + h - 4; line += 6)
                g.drawLine(x + 4, line, x + w - 4, line);
    }
}
