package com.mathworks.peermodel.synchronizer.utils;

import com.mathworks.peermodel.synchronizer.utils.strategies.ImageDifferenceStrategy0;
import com.mathworks.peermodel.synchronizer.utils.strategies.ImageDifferenceStrategy1;
import com.mathworks.peermodel.synchronizer.utils.strategies.ImageDifferenceStrategy1c;
import com.mathworks.peermodel.synchronizer.utils.strategies.ImageDifferenceStrategy2;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Helper class to compute differences in an image using strategies that are selected by
 * the specific strings "0", "1", "1c" (default) and "2".
 *
 *
 * <code>
 *     BufferedImage oldImage = ???
 *     BufferedImage newImage = ???
 *
 *     // compute the differences, assuming a specific strategy
 *     Collection<Map<String, Object>> differences = ImageDifferencer.computeImageDifferences(oldImage, newImage);
 *
 *     // use the differences to update the old image to match the new image
 *     BufferedImage newImage = ImageDifferencer.applyImageDifferences(oldImage, differences);
 *
 * </code>
 *
 *
 * The data structure is a Collection of maps. These maps have keys x, y, and image, with x
 * and y being the integer positions to paint the new image, and image being a BufferedImage.
 *
 */
public class ImageDifferencer {

    /**
     * Static, so the strategy and its parameters are shared by every caller. The default is "1c".
     */
    private static ImageDifferenceStrategy strategy = new ImageDifferenceStrategy1c();

    /**
     * Names are matched exactly and are case-sensitive. A null name throws NullPointerException.
     */
    public static void setStrategy(String strategy) {
        if (strategy.equals("0")) {
            setStrategyClass(ImageDifferenceStrategy0.class);
        } else if (strategy.equals("1")) {
            setStrategyClass(ImageDifferenceStrategy1.class);
        } else if (strategy.equals("2")) {
            setStrategyClass(ImageDifferenceStrategy2.class);
        } else if (strategy.equals("1c")) {
            setStrategyClass(ImageDifferenceStrategy1c.class);
        } else {
            throw new IllegalArgumentException("Invalid strategy name " + strategy);
        }
    }

    /**
     * Parameters apply to the current strategy instance only. Switching to a different strategy
     * creates a fresh instance, so set parameters after choosing the strategy.
     */
    public static void setParameters(Map<String, Object> parameters) {
        strategy.setParameters(parameters);
    }

    private static void setStrategyClass(Class strategyClass) {
        // Selecting the current class again keeps the existing instance and its parameters.
        if (strategy != null && strategy.getClass().equals(strategyClass)) {
            return;
        }

        try {
            // The strategy class needs an accessible no-argument constructor.
            strategy = (ImageDifferenceStrategy)strategyClass.newInstance();
        } catch(InstantiationException ie) {
            throw new IllegalStateException("Unable to instantiate strategy class");
        } catch(IllegalAccessException iae) {
            throw new IllegalStateException("Unable to access strategy class");
        }
    }

    /**
     * Compute the differences between two images. Each image difference has x, y coordinates with a BufferedImage to be used
     * to paint the new image starting at (x, y) without changing the old image
     *
     * @param oldImage The old image
     * @param newImage The new image
     * @return a Collection of Map objects specifying the new image
     */
    public static Collection<Map<String, Object>> computeImageDifferences(BufferedImage oldImage, BufferedImage newImage) {
        // Patches are drawn into an image of the old image's type, so the types must match. Sizes
        // are not checked here.
        if (oldImage.getType() != newImage.getType()) {
            throw new IllegalArgumentException("old image type " + oldImage.getType() + " != new image type " +
                                               newImage.getType());
        }

        Collection<Map<String, Object>> diffs = new ArrayList<Map<String, Object>>();
        strategy.diffImages(oldImage, newImage, diffs);

        return diffs;
    }

    /**
    * Apply the differences to an image to produce the new image.
    * 
    * @param oldImage The image to use, which should remain unchanged
    * @param differences The differences previously computed
    * @return The new image
    */
    public static BufferedImage applyImageDifferences(BufferedImage oldImage, Collection<Map<String, Object>> differences) {
        // A fresh image of the same size and type is built, so oldImage itself is left unchanged.
        BufferedImage newImage = new BufferedImage(oldImage.getWidth(), oldImage.getHeight(), oldImage.getType());
        Graphics g = newImage.getGraphics();
        // The old image is copied first, then patches are painted in collection order; where
        // patches overlap, later ones win.
        g.drawImage(oldImage, 0, 0, null);

        for (Map<String, Object> diff : differences) {
            // x and y must be Integer values; a missing key throws NullPointerException on
            // unboxing.
            g.drawImage((BufferedImage)diff.get("image"), (Integer)diff.get("x"), (Integer)diff.get("y"), null);
        }

        g.dispose();
        return newImage;
    }


}
