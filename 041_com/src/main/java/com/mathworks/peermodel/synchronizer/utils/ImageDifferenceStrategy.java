package com.mathworks.peermodel.synchronizer.utils;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Map;

/**
 * A way of finding where a new image differs from the old one: each difference goes to the
 * collection as a map of its "x", "y" and the new image's "image" of that region.
 */
public interface ImageDifferenceStrategy {

    void setParameters(Map<String, Object> parameters);

    void diffImages(BufferedImage oldImage, BufferedImage newImage, Collection<Map<String, Object>> diffs);
}
