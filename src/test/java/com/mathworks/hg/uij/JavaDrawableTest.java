package com.mathworks.hg.uij;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The Java renderer: fills and shaded fills land on the image; combined fills go out as one path. */
class JavaDrawableTest {

    private static JavaDrawableState state() {
        JavaDrawableState state = new JavaDrawableState();
        state.setClip(new Rectangle2D.Float(0, 0, 200, 200));
        return state;
    }

    @Test
    void solidAndColormappedTrianglesAreDrawn() {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        JavaDrawableState state = state();
        state.setColormap(new ColorMap(new int[] { 0xff0000ff, 0xff00ff00 }));
        JavaDrawable drawable = new JavaDrawable(image.createGraphics(), state);

        drawable.fillSolidTriangle(0, 0, 100, 0, 0, 100, 0xffff0000);
        drawable.flushAndDrawPaths();
        assertEquals(0xffff0000, image.getRGB(10, 10));
        assertEquals(0, image.getRGB(90, 90), "outside the triangle");

        // scaled index 0 at the left edge (blue), near 1 at the right corner (green)
        drawable.fillInterpIndexTriangle(100, 100, 199, 100, 100, 199, 0f, 0.99f, 0f, 0f, 0f, 0f);
        drawable.flushAndDrawPaths();
        assertEquals(0xff0000ff, image.getRGB(105, 110));
        assertEquals(0xff00ff00, image.getRGB(190, 102));
    }

    @Test
    void sameColourFillsAreCombinedIntoOnePath() {
        // Two overlapping half-transparent red triangles: drawn one by one, the overlap is covered
        // twice; combined into one path, it is filled once like the rest.
        Color red = new Color(255, 0, 0, 128);
        BufferedImage separate = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        JavaDrawable single = new JavaDrawable(separate.createGraphics(), state());
        single.fillSolidTriangle(0, 0, 80, 0, 0, 80, red);
        single.fillSolidTriangle(10, 10, 90, 10, 10, 90, red);
        single.flushAndDrawPaths();

        BufferedImage combined = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        JavaDrawable batch = new JavaDrawable(combined.createGraphics(), state());
        batch.InitializePathProxy();
        batch.fillSolidTriangle(0, 0, 80, 0, 0, 80, red);
        batch.fillSolidTriangle(10, 10, 90, 10, 10, 90, red);
        batch.finalizePath();

        assertEquals(combined.getRGB(5, 5), combined.getRGB(20, 20));
        assertEquals(separate.getRGB(5, 5), combined.getRGB(5, 5));
        assertNotEquals(separate.getRGB(5, 5), separate.getRGB(20, 20));
    }

    @Test
    void shadedTriangleOnAGrayImageTakesTheGrayOfItsColour() {
        BufferedImage solid = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
        JavaDrawable reference = new JavaDrawable(solid.createGraphics(), state());
        reference.fillSolidTriangle(0, 0, 99, 0, 0, 99, 0xffff0000);
        reference.flushAndDrawPaths();
        BufferedImage shaded = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
        new JavaDrawable(shaded.createGraphics(), state())
            .fillInterpRGBTriangle(0, 0, 99, 0, 0, 99, 0xffff0000, 0xffff0000, 0xfffe0000);
        assertEquals(solid.getRaster().getSample(5, 10, 0), shaded.getRaster().getSample(5, 10, 0), 1);
    }

    @Test
    void dashedLinesStayDashedAfterAMarkerEdge() {
        // 0x0F0F with factor 2 gives dashes of 8 on, 8 off; the marker edge itself is solid.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        JavaDrawableState state = state();
        state.setLineStipple(0x0F0F, 2);
        JavaDrawable drawable = new JavaDrawable(image.createGraphics(), state);

        drawable.drawSolidLine(0, 20.5f, 100, 20.5f, 0xffff0000);
        drawable.drawMarker(new PointArray(new float[] { 150 }, new float[] { 150 }),
                JavaDrawable.MARKER_STYLE_SQUARE, new FloatArray(new float[] { 10 }),
                new IntArray(new int[] { 0xff0000ff }), new IntArray(new int[] { 0 }));
        drawable.drawSolidLine(0, 50.5f, 100, 50.5f, 0xffff0000);

        assertEquals(0xffff0000, image.getRGB(4, 50));
        assertEquals(image.getRGB(12, 20), image.getRGB(12, 50), "the gap stays a gap");
        assertEquals(0, image.getRGB(12, 50));
    }

    @Test
    void translucentColormappedTriangleIsBlendedOnAnImageWithoutAlpha() {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        JavaDrawableState state = state();
        // half-transparent red and green over white
        state.setColormap(new ColorMap(new int[] { 0x80ff0000, 0x8000ff00 }));
        JavaDrawable drawable = new JavaDrawable(image.createGraphics(), state);
        drawable.fillSolidTriangle(0, 0, 99, 0, 0, 99, 0xffffffff);
        drawable.fillInterpIndexTriangle(0, 0, 99, 0, 0, 99, 0f, 0.99f, 0f, 0f, 0f, 0f);
        drawable.flushAndDrawPaths();
        assertEquals(0xffff7f7f, image.getRGB(5, 10));
    }
}
