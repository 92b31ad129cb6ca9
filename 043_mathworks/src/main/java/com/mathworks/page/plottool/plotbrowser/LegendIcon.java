/*
 * Draws a small 20x16 legend sample for a plot browser series, choosing the drawing by the type of
 * the series proxy. setSeriesProxy stores the proxy, and for a OneDimSeriesProxy it picks one of
 * thirteen preloaded marker images by marker index and recolors it with the proxy's face and edge
 * colors. paint then dispatches on the proxy type to a delegatePaint overload. Bar, area and patch
 * get filled boxes, contour gets nested rectangles, surface gets a diamond and image gets color
 * swatches. One-dimensional series get a styled line with a marker, and quivers add an arrowhead.
 * The marker image must be prepared by setSeriesProxy or updateFromProxy before paint uses it.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.PlotBrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class LegendIcon extends MJPanel {

    /**
     * Icon size in pixels; every drawing coordinate below is laid out within this 20x16 box.
     */
    public static int ICON_WIDTH = 20;
    private static int ICON_HEIGHT = 16;


    /**
     * Source marker images, loaded in init and only read afterwards; updateFromProxy recolors a
     * copy.
     */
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

    /**
     * The underlying proxy, needs to be set by calling setSeriesProxy
     */
    public ChartObjectProxyFactory.SeriesProxy fSeriesProxy;

    /**
     * Marker image used for painting: one of the source images recolored for the current proxy, or
     * null when the marker index is outside 0-12.
     */
    public Image fMarkerImg = null;

    public LegendIcon(PlotBrowser browser) {
        init();
    }

    public LegendIcon() {
        init();
    }

    private void init() {
        setPreferredSize(new Dimension(ICON_WIDTH, ICON_HEIGHT));
        // Non-opaque, so only the pixels the delegates draw cover the cell behind the icon.
        setOpaque(false);

        // Load all the images
        fMarkerPlus = PlotBrowser.createMarkerImage("marker-plus.gif");
        fMarkerCircle = PlotBrowser.createMarkerImage("marker-circle.gif");
        fMarkerAsterisk = PlotBrowser.createMarkerImage("marker-asterisk.gif");
        fMarkerPoint = PlotBrowser.createMarkerImage("marker-point.gif");
        fMarkerX = PlotBrowser.createMarkerImage("marker-x.gif");
        fMarkerSquare = PlotBrowser.createMarkerImage("marker-square.gif");
        fMarkerDiamond = PlotBrowser.createMarkerImage("marker-diamond.gif");
        fMarkerTriangle = PlotBrowser.createMarkerImage("marker-triangle.gif");
        fMarkerPyramid = PlotBrowser.createMarkerImage("marker-pyramid.gif");
        fMarkerRight = PlotBrowser.createMarkerImage("marker-right.gif");
        fMarkerLeft = PlotBrowser.createMarkerImage("marker-left.gif");
        fMarkerPentoid = PlotBrowser.createMarkerImage("marker-pentoid.gif");
        fMarkerHexoid = PlotBrowser.createMarkerImage("marker-hexoid.gif");
    }

    /**
     * Sets the proxy and updates the image to be used
     */
    public void setSeriesProxy(ChartObjectProxyFactory.SeriesProxy proxy) {
        fSeriesProxy = proxy;
        updateFromProxy();
    }

    public void updateFromProxy() {
        // Only a OneDimSeriesProxy carries marker data here; other proxies leave fMarkerImg as it
        // was.
        if (fSeriesProxy instanceof ChartObjectProxyFactory.OneDimSeriesProxy) {
            ChartObjectProxyFactory.OneDimSeriesProxy proxy = (ChartObjectProxyFactory.OneDimSeriesProxy)fSeriesProxy;

            // Grab the marker image based on the proxy marker type
            switch (proxy.getMarker()) {
            case 0  : fMarkerImg = fMarkerPlus; break;
            case 1  : fMarkerImg = fMarkerCircle; break;
            case 2  : fMarkerImg = fMarkerAsterisk; break;
            case 3  : fMarkerImg = fMarkerPoint; break;
            case 4  : fMarkerImg = fMarkerX; break;
            case 5  : fMarkerImg = fMarkerSquare; break;
            case 6  : fMarkerImg = fMarkerDiamond; break;
            case 7  : fMarkerImg = fMarkerTriangle; break;
            case 8  : fMarkerImg = fMarkerPyramid; break;
            case 9  : fMarkerImg = fMarkerRight; break;
            case 10 : fMarkerImg = fMarkerLeft; break;
            case 11 : fMarkerImg = fMarkerPentoid; break;
            case 12 : fMarkerImg = fMarkerHexoid; break;
            // Any index outside 0-12, such as the value 13 tested in the line painter, means no
            // marker.
            default : fMarkerImg = null; break;
            }

            // If there is no marker there is no need to do anything else
            if (fMarkerImg == null) {
                return;
            }

            Color faceColor = proxy.getMarkerFaceColor();
            Color edgeColor = proxy.getMarkerEdgeColor();

            // *** Change the colors of the marker image ***
            // Basically, when dealing with the marker image
            // 1. black ==> edgeColor, (if edgeColor is null, make marker transparent
            // 2. white ==> faceColor, (if faceColor is null, make marker transparent)

            // Create a BufferedImage, and Raster to get access to the actual image pixels.
            int h = fMarkerImg.getHeight(this);
            int w = fMarkerImg.getWidth(this);
            // Copies the marker into an ARGB image so its pixels can be read and rewritten; the
            // source image stays untouched, so each call starts again from the original colors.
            BufferedImage whatImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D copyGraphics = whatImage.createGraphics();
            try {
                copyGraphics.drawImage(fMarkerImg, 0, 0, this);
            } finally {
                copyGraphics.dispose();
            }
            WritableRaster raster = whatImage.getRaster();

            // pixel receives R, G, B, A of the current pixel; transparent is the replacement
            // value, reused across pixels.
            int[] pixel = new int[4];
            int[] transparent = new int[4];

            // Loop through all pixels in the image
            for ( int i = 0; i < h; i ++ ) {
                for ( int j = 0; j < w; j++ ) {
                    raster.getPixel(j, i, pixel);

                    // For each pixle check
                    // if alpha is already 0, it is transparent and
                    // do nothing
                    if (pixel[3] != 0) {
                        // if pixel is black, set it edge color
                        if (pixel[0] == 0 && pixel[1] == 0 && pixel[2] == 0) {
                                // Pure black (0,0,0) becomes the edge color, for example a red
                                // edge writes (255,0,0,255). With no edge color only alpha is set
                                // to 0, so the pixel disappears.
                                if (edgeColor == null) {
                                    transparent[3] = 0;
                                } else {
                                    transparent[0] = edgeColor.getRed();
                                    transparent[1] = edgeColor.getGreen();
                                    transparent[2] = edgeColor.getBlue();
                                    transparent[3] = 255;
                                }
                        } else if (pixel[0] == 255 && pixel[1] == 255 && pixel[2] == 255) {
                            // if the pixel is white, set its face color
                                if (faceColor == null) {
                                    // Pure white (255,255,255) becomes the face color, or becomes
                                    // transparent when there is no face color.
                                    transparent[3] = 0;
                                } else {
                                    transparent[0] = faceColor.getRed();
                                    transparent[1] = faceColor.getGreen();
                                    transparent[2] = faceColor.getBlue();
                                    transparent[3] = 255;
                                }
                        } else {
                            continue; // any other colour keeps its own
                        }
                         // Written pixels are either fully opaque or fully transparent; the source
                         // alpha of recolored pixels is not kept.
                         raster.setPixel(j, i, transparent);
                    }//if pixel is not transparent
                } // Loop through width
            } // Loop through height

            // The final image has the appropriate marker colors
            fMarkerImg = whatImage;
        } // if OneDimSeriesProxy
    } // updateFromProxy

    /**
     * Paint Method for the legend Icon
     */
    public void paint(Graphics graphics) {
        // When a proxy matches several branches, the first matching type is drawn, so the
        // one-dimensional painter is checked last. A proxy of any other type, or no proxy, paints
        // nothing.
        Graphics2D g2 = (Graphics2D)graphics;

        // Special paint methods for the non-obvious proxies
        if (fSeriesProxy instanceof ChartObjectProxyFactory.BarAreaSeriesProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.BarAreaSeriesProxy)fSeriesProxy);
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.ContourSeriesProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.ContourSeriesProxy)fSeriesProxy);
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.QuiverSeriesProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.QuiverSeriesProxy)fSeriesProxy);
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.PatchProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.PatchProxy)fSeriesProxy);
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.SurfaceProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.SurfaceProxy)fSeriesProxy);
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.ImageProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.ImageProxy)fSeriesProxy);
        }  else if (fSeriesProxy instanceof ChartObjectProxyFactory.OneDimSeriesProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.OneDimSeriesProxy)fSeriesProxy);
        }
    }

    /**
     * Bar/area box: a text-colored frame over x 0-19 and y 3-12, then a 17x7 fill in the face
     * color and an edge-colored outline from (1,4) to (18,11).
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.BarAreaSeriesProxy proxy) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(0,3,ICON_WIDTH-1,9);
        g2.setPaint(proxy.getFaceColor());
        g2.fillRect(1,4,ICON_WIDTH-3,7);
        g2.setPaint(proxy.getEdgeColor());
        g2.drawRect(1,4,ICON_WIDTH-3,7);
    }

    /**
     * Contour: a text-colored frame, then an outer-color rectangle of 15x11 at (2,1) and a smaller
     * inner-color rectangle of 7x5 at (6,4).
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.ContourSeriesProxy proxy) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(1,0,ICON_WIDTH-3,ICON_HEIGHT-3);
        g2.setPaint(proxy.getOuterColor());
        g2.drawRect(2,1,ICON_WIDTH-5,ICON_HEIGHT-5);
        g2.setPaint(proxy.getInnerColor());
        g2.drawRect(6,4,ICON_WIDTH-13,ICON_HEIGHT-11);
    }

    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.QuiverSeriesProxy proxy) {
        // Draws the shaft and marker first; the arrowhead then reuses the line color that this
        // call left set on g2.
        delegatePaint(g2, (ChartObjectProxyFactory.OneDimSeriesProxy)proxy);

        // Paint the last arrow-head
        float Width = Math.max((float)proxy.getLineWidth(), 0);
        // Negative widths are clamped to 0, which BasicStroke would reject. Both arrowhead strokes
        // start at the right edge (19,8) and run back to (14,5) and (14,11), solid at the line
        // width.
        g2.setStroke(new BasicStroke(Width));

        // Paint last arrow head
        // Line # 1
        g2.drawLine(ICON_WIDTH - 1,
                    ICON_HEIGHT/2,
                    ICON_WIDTH - 6,
                    ICON_HEIGHT/2 - 3);

        // Line # 2
        g2.drawLine(ICON_WIDTH - 1,
                    ICON_HEIGHT/2,
                    ICON_WIDTH - 6,
                    ICON_HEIGHT/2 + 3);
    }

    /**
     * Patch uses the same face-filled box as bar/area.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.PatchProxy proxy) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(0,3,ICON_WIDTH-1,9);
        g2.setPaint(proxy.getFaceColor());
        g2.fillRect(1,4,ICON_WIDTH-3,7);
        g2.setPaint(proxy.getEdgeColor());
        g2.drawRect(1,4,ICON_WIDTH-3,7);
    }

    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.SurfaceProxy proxy) {
        // A diamond with corners (2,5), (11,1), (20,5) and (10,10), filled in the face color and
        // outlined in the edge color.
        int[]   x = {2,11,20,10};
        int[]   y = {5,1,5,10};
        g2.setColor(proxy.getFaceColor());
        g2.fillPolygon(x,y,4);
        g2.setColor(proxy.getEdgeColor());
        g2.drawPolygon(x,y,4);
    }

    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.ImageProxy proxy) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(2,2,ICON_WIDTH-5,ICON_HEIGHT-5);
        g2.setPaint(Color.black);
        g2.drawRect(3,3,ICON_WIDTH-7,ICON_HEIGHT-7);
        // Six 2x8 color swatches side by side at x 4, 6, 8, 10, 12 and 14, inside the black frame
        // that spans (3,3) to (16,12).
        int     x1 = 2;
        int     y1 = ICON_HEIGHT-8;
        g2.setPaint(proxy.getColor1());
        g2.fillRect(4,4,x1,y1);
        g2.setPaint(proxy.getColor2());
        g2.fillRect(4+x1,4,x1,y1);
        g2.setPaint(proxy.getColor3());
        g2.fillRect(4+2*x1,4,x1,y1);
        g2.setPaint(proxy.getColor4());
        g2.fillRect(4+3*x1,4,x1,y1);
        g2.setPaint(proxy.getColor5());
        g2.fillRect(4+4*x1,4,x1,y1);
        g2.setPaint(proxy.getColor6());
        g2.fillRect(4+5*x1,4,x1,y1);
    }

    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.OneDimSeriesProxy proxy) {
        // Set the colors
        g2.setPaint(proxy.getLineColor());
        // Line width is the proxy width, but never below 0
        float Width = Math.max((float)proxy.getLineWidth(), 0);

        // Line Style
        BasicStroke aStroke = null;
        // Style 0 is solid and styles 1, 2 and 3 map to dash patterns (8 on/4 off, 1/3, 6/4/1/4).
        // Any other style leaves aStroke null, so no line is drawn but the marker still is.
        if (proxy.getLineStyle() == 0) {
            aStroke = new BasicStroke(Width);
        } else {
            float[] dash = null;
            switch (proxy.getLineStyle()) {
            case 1  : dash = new float[] {8,4}; break;
            case 2  : dash = new float[] {1,3}; break;
            case 3  : dash = new float[] {6,4,1,4}; break;
            default : break;
            }

            if (dash != null) {
                // Dash lengths are in pixels, so style 1 gives 8-pixel dashes with 4-pixel gaps
                // along the 20-pixel line.
                aStroke = new BasicStroke(Width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1f, dash, 0f);
            }
        }

        if (aStroke != null) {
            g2.setStroke(aStroke);
            int xWidth;
            // we want to draw the line expect a little less if it is stem series
            // since stem series has the marker at its end, not the middle
            if ((proxy instanceof ChartObjectProxyFactory.StemSeriesProxy) && (fMarkerImg != null)) {
                xWidth = (ICON_WIDTH - fMarkerImg.getWidth(this)/2) - 2;
            } else {
                xWidth = ICON_WIDTH;
            }
            g2.drawLine(0, ICON_HEIGHT/2, xWidth, ICON_HEIGHT/2);
        }

        // Only paint a marker if the marker is not unset (13)
        if (proxy.getMarker() != 13) {
            // Stem series put the marker at the right end; every other series puts it at the
            // centre.
            if (proxy instanceof ChartObjectProxyFactory.StemSeriesProxy) {
                paintMarkerEnd(g2);
            } else {
                paintMarkerCenter(g2);
            }
        }
    }

    /**
     * Right-aligns the marker and centres it vertically, so a 7x7 image is drawn at (13,5).
     */
    protected void paintMarkerEnd(Graphics2D g2) {
        if (fMarkerImg == null) {
            return; // no marker to paint
        }

        // Paint at the end
        g2.drawImage(fMarkerImg, ICON_WIDTH - fMarkerImg.getWidth(this),
                            ICON_HEIGHT/2 - fMarkerImg.getHeight(this)/2, this);
    }

    /**
     * Centres the marker, so a 7x7 image is drawn at (7,5), since 10 - 3 = 7 and 8 - 3 = 5.
     */
    protected void paintMarkerCenter(Graphics2D g2) {
        if (fMarkerImg == null) {
            return; // no marker to paint
        }

        // Paint at the center
        g2.drawImage(fMarkerImg,
                    ICON_WIDTH/2 - fMarkerImg.getWidth(this)/2,
                    ICON_HEIGHT/2 - fMarkerImg.getHeight(this)/2,this);
    }
}
