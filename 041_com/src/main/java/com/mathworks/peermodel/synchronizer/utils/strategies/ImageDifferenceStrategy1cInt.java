/*
 * Compares two equal-sized images that store one int per pixel (TYPE_INT_RGB or TYPE_INT_ARGB),
 * tile by tile, and reports each changed tile as a sub-image of the new image, trimmed vertically
 * to its changed rows. init checks the pair and caches each root raster's int array and geometry
 * in fields that getDifferences and the private per-tile diffImages then read. All public methods
 * are synchronized on the instance, so one thread's init cannot swap the cached arrays while
 * another thread is scanning them. The public diffImages runs init and the scan under a single
 * hold of the lock.
 */
package com.mathworks.peermodel.synchronizer.utils.strategies;

import com.mathworks.peermodel.synchronizer.utils.ImageDifferenceStrategy;
import com.mathworks.peermodel.synchronizer.utils.Rectangle;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImageDifferenceStrategy1cInt implements ImageDifferenceStrategy {
    private int[] oldBytes;
    private int[] newBytes;
    private int imageWidth;
    private int imageHeight;
    /**
     * Default tile side here is 256 pixels; the byte-based strategy uses 100.
     */
    private static final int defaultTileSize = 256;
    private int tileSize = defaultTileSize;

    /**
     * x and y are the negated sample-model translation, meaning the image's start inside the root
     * raster. width is the root's row length in ints and is used as the stride.
     */
    private java.awt.Rectangle oldBounds;
    private java.awt.Rectangle newBounds;


    public ImageDifferenceStrategy1cInt() { this(defaultTileSize); }
    public ImageDifferenceStrategy1cInt(int tileSize) { this.tileSize = tileSize; }

    public synchronized void init(BufferedImage oldImage, BufferedImage newImage) {
        init(oldImage, newImage, tileSize);
    }

    /**
     * Mismatched or non-positive sizes and a tileSize below 1 throw IllegalArgumentException
     * before the stored tileSize changes.
     */
    public synchronized void init(BufferedImage oldImage, BufferedImage newImage, int tileSize) {
        if (oldImage.getWidth() != newImage.getWidth())
            throw new IllegalArgumentException("old image width " + oldImage.getWidth() + " does not match new " + newImage.getWidth());
        if (oldImage.getHeight() != newImage.getHeight())
            throw new IllegalArgumentException("old image height " + oldImage.getHeight() + " does not match new " + newImage.getHeight());
        imageWidth = oldImage.getWidth();
        imageHeight = oldImage.getHeight();
        if (imageWidth <= 0) throw new IllegalArgumentException("Invalid image width " + oldImage.getWidth());
        if (imageHeight <= 0) throw new IllegalArgumentException("Invalid image height " + oldImage.getHeight());
        if (tileSize < 1) throw new IllegalArgumentException("Invalid tile size " + tileSize);
        this.tileSize = tileSize;

        ColorModel imageModel = newImage.getColorModel();
        if (imageModel.getNumComponents() < 1)
            throw new IllegalArgumentException("Cannot difference images with " + imageModel.getNumComponents() + " components, only positive");
        // Only the new image's type selects the branch. If the old root buffer is not a
        // DataBufferInt, the cast below throws ClassCastException.
        int imageType = newImage.getType();
        switch (imageType) {

            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_INT_ARGB:
                int oldSize = oldImage.getRaster().getNumDataElements();
                int newSize =newImage.getRaster().getNumDataElements();
                Raster oldRaster = oldImage.getRaster();
                Raster newRaster = newImage.getRaster();
                while (oldRaster.getParent() != null) oldRaster = oldRaster.getParent();
                while (newRaster.getParent() != null) newRaster = newRaster.getParent();
                oldBounds = new java.awt.Rectangle(-oldImage.getRaster().getSampleModelTranslateX(),
                        -oldImage.getRaster().getSampleModelTranslateY(), oldRaster.getWidth(), oldRaster.getHeight());
                newBounds = new java.awt.Rectangle(-newImage.getRaster().getSampleModelTranslateX(),
                        -newImage.getRaster().getSampleModelTranslateY(), newRaster.getWidth(), newRaster.getHeight());
                // The arrays come from the root rasters, so a sub-image is located through the
                // offsets stored in the bounds.
                oldBytes = ((DataBufferInt) oldRaster.getDataBuffer()).getData();
                newBytes = ((DataBufferInt) newRaster.getDataBuffer()).getData();
                if (oldBytes == null || newBytes == null || oldSize != newSize)
                    throw new IllegalArgumentException("Could not get image bytes for comparison");
                break;
            default:
                throw new IllegalArgumentException("Unsupported image format type "+imageType);
        }
    }
    @Override
    public synchronized void setParameters(Map<String, Object> parameters) {
        // A non-Integer value throws ClassCastException. A value below 1 is stored here and
        // rejected by the next init.
        if (parameters.containsKey("tileSize")) tileSize = (Integer)parameters.get("tileSize");
    }

    @Override
    public synchronized void diffImages(BufferedImage oldImage, BufferedImage newImage, Collection<Map<String, Object>> diffs) {
        // Each map holds the region's top-left as x and y, plus a getSubimage view that shares
        // pixels with newImage.
        init(oldImage, newImage);
        ArrayList<Rectangle> regions = getDifferences();
        for (Rectangle rect : regions) {
            Map<String,Object> diff = new HashMap<String,Object>();
            diff.put("x", rect.left);
            diff.put("y", rect.top);
            diff.put("image", newImage.getSubimage(rect.left, rect.top, rect.width, rect.height));
            diffs.add(diff);
        }
    }

    public synchronized ArrayList<Rectangle> getDifferences() {
        ArrayList<Rectangle> regions = new ArrayList<>();
        // Edge tiles are clipped. For example, height 600 with tileSize 256 gives rows 0, 256 and
        // 512 with heights 256, 256 and 88.
        for (int r = 0; r < imageHeight; r+=tileSize) {
            int rEnd = Math.min(r+tileSize, imageHeight);
            int height = rEnd - r;
            for (int c = 0; c < imageWidth; c+=tileSize) {
                Rectangle rect;
                int cEnd = Math.min(c+tileSize, imageWidth);
                int width = cEnd - c;
                if ((rect = diffImages(c, r, width, height)) != null) {
                    regions.add(rect);
                }
            }
        }
        return regions;
    }

    /**
     * Returns null for an identical tile. Otherwise it returns a region of full tile width that
     * runs from the first to the last changed row.
     */
    private Rectangle diffImages(int x, int y, int w, int h) {
        assert(x < imageWidth);
        assert(y < imageHeight);
        int endY = y+h;
        int endX = x+w;
        assert(endX <= imageWidth);
        assert(endY <= imageHeight);
        int oldI, newI;
        for (int r = y; r < endY; r++) {
            for (int c = x; c < endX; c++) {
                // One int holds the whole pixel, so no channel factor is applied. For example,
                // with root width 300, offset (0,20), r=1 and c=5: 300+5+6000+0 = 6305.
                oldI = r * oldBounds.width + c + oldBounds.y * oldBounds.width + oldBounds.x;
                newI = r * newBounds.width + c + newBounds.y * newBounds.width + newBounds.x;
                if (oldBytes[oldI] != newBytes[newI]) {
                    // fix the y dimension
                    for (int r2 = endY-1; r2 >= r; r2--) {
                        for (int c2 = x; c2 < endX; c2++) {
                            oldI = r2 * oldBounds.width + c2 + oldBounds.y * oldBounds.width + oldBounds.x;
                            newI = r2 * newBounds.width + c2 + newBounds.y * newBounds.width + newBounds.x;
                            if (oldBytes[oldI] != newBytes[newI]) {
                                return new Rectangle(x,r,w,r2-r+1);
                            }
                        }
                    }
                    // this should never happen because we got here due to a diff, so we should never not find one
                    throw new IllegalStateException("Somehow got past the original changed pixel! Very strange things are happening!");
                }
            }
        }
        return null;
    }
}
