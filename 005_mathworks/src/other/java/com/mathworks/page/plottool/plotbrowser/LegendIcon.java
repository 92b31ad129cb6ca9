package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * A 20x16 sample of how a series looks, drawn as its legend entry in the browser. It is not
 * opaque, so the row background shows through.
 */
public class LegendIcon extends MJPanel {
    private static int ICON_WIDTH = 20;
    private static int ICON_HEIGHT = 16;

    private Image fMarkerPlus;
    private Image fMarkerCircle;
    private Image fMarkerAsterisk;
    private Image fMarkerPoint;
    private Image fMarkerX;
    private Image fMarkerSquare;
    private Image fMarkerDiamond;
    private Image fMarkerTriangle;
    private Image fMarkerPyramid;
    private Image fMarkerRight;
    private Image fMarkerLeft;
    private Image fMarkerPentoid;
    private Image fMarkerHexoid;

    protected PlotBrowser fPlotBrowser;

    /** The currently displayed series proxy */
    protected PlotBrowser.SeriesProxy fSeriesProxy;

    /** The marker image currently drawn, recolored for the series */
    protected Image fMarkerImg = null;

    /**
     * Constructor - sets the icon size and loads the marker images.
     */
    public LegendIcon(PlotBrowser pb) {
        super();
        fPlotBrowser = pb;
        this.setPreferredSize(new Dimension(ICON_WIDTH, ICON_HEIGHT));
        this.setOpaque(false);
        // Each icon loads the thirteen marker templates once. Their order must match the marker
        // codes 0 to 12 in updateFromProxy.
        fMarkerPlus = pb.createMarkerImage("marker-plus.gif");
        fMarkerCircle = pb.createMarkerImage("marker-circle.gif");
        fMarkerAsterisk = pb.createMarkerImage("marker-asterisk.gif");
        fMarkerPoint = pb.createMarkerImage("marker-point.gif");
        fMarkerX = pb.createMarkerImage("marker-x.gif");
        fMarkerSquare = pb.createMarkerImage("marker-square.gif");
        fMarkerDiamond = pb.createMarkerImage("marker-diamond.gif");
        fMarkerTriangle = pb.createMarkerImage("marker-triangle.gif");
        fMarkerPyramid = pb.createMarkerImage("marker-pyramid.gif");
        fMarkerRight = pb.createMarkerImage("marker-right.gif");
        fMarkerLeft = pb.createMarkerImage("marker-left.gif");
        fMarkerPentoid = pb.createMarkerImage("marker-pentoid.gif");
        fMarkerHexoid = pb.createMarkerImage("marker-hexoid.gif");
    }

    /**
     * Cause this LegendIcon to be have a look which matches a particular series.
     */
    public void setSeriesProxy(PlotBrowser.SeriesProxy proxy) {
        // The field must be set before updateFromProxy, which reads it.
        fSeriesProxy = proxy;
        updateFromProxy();
    }

    /**
     * Builds the marker image that is cached in fMarkerImg for painting. Call this again whenever
     * the proxy's marker or colors change, because paint only reuses the cache. Codes outside 0 to
     * 12, such as 13, leave fMarkerImg null, and then no marker is drawn.
     */
    public void updateFromProxy() {
        if (fSeriesProxy instanceof PlotBrowser.OneDimSeriesProxy) {
            // Get the marker to use in the legend icon
            PlotBrowser.OneDimSeriesProxy proxy = (PlotBrowser.OneDimSeriesProxy) fSeriesProxy;
            switch (proxy.getMarker()) {
                case 0: // plus
                    fMarkerImg = fMarkerPlus;
                    break;
                case 1: // circle
                    fMarkerImg = fMarkerCircle;
                    break;
                case 2: // asterisk
                    fMarkerImg = fMarkerAsterisk;
                    break;
                case 3: // point
                    fMarkerImg = fMarkerPoint;
                    break;
                case 4: // x
                    fMarkerImg = fMarkerX;
                    break;
                case 5: // square
                    fMarkerImg = fMarkerSquare;
                    break;
                case 6: // diamond
                    fMarkerImg = fMarkerDiamond;
                    break;
                case 7: // triangle
                    fMarkerImg = fMarkerTriangle;
                    break;
                case 8: // pyramid
                    fMarkerImg = fMarkerPyramid;
                    break;
                case 9: // right arrow
                    fMarkerImg = fMarkerRight;
                    break;
                case 10: // left arrow
                    fMarkerImg = fMarkerLeft;
                    break;
                case 11: // pentoid
                    fMarkerImg = fMarkerPentoid;
                    break;
                case 12: // hexoid
                    fMarkerImg = fMarkerHexoid;
                    break;
                default:
                    fMarkerImg = null;
            }
            if (fMarkerImg == null) {
                return;
            }

            Color markerfacecolor = proxy.getMarkerFaceColor();
            Color markeredgecolor = proxy.getMarkerEdgeColor();

            // The template must already be loaded. Image reports -1 for a size it does not yet
            // know, and BufferedImage rejects a size that is not positive.
            int height = fMarkerImg.getHeight(this);
            int width = fMarkerImg.getWidth(this);
            BufferedImage bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bufGraphics = bufImage.createGraphics();
            // The template is copied into a new ARGB buffer. This leaves the template itself
            // unchanged, so it can be recolored again for another series.
            bufGraphics.drawImage(fMarkerImg, 0, 0, this);
            bufGraphics.dispose();
            WritableRaster destImage = bufImage.getRaster();

            // Convert white to markerfacecolor, and black to markeredgecolor
            int[] rgbaPixel = new int[4];
            int[] rgbaNew = new int[4];
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // rgbaPixel[0-2] is the rgb data (rgb format), rgba[3] is the alpha
                    destImage.getPixel(i, j, rgbaPixel);
                    // Only exact black and exact white are recolored. A pixel of (254,254,254) is
                    // kept as it is.
                    if (rgbaPixel[3] == 0) {
                        continue; // Keep the pixel transparent
                    } else if (rgbaPixel[0] == 0 && rgbaPixel[1] == 0 && rgbaPixel[2] == 0) {
                        // Change to color black (0,0,0) into markeredgecolor - if markeredgecolor = none, make pixel transparent
                        if (markeredgecolor == null) {
                            rgbaNew[3] = 0; // transparent
                        } else {
                            rgbaNew[0] = markeredgecolor.getRed();
                            rgbaNew[1] = markeredgecolor.getGreen();
                            rgbaNew[2] = markeredgecolor.getBlue();
                            rgbaNew[3] = 255; // make opaque
                        }

                    } else if (rgbaPixel[0] == 255 && rgbaPixel[1] == 255 && rgbaPixel[2] == 255) {
                        // Change color white (255,255,255) into markerfacecolor - if markerfacecolor = none, make pixel transparent
                        if (markerfacecolor == null) {
                            rgbaNew[3] = 0;// transparent
                        } else {
                            rgbaNew[0] = markerfacecolor.getRed();
                            rgbaNew[1] = markerfacecolor.getGreen();
                            rgbaNew[2] = markerfacecolor.getBlue();
                            rgbaNew[3] = 255; // make opaque
                        }

                    } else {
                        // all other colors or pixel are left the same (i.e. gray markers)
                        continue;
                    }
                    destImage.setPixel(i, j, rgbaNew);
                }
            }
            // The cache now holds the recolored copy. The next call starts again from the
            // untouched template field.
            fMarkerImg = bufImage;
        }
    }

    /**
     * Draw from this panel from within.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        // check the specialized Proxy classes first, and then
        // the general OneDimSeriesProxy
        if (fSeriesProxy instanceof PlotBrowser.BarAreaSeriesProxy) {
            delegatePaint(g2d, (PlotBrowser.BarAreaSeriesProxy) fSeriesProxy);
        } else if (fSeriesProxy instanceof PlotBrowser.ContourSeriesProxy) {
            delegatePaint(g2d, (PlotBrowser.ContourSeriesProxy) fSeriesProxy);
        } else if (fSeriesProxy instanceof PlotBrowser.QuiverSeriesProxy) {
            delegatePaint(g2d, (PlotBrowser.QuiverSeriesProxy) fSeriesProxy);
        } else if (fSeriesProxy instanceof PlotBrowser.PatchProxy) {
            delegatePaint(g2d, (PlotBrowser.PatchProxy) fSeriesProxy);
        } else if (fSeriesProxy instanceof PlotBrowser.SurfaceProxy) {
            delegatePaint(g2d, (PlotBrowser.SurfaceProxy) fSeriesProxy);
        } else if (fSeriesProxy instanceof PlotBrowser.ImageProxy) {
            delegatePaint(g2d, (PlotBrowser.ImageProxy) fSeriesProxy);
        }
        // paint all of the Line[Style/Width/Color]Marker[Face/Edge]Color properties
        else // Line/Stem/Scatter
            if (fSeriesProxy instanceof PlotBrowser.OneDimSeriesProxy) {
                delegatePaint(g2d, (PlotBrowser.OneDimSeriesProxy) fSeriesProxy);
            }
    }

    /**
     * Delegate paint for the BarProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.BarAreaSeriesProxy proxy) {
        // BarArea Icon is a colored rectangle framed in the background color
        g.setPaint(fPlotBrowser.getBackground());
        // The background frame covers x 0..19 and y 3..12. The face fill covers x 1..17 and y
        // 4..10, and the edge outline covers x 1..18 and y 4..11.
        g.drawRect(0, 3, ICON_WIDTH - 1, 9);
        g.setPaint(proxy.getFaceColor());
        g.fillRect(1, 4, ICON_WIDTH - 3, 7);
        g.setPaint(proxy.getEdgeColor());
        g.drawRect(1, 4, ICON_WIDTH - 3, 7);
    }

    /**
     * Delegate paint for the ContourSeriesProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.ContourSeriesProxy proxy) {
        // Contour Series Icon
        g.setPaint(fPlotBrowser.getBackground());
        // The background frame covers x 1..18 and y 0..13. The outer ring covers x 2..17 and y
        // 1..12, and the inner ring covers x 6..13 and y 4..9.
        g.drawRect(1, 0, ICON_WIDTH - 3, ICON_HEIGHT - 3);
        g.setPaint(proxy.getOuterColor());
        g.drawRect(2, 1, ICON_WIDTH - 5, ICON_HEIGHT - 5);
        g.setPaint(proxy.getInnerColor());
        g.drawRect(6, 4, ICON_WIDTH - 13, ICON_HEIGHT - 11);
    }

    /**
     * Delegate paint for the QuiverSeriesProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.QuiverSeriesProxy proxy) {
        // Paint the generic line and marker properties
        delegatePaint(g, (PlotBrowser.OneDimSeriesProxy) proxy);
        // Paint an arrow head at the tip
        float lineWidth = Math.max((float) proxy.getLineWidth(), 0.0f);
        g.setStroke(new BasicStroke(lineWidth));
        // The tip is at (19,8), with arms back to (14,5) and (14,11).
        g.drawLine(ICON_WIDTH - 1, ICON_HEIGHT / 2, ICON_WIDTH - 6, ICON_HEIGHT / 2 - 3); // TOP
        g.drawLine(ICON_WIDTH - 1, ICON_HEIGHT / 2, ICON_WIDTH - 6, ICON_HEIGHT / 2 + 3); // BOTTOM
    }

    /**
     * Delegate paint for the PatchProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.PatchProxy proxy) {
        // Patch Icon is a colored rectangle framed in the background color
        // With the LineProperties not applied.
        g.setPaint(fPlotBrowser.getBackground());
        g.drawRect(0, 3, ICON_WIDTH - 1, 9);
        g.setPaint(proxy.getFaceColor());
        g.fillRect(1, 4, ICON_WIDTH - 3, 7);
        g.setPaint(proxy.getEdgeColor());
        g.drawRect(1, 4, ICON_WIDTH - 3, 7);
    }

    /**
     * Delegate paint for the SurfaceProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.SurfaceProxy proxy) {
        // Surface Icon is simply a colored diamond
        int[] xs = new int[]{2, 11, 20, 10};
        // The diamond's corners are (2,5), (11,1), (20,5) and (10,10).
        int[] ys = new int[]{5, 1, 5, 10};
        g.setColor(proxy.getFaceColor());
        g.fillPolygon(xs, ys, 4);
        g.setColor(proxy.getEdgeColor());
        g.drawPolygon(xs, ys, 4);
    }

    /**
     * Delegate paint for the ImageProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.ImageProxy proxy) {
        // Image Icon is a 6 color matrix surrounded by a small black square
        g.setPaint(fPlotBrowser.getBackground());
        // The black square covers x 3..16 and y 3..12. Inside it, six stripes each 2 wide and 8
        // tall fill x 4..15 and y 4..11.
        g.drawRect(2, 2, ICON_WIDTH - 5, ICON_HEIGHT - 5);
        g.setPaint(Color.black);
        g.drawRect(3, 3, ICON_WIDTH - 7, ICON_HEIGHT - 7);

        int width = 2;
        int height = ICON_HEIGHT - 8;

        g.setPaint(proxy.getColor1());
        g.fillRect(4, 4, width, height);
        g.setPaint(proxy.getColor2());
        g.fillRect(4 + width, 4, width, height);
        g.setPaint(proxy.getColor3());
        g.fillRect(4 + 2 * width, 4, width, height);
        g.setPaint(proxy.getColor4());
        g.fillRect(4 + 3 * width, 4, width, height);
        g.setPaint(proxy.getColor5());
        g.fillRect(4 + 4 * width, 4, width, height);
        g.setPaint(proxy.getColor6());
        g.fillRect(4 + 5 * width, 4, width, height);
    }

    /**
     * Delegate paint for the OneDimSeriesProxy.
     */
    protected void delegatePaint(Graphics2D g, PlotBrowser.OneDimSeriesProxy proxy) {

        // Line/Stem/Scatter Icons
        g.setPaint(proxy.getLineColor());
        // The width is clamped for the same reason as in the quiver icon.
        float lineWidth = Math.max((float) proxy.getLineWidth(), 0.0f);

        BasicStroke stroke = null;
        if (proxy.getLineStyle() == 0) { // solid
            stroke = new BasicStroke(lineWidth);
        } else {
            float[] pattern = null;
            // A style code other than 0 to 3 leaves the stroke null, so only the marker is drawn.
            switch (proxy.getLineStyle()) {
                case 1: // dashed
                    pattern = new float[]{8.0f, 4.0f};
                    break;
                case 2: // dotted
                    pattern = new float[]{1.0f, 3.0f};
                    break;
                case 3: // dash-dot
                    pattern = new float[]{6.0f, 4.0f, 1.0f, 4.0f};
                    break;
                default:
                    break; // no line drawn
            }
            if (pattern != null) {
                // The dash lengths are in pixels, alternating on and off; for example, dashed
                // draws 8 on and 4 off. BasicStroke requires a miter limit of at least 1, though
                // bevel joins never use it.
                stroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, pattern, 0.0f);
            }
        }
        if (stroke != null) {
            g.setStroke(stroke);

            // Line; for stems it stops short of the marker at the end
            int lineEnd = ((proxy instanceof PlotBrowser.StemSeriesProxy) && (fMarkerImg != null)) ? (ICON_WIDTH - fMarkerImg
                    .getWidth(this) / 2 - 2) : (ICON_WIDTH);
            g.drawLine(0, ICON_HEIGHT / 2, lineEnd, ICON_HEIGHT / 2);
        }
        // The marker comes from the last updateFromProxy call, not from this proxy directly.
        if (proxy.getMarker() != 13) { // 13 means no marker
            if (proxy instanceof PlotBrowser.StemSeriesProxy) {
                paintMarkerEnd(g);
            } else {
                paintMarkerCenter(g);
            }
        }
    }

    /**
     * Paints a marker at the end of this LegendIcons (east)
     */
    protected void paintMarkerEnd(Graphics2D g) {
        // is MarkerImage ready?
        if (fMarkerImg == null) {
            return;
        }
        // The marker is right-aligned and vertically centered: a 7x7 marker is drawn at (13,5).
        g.drawImage(fMarkerImg, ICON_WIDTH - fMarkerImg.getWidth(this), ICON_HEIGHT / 2
                - fMarkerImg.getHeight(this) / 2, this);
    }

    /**
     * Paints a marker at the center of this LegendIcon
     */
    protected void paintMarkerCenter(Graphics2D g) {
        // is MarkerImage ready?
        if (fMarkerImg == null) {
            return;
        }
        // A 7x7 marker is drawn at (7,5).
        g.drawImage(fMarkerImg, ICON_WIDTH / 2 - fMarkerImg.getWidth(this) / 2, ICON_HEIGHT / 2
                - fMarkerImg.getHeight(this) / 2, this);
    }
}
