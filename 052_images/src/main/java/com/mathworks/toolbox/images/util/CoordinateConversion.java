package com.mathworks.toolbox.images.util;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Maps between image (data) coordinates and screen pixels with one scale factor for both axes. The
 * two directions are inverses apart from rounding.
 */
public class CoordinateConversion {

    /**
     * Converts an image coordinate to a screen coordinate
     */
    private static int toScreenCoordinates(double _imageCoordinate,
	                                   double _screenPerImagePixel,
	                                   double _imageOrigin,
	                                   int _screenOriginOfImage) {
	// screen = scale * image + (screen origin - image origin * scale). With scale 2, image origin
	// 10 and screen origin 5, image 12 gives 24 - 15 = 9. Math.round sends half-way values up.
	return (int) Math.round(_screenPerImagePixel * _imageCoordinate + (_screenOriginOfImage - _imageOrigin * _screenPerImagePixel));
    }

    /**
     * Convert an image coordinate to a screen coordinate given the origin and
     * rectangular area of the current spreadsheet
     *
     * @param _imageX the horizontal component of an image coordinate
     * @param _imageY the vertical component of an image coordinate
     * @param _imageBounds the visible area of an image represented in data
     *                     coordinates
     * @param _screenBounds the bounds of the visible area of an image
     *                      represented in screen coordinates with origin at
     *                      top-left corner
     * @return the screen coordinate
     */
    public static Point toScreenCoordinates(double _imageX,
	                                    double _imageY,
	                                    Rectangle2D _imageBounds,
	                                    Rectangle _screenBounds) {
	double screenPerImagePixel = getScreenPerImagePixel(_imageBounds, _screenBounds);
	
	// Both axes share one scale, so a non-square screen area never stretches the image.
	return new Point(toScreenCoordinates(_imageX,
	                                     screenPerImagePixel,
	                                     _imageBounds.getX(),
	                                     _screenBounds.x),
	                 toScreenCoordinates(_imageY,
	                                     screenPerImagePixel,
	                                     _imageBounds.getY(),
	                                     _screenBounds.y));
    }

    /**
     * Convert a rectangular area of an image to a rectangular area of the
     * screen
     *
     * @param _imageCoordinatesRect the visible data rectangle of a spreadsheet
     * @param _spreadsheetBounds the bounds of the visible area of a spreadsheet
     *                           represented in data coordinates
     * @param _spreadsheetScreenBounds the bounds of the visible area of a
     *                                 spreadsheet expressed in screen
     *                                 coordinates with origin at top-left corner
     * @return the screen coordinates rect
     */
    public static Rectangle toScreenCoordinates(Rectangle2D _imageCoordinatesRect,
	                                         Rectangle2D _spreadsheetBounds,
						 Rectangle _spreadsheetScreenBounds) {
	double screenPerImagePixel = getScreenPerImagePixel(_spreadsheetBounds, _spreadsheetScreenBounds);
	// The size is scaled and rounded on its own, not taken from the rounded far corner, so x +
	// width can differ by one from converting the right edge.
	int width = (int) Math.round(screenPerImagePixel * _imageCoordinatesRect.getWidth());
	int height = (int) Math.round(screenPerImagePixel * _imageCoordinatesRect.getHeight());

	int x = toScreenCoordinates(_imageCoordinatesRect.getX(), screenPerImagePixel, _spreadsheetBounds.getX(), _spreadsheetScreenBounds.x);
	int y = toScreenCoordinates(_imageCoordinatesRect.getY(), screenPerImagePixel, _spreadsheetBounds.getY(), _spreadsheetScreenBounds.y);

	return new Rectangle(x, y, width, height);
    }


    /**
     * @param _imageCoordinatesRect the visible data rectangle of a spreadsheet
     * @param _spreadsheetScreenBounds the bounds of the visible area of a
     *                                 spreadsheet expressed in screen
     *                                 coordinates with origin at top-left corner
     * @return the number of screen units each image pixel spans
     */
    public static double getScreenPerImagePixel(Rectangle2D _imageCoordinatesRect,
	                                        Rectangle _spreadsheetScreenBounds) {	
	double width = _imageCoordinatesRect.getWidth();
	double height = _imageCoordinatesRect.getHeight();

	// The larger ratio makes the image cover the whole screen area on both axes, cropping it on
	// one. A 200x100 screen showing 50x50 image units gives max(4, 2) = 4, so the image is 200
	// units tall on screen and half of it falls outside. A zero image width or height gives an
	// infinite or NaN scale.
	return Math.max(_spreadsheetScreenBounds.width / width,
	                _spreadsheetScreenBounds.height / height);
    }

    /**
     * Converts a screen coordinate to an image coordinate
     */
    private static double toImageCoordinates(int _screenCoordinate,
	                                     double _screenPerImagePixel,
	                                     double _imageOrigin,
	                                     int _screenOriginOfImage) {
	// Inverse of the screen conversion, without rounding. With the numbers above, screen 9 gives
	// (9 + 15) / 2 = 12.
	return (_screenCoordinate - (_screenOriginOfImage - _imageOrigin * _screenPerImagePixel)) / _screenPerImagePixel;
    }

    /**
     * Convert a screen coordinate to an image coordinate given the origin and
     * rectangular area of the current spreadsheet
     *
     * @param _screenX the horizontal component of a screen coordinate
     * @param _screenY the vertical component of a screen coordinate
     * @param _imageBounds the visible area of an image represented in data
     *                     coordinates
     * @param _screenBounds the bounds of the visible area of an image
     *                      represented in screen coordinates with origin at
     *                      top-left corner
     * @return the data coordinates
     */
    public static Point2D toImageCoordinates(int _screenX,
	                                     int _screenY,
	                                     Rectangle2D _imageBounds,
	                                     Rectangle _screenBounds) {
	double screenPerImagePixel = getScreenPerImagePixel(_imageBounds, _screenBounds);

	double x = toImageCoordinates(_screenX,
	                              screenPerImagePixel,
	                              _imageBounds.getX(),
	                              _screenBounds.x);
	double y = toImageCoordinates(_screenY,
	                              screenPerImagePixel,
	                              _imageBounds.getY(),
	                              _screenBounds.y);

	return new Point2D.Double(x, y);
    }

    /**
     * Convert a screen coordinate to a MATLAB coordinate given the origin and
     * rectangular area of the current spreadsheet. MATLAB coordinates differ
     * from data coordinates in that we are concerned about pixel centers, so
     * (1, 1) is the center of the upper left pixel.
     *
     * @param _screenX the horizontal component of a screen coordinate
     * @param _screenY the vertical component of a screen coordinate
     * @param _imageBounds the visible area of an image represented in data
     *                     coordinates
     * @param _screenBounds the bounds of the visible area of an image
     *                      represented in screen coordinates with origin at
     *                      top-left corner
     * @return the MATLAB coordinates
     */
    public static Point2D toMatlabCoordinates(int _screenX,
	                                      int _screenY,
	                                      Rectangle2D _imageBounds,
	                                      Rectangle _screenBounds) {
	// Same scale that toImageCoordinates computes internally; it is needed again here for the
	// offset.
	double screenPerImagePixel = getScreenPerImagePixel(_imageBounds, _screenBounds);

	Point2D ip2d = toImageCoordinates(_screenX, _screenY, _imageBounds, _screenBounds);

	// Half a screen pixel in image units, so the screen pixel's centre is mapped rather than its
	// corner. At scale 4, image 0 becomes 0 + 0.125 + 0.5 = 0.625, which rounds to the first
	// pixel.
	double offset = 0.5 / screenPerImagePixel;

	// Image coordinates have their origin at the top-left corner of the
	// top-left pixel, while MATLAB coordinates are measured from pixel
	// centers, so shift by half an image pixel plus half a screen pixel.
	ip2d.setLocation(ip2d.getX() + offset + 0.5, ip2d.getY() + offset + 0.5);
	return ip2d;
    }

}
