/*
 * Paints a small 20 by 16 legend swatch for a plot browser series row. The constructor loads one
 * marker image per marker index through PlotBrowser.createMarkerImage. setSeriesProxy stores the
 * proxy and, for line-type proxies, picks the marker image and recolors a copy using the proxy's
 * edge and face colors. paint then picks a drawing method by the proxy's runtime type: outlined
 * filled rectangles for bar, area and patch, nested rectangles for contour, a filled diamond for
 * surfaces, six color stripes for images, and a styled line plus marker for line series, with an
 * arrowhead added for quiver.
 */
package com.mathworks.page.dtplottool.plotbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.dtplottool.PlotBrowser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class LegendIcon extends MJPanel {
	/**
	 * Swatch size; most drawing coordinates below are derived from these two values.
	 */
	private static int ICON_WIDTH = 20;

	private static int ICON_HEIGHT = 16;

	/**
	 * The loaded marker images stay unmodified; updateFromProxy draws recolored copies of them
	 * into fMarkerImg.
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

	// member variables
	protected PlotBrowser.SeriesProxy fSeriesProxy;

	/**
	 * Marker to draw for the current proxy, or null when its marker index has no image; after
	 * updateFromProxy it is a recolored copy, not one of the loaded images.
	 */
	protected Image fMarkerImg = null;

	protected PlotBrowser fPlotBrowser;

	public LegendIcon(PlotBrowser plotBrowser) {
		fPlotBrowser = plotBrowser;
		// set icon properties
		setPreferredSize(new Dimension(ICON_WIDTH, ICON_HEIGHT));
		setOpaque(false);

		fMarkerPlus = fPlotBrowser.createMarkerImage("marker-plus.gif");
		fMarkerCircle = fPlotBrowser.createMarkerImage("marker-circle.gif");
		fMarkerAsterisk = fPlotBrowser.createMarkerImage("marker-asterisk.gif");
		fMarkerPoint = fPlotBrowser.createMarkerImage("marker-point.gif");
		fMarkerX = fPlotBrowser.createMarkerImage("marker-x.gif");
		fMarkerSquare = fPlotBrowser.createMarkerImage("marker-square.gif");
		fMarkerDiamond = fPlotBrowser.createMarkerImage("marker-diamond.gif");
		fMarkerTriangle = fPlotBrowser.createMarkerImage("marker-triangle.gif");
		fMarkerPyramid = fPlotBrowser.createMarkerImage("marker-pyramid.gif");
		fMarkerRight = fPlotBrowser.createMarkerImage("marker-right.gif");
		fMarkerLeft = fPlotBrowser.createMarkerImage("marker-left.gif");
		fMarkerPentoid = fPlotBrowser.createMarkerImage("marker-pentoid.gif");
		fMarkerHexoid = fPlotBrowser.createMarkerImage("marker-hexoid.gif");

	}

	public void setSeriesProxy(PlotBrowser.SeriesProxy p) {
		fSeriesProxy = p;
		updateFromProxy();
	}

	public void updateFromProxy() {
		if (fSeriesProxy instanceof PlotBrowser.OneDimSeriesProxy) {
			PlotBrowser.OneDimSeriesProxy proxy = (PlotBrowser.OneDimSeriesProxy) fSeriesProxy;

			// Indices 0 through 12 select an image, and any other index, including 13, which
			// delegatePaint treats as no marker, leaves fMarkerImg null.
			switch (proxy.getMarker()) {
			case 0:
				fMarkerImg = fMarkerPlus;
				break;
			case 1:
				fMarkerImg = fMarkerCircle;
				break;
			case 2:
				fMarkerImg = fMarkerAsterisk;
				break;
			case 3:
				fMarkerImg = fMarkerPoint;
				break;
			case 4:
				fMarkerImg = fMarkerX;
				break;
			case 5:
				fMarkerImg = fMarkerSquare;
				break;
			case 6:
				fMarkerImg = fMarkerDiamond;
				break;
			case 7:
				fMarkerImg = fMarkerTriangle;
				break;
			case 8:
				fMarkerImg = fMarkerPyramid;
				break;
			case 9:
				fMarkerImg = fMarkerRight;
				break;
			case 10:
				fMarkerImg = fMarkerLeft;
				break;
			case 11:
				fMarkerImg = fMarkerPentoid;
				break;
			case 12:
				fMarkerImg = fMarkerHexoid;
				break;
			default:
				fMarkerImg = null;
				break;
			}

			// With no image there is nothing to recolor, and both marker paint methods skip
			// drawing.
			if (fMarkerImg == null)
				return;

			Color markerFaceColor = proxy.getMarkerFaceColor();
			Color markerEdgeColor = proxy.getMarkerEdgeColor();

			// The marker image must already be loaded, because an Image that is still loading
			// reports -1 here, which BufferedImage does not accept.
			int height = fMarkerImg.getHeight(this);
			int width = fMarkerImg.getWidth(this);

			// Drawing into an ARGB buffer gives a writable copy whose pixels read as red, green,
			// blue and alpha, each 0 to 255, and leaves the loaded image untouched.
			BufferedImage index = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D copyGraphics = index.createGraphics();
			copyGraphics.drawImage(fMarkerImg, 0, 0, this);
			copyGraphics.dispose();

			// recolor black pixels with the edge color and white pixels with the face color
			WritableRaster wr = index.getRaster();
			int[] srcColor = new int[4];
			int[] dstColor = new int[4];

			for (int i = 0; i < height; i++)
				for (int j = 0; j < width; j++) {
					wr.getPixel(j, i, srcColor);
					// Fully transparent pixels stay transparent.
					if (srcColor[3] == 0)
						continue;
					// For example, an opaque black pixel (0,0,0,255) with a red edge color becomes
					// (255,0,0,255); an opaque white pixel takes the face color the same way.
					if (srcColor[0] == 0 && srcColor[1] == 0
							&& srcColor[2] == 0) {
						// A null color makes the pixel transparent; only alpha is set, so any RGB
						// left in dstColor from an earlier pixel does not show.
						if (markerEdgeColor == null)
							dstColor[3] = 0;
						else {
							dstColor[0] = markerEdgeColor.getRed();
							dstColor[1] = markerEdgeColor.getGreen();
							dstColor[2] = markerEdgeColor.getBlue();
							dstColor[3] = 255;
						}

					} else if (srcColor[0] == 255 && srcColor[1] == 255
							&& srcColor[2] == 255) {
						if (markerFaceColor == null)
							dstColor[3] = 0;
						else {
							dstColor[0] = markerFaceColor.getRed();
							dstColor[1] = markerFaceColor.getGreen();
							dstColor[2] = markerFaceColor.getBlue();
							dstColor[3] = 255;
						}

					} else
						continue;
					wr.setPixel(j, i, dstColor);
				}
			// paint draws this recolored copy, and the loaded images remain available unchanged
			// for the next proxy.
			fMarkerImg = index;
		}
	}

	public void paint(Graphics g) {
		// cast the graphics to 2D
		Graphics2D g2 = (Graphics2D) g;

		// paint the series icon
		if (fSeriesProxy instanceof PlotBrowser.BarAreaSeriesProxy) {
			delegatePaint(g2, (PlotBrowser.BarAreaSeriesProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.ContourSeriesProxy) {
			delegatePaint(g2, (PlotBrowser.ContourSeriesProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.QuiverSeriesProxy) {
			delegatePaint(g2, (PlotBrowser.QuiverSeriesProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.PatchProxy) {
			delegatePaint(g2, (PlotBrowser.PatchProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.SurfaceProxy) {
			delegatePaint(g2, (PlotBrowser.SurfaceProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.ImageProxy) {
			delegatePaint(g2, (PlotBrowser.ImageProxy) fSeriesProxy);
		} else if (fSeriesProxy instanceof PlotBrowser.OneDimSeriesProxy) {
			// OneDimSeriesProxy is tested last, so a proxy that matches an earlier type is drawn
			// by that type's method; a null or unmatched proxy paints nothing.
			delegatePaint(g2, (PlotBrowser.OneDimSeriesProxy) fSeriesProxy);
		}
	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.BarAreaSeriesProxy proxy) {
		// paint the bar or area series icon
		// paint the background
		g2.setPaint(fPlotBrowser.getBackground());
		// Background-colored outline at (0,3) sized 19 by 9, then a face fill and an edge outline
		// at (1,4) sized 17 by 7.
		g2.drawRect(0, 3, ICON_WIDTH - 1, 9);

		g2.setPaint(proxy.getFaceColor());
		g2.fillRect(1, 4, ICON_WIDTH - 3, 7);
		g2.setPaint(proxy.getEdgeColor());
		g2.drawRect(1, 4, ICON_WIDTH - 3, 7);
	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.ContourSeriesProxy proxy) {
		// paint the contour series icon
		// paint the background
		g2.setPaint(fPlotBrowser.getBackground());
		// With the 20 by 16 size, this draws a background outline at (1,0) sized 17 by 13, an
		// outer-color rectangle at (2,1) sized 15 by 11, and an inner-color rectangle at (6,4)
		// sized 7 by 5, giving two nested rings.
		g2.drawRect(1, 0, ICON_WIDTH - 3, ICON_HEIGHT - 3);

		g2.setPaint(proxy.getOuterColor());
		g2.drawRect(2, 1, ICON_WIDTH - 5, ICON_HEIGHT - 5);
		g2.setPaint(proxy.getInnerColor());
		g2.drawRect(6, 4, ICON_WIDTH - 13, ICON_HEIGHT - 11);
	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.QuiverSeriesProxy proxy) {
		// paint the quiver series icon
		// paint the line
		delegatePaint(g2, (PlotBrowser.OneDimSeriesProxy) proxy);

		// paint the arrow
		float lw = Math.max((float) proxy.getLineWidth(), 0.f);
		// A negative line width is clamped to 0 because BasicStroke rejects negative widths.
		g2.setStroke(new BasicStroke(lw));

		// draw the arrowhead
		g2.drawLine(ICON_WIDTH - 1, ICON_HEIGHT / 2, ICON_WIDTH - 6,
				ICON_HEIGHT / 2 - 3);
		// Both strokes start at the tip (19,8) and run back to (14,5) and (14,11), forming an
		// arrowhead at the right edge.
		g2.drawLine(ICON_WIDTH - 1, ICON_HEIGHT / 2, ICON_WIDTH - 6,
				ICON_HEIGHT / 2 + 3);

	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.PatchProxy proxy) {
		// paint the patch series icon
		// paint the background
		g2.setPaint(fPlotBrowser.getBackground());
		g2.drawRect(0, 3, ICON_WIDTH - 1, 9);

		// Same layout as the bar and area swatch.
		g2.setPaint(proxy.getFaceColor());
		g2.fillRect(1, 4, ICON_WIDTH - 3, 7);
		g2.setPaint(proxy.getEdgeColor());
		g2.drawRect(1, 4, ICON_WIDTH - 3, 7);
	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.SurfaceProxy proxy) {
		// paint the surface or mesh series icon
		int xPoints[] = { 2, 11, 20, 10 };
		int yPoints[] = { 5, 1, 5, 10 };

		// The points (2,5), (11,1), (20,5) and (10,10) form a tilted diamond, filled with the face
		// color and outlined with the edge color.
		g2.setColor(proxy.getFaceColor());
		g2.fillPolygon(xPoints, yPoints, xPoints.length);
		g2.setColor(proxy.getEdgeColor());
		g2.drawPolygon(xPoints, yPoints, xPoints.length);
	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.ImageProxy proxy) {
		// paint the image series icon
		// paint the background
		g2.setPaint(fPlotBrowser.getBackground());
		// Background outline at (2,2) sized 15 by 11, then a black frame at (3,3) sized 13 by 9.
		g2.drawRect(2, 2, ICON_WIDTH - 5, ICON_HEIGHT - 5);

		g2.setPaint(Color.black);
		g2.drawRect(3, 3, ICON_WIDTH - 7, ICON_HEIGHT - 7);

		int w = 2;
		// Six stripes, each 2 wide and 8 tall, fill x from 4 to 16 inside the frame, one per proxy
		// color from left to right.
		int h = ICON_HEIGHT - 8;
		g2.setPaint(proxy.getColor1());
		g2.fillRect(4, 4, w, h);
		g2.setPaint(proxy.getColor2());
		g2.fillRect(4 + w, 4, w, h);
		g2.setPaint(proxy.getColor3());
		g2.fillRect(4 + 2 * w, 4, w, h);
		g2.setPaint(proxy.getColor4());
		g2.fillRect(4 + 3 * w, 4, w, h);
		g2.setPaint(proxy.getColor5());
		g2.fillRect(4 + 4 * w, 4, w, h);
		g2.setPaint(proxy.getColor6());
		g2.fillRect(4 + 5 * w, 4, w, h);

	}

	protected void delegatePaint(Graphics2D g2, PlotBrowser.OneDimSeriesProxy proxy) {
		// paint the line series icon
		// set the line color
		g2.setPaint(proxy.getLineColor());

		// set the line width and style
		float lw = Math.max((float) proxy.getLineWidth(), 0.f);
		Stroke strokeLine = null;
		if (proxy.getLineStyle() == 0)
			strokeLine = new BasicStroke(lw);
		else {
			float[] stroke = null;
			// Style 0 is solid. Styles 1, 2 and 3 use dash patterns of 8 on 4 off, 1 on 3 off, and
			// 6 on 4 off 1 on 4 off. Any other style leaves strokeLine null, so no line is drawn,
			// but the marker still is.
			switch (proxy.getLineStyle()) {
			case 1:
				stroke = new float[] { 8.0f, 4.0f };
				break;
			case 2:
				stroke = new float[] { 1.0f, 3.0f };
				break;
			case 3:
				stroke = new float[] { 6.0f, 4.0f, 1.0f, 4.0f };
				break;
			}

			if (stroke != null)
				strokeLine = new BasicStroke(lw, BasicStroke.CAP_BUTT,
						BasicStroke.JOIN_BEVEL, 1.0f, stroke, 0.0f);
		}
		// Stem lines stop short of the marker at the right edge: with an 8-pixel-wide marker,
		// lineSize is 20 - 4 - 2 = 14, and paintMarkerEnd places that marker at x = 12.
		int lineSize = ICON_WIDTH;
		if (strokeLine != null) {
			if ((proxy instanceof PlotBrowser.StemSeriesProxy) && (fMarkerImg != null))
				lineSize = ICON_WIDTH - fMarkerImg.getWidth(this) / 2 - 2;
		}
		if (strokeLine != null) {
			g2.setStroke(strokeLine);
			g2.drawLine(0, ICON_HEIGHT / 2, lineSize, ICON_HEIGHT / 2);
		}

		// draw the marker unless there is none (13)
		if (proxy.getMarker() != 13) {
			// draw the marker
			if (proxy instanceof PlotBrowser.StemSeriesProxy)
				paintMarkerEnd(g2);
			else
				paintMarkerCenter(g2);
		}
	}

	protected void paintMarkerEnd(Graphics2D g2) {
		// paint the marker at the end position
		if (fMarkerImg == null)
			return;
		// The marker sits flush with the right edge and is centered vertically, so an 8 by 8 image
		// is drawn at (12,4).
		g2.drawImage(fMarkerImg, ICON_WIDTH - fMarkerImg.getWidth(this),
				ICON_HEIGHT / 2 - fMarkerImg.getHeight(this) / 2, this);
	}

	protected void paintMarkerCenter(Graphics2D g2) {
		// paint the marker center position
		if (fMarkerImg == null)
			return;
		// Centers the image on (10,8); for a 7 by 7 marker, integer division gives x = 10 - 3 = 7
		// and y = 8 - 3 = 5.
		g2.drawImage(fMarkerImg, ICON_WIDTH / 2 - fMarkerImg.getWidth(this) / 2,
				ICON_HEIGHT / 2 - fMarkerImg.getHeight(this) / 2, this);
	}

}
