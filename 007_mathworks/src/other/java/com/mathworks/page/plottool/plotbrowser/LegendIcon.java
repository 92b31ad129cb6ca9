/*
 * Draws the small legend swatch for one plotted series in the plot browser list, choosing the
 * drawing by proxy type. setSeriesProxy stores the proxy and calls updateFromProxy, which for
 * line-like series picks one of thirteen marker template images and recolors it: black template
 * pixels take the edge color and white pixels take the face color. paint then dispatches on the
 * proxy's runtime type to a delegatePaint overload that draws within ICON_WIDTH by ICON_HEIGHT (20
 * by 16). Line-like series get a stroked line plus the prepared marker, centered, or at the right
 * end for stem series. updateFromProxy must run again whenever the proxy's marker or colors
 * change, because paint only reads the cached fMarkerImg.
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

/**
 * An icon used for a <code>ListItem</code> in a <code>PlotBrowserList</code>
 */

public class LegendIcon extends MJPanel {
    /**
     * Width of icon
     */
    public static int ICON_WIDTH=20;

    /**
     * Height of icon
     */
    private static int ICON_HEIGHT=16;

    /**
     * Marker images
     */
    private Image fMarkerPlus;
    /**
     * These templates are loaded once in init, one per marker shape. updateFromProxy only draws
     * them into a new image and never alters them, so each update starts from the unaltered black
     * and white template.
     */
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
     * Proxy holding data to paint
     */
    public ChartObjectProxyFactory.SeriesProxy fSeriesProxy=null;

    /**
     * Created image for markers that handles the color changes
     */
    public Image fMarkerImg = null;

    private static final float[] DOTTED_LINE_DASH_PATTERN = {1f, 3f};
    private static final float[] DASHED_LINE_DASH_PATTERN = {8f, 4f};
    private static final float[] DASHDOT_LINE_DASH_PATTERN = {6f, 4f, 1f, 4f};

    /**
     * Creates a <code>LegendIcon</code>.
     */
    public LegendIcon(PlotBrowser pb) {
        this();
    }

    public LegendIcon() {
        init();
    }

    /**
     * The panel is non-opaque so the list row's background shows around the drawn shapes.
     */
    private void init() {
        setPreferredSize(new Dimension(ICON_WIDTH, ICON_HEIGHT));
        setOpaque(false);
        fMarkerPlus=PlotBrowser.createMarkerImage("marker-plus.gif");
        fMarkerCircle=PlotBrowser.createMarkerImage("marker-circle.gif");
        fMarkerAsterisk=PlotBrowser.createMarkerImage("marker-asterisk.gif");
        fMarkerPoint=PlotBrowser.createMarkerImage("marker-point.gif");
        fMarkerX=PlotBrowser.createMarkerImage("marker-x.gif");
        fMarkerSquare=PlotBrowser.createMarkerImage("marker-square.gif");
        fMarkerDiamond=PlotBrowser.createMarkerImage("marker-diamond.gif");
        fMarkerTriangle=PlotBrowser.createMarkerImage("marker-triangle.gif");
        fMarkerPyramid=PlotBrowser.createMarkerImage("marker-pyramid.gif");
        fMarkerRight=PlotBrowser.createMarkerImage("marker-right.gif");
        fMarkerLeft=PlotBrowser.createMarkerImage("marker-left.gif");
        fMarkerPentoid=PlotBrowser.createMarkerImage("marker-pentoid.gif");
        fMarkerHexoid=PlotBrowser.createMarkerImage("marker-hexoid.gif");
    }

    /**
     * Replacing the proxy rebuilds the marker image at once. A caller that changes an existing
     * proxy must call updateFromProxy itself.
     */
    public void setSeriesProxy(ChartObjectProxyFactory.SeriesProxy sp) {
        fSeriesProxy=sp;
        updateFromProxy();
    }

    /**
     * Only a OneDimSeriesProxy rebuilds the marker. For any other proxy, fMarkerImg keeps its
     * previous value, and the paint paths for those types do not read it.
     */
    public void updateFromProxy() {
        if (fSeriesProxy instanceof ChartObjectProxyFactory.OneDimSeriesProxy) {
            ChartObjectProxyFactory.OneDimSeriesProxy osp = (ChartObjectProxyFactory.OneDimSeriesProxy)fSeriesProxy;
            Object marker=osp.getMarker();

            // The marker arrives either as a string code or, otherwise, as an integer index. Both
            // switches map to the same thirteen templates in the same order, so "v" and 7 both
            // give the triangle. A string not listed leaves fMarkerImg unchanged, while an integer
            // outside 0 to 12 clears it.
            if (marker instanceof String){
                switch((String)marker){
                    case "+":
                        fMarkerImg=fMarkerPlus;
                        break;
                    case "o":
                        fMarkerImg=fMarkerCircle;
                        break;
                    case "*":
                        fMarkerImg=fMarkerAsterisk;
                        break;
                    case ".":
                        fMarkerImg=fMarkerPoint;
                        break;
                    case "x":
                        fMarkerImg=fMarkerX;
                        break;
                    case "square":
                        fMarkerImg=fMarkerSquare;
                        break;
                    case "diamond":
                        fMarkerImg=fMarkerDiamond;
                        break;
                    case "v":
                        fMarkerImg=fMarkerTriangle;
                        break;
                    case "^":
                        fMarkerImg=fMarkerPyramid;
                        break;
                    case ">":
                        fMarkerImg=fMarkerRight;
                        break;
                    case "<":
                        fMarkerImg=fMarkerLeft;
                        break;
                    case "pentagram":
                        fMarkerImg=fMarkerPentoid;
                        break;
                    case "hexagram":
                        fMarkerImg=fMarkerHexoid;
                        break;
                    case "none":
                        fMarkerImg=null;
                        break;
                }
            }
            else{
                switch((Integer)marker){
                    case 0:
                        fMarkerImg=fMarkerPlus;
                        break;
                    case 1:
                        fMarkerImg=fMarkerCircle;
                        break;
                    case 2:
                        fMarkerImg=fMarkerAsterisk;
                        break;
                    case 3:
                        fMarkerImg=fMarkerPoint;
                        break;
                    case 4:
                        fMarkerImg=fMarkerX;
                        break;
                    case 5:
                        fMarkerImg=fMarkerSquare;
                        break;
                    case 6:
                        fMarkerImg=fMarkerDiamond;
                        break;
                    case 7:
                        fMarkerImg=fMarkerTriangle;
                        break;
                    case 8:
                        fMarkerImg=fMarkerPyramid;
                        break;
                    case 9:
                        fMarkerImg=fMarkerRight;
                        break;
                    case 10:
                        fMarkerImg= fMarkerLeft;
                        break;
                    case 11:
                        fMarkerImg=fMarkerPentoid;
                        break;
                    case 12:
                        fMarkerImg=fMarkerHexoid;
                        break;
                    default:
                        fMarkerImg=null;  // any other value means no marker
                        break;
                }
            }
            // With no marker there is nothing to recolor, and the null fMarkerImg makes both
            // marker painters return without drawing.
            if (fMarkerImg == null) {
                return;
            }
            Color fc = osp.getMarkerFaceColor();
            Color ec = osp.getMarkerEdgeColor(); // if face and edge are both white, use a black edge
            if (Color.white.equals(ec) && Color.white.equals(fc)) {
                ec = Color.black;
            }
            // The template is copied into an ARGB buffer so its pixels can be read and rewritten
            // without changing the template field itself.
            int h = fMarkerImg.getHeight(this);
            int w = fMarkerImg.getWidth(this);
            BufferedImage img = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
            Graphics2D copyGraphics = img.createGraphics();
            copyGraphics.drawImage(fMarkerImg, 0, 0, this);
            copyGraphics.dispose();

            WritableRaster raster = img.getRaster();
            int[] cs = new int[4];
            int[] old = new int[4];
            int ecNum_pixcels = 0;
            int fcNum_pixcels = 0;
            // The code reads index 3 of each sample as alpha and skips fully transparent pixels.
            // An opaque pixel is classified by its template color: pure black is edge and pure
            // white is face. For example, with a red edge color a black pixel becomes
            // (255,0,0,255). A null color makes that part invisible by writing alpha 0.
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    raster.getPixel(x, y, old);  //get color and alpha
                    if (old[3] != 0) { //if opaque pixcel
                        if (old[0] == 0 && old[1] == 0 && old[2] == 0) {
                            // old color was black, this is an edge pixcel
                            if (ec == null) {
                                //completely transparent
                                cs[3] = 0;
                            } else {
                                cs[0] = ec.getRed();
                                cs[1] = ec.getGreen();
                                cs[2] = ec.getBlue();
                                cs[3] = 255; //opaque
                                ecNum_pixcels++;
                            }
                        } else if (old[0] == 255 && old[1] == 255 && old[2] == 255) {
                            // old color was white, this is an face pixcel
                            if (fc == null) {
                                //completely transparent
                                cs[3] = 0;
                            } else {
                                    cs[0] = fc.getRed();
                                    cs[1] = fc.getGreen();
                                    cs[2] = fc.getBlue();
                                    cs[3] = 255; //opaque
                                    fcNum_pixcels++;
                            }
                        }
                        raster.setPixel(x, y, cs);
                    }
                }
            }
            // From here on paint draws the recolored copy, while the template field keeps the
            // original for the next update.
            fMarkerImg = img;
        }
    }

    /**
     * The checks run top to bottom and the first match wins. OneDimSeriesProxy comes last, so a
     * type that also passes that test, such as QuiverSeriesProxy, reaches its own overload. A null
     * or unmatched proxy paints nothing.
     */
    public void paint(Graphics g){
        Graphics2D g2=(Graphics2D)g;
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
        } else if (fSeriesProxy instanceof ChartObjectProxyFactory.OneDimSeriesProxy) {
            delegatePaint(g2, (ChartObjectProxyFactory.OneDimSeriesProxy)fSeriesProxy);
        }
    }

    /**
     * Draws a frame in the system text color at (0,3), sized 19 by 9. Inside it, one pixel in, a
     * 17 by 7 rectangle is filled with the face color and outlined in the edge color. A hidden
     * series is filled white.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.BarAreaSeriesProxy sp) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(0,3,ICON_WIDTH-1,9);
        Color fc=sp.getFaceColor();
        if(!sp.getVisible()){fc=Color.white;}
        g2.setPaint(fc);
        g2.fillRect(1,4,ICON_WIDTH-3,7);
        g2.setPaint(sp.getEdgeColor());
        g2.drawRect(1,4,ICON_WIDTH-3,7);
    }

    /**
     * Draws three nested outlines: the text-color frame at (1,0) sized 17 by 13, the outer color
     * at (2,1) sized 15 by 11, and the inner color at (6,4) sized 7 by 5.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.ContourSeriesProxy sp) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(1,0,ICON_WIDTH-3,ICON_HEIGHT-3);
        g2.setPaint(sp.getOuterColor());
        g2.drawRect(2,1,ICON_WIDTH-5,ICON_HEIGHT-5);
        g2.setPaint(sp.getInnerColor());
        g2.drawRect(6,4,ICON_WIDTH-13,ICON_HEIGHT-11);
    }

    /**
     * The line and marker are drawn first. The stroke is then replaced with a solid one of the
     * same clamped width, so the arrowhead is never dashed, and the paint stays the line color set
     * by that call. The two strokes run from the right-edge midpoint (19,8) back to (14,5) and
     * (14,11).
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.QuiverSeriesProxy sp) {
        delegatePaint(g2,(ChartObjectProxyFactory.OneDimSeriesProxy)sp);
        float width = Math.max((float)sp.getLineWidth(), 0f);
        g2.setStroke(new BasicStroke(width));

        // AND ADD THE ARROWHEAD MARKER
        g2.drawLine(ICON_WIDTH-1,ICON_HEIGHT/2, ICON_WIDTH-6,ICON_HEIGHT/2-3);
        g2.drawLine(ICON_WIDTH-1, ICON_HEIGHT/2, ICON_WIDTH-6,ICON_HEIGHT/2+3);
    }

    /**
     * Uses the same frame and bar as the bar swatch, but also applies the white-on-white rule to
     * the edge.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.PatchProxy sp) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(0,3,ICON_WIDTH-1,9);
        Color fc=sp.getFaceColor();
        if(!sp.getVisible()){fc=Color.white;}
        Color ec=sp.getEdgeColor(); // if face and edge are both white, use a black edge
        if (Color.white.equals(fc) && Color.white.equals(ec)) {
            ec = Color.black;
        }
        g2.setPaint(fc);
        g2.fillRect(1,4,ICON_WIDTH-3,7);
        g2.setPaint(ec);
        g2.drawRect(1,4,ICON_WIDTH-3,7);
    }

    /**
     * Fills and outlines a four-point shape through (2,5), (11,1), (20,5) and (10,10). The
     * hidden-face and white-on-white rules match the patch swatch.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.SurfaceProxy sp) {
        int[] xs = new int[] {2, 11, 20, 10};
        int[] ys = new int[] {5, 1, 5, 10};
        Color fc=sp.getFaceColor();
        if(!sp.getVisible()){fc=Color.white;}
        Color ec=sp.getEdgeColor(); // if face and edge are both white, use a black edge
        if (Color.white.equals(fc) && Color.white.equals(ec)) {
            ec = Color.black;
        }

        g2.setColor(fc);
        g2.fillPolygon(xs, ys, 4);
        g2.setColor(ec);
        g2.drawPolygon(xs, ys, 4);
    }

    /**
     * Draws two frames, then six strips in getColor1 through getColor6. Each strip is cw=2 wide
     * and ch=16-8=8 tall, so together they cover x 4 to 15 and y 4 to 11, inside the black frame
     * whose edges lie at x 3 and 16 and y 3 and 12.
     */
    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.ImageProxy sp) {
        g2.setPaint(SystemColor.text);
        g2.drawRect(2,2, ICON_WIDTH-5,ICON_HEIGHT-5);
        g2.setPaint(Color.black);
        g2.drawRect(3,3,ICON_WIDTH-7,ICON_HEIGHT-7);
        int cw = 2;
        int ch = ICON_HEIGHT-8;
        g2.setPaint(sp.getColor1());
        g2.fillRect(4,4, cw,ch);
        g2.setPaint(sp.getColor2());
        g2.fillRect(4+cw,4, cw,ch);
        g2.setPaint(sp.getColor3());
        g2.fillRect(4+2*cw,4, cw,ch);
        g2.setPaint(sp.getColor4());
        g2.fillRect(4+3*cw,4, cw,ch);
        g2.setPaint(sp.getColor5());
        g2.fillRect(4+4*cw,4, cw,ch);
        g2.setPaint(sp.getColor6());
        g2.fillRect(4+5*cw,4, cw,ch);
    }

    protected void delegatePaint(Graphics2D g2, ChartObjectProxyFactory.OneDimSeriesProxy sp) {
        g2.setPaint(sp.getLineColor());
        // A negative width is clamped to 0 because BasicStroke rejects negative widths.
        float width = Math.max((float) sp.getLineWidth(), 0f);

        BasicStroke bs = null;
        Object style = sp.getLineStyle();
        // Style "-" or 0 gives a solid line. Any other value is looked up as a dash pattern; a
        // style with no pattern leaves bs null, so no line is drawn and only the marker may
        // appear.
        if ("-".equals(style) || style.equals(0)) {
            bs = new BasicStroke(width);
        } else {
            float[] dashPat = getLineStyleDashPattern(sp, style);
            if (dashPat != null) {
                bs = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, dashPat, 0);
            }
        }

        if (bs != null) {
        	// get the width of the marker that will be appended to the end of the line
        	int lineEnd = ICON_WIDTH;
        	// For stem series the line stops short of the end marker. With a 7 pixel wide marker,
        	// integer division gives lineEnd = 20 - (3 + 2) = 15.
        	if (sp instanceof ChartObjectProxyFactory.StemSeriesProxy)
        		if (fMarkerImg != null)
        			lineEnd -= fMarkerImg.getWidth(this)/2 + 2;
        		
            g2.setStroke(bs);
            g2.drawLine(0, ICON_HEIGHT/2, lineEnd, ICON_HEIGHT/2);
        }

        // Integer 13 skips marker painting. Any string falls through, including "none", and the
        // marker painters then return early if fMarkerImg is null.
        if (!sp.getMarker().equals(13)) {
            if (sp instanceof ChartObjectProxyFactory.StemSeriesProxy) {
                paintMarkerEnd(g2); // for stem plot
            } else {
                paintMarkerCenter(g2);
            }
        }
    }

    /**
     * Maps string and integer style codes to the shared dash arrays: ":" or 2 is dotted, "--" or 1
     * is dashed, and "-." or 3 is dash-dot. Anything else yields null.
     */
    private static float[] getLineStyleDashPattern(ChartObjectProxyFactory.OneDimSeriesProxy sp, Object lineStyle) {
        float[] dashPat = null;
        if (lineStyle instanceof String) {
            switch ((String) sp.getLineStyle()) {
                case ":":
                    dashPat = DOTTED_LINE_DASH_PATTERN;
                    break;

                case "--":
                    dashPat = DASHED_LINE_DASH_PATTERN;
                    break;

                case "-.":
                    dashPat = DASHDOT_LINE_DASH_PATTERN;
                    break;
            }
        } else {
            switch((Integer)lineStyle) {
                case 2:
                    dashPat = DOTTED_LINE_DASH_PATTERN;
                    break;
                case 1:
                    dashPat = DASHED_LINE_DASH_PATTERN;
                    break;
                case 3:
                    dashPat = DASHDOT_LINE_DASH_PATTERN;
                    break;
            }
        }
        return dashPat;
    }

    /**
     * Right-aligns the marker and centers it vertically, so a 7 by 7 marker is drawn at (13,5).
     */
    protected void paintMarkerEnd(Graphics2D g2) {
        if (fMarkerImg == null) {
            return;
        }

        g2.drawImage(fMarkerImg,
                ICON_WIDTH-fMarkerImg.getWidth(this), ICON_HEIGHT/2 - fMarkerImg.getHeight(this)/2, this);
    }

    /**
     * Centers the marker using integer division, so a 7 by 7 marker is drawn at (7,5).
     */
    protected void paintMarkerCenter(Graphics2D g2) {
        if (fMarkerImg == null) {
            return;
        }

        g2.drawImage(fMarkerImg,
                ICON_WIDTH/2 - fMarkerImg.getWidth(this)/2, ICON_HEIGHT/2 - fMarkerImg.getHeight(this)/2, this);
    }
}
