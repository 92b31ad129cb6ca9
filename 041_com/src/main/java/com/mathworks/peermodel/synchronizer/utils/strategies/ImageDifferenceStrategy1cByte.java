/*
 * Finds which square tiles differ between two equal-sized images whose pixels are stored as 3 or 4
 * interleaved bytes, and reports each changed tile as a sub-image of the new image. init checks
 * the pair and caches their byte arrays, the per-pixel component count and each image's placement
 * in its root raster in fields. getDifferences walks the tile grid and asks the private per-tile
 * diffImages for a changed region. The public diffImages runs init and then getDifferences, so
 * results always reflect the latest pair; before any init the dimensions are zero and
 * getDifferences returns an empty list.
 */
package com.mathworks.peermodel.synchronizer.utils.strategies;

import com.mathworks.peermodel.synchronizer.utils.ImageDifferenceStrategy;
import com.mathworks.peermodel.synchronizer.utils.Rectangle;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImageDifferenceStrategy1cByte implements ImageDifferenceStrategy {
    private byte[] oldBytes;
    private byte[] newBytes;
    private int imageWidth;
    private int imageHeight;
    /**
     * Component count from the new image's color model: 3 for TYPE_3BYTE_BGR and 4 for
     * TYPE_4BYTE_ABGR. It is the number of bytes each pixel occupies in the arrays.
     */
    private int channels;
    private static final int defaultTileSize = 100;
    /**
     * Side length in pixels of the square tiles; replaced by the init argument or by the
     * "tileSize" parameter.
     */
    private int tileSize = defaultTileSize;

    /**
     * x and y give where the image starts inside its root raster, and width is the root's row
     * length in pixels, used as the stride.
     */
    private java.awt.Rectangle oldBounds;
    private java.awt.Rectangle newBounds;


    public ImageDifferenceStrategy1cByte() { this(defaultTileSize); }
    public ImageDifferenceStrategy1cByte(int tileSize) { this.tileSize = tileSize; }

    public void init(BufferedImage oldImage, BufferedImage newImage) {
        init(oldImage, newImage, tileSize);
    }

    /**
     * Mismatched or non-positive sizes and a tileSize below 1 throw IllegalArgumentException
     * before the stored tileSize is replaced.
     */
    public void init(BufferedImage oldImage, BufferedImage newImage, int tileSize) {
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
        channels = imageModel.getNumComponents();
        int imageType = newImage.getType();
        // Only the new image's type picks the branch. Any other layout is rejected, because the
        // comparison reads consecutive bytes per pixel.
        switch (imageType) {

            case BufferedImage.TYPE_3BYTE_BGR:
            case BufferedImage.TYPE_4BYTE_ABGR:
                // Per-pixel element counts of the two rasters must match; this is checked below
                // together with the null arrays.
                int oldSize = oldImage.getRaster().getNumDataElements();
                int newSize =newImage.getRaster().getNumDataElements();
                Raster oldRaster = oldImage.getRaster();
                Raster newRaster = newImage.getRaster();
                while (oldRaster.getParent() != null) oldRaster = oldRaster.getParent();
                while (newRaster.getParent() != null) newRaster = newRaster.getParent();
                // The root raster's width serves as the row stride when indexing, and the image
                // raster's translation gives its offset within the shared buffer.
                oldBounds = new java.awt.Rectangle(-oldImage.getRaster().getSampleModelTranslateX(),
                        -oldImage.getRaster().getSampleModelTranslateY(), oldRaster.getWidth(), oldRaster.getHeight());
                newBounds = new java.awt.Rectangle(-newImage.getRaster().getSampleModelTranslateX(),
                        -newImage.getRaster().getSampleModelTranslateY(), newRaster.getWidth(), newRaster.getHeight());
                oldBytes = ((DataBufferByte) oldImage.getRaster().getDataBuffer()).getData();
                newBytes = ((DataBufferByte) newImage.getRaster().getDataBuffer()).getData();
                if (oldBytes == null || newBytes == null || oldSize != newSize)
                    throw new IllegalArgumentException("Could not get image bytes for comparison");
                break;
            default:
                throw new IllegalArgumentException("Unsupported image format type "+imageType);
        }
    }
    @Override
    public void setParameters(Map<String, Object> parameters) {
        // A non-Integer value throws ClassCastException. A value below 1 is accepted here but
        // rejected by the next init.
        if (parameters.containsKey("tileSize")) tileSize = (Integer)parameters.get("tileSize");
    }

    @Override
    public void diffImages(BufferedImage oldImage, BufferedImage newImage, Collection<Map<String, Object>> diffs) {
        // Each map gets the region's top-left as x and y, plus a getSubimage view that shares
        // pixel data with newImage.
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

    public ArrayList<Rectangle> getDifferences() {
        ArrayList<Rectangle> regions = new ArrayList<>();
        // Tiles at the right and bottom edges are clipped. For example, width 250 with tileSize
        // 100 gives columns 0, 100 and 200 with widths 100, 100 and 50.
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
     * Scans the tile row by row and returns null if nothing differs. At the first differing pixel
     * it returns the full tile width from that row down to the tile's bottom, so unchanged rows
     * above are dropped but those below are kept.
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
                // Pixel index times channels gives the byte offset. For example, with root width
                // 200, image offset (10,5), r=2, c=3 and 3 channels: (400+3+1000+10)*3 = 4239.
                oldI = (r * oldBounds.width + c + oldBounds.y * oldBounds.width + oldBounds.x) * channels;
                newI = (r * newBounds.width + c + newBounds.y * newBounds.width + newBounds.x) * channels;
                // The first three components are always compared; the fourth is compared only for
                // four-component images.
                if (oldBytes[oldI] != newBytes[newI] ||
                        oldBytes[oldI + 1] != newBytes[newI + 1] ||
                        oldBytes[oldI + 2] != newBytes[newI + 2] ||
                        (channels > 3 && oldBytes[oldI + 3] != newBytes[newI + 3])) {
                    return new Rectangle(x, r, w, endY - r);
                }
            }
        }
        return null;
    }
}
