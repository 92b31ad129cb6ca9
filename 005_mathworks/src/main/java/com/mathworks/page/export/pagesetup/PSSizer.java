package com.mathworks.page.export.pagesetup;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.export.print.PagePrintSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The page beside every page setup tab: the paper (in its orientation) with the figure where its
 * PaperPosition puts it, redrawn whenever a setting changes.
 */
public class PSSizer extends MJPanel implements PropertyChangeListener {
    private static final int MARGIN = 10;
    private final PagePrintSettings fPrintSettings;

    public PSSizer(PagePrintSettings settings) {
        fPrintSettings = settings;
        fPrintSettings.addPropertyChangeListener(this);
        setPreferredSize(new Dimension(160, 200));
    }

    public void propertyChange(PropertyChangeEvent event) {
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double[] paper = fPrintSettings.getPaperSize();
        double[] figure = fPrintSettings.getFigPosition();
        if (paper == null || paper[0] <= 0 || paper[1] <= 0)
            return;
        double scale = Math.min((getWidth() - 2.0 * MARGIN) / paper[0], (getHeight() - 2.0 * MARGIN) / paper[1]);
        int pw = (int) (paper[0] * scale);
        int ph = (int) (paper[1] * scale);
        int px = (getWidth() - pw) / 2;
        int py = (getHeight() - ph) / 2;
        g.setColor(Color.WHITE);
        g.fillRect(px, py, pw, ph);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(px, py, pw, ph);
        if (figure != null && figure.length == 4) {
            // the position is from the paper's lower-left corner
            int fx = px + (int) (figure[0] * scale);
            int fh = (int) (figure[3] * scale);
            int fy = py + ph - (int) (figure[1] * scale) - fh;
            g.setColor(new Color(200, 215, 240));
            g.fillRect(fx, fy, (int) (figure[2] * scale), fh);
            g.setColor(Color.BLUE);
            g.drawRect(fx, fy, (int) (figure[2] * scale), fh);
        }
    }
}
