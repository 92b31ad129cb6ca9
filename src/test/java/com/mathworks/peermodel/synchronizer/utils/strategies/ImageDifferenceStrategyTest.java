package com.mathworks.peermodel.synchronizer.utils.strategies;

import com.mathworks.peermodel.synchronizer.utils.ImageDifferenceStrategy;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The image differences the peer synchronizer sends: one changed pixel gives one region, in the tile
 * that holds it, whose image is the new one's; equal images give none. For the byte and the int
 * raster strategies, on whole images and on subimages.
 */
class ImageDifferenceStrategyTest {

    @Test
    void onePixelChangedGivesItsRegion() {
        check(new ImageDifferenceStrategy1cByte(16), BufferedImage.TYPE_3BYTE_BGR);
        check(new ImageDifferenceStrategy1cInt(16), BufferedImage.TYPE_INT_RGB);
    }

    @Test
    void redOnlyChangeAndChangeInsideASubimageAreSeen() {
        BufferedImage oldImage = new BufferedImage(40, 30, BufferedImage.TYPE_4BYTE_ABGR);
        BufferedImage newImage = new BufferedImage(40, 30, BufferedImage.TYPE_4BYTE_ABGR);
        newImage.setRGB(20, 5, 0x00ff0000);
        List<Map<String, Object>> diffs = new ArrayList<>();
        new ImageDifferenceStrategy1cByte(16).diffImages(oldImage, newImage, diffs);
        assertEquals(1, diffs.size());

        checkSubimage(new ImageDifferenceStrategy1cByte(16), BufferedImage.TYPE_3BYTE_BGR);
        checkSubimage(new ImageDifferenceStrategy1cInt(16), BufferedImage.TYPE_INT_RGB);
    }

    private static void checkSubimage(ImageDifferenceStrategy strategy, int type) {
        BufferedImage oldImage = new BufferedImage(80, 60, type);
        BufferedImage newImage = new BufferedImage(80, 60, type);
        newImage.setRGB(50, 40, 0xff0000);
        List<Map<String, Object>> diffs = new ArrayList<>();
        strategy.diffImages(oldImage.getSubimage(40, 30, 40, 30), newImage.getSubimage(40, 30, 40, 30), diffs);
        assertEquals(1, diffs.size());
        int x = (Integer) diffs.get(0).get("x");
        int y = (Integer) diffs.get(0).get("y");
        assertEquals(0xff0000, ((BufferedImage) diffs.get(0).get("image")).getRGB(10 - x, 10 - y) & 0xffffff);
    }

    private static void check(ImageDifferenceStrategy strategy, int type) {
        BufferedImage oldImage = new BufferedImage(40, 30, type);
        BufferedImage newImage = new BufferedImage(40, 30, type);
        List<Map<String, Object>> diffs = new ArrayList<>();
        strategy.diffImages(oldImage, newImage, diffs);
        assertEquals(0, diffs.size());

        newImage.setRGB(20, 5, 0xff0000);
        strategy.diffImages(oldImage, newImage, diffs);
        assertEquals(1, diffs.size());
        int x = (Integer) diffs.get(0).get("x");
        int y = (Integer) diffs.get(0).get("y");
        BufferedImage part = (BufferedImage) diffs.get(0).get("image");
        assertTrue(x <= 20 && 20 < x + part.getWidth() && x >= 16 && x + part.getWidth() <= 32, "x " + x);
        assertTrue(y <= 5 && 5 < y + part.getHeight(), "y " + y);
        assertEquals(0xff0000, part.getRGB(20 - x, 5 - y) & 0xffffff);
    }
}
