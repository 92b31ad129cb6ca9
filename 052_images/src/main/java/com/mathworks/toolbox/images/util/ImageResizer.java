/*
 * Fills the destination image by nearest-neighbour sampling of the source. Each destination column
 * and row is mapped through CoordinateConversion.toMatlabCoordinates and rounded to a one-based
 * source index. That index is shifted to zero-based and clamped into the source, and the results
 * go into two lookup tables. Pixels are then copied using those tables, so the conversion runs
 * once per column and once per row rather than once per pixel.
 */
package com.mathworks.toolbox.images.util;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/* an image resizer class that supports to resize an image to any pixel size
 * using nearest-neighbour lookup.
 */
public class ImageResizer {
    public static void resize(BufferedImage _src, 
	                      Rectangle2D _srcImPixelBound, 
			      BufferedImage _dst,
			      Rectangle _targetImSSPixelBound) {
	int targetWidth = _dst.getWidth();
	int targetHeight = _dst.getHeight();
	int xToLookup[] = new int[targetWidth];
	int yToLookup[] = new int[targetHeight];
	int srcWidth = _src.getWidth();
	int srcHeight = _src.getHeight();

	for (int x = 0; x < _dst.getWidth(); x++) {
	    // MATLAB coordinates are one-based, so subtracting 1 gives an array index; for example,
	    // 1.4 rounds to 1, which gives column 0.
	    xToLookup[x] = (int) Math.round(CoordinateConversion.toMatlabCoordinates(x + _targetImSSPixelBound.x, 
		                                                                     0, 
										     _srcImPixelBound, 
										     _targetImSSPixelBound).getX()) - 1;
	    // Clamping makes screen positions outside the source sample the nearest edge pixel.
	    xToLookup[x] = xToLookup[x] < 0 ? 0 : xToLookup[x];
	    xToLookup[x] = xToLookup[x] >= srcWidth ? srcWidth - 1 : xToLookup[x];
	}
	
	for (int y = 0; y < _dst.getHeight(); y++) {
	    yToLookup[y] = (int) Math.round(CoordinateConversion.toMatlabCoordinates(0,
	                                                                             y + _targetImSSPixelBound.y, 
									     _srcImPixelBound,
									     _targetImSSPixelBound).getY()) - 1;
	    yToLookup[y] = yToLookup[y] < 0 ? 0 : yToLookup[y];
	    yToLookup[y] = yToLookup[y] >= srcHeight ? srcHeight - 1 : yToLookup[y];
	}
	
	WritableRaster dstRaster = _dst.getRaster();
	Raster srcRaster = _src.getRaster();
	
	// One buffer, sized by the destination's band count, is reused for every pixel.
	int pixel[] = new int[dstRaster.getNumBands()];
	for (int y = 0; y < _dst.getHeight(); y++) {
	    for (int x = 0; x < _dst.getWidth(); x++) {
		dstRaster.setPixel(x, y, srcRaster.getPixel(xToLookup[x], yToLookup[y], pixel));
	    }
	}
    }
}
