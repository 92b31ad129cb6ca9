package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An icon drawn from an SVG file that cannot be rendered: painting it draws nothing and goes on. */
class SVGBasedIconTest {

    @Test
    void anIconThatCannotBeRenderedPaintsNothing(@TempDir Path dir) throws Exception {
        Path svg = Files.writeString(dir.resolve("icon.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>");
        SVGBasedIcon icon = new SVGBasedIcon(new SVGBasedIcon.Source(svg.toUri().toURL(), 16, 16));
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        assertEquals(0, image.getRGB(8, 8));
    }
}
