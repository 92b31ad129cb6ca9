/*
 * Lays out and paints a tree of category and artifact rows, and maps mouse points back to rows.
 * update must run first: it walks the model's rows, measures text on a 1x1 off-screen image, and
 * records each row's rectangle, top y and label start x, along with the preferred size and the
 * artifact icons. paint, getPreferredSize and the hit tests only read that state, so they reflect
 * the model and width as of the last update.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class DefaultFunctionBrowserPainter implements FunctionBrowserPainter {

    /**
     * A scratch image that only supplies a Graphics2D, for font measurement and for the dry-run
     * drawing in update.
     */
    private final BufferedImage fBuffer = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private Font fFont;
    private List<Rectangle2D> fRects;
    /**
     * Maps a row's top y, truncated to int, to its row index; the hit tests search it.
     */
    private Map<Integer, Integer> fRowsByY;
    /**
     * The x where each row's label text starts, after the expander and the icon.
     */
    private Map<Integer, Integer> fRowLabelX;
    /**
     * Caches icons per artifact so they are not reloaded; update fills the cache.
     */
    private Map<Artifact, Icon> fIcons = new HashMap<Artifact, Icon>();
    private double fLineHeight;
    private int fPreferredWidth;
    private int fPreferredHeight;

    private static final int CATEGORY_MARGIN = 4;
    private static final int ROW_MARGIN = 2;
    private static final int INDENT_MARGIN = 22;
    private static final int LEFT_MARGIN = 8;

    private static final Color BACKGROUND = new Color(223, 227, 232);
    private static final Color SELECTED_BACKGROUND = new Color(197, 206, 216);

    public DefaultFunctionBrowserPainter() {
    }

    public void update(FunctionBrowser browser) {
        browser.getComponent().setBackground(BACKGROUND);
        // use the system label font
        if (fFont == null) {
            fFont = new MJLabel().getFont();
        }
        fPreferredWidth = 0;
        fPreferredHeight = 0;
        fRects = new ArrayList<Rectangle2D>(browser.getModel().getRowCount());
        fRowsByY = new HashMap<Integer, Integer>(browser.getModel().getRowCount());
        fRowLabelX = new HashMap<Integer, Integer>(browser.getModel().getRowCount());
        Graphics2D g = fBuffer.createGraphics();
        g.setFont(fFont);
        // Each row is at least 16 pixels high, even when the font is shorter.
        fLineHeight = Math.max(16.0, g.getFontMetrics().getStringBounds("Ag", g).getHeight());
        Set<Artifact> artifacts = new HashSet<Artifact>();
        double y = ROW_MARGIN;
        for (int r = 0; r < browser.getModel().getRowCount(); r++) {
            FunctionBrowserNode node = browser.getModel().getNode(r);

            // add vertical spacing
            if (node.getLevel() == 0 && r > 0 ) {
                y += CATEGORY_MARGIN;
            } else if (r > 0) {
                y += ROW_MARGIN;
            }
            // Rows are keyed by their top edge, and getRow and getLabelRow search upward from the
            // mouse y to find it.
            fRowsByY.put((int)y, r);

            // The background spans the component's full width from x = ROW_MARGIN, so width
            // changes need a new update.
            Rectangle2D rect1 = new Rectangle2D.Double(ROW_MARGIN, y, browser.getComponent().getWidth(), fLineHeight);
            fRects.add(rect1);

            String name = node.getCategory().getName();
            if (node.getArtifact() != null) {
                name = node.getArtifact().getName();
            }
            int nWidth = (int)g.getFontMetrics().getStringBounds(name, g).getWidth();
            fPreferredWidth = (int)Math.max(fPreferredWidth, rect1.getX() + nWidth + CATEGORY_MARGIN);
            fPreferredHeight = (int)Math.max(fPreferredHeight, rect1.getY() + rect1.getHeight());

            // With a 16-pixel line, row 0 (a category) starts at y = 2, xx = 2 + 2 + 4 = 8, and
            // the next y is 24. A level-1 row then adds ROW_MARGIN and starts at 26.
            double xx = y + ROW_MARGIN;
            if (node.getArtifact() != null) {
                artifacts.add(node.getArtifact());
                // The icon must be cached before paintIcon below reads it from fIcons.
                if (!fIcons.containsKey(node.getArtifact())) {
                    fIcons.put(node.getArtifact(), node.getArtifact().loadIcon());
                }
            }

            // Draws into the scratch image only to learn the label start. For a level-1 expandable
            // row with a 16-pixel icon, that is 8 + 22 + 10 + 16 + 2 = 58.
            double labelX = paintIcon(g, node, rect1, paintExpander(browser, g, node, rect1, LEFT_MARGIN + node.getLevel() * INDENT_MARGIN));
            fRowLabelX.put(r, (int)labelX);

            if (node.getLevel() == 0) {
                xx += CATEGORY_MARGIN;
            } else {
                xx += ROW_MARGIN;
            }
            y = xx + fLineHeight;
        }
        g.dispose();

        // discard icons of files that were expanded in the past but are no longer visible
        fIcons.keySet().retainAll(artifacts);
    }

    public Dimension getPreferredSize(FunctionBrowser browser) {
        return new Dimension(fPreferredWidth, fPreferredHeight);
    }

    /**
     * Antialiasing is on only for the row fill, expander and icon, and is restored before the
     * text; the selected row gets the darker background.
     */
    public void paint(FunctionBrowser browser, Graphics2D g) {
        int width = browser.getComponent().getWidth();
        int height = browser.getComponent().getHeight();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, width, height);
        g.setFont(fFont);
        for (int r = 0; r < fRects.size(); r++) {
            Rectangle2D rect = fRects.get(r);
            Object oldHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FunctionBrowserNode node = browser.getModel().getNode(r);
            g.setColor((browser.getSelectedRow() == r) ? SELECTED_BACKGROUND : BACKGROUND);
            g.fill(rect);
            double xx = paintIcon(g, node, rect, paintExpander(browser, g, node, rect, LEFT_MARGIN + node.getLevel() * INDENT_MARGIN));
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
            paintText(browser, g, node, rect, xx);
        }
    }

    public int getRow(FunctionBrowser browser, Point point) {
        // Scans from the point's y upward over 1.25 line heights for the nearest row top. With a
        // 16-pixel line, a click at y = 30 finds row 1 at 26, and a click at y = 21, in the gap
        // below row 0, finds row 0 at 2. The result is -1 when nothing is found.
        for (int y = (int)point.getY(); y >= point.getY() - fLineHeight * 1.25; y--) {
            Integer row = fRowsByY.get(y);
            if (row != null) {
                return (int)row;
            }
        }
        return -1;
    }

    public int getLabelRow(FunctionBrowser browser, Point point) {
        for (int y = (int)point.getY(); y >= point.getY() - fLineHeight * 1.25; y--) {
            Integer row = fRowsByY.get(y);
            if (row != null) {
                Integer labelX = fRowLabelX.get(row);
                // Only the first row top found decides, and the point must lie strictly right of
                // that row's label start.
                if (point.getX() > labelX) {
                    return row;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    public int getExpanderRow(FunctionBrowser browser, Point point) {
        int row = getRow(browser, point);
        if (row == -1) {
            return -1;
        } else {
            FunctionBrowserNode node = browser.getModel().get(row);
            if (!browser.getModel().isExpandable(node)) {
                return -1;
            } else {
                // The hit area is the 10 pixels that paintExpander reserves at the row's indent,
                // edges included.
                double x = LEFT_MARGIN + node.getLevel() * INDENT_MARGIN;
                return point.getX() >= x && point.getX() <= x + 10.0 ? row : -1;
            }
        }
    }

    /**
     * Returns x + 10 for either state, matching getExpanderRow's hit area, or x unchanged when the
     * node cannot expand.
     */
    protected double paintExpander(FunctionBrowser browser, Graphics2D g, FunctionBrowserNode node, Rectangle2D rect, double x) {

        if (!browser.getModel().isExpandable(node)) {
            return x;
        }

        double y = rect.getY();

        if (browser.getModel().isExpanded(node)) {

            // paint expanded expander

            int solidWidth = 7;
            int solidHeight = 8;

            GeneralPath fold = new GeneralPath();
            // solidHeight / 2 is 4, so the filled triangle spans from 4 pixels above the row's
            // middle to 3 below it.
            fold.append(new Line2D.Double(x, y + rect.getHeight() / 2.0 + solidHeight / 2 - 1.0, x + solidWidth - 1.0, y + rect.getHeight() / 2.0 + solidHeight / 2 - 1.0), true);
            fold.append(new Line2D.Double(x + solidWidth - 1.0, y + rect.getHeight() / 2.0 + solidHeight / 2 - 1.0, x + solidWidth - 1.0, y + rect.getHeight() / 2.0 - solidHeight / 2), true);
            fold.append(new Line2D.Double(x + solidWidth - 1.0, y +rect.getHeight() / 2.0 - solidHeight / 2, x, y + rect.getHeight() / 2.0 + solidHeight / 2 - 1.0), true);

            g.setColor(new Color(75, 75, 75));
            g.fill(fold);
            return x + solidWidth + 3.0;

        } else {

            int width = 5;
            int height = 9;

            GeneralPath triangle = new GeneralPath();
            // height / 2 is 4 under integer division, so the outlined triangle runs from 4 above
            // to 3 below the middle and points right to x + 4.
            triangle.append(new Line2D.Double(x, y + rect.getHeight() / 2.0 - height / 2, x, y + rect.getHeight() / 2.0 + height / 2 - 1.0), true);
            triangle.append(new Line2D.Double(x, y + rect.getHeight() / 2.0 + height / 2 - 1.0, x + width - 1.0, y + rect.getHeight() / 2.0), true);
            triangle.append(new Line2D.Double(x + width - 1.0, y + rect.getHeight() / 2.0, x, y + rect.getHeight() / 2.0 - height / 2), true);

            g.setColor(Color.WHITE);
            g.fill(triangle);
            g.setColor(new Color(144, 144, 144));
            g.draw(triangle);

            return x + 10.0;

        }
    }

    /**
     * Expects the artifact's icon in fIcons, centres it vertically, and returns x plus its width
     * plus ROW_MARGIN.
     */
    protected double paintIcon(Graphics2D g, FunctionBrowserNode node, Rectangle2D rect, double x) {
        if (node.getArtifact() != null) {
            Icon icon = fIcons.get(node.getArtifact());
            icon.paintIcon(null, g, (int)x, (int)(rect.getY() + rect.getHeight() / 2.0 - icon.getIconHeight() / 2));
            return x + icon.getIconWidth() + ROW_MARGIN;
        } else {
            return x;
        }
    }

    protected void paintText(FunctionBrowser browser, Graphics2D g, FunctionBrowserNode node, Rectangle2D rect, double x) {
        String name = node.getCategory().getName();
        if (node.getArtifact() != null) {
            name = node.getArtifact().getName();
        }
        FontMetrics fm = g.getFontMetrics();
        // The leftover height is split evenly around the text, so the baseline sits at top +
        // ascent + half of it.
        double h = rect.getHeight() - (fm.getAscent() + fm.getDescent());
        float y = (float)(rect.getY() + fm.getAscent() + h / 2.0);
        g.setColor(Color.BLACK);
        g.drawString(name, (float)x, y);
    }

}
