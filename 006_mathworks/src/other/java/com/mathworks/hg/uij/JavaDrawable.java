/*
 * Draws points, lines, text, triangles and quads onto one Graphics2D, with colors given as packed
 * ints, colormap indices or texture coordinates. Setters store point size, stroke, colormap and
 * texture in fields that later draw calls read, so they must be called before the draws that
 * depend on them. Quads are filled as the two triangles 1-2-4 and 2-3-4. Interpolated fills use
 * GradientPaint, GouraudPaint, ColormapPaint or TexturePaint. Each call leaves its paint (and
 * drawSolidLine its stroke) set on the Graphics2D; only drawString restores what it changed, and
 * only the transform.
 */
package com.mathworks.hg.uij;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

/**
 * JavaDrawable manages a Java2D graphics object.
 */
public class JavaDrawable {
    /**
     * Every draw goes to this context, and paint or stroke changes stay on it between calls.
     */
    private Graphics2D fGraphics2d = null;

    /**
     * Radius of the filled circle drawn by drawSolidPoint; the diameter is twice this.
     */
    private float fPointHalfWidth = 2.0f;

    private float fLineWidth = 1.0f;

    private int fLineStyle = 0;

    private int fLineCap = BasicStroke.CAP_SQUARE;

    private int fLineJoin = BasicStroke.JOIN_MITER;

    private float fLinePhase = 0.0f;

    /**
     * drawSolidLine installs it with setStroke, and the interpolated lines only use it to outline
     * the line shape before filling.
     */
    private Stroke fCurrStroke = null;

    /**
     * Packed colormap passed to ColormapPaint; while it is null, index-colored lines and triangles
     * are filled with whatever paint was last set.
     */
    private int fCurrColormap[] = null;

    /**
     * Image tiled by fillTexturedTriangle; while it is null, textured shapes are filled with the
     * last paint.
     */
    private BufferedImage fCurrTexture = null;

    JavaDrawable(Graphics2D in_Graphics2d) {
        fGraphics2d = in_Graphics2d;
        // Stroked lines use this stroke, width 2.0 from the initial half-width, until
        // setLineAttributes rebuilds it.
        fCurrStroke = new BasicStroke(fPointHalfWidth * 1f);
    }

    public void setColormap(int in_ColormapArray[]) {
        fCurrColormap = in_ColormapArray;
    }

    /**
     * in_Pixels must hold at least width*height ints in row-major order, with a scanline stride
     * equal to in_Width. Each int packs its channels by the masks below; for example, 0x80FF0000
     * with alpha gives red at alpha 128. Colors are not premultiplied by alpha.
     */
    private BufferedImage makeImage(int in_Width, int in_Height, int in_Pixels[], boolean in_UseAlpha) {
        DirectColorModel model = null;

        int[] bandMasks = null;

        if (in_UseAlpha) {
            bandMasks = new int[] { 0xFF0000, 0xFF00, 0xFF, 0xFF000000 };

            model = new DirectColorModel(32, bandMasks[0], // Red
                    bandMasks[1], // Green
                    bandMasks[2], // Blue
                    bandMasks[3] // Alpha
            );
        } else {
            bandMasks = new int[] { 0xFF0000, 0xFF00, 0xFF };

            model = new DirectColorModel(32, bandMasks[0], // Red
                    bandMasks[1], // Green
                    bandMasks[2] // Blue
            );
        }

        DataBufferInt buffer = new DataBufferInt(in_Pixels, in_Width * in_Height);
        WritableRaster raster = Raster.createWritableRaster(new SinglePixelPackedSampleModel(buffer.getDataType(), in_Width, in_Height, bandMasks), buffer, new Point(0, 0));

        BufferedImage textureImage = new BufferedImage(model, raster, false, null);

        return textureImage;
    }

    public BufferedImage createTexture(int in_Width, int in_Height, int in_Pixels[]) {
        // Textures always use the alpha mask, so the top byte of each pixel is its opacity.
        return makeImage(in_Width, in_Height, in_Pixels, true);
    }

    public void setTexture(BufferedImage in_Image) {
        fCurrTexture = in_Image;
    }

    public void setPointAttributes(float in_Size) {
        // The value is used directly as the half-width, so a size of 3 draws a circle 6 units
        // across.
        fPointHalfWidth = in_Size;
    }

    public void setLineAttributes(float in_Width, int in_Style, int in_Cap, int in_Join, float in_Phase) {
        fLineWidth = in_Width;
        fLineStyle = in_Style;
        fLineCap = in_Cap;
        fLineJoin = in_Join;
        fLinePhase = in_Phase;
        // Only width, cap and join go into the stroke; for example, width 2 with CAP_ROUND gives
        // 2-unit lines with round ends.
        fCurrStroke = new BasicStroke(fLineWidth, fLineCap, fLineJoin);
    }

    public void setSurfaceAttributes() {
        // Implement me!
    }

    public void setTextAttributes() {
        // Implement me!
    }

    /**
     * hasAlpha is true unless the top byte is 0xFF: 0xFF00FF00 is opaque green, 0x8000FF00 is
     * green at alpha 128, and 0x0000FF00 has alpha 0, which makes it fully transparent.
     */
    private Color int2Color(int rgb) {
        return new Color(rgb, (rgb & 0xFF000000) != 0xFF000000);
    }
    
    public void drawString(String in_String, float in_X, float in_Y, Font in_Font, int in_Color, float in_Rotation, int in_HorizAlign, int in_VertAlign) {
        AffineTransform prevTransform = fGraphics2d.getTransform();

        // Bounds use the current font render context, so they match the text as it is drawn on
        // this context.
        Rectangle2D stringRect = in_Font.getStringBounds(in_String, fGraphics2d.getFontRenderContext());

        // Shift the position by the anchor for the requested alignment
        if (stringRect != null) {
            Point2D anchorPt = TextRasterizer.getAnchor(stringRect, in_HorizAlign, in_VertAlign, null);

            // Subtracting the anchor moves the text so that the requested alignment point lands on
            // (in_X, in_Y).
            in_X -= anchorPt.getX();
            in_Y -= anchorPt.getY();
        }

        if (in_Rotation != 0) {
            // Graphics2D.rotate takes radians; the angle is negated and the pivot is the shifted
            // text position.
            fGraphics2d.rotate(-in_Rotation, in_X, in_Y);
        }

        fGraphics2d.setFont(in_Font);
        // new Color(int) ignores the top byte, so text is always opaque, unlike shapes drawn
        // through int2Color.
        fGraphics2d.setPaint(new Color(in_Color));
        fGraphics2d.drawString(in_String, in_X, in_Y);

        // Only the transform is restored; the font and paint set here stay on the context.
        fGraphics2d.setTransform(prevTransform);
    }

    public void drawSolidPoint(float in_X, float in_Y, int in_IntColor) {
        fGraphics2d.setPaint(int2Color(in_IntColor));
        // The circle is centered on (in_X, in_Y).
        fGraphics2d.fill(new Ellipse2D.Float(in_X-fPointHalfWidth, in_Y-fPointHalfWidth, 2.0f*fPointHalfWidth, 2.0f*fPointHalfWidth));
    }

    public void drawSolidLine(float in_X1, float in_Y1, float in_X2, float in_Y2, int in_Color) {
        fGraphics2d.setStroke(fCurrStroke);
        fGraphics2d.setPaint(int2Color(in_Color));
        fGraphics2d.draw(new Line2D.Float(in_X1, in_Y1, in_X2, in_Y2));
    }

    public void drawInterpRGBLine(float in_X1, float in_Y1, float in_X2, float in_Y2, int in_Color1, int in_Color2) {
        // The line is turned into its outline and filled, because a gradient follows the fill; the
        // context's own stroke is not changed.
        Shape s = fCurrStroke.createStrokedShape(new Line2D.Float(in_X1, in_Y1, in_X2, in_Y2));
        // The gradient runs from color 1 at the first endpoint to color 2 at the second; both
        // colors are opaque.
        fGraphics2d.setPaint(new GradientPaint(new Point2D.Float(in_X1, in_Y1), new Color(in_Color1), new Point2D.Float(in_X2, in_Y2), new Color(in_Color2)));
        fGraphics2d.fill(s);
    }

    public void drawInterpIndexLine(float in_X1, float in_Y1, float in_X2, float in_Y2, float in_Clr1, float in_Clr2) {
        Shape s = fCurrStroke.createStrokedShape(new Line2D.Float(in_X1, in_Y1, in_X2, in_Y2));
        if (fCurrColormap != null) {
            // Color indices are interpolated by ColormapPaint between the two endpoints against
            // the current colormap.
            fGraphics2d.setPaint(new ColormapPaint(in_X1, in_Y1, in_Clr1, in_X2, in_Y2, in_Clr2, fCurrColormap));
        }
        fGraphics2d.fill(s);
    }

    public void fillSolidTriangle(float in_X1,
            float in_Y1, float in_X2, float in_Y2, float in_X3, float in_Y3,
            int in_IntColor) {

        GeneralPath polygonPath = new GeneralPath();
        polygonPath.moveTo(in_X1, in_Y1);
        polygonPath.lineTo(in_X2, in_Y2);
        polygonPath.lineTo(in_X3, in_Y3);
        polygonPath.closePath();

        fGraphics2d.setPaint(int2Color(in_IntColor));
        fGraphics2d.fill(polygonPath);
    }

    public void fillInterpRGBTriangle(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, int in_Color1,
            int in_Color2, int in_Color3) {

        GeneralPath polygonPath = new GeneralPath();
        polygonPath.moveTo(in_X1, in_Y1);
        polygonPath.lineTo(in_X2, in_Y2);
        polygonPath.lineTo(in_X3, in_Y3);
        polygonPath.closePath();

        // Each vertex color is passed with its position, so the paint can blend the three colors
        // across the triangle.
        fGraphics2d.setPaint(new GouraudPaint(new Point2D.Float(in_X1, in_Y1),
                in_Color1, new Point2D.Float(in_X2, in_Y2), in_Color2,
                new Point2D.Float(in_X3, in_Y3), in_Color3));
        fGraphics2d.fill(polygonPath);
    }

    public void fillInterpIndexTriangle(float in_X1, float in_Y1,
            float in_X2, float in_Y2, float in_X3, float in_Y3, float in_Clr1,
            float in_Clr2, float in_Clr3) {

        GeneralPath polygonPath = new GeneralPath();
        polygonPath.moveTo(in_X1, in_Y1);
        polygonPath.lineTo(in_X2, in_Y2);
        polygonPath.lineTo(in_X3, in_Y3);
        polygonPath.closePath();

        if (fCurrColormap != null) {
            fGraphics2d.setPaint(new ColormapPaint(in_X1, in_Y1, in_Clr1, in_X2, in_Y2, in_Clr2, in_X3, in_Y3, in_Clr3, fCurrColormap));
        }
        fGraphics2d.fill(polygonPath);
    }

    public void fillLitInterpIndexTriangle(float in_X1, float in_Y1, 
            float in_X2, float in_Y2, float in_X3, float in_Y3,
            float in_Clr1, float in_Clr2, float in_Clr3,
            float in_DffCoef1, float in_DffCoef2, float in_DffCoef3,
            float in_SpcCoef1, float in_SpcCoef2, float in_SpcCoef3) {
    }

    /**
     * Without a texture, the triangle is filled with the last paint. Placement uses only the
     * bounding ranges of the positions and of the texture coordinates, not which vertex has which
     * coordinate.
     */
    public void fillTexturedTriangle(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, float in_TexCoordU1,
            float in_TexCoordV1, float in_TexCoordU2, float in_TexCoordV2,
            float in_TexCoordU3, float in_TexCoordV3) {

        GeneralPath polygonPath = new GeneralPath();
        polygonPath.moveTo(in_X1, in_Y1);
        polygonPath.lineTo(in_X2, in_Y2);
        polygonPath.lineTo(in_X3, in_Y3);
        polygonPath.closePath();

        if (fCurrTexture != null) {
            float xMin = Math.min(in_X1, Math.min(in_X2, in_X3));
            float yMin = Math.min(in_Y1, Math.min(in_Y2, in_Y3));
            float xMax = Math.max(in_X1, Math.max(in_X2, in_X3));
            float yMax = Math.max(in_Y1, Math.max(in_Y2, in_Y3));

            float uMin = Math.min(in_TexCoordU1, Math.min(in_TexCoordU2, in_TexCoordU3));
            float vMin = Math.min(in_TexCoordV1, Math.min(in_TexCoordV2, in_TexCoordV3));
            float uMax = Math.max(in_TexCoordU1, Math.max(in_TexCoordU2, in_TexCoordU3));
            float vMax = Math.max(in_TexCoordV1, Math.max(in_TexCoordV2, in_TexCoordV3));

            // Find anchor and size of texture to place the correct texels
            // in the triangle
            float startX;
            float width;
            float xDelta = uMax - uMin;
            // When all u values are equal, the whole texture is stretched across the triangle's x
            // range, which avoids dividing by zero.
            if (xDelta == 0) {
                startX = xMin;
                width = xMax - xMin;
            } else {
                // Example: x from 10 to 30 and u from 0.25 to 0.75 give xScale 40, startX 10 -
                // 0.25*40 = 0, width 30 + 0.25*40 - 0 = 40, so u = 0.25 falls at x = 10 and u =
                // 0.75 at x = 30.
                float xScale = (xMax - xMin) / xDelta;
                startX = xMin - uMin * xScale;
                width = xMax + (1f - uMax) * xScale - startX;
            }

            float startY;
            float height;
            float yDelta = vMax - vMin;
            // When all v values are equal, the texture is stretched across the y range, the same
            // as for x.
            if (yDelta == 0) {
                startY = yMin;
                height = yMax - yMin;
            } else {
                float yScale = (yMax - yMin) / yDelta;
                startY = yMin - vMin * yScale;
                height = yMax + (1f - vMax) * yScale - startY;
            }

            Rectangle2D.Float baseRect = new Rectangle2D.Float(startX, startY,
                    width, height);
            // TexturePaint repeats the image outside baseRect, so coordinates outside 0 to 1 show
            // tiled copies.
            TexturePaint textureColor = new TexturePaint(fCurrTexture,
                    baseRect);

            fGraphics2d.setPaint(textureColor);
        }

        fGraphics2d.fill(polygonPath);
    }

    public void fillTexturedQuad(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, float in_X4, float in_Y4,
            float in_TexCoordU1, float in_TexCoordV1, float in_TexCoordU2,
            float in_TexCoordV2, float in_TexCoordU3, float in_TexCoordV3,
            float in_TexCoordU4, float in_TexCoordV4) {

        // The quad is split along the diagonal 2-4, and each triangle computes its own texture
        // rectangle from its three vertices.
        fillTexturedTriangle(in_X1, in_Y1, in_X2, in_Y2, in_X4, in_Y4,
                in_TexCoordU1, in_TexCoordV1, in_TexCoordU2, in_TexCoordV2,
                in_TexCoordU4, in_TexCoordV4);

        fillTexturedTriangle(in_X2, in_Y2, in_X3, in_Y3, in_X4, in_Y4,
                in_TexCoordU2, in_TexCoordV2, in_TexCoordU3, in_TexCoordV3,
                in_TexCoordU4, in_TexCoordV4);
    }

    public void fillSolidQuad(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, float in_X4, float in_Y4,
            int in_IntColor) {

        // A solid quad needs no per-vertex data, so it is filled as one path instead of two
        // triangles.
        GeneralPath polygonPath = new GeneralPath();
        polygonPath.moveTo(in_X1, in_Y1);
        polygonPath.lineTo(in_X2, in_Y2);
        polygonPath.lineTo(in_X3, in_Y3);
        polygonPath.lineTo(in_X4, in_Y4);
        polygonPath.closePath();

        fGraphics2d.setPaint(int2Color(in_IntColor));
        fGraphics2d.fill(polygonPath);
    }

    public void fillInterpRGBQuad(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, float in_X4, float in_Y4,
            int in_Color1, int in_Color2, int in_Color3, int in_Color4) {

        // Same 1-2-4 and 2-3-4 split as the textured quad; vertices 2 and 4 pass the same colors
        // to both halves.
        fillInterpRGBTriangle(in_X1, in_Y1, in_X2, in_Y2, in_X4, in_Y4,
                in_Color1, in_Color2, in_Color4);

        fillInterpRGBTriangle(in_X2, in_Y2, in_X3, in_Y3, in_X4, in_Y4,
                in_Color2, in_Color3, in_Color4);
    }

    public void fillInterpIndexQuad(float in_X1, float in_Y1, float in_X2,
            float in_Y2, float in_X3, float in_Y3, float in_X4, float in_Y4,
            float in_Clr1, float in_Clr2, float in_Clr3, float in_Clr4) {

        // Both halves read the same colormap, so with no colormap set both keep the last paint.
        fillInterpIndexTriangle(in_X1, in_Y1, in_X2, in_Y2, in_X4, in_Y4,
                in_Clr1, in_Clr2, in_Clr4);

        fillInterpIndexTriangle(in_X2, in_Y2, in_X3, in_Y3, in_X4, in_Y4,
                in_Clr2, in_Clr3, in_Clr4);
    }
}
