/*
 * Wraps a BufferedImage together with image metadata and turns raw samples into formatted text for
 * display. The constructor reads each property from the UDDObject, or uses fixed 8-bit truecolor
 * defaults when it is null, and from them picks the class, map and pixel formatters. Callers copy
 * a region with getRaster, then call getPixel to wrap one location as a Pixel. A Pixel reads the
 * outer model's scale range, class type and formatters to turn its raw samples into strings. The
 * setters must run in a set order: setClassType reads the value range and the display values, and
 * setImageType reads fClassType.
 */
package com.mathworks.toolbox.images;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.images.util.NumberFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;

/**
 * Represents an image together with its class, type and display range.
 * Also gives access to the pixel data at a given point.
 */
public class ImageModel {
    
    /**
     * Fixed size of every per-pixel sample array; entries for bands the image lacks stay 0.
     */
    private final static int MAX_NUM_BANDS = 3;

    private BufferedImage   fBufImage    = null;
    private UDDObject       fUDDImageModel = null;
    private NumberFormatter fClassFormatter = null;
    private NumberFormatter fMapFormatter = null;
    private PixelFormatter  fPixelFormatter = null;
    private String          fName;
    private int             fClassType;
    private String          fClassString;
    private int             fImageType;
    private String          fImageTypeString;
    private int             fWidth;
    private int             fHeight;
    /**
     * fMinValue and fMaxValue choose the number formatter and the digit counts in setClassType.
     */
    private double          fMinValue, fMaxValue;	            // Actual minimum and maximum pixel values
    private double          fBlackDisplayValue;    // Value for black in the scale
    private double          fWhiteDisplayValue;    // Value for white in the scale
    private double          fScaleRangeMin, fScaleRangeMax;   	// min and max value for scale range
    private boolean         fAllIntegers;                           // True if all values are integer
    /**
     * Character width of a pixel region value; getSamplePixelRegionLabel passes it to the pixel
     * formatter.
     */
    private int             fMaxPixRegCharacters;
    private boolean         fInitialMagFitToWindow;

    // color bands:
    public static final int R = 0;
    public static final int G = 1;
    public static final int B = 2;

    /**
     * Class type codes stored in fClassType; ERROR (-1) is shared with the image type codes.
     */
    public static final int DOUBLE  = 10;
    public static final int UINT8   = 11;
    public static final int UINT16  = 12;
    public static final int LOGICAL = 13;
    public static final int INT16 = 14;

    // Image types
    public static final int INTENSITY = 20;
    public static final int TRUECOLOR = 21;
    public static final int INDEXED   = 22;
    public static final int BINARY    = 23;
    public final static int ERROR = -1;

    /**
     * The value range, the all-integers flag and the display values are set before setClassType,
     * which reads them, and the class type is set before the image type so that the truecolor
     * check sees it. Width and height arrive as Double and are truncated toward zero. A
     * magnification other than "fit" or "100" only prints a message and leaves the flag false.
     */
    public ImageModel(UDDObject imageModel, BufferedImage image) {
        fBufImage = image;
        fUDDImageModel = imageModel;
        if (fUDDImageModel != null) {
            fName = (String)fUDDImageModel.getPropertyValue("name");
            setMinValue((Double)fUDDImageModel.getPropertyValue("minvalue"));
            setMaxValue((Double)fUDDImageModel.getPropertyValue("maxvalue"));
            setAllIntegers((Boolean)fUDDImageModel.getPropertyValue("allintegers"));
            setBlackDisplayValue((Double)fUDDImageModel.getPropertyValue("displayblack"));
            setWhiteDisplayValue((Double)fUDDImageModel.getPropertyValue("displaywhite"));
            setScaleRangeMin((Double)fUDDImageModel.getPropertyValue("scalerangemin"));
            setScaleRangeMax((Double)fUDDImageModel.getPropertyValue("scalerangemax"));
            setClassType((String)fUDDImageModel.getPropertyValue("classtype"));
            setImageType((String)fUDDImageModel.getPropertyValue("imagetype"));
            setWidth((Double)fUDDImageModel.getPropertyValue("width"));
            setHeight((Double)fUDDImageModel.getPropertyValue("height"));
            String magnification = (String)fUDDImageModel.getPropertyValue("magnification");
            if (magnification.equals("fit"))
                setInitialMagFitToWindow(true);
            else if (magnification.equals("100")) {
                setInitialMagFitToWindow(false);
            } else
                System.out.println("Assert: Expected 'fit' or '100'"); 
        } else {
            // The standalone case.
            setImageType("truecolor");
            // The range is still 0 here, so findMantissaDigits gives 1 character.
            setClassType("uint8");

            fName = "standalone";
            fWidth = fBufImage.getWidth(); 
            fHeight = fBufImage.getHeight();
            fMinValue = 0.0;
            fMaxValue = 0.0;
            fBlackDisplayValue = 0.0;
            fWhiteDisplayValue = 255.0;
            fScaleRangeMin = 0.0;
            fScaleRangeMax = 255.0;
            fAllIntegers = true;
            setInitialMagFitToWindow(true);
        }
    }

    /**
     * BufferedImage.getData(Rectangle) returns a copy, so later edits to the image do not show up
     * in the returned raster.
     */
    public Raster getRaster(Point origin, Dimension wh) {
        Rectangle r = new Rectangle(origin, wh);
        return fBufImage.getData(r);
    }

    /**
     * y comes before x in the parameters; both are offsets within the raster, and adding the
     * raster's minimum gives the image location that getColor later reads from fBufImage.
     */
    public Pixel getPixel(int y, int x, Raster raster) {
        if (raster == null)
            return null;
        DataBuffer buf = raster.getDataBuffer();
        int[] pixBuf = new int[ImageModel.MAX_NUM_BANDS];
        // The sample model writes one entry per band into pixBuf; a one-band image fills only
        // entry 0.
        pixBuf = raster.getSampleModel().getPixel(x, y, pixBuf, buf);
        Point pixLocation = new Point(x + raster.getMinX(), y + raster.getMinY());
        return new Pixel(pixLocation, pixBuf);
    }

    /**
     *  Represents all the pixel data at a given point.
     */
    public class Pixel {
        private Point   fPixLocation;
        private int[]   fPixBuf;

        /**
         * Copies the point and the first MAX_NUM_BANDS samples, so later reuse of the caller's
         * array or point does not change this Pixel.
         */
        private Pixel(Point pixLocation, int[] pixBuf) {
            fPixBuf = new int[MAX_NUM_BANDS];
            fPixLocation = new Point(pixLocation);
            for (int i = 0; i < MAX_NUM_BANDS; i++) {
                fPixBuf[i] = pixBuf[i];
            }
        }

        /**
         * Returns -1 for any non-indexed image; otherwise the band 0 sample passed through
         * scaleValue and truncated to int.
         */
        public int getIndexValue() {
                int i = -1;
                if (getImageType() == INDEXED) {
                    i = (int)scaleValue(fPixBuf[0]);
                }
                return i;
        }
        
        String getIndexString() {
            NumberFormatter format = getClassFormatter();
            return format.format(getIndexValue());
        }
        
        /**
         *  Get the colormap value in the color band.
         */
        public String getMapString(int colorBand) {
            double mapValue= 0.0;

            if (colorBand > MAX_NUM_BANDS) {
                return "ERROR";
            }
            if (getImageType() == INDEXED) {
                switch (colorBand) {
                case R:
                    mapValue = getColor().getRed();
                    break;
                case B:
                    mapValue = getColor().getBlue();
                    break;
                case G:
                    mapValue = getColor().getGreen();
                    break;
                default:
                    break;
                }
            } else
                return "ERROR";
            NumberFormatter format = getMapFormatter();
            // Normalize the 8-bit color component to [0, 1].
            return format.format(mapValue / 255.0);
        }

        private double getBandValue(int colorBand) {
            if (colorBand > MAX_NUM_BANDS)
                return -1.0;
            return scaleValue(fPixBuf[colorBand]);
        }

        /**
         * Byte rasters map to 255; every other transfer type, short types included, maps to 65535.
         */
        private int getTransferTypeMax() {
            if (fBufImage.getRaster().getTransferType() == DataBuffer.TYPE_BYTE)
                return 255;
            return 65535;
        }

        /**
         * Scales A-D pixel values to [min, max]
         */
        private double scaleValue(int rawPixel) { //returns the scaled value
            double range = (getScaleRangeMax() - getScaleRangeMin())/getTransferTypeMax();
            double scaledValue = rawPixel * range;
            // The step is rounded only before adding the minimum, so a non-zero minimum keeps its
            // own digits.
            if (getClassType() == DOUBLE && !isAllIntegers()) {  // round to the scale of multiplier
                int roundToDigit = (int) Math.ceil(log10(range));
                scaledValue = abschop(scaledValue, roundToDigit);
            }
            scaledValue += getScaleRangeMin();
            return scaledValue; 
        }

        /**
         * Rounds the magnitude of x to the nearest multiple of 10^scale and puts the sign back, so
         * -0.392 and 0.392 round alike to ∓0.39. The early return for 0 avoids the 0/0 in the sign
         * step.
         */
        private double abschop(double x, int scale) {
            double sgn;
            
            if (x == 0.0)
                return 0.0;
            sgn = Math.abs(x);
            sgn = x / sgn;              // sign of x
            x = Math.abs(x);
            double factor = Math.pow(10, scale);
            return sgn * (Math.round(x / factor) * factor);
        }

        String getBandString(int colorBand) {
            NumberFormatter format = getClassFormatter();
            return format.format(getBandValue(colorBand));
        }

        String getIntensityString() {
            NumberFormatter format = getClassFormatter();
            return format.format(getBandValue(R));
        }

        /**
         * getRGB returns a packed ARGB int in the default sRGB model; the shifts take out red,
         * green and blue and drop alpha.
         */
        public Color getColor() {
            int bandHex = fBufImage.getRGB(fPixLocation.x, fPixLocation.y);
            return new Color((bandHex >> 16) & 0xFF,
                    (bandHex >>  8) & 0xFF,
                    (bandHex >>  0) & 0xFF);
        }
    }

    public BufferedImage getBufImage() {
        return fBufImage;
    }

    public String getName() {
        return fName;
    }

    public boolean isInitialMagFitToWindow() {
        return fInitialMagFitToWindow;
    }

    private void setInitialMagFitToWindow(boolean initialMagFitToWindow) {
        fInitialMagFitToWindow = initialMagFitToWindow;
    }

    public int getClassType() {
        return fClassType;
    }

    /**
     * The character count is set first from the value range and may be replaced in the double
     * branch below. The resource key is "imageinfo." plus the class name. An unknown class sets
     * ERROR, replaces the class string with the "unknown" text and keeps the current formatter.
     */
    private void setClassType(String classType) {
    	setMaxPixRegCharacters(findMantissaDigits());
        setClassString(ImviewResourceBundle.getString("imageinfo." + classType));
        if (classType.equals("uint8")) {
            fClassType = ImageModel.UINT8;
            setClassFormatter(NumberFormatter.getIntegerFormatter());
        } else if (classType.equals("uint16")) {
            fClassType = ImageModel.UINT16;
            setClassFormatter(NumberFormatter.getIntegerFormatter());
        } else if (classType.equals("int16")) {
            fClassType = ImageModel.INT16;
            setClassFormatter(NumberFormatter.getIntegerFormatter());
        } else if (classType.equals("double")) {
            fClassType = ImageModel.DOUBLE;
            // Non-integer double data picks one of three formatters. A black value near 0 with a
            // white value below 1 + 1e-14 in magnitude means a [0, 1] map range and gives 4
            // characters. A largest magnitude of 10000 or more, or below 0.01, gives engineering
            // notation with 8 characters plus one for a sign. Any other range gives fixed
            // notation.
            boolean isMapRange = false;
            if (!isAllIntegers()) {
                double maxAbs = Math.max(Math.abs(getMaxValue()), Math.abs(getMinValue()));
                double minAbs = Math.min(Math.abs(getMaxValue()), Math.abs(getMinValue()));
                double fpEpsilon = 1.0e-14;
                if (Math.abs(getBlackDisplayValue()) < fpEpsilon &&
                        Math.abs(getWhiteDisplayValue()) < 1.0 + fpEpsilon) {
                    isMapRange = true;
                }
                if (isMapRange) {
                    setClassFormatter(NumberFormatter.getMapFormatter());
                    setMaxPixRegCharacters(4);
                } else if (maxAbs >= 10000L || maxAbs < .01 ) {
                    setClassFormatter(NumberFormatter.getEngineeringFormatter());
                    setMaxPixRegCharacters(8 + hasNegatives());
                } else {
                    setClassFormatter(NumberFormatter.getDoubleFormatter());
                    // For min -3.5 and max 42 the mantissa has 2 digits plus 1 for the sign, and
                    // adding 2 gives 5 characters.
                    setMaxPixRegCharacters(findMantissaDigits() + 2);
                }
            } else
                setClassFormatter(NumberFormatter.getIntegerFormatter());
        } else if (classType.equals("logical")) {
            fClassType = ImageModel.LOGICAL;
            setClassFormatter(NumberFormatter.getIntegerFormatter());
        } else {
            fClassType = ImageModel.ERROR;
            setClassString(ImviewResourceBundle.getString("imageinfo.unknown"));
        }
    }

    /**
     * Count mantissa digits for negative numbers too.
     */
    private int findMantissaDigits() {
        double maxAbs = Math.max(Math.abs(getMaxValue()), Math.abs(getMinValue()));
        int digitsBeforeDecimalPoint = (maxAbs == 0.0) ? 1 : 1 + (int)Math.floor(log10(maxAbs));
        return digitsBeforeDecimalPoint + hasNegatives();
    }

    /**
     * @return 1 if negatives are present, 0 otherwise
     */
    private int hasNegatives() {
        return (getMinValue() / Math.abs(getMinValue())) < 0 ? 1 : 0;
    }

    /**
     * Set the maximum number of characters of a pixel region value.
     */
    private void setMaxPixRegCharacters(int maxChars) {
    	fMaxPixRegCharacters = maxChars;
    }

    private int getMaxPixRegCharacters() {
    	return fMaxPixRegCharacters;
    }

    private void setClassString(String classString) {
        fClassString = classString;
    }

    String getClassString() {
        return fClassString;
    }

    private void setImageTypeString(String imageTypeString) {
        fImageTypeString = imageTypeString;
    }

    String getImageTypeString() {
        return fImageTypeString;
    }

    public int getImageType() {
        return fImageType;
    }

    /**
     * The resource key is "imageinfo." plus the type name. Truecolor double data replaces the
     * class formatter with the map formatter, which only works when setClassType has already run.
     * Only the indexed type sets a map formatter.
     */
    private void setImageType(String imageType) {
        setImageTypeString(ImviewResourceBundle.getString("imageinfo." + imageType));
        if (imageType.equals("intensity")) {
            fImageType = INTENSITY;
            setPixelFormatter(PixelFormatter.getIntensityFormatter());
        } else if (imageType.equals("truecolor")) {
            fImageType = TRUECOLOR;
            setPixelFormatter(PixelFormatter.getTruecolorFormatter());
            if (fClassType == DOUBLE)
                setClassFormatter(NumberFormatter.getMapFormatter());
        } else if (imageType.equals("indexed")) {
            fImageType = INDEXED;
            setPixelFormatter(PixelFormatter.getIndexedFormatter());
            setMapFormatter(NumberFormatter.getMapFormatter());
        } else if (imageType.equals("binary")) {
            fImageType = BINARY;
            setPixelFormatter(PixelFormatter.getBinaryFormatter());
        } else {
            fImageType = ERROR;
            setImageTypeString(ImviewResourceBundle.getString("imageinfo.unknown"));
        }
    }

    public int getWidth() {
        return fWidth;
    }

    private void setWidth(Double width) {
        this.fWidth = width.intValue();
    }

    public int getHeight() {
        return fHeight;
    }

    private void setHeight(Double height) {
        this.fHeight = height.intValue();
    }

    public String getMinString() {
        return getClassFormatter().format(getMinValue());
    }

    public String getMaxString() {
        return getClassFormatter().format(getMaxValue());
    }

    public double getMinValue() {
        return fMinValue;
    }

    private void setMinValue(Double min) {
        this.fMinValue = min;
    }

    public double getMaxValue() {
        return fMaxValue;
    }

    private void setMaxValue(Double max) {
        this.fMaxValue = max;
    }

    private void setMapFormatter(NumberFormatter format) {
        fMapFormatter = format;
    }

    NumberFormatter getMapFormatter() {
        return fMapFormatter;
    }

    private void setClassFormatter(NumberFormatter format) {
        fClassFormatter = format;
    }

    NumberFormatter getClassFormatter() {
        return fClassFormatter;
    }

    private void setPixelFormatter(PixelFormatter format) {
        fPixelFormatter = format;
    }

    PixelFormatter getPixelFormatter() {
        return fPixelFormatter;
    }

    private void setScaleRangeMin(Double scaleRangeMin) {
        fScaleRangeMin = scaleRangeMin;
    }

    public double getScaleRangeMin() {
        return fScaleRangeMin;
    }

    private void setScaleRangeMax(Double scaleRangeMax) {
        fScaleRangeMax = scaleRangeMax;
    }

    public double getScaleRangeMax() {
        return fScaleRangeMax;
    }

    private void setAllIntegers(Boolean allIntegers) {
        fAllIntegers = allIntegers;
    }

    public boolean isAllIntegers() {
        return fAllIntegers;
    }

    public String getBlackDisplayString() {
        return getClassFormatter().format(getBlackDisplayValue());
    }

    public String getWhiteDisplayString() {
        return getClassFormatter().format(getWhiteDisplayValue());
    }

    public double getBlackDisplayValue() {
        return fBlackDisplayValue;
    }

    private void setBlackDisplayValue(Double blackDisplayValue) {
        fBlackDisplayValue = blackDisplayValue;
    }

    public double getWhiteDisplayValue() {
        return fWhiteDisplayValue;
    }

    private void setWhiteDisplayValue(Double whiteDisplayValue) {
        fWhiteDisplayValue = whiteDisplayValue;
    }

    /**
     * Get the image size in image pixels.
     */
    public Dimension getSize() {
        return new Dimension(fWidth, fHeight);
    }

    /**
     * Gets the sample pixel region label sized to the maximum
     * number of pixel region characters.
     */
    String[] getSamplePixelRegionLabel() {
        // Relies on setImageType having set a pixel formatter; an unknown image type leaves it as
        // it was, possibly null.
        return getPixelFormatter().getDefaultPixelRegion(getMaxPixRegCharacters());
    }

    /**
     * Uses the ratio of natural logs; 0 gives -Infinity and negative input gives NaN.
     */
    private double log10(double x) {
        return Math.log(x) / Math.log(10);
    }
}
