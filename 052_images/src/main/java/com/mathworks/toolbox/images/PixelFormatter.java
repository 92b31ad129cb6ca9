/*
 * Turns pixel values into display text for four image kinds: truecolor, indexed, intensity and
 * binary. Each kind is a private nested subclass held as a single shared instance and returned by
 * a static getter; the private constructor means no subclass can exist outside this class. Each
 * formatter gives a multi-line pixel-region string and a one-line pixel-info string prefixed with
 * rounded coordinates, plus placeholder versions built from localized labels and zeros for when no
 * pixel is shown.
 */
package com.mathworks.toolbox.images;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;

public abstract class PixelFormatter {
    private PixelFormatter() { }

    /**
     * Region text is one string with lines joined by "\n", while getDefaultPixelRegion returns its
     * lines as separate array entries.
     */
    abstract String formatForPixelRegion(ImageModel.Pixel pixel);
    abstract String formatForPixelInfo(ImageModel.Pixel pixel, Point2D pt);
    abstract String[] getDefaultPixelRegion(int numRegionPixels);
    abstract String getDefaultPixelInfo();

    private static final PixelFormatter sTruecolorFormatter = new TruecolorFormatter();
    private static final PixelFormatter sIndexedFormatter = new IndexedFormatter();
    private static final PixelFormatter sIntensityFormatter = new IntensityFormatter();
    private static final PixelFormatter sBinaryFormatter = new BinaryFormatter();

    public static PixelFormatter getTruecolorFormatter() { return sTruecolorFormatter; }
    public static PixelFormatter getIndexedFormatter() { return sIndexedFormatter; }
    public static PixelFormatter getIntensityFormatter() { return sIntensityFormatter; }
    public static PixelFormatter getBinaryFormatter() { return sBinaryFormatter; }

    /**
     * Rounds both coordinates to whole numbers with no grouping separators, e.g. (12.6, 3.2) gives
     * "(13, 3)   "; the three trailing spaces separate the coordinates from the value text.
     */
    private static String getXYString(Point2D pt) {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumIntegerDigits(1);
        df.setDecimalSeparatorAlwaysShown(false);
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        return "(" + df.format(pt.getX()) + ", "
            + df.format(pt.getY()) + ")   ";
    }
    
    private static String getDefaultXYString() {
        return "(" + ImviewResourceBundle.getString("main.pixel.x") + ", "
            + ImviewResourceBundle.getString("main.pixel.y") + ")   ";
    }
    
    private static String getDefaultRGBString() {
        return "[" + ImviewResourceBundle.getString("fpix.red") + " "
            + ImviewResourceBundle.getString("fpix.green") + " "
            + ImviewResourceBundle.getString("fpix.blue") + "]";
    }

    /**
     * Single-line placeholder shared by the intensity and binary formatters.
     */
    private static String[] getZeroPixelRegion(int numRegionPixels) {
        String[] pixelRegionString = new String[1];
        String defaultZeroString = getDefaultZeroString(numRegionPixels);
        pixelRegionString[0] = defaultZeroString;
        return pixelRegionString;
    }
    
    /**
     * Builds one "0" per region pixel, e.g. 3 gives "000"; a count of zero or less gives an empty
     * string.
     */
    private static String getDefaultZeroString(int numRegionPixels) {
        String zeroFormatString = "";
        for (int i = 0; i < numRegionPixels; i++) {
            zeroFormatString += "0";
        }
        return zeroFormatString;
    }
    
    private static class TruecolorFormatter extends PixelFormatter {
        private TruecolorFormatter() { }        

        String[] getDefaultPixelRegion(int numRegionPixels) {
            String defaultZeroString = getDefaultZeroString(numRegionPixels);
            // One line per band, labelled red, green and blue, each followed by the zero
            // placeholder.
            String pixelRegionString[] = new String[3];
            pixelRegionString[0] = ImviewResourceBundle.getString("fpix.red") + ":" + defaultZeroString;
            pixelRegionString[1] = ImviewResourceBundle.getString("fpix.green") + ":" + defaultZeroString;
            pixelRegionString[2] = ImviewResourceBundle.getString("fpix.blue") + ":" + defaultZeroString;
            return pixelRegionString;
        }
        
        /**
         * Bands 0, 1 and 2 are read as red, green and blue.
         */
        String formatForPixelRegion(ImageModel.Pixel pixel) {
            return ImviewResourceBundle.getString("fpix.red") + ":" + pixel.getBandString(0) + "\n" +
                ImviewResourceBundle.getString("fpix.green") + ":" + pixel.getBandString(1) + "\n" +
                ImviewResourceBundle.getString("fpix.blue") + ":" + pixel.getBandString(2);
        }
        
        String getDefaultPixelInfo() {
            return getDefaultXYString() +  getDefaultRGBString();
        }
        
        /**
         * Produces "(x, y)   [r g b]" with the band values separated by single spaces.
         */
        String formatForPixelInfo(ImageModel.Pixel pixel, Point2D pt) {
            return getXYString(pt) + "[" + 
                pixel.getBandString(0) + " " +
                pixel.getBandString(1) + " " +
                pixel.getBandString(2) + "]";        
        }
    }

    private static class IndexedFormatter extends PixelFormatter {
        private IndexedFormatter() { }
        
        String[] getDefaultPixelRegion(int numRegionPixels) {
            String defaultZeroString = getDefaultZeroString(numRegionPixels);
            // Colormap entries use a fixed "0.00" placeholder, while the index line uses the zero
            // run sized by numRegionPixels.
            String zeroValueString = "0.00";
            // Four lines: the index in angle brackets, then the three colormap components.
            String pixelRegionString[] = new String[4];
            pixelRegionString[0] = "<" + defaultZeroString + ">";
            pixelRegionString[1] = ImviewResourceBundle.getString("fpix.red") + ":" + zeroValueString;
            pixelRegionString[2] = ImviewResourceBundle.getString("fpix.green") + ":" + zeroValueString;
            pixelRegionString[3] = ImviewResourceBundle.getString("fpix.blue") + ":" + zeroValueString;
            return pixelRegionString;
        }
        
        String formatForPixelRegion(ImageModel.Pixel pixel) {
            return "<" + pixel.getIndexString() + ">" + "\n" +
                ImviewResourceBundle.getString("fpix.red") + ":" + pixel.getMapString(0) + "\n" +
                ImviewResourceBundle.getString("fpix.green") + ":" + pixel.getMapString(1) + "\n" +
                ImviewResourceBundle.getString("fpix.blue") + ":" + pixel.getMapString(2);
        }
        
        String getDefaultPixelInfo() {
            return getDefaultXYString() + "<" +
                ImviewResourceBundle.getString("main.pixel.index") + ">  " +
                getDefaultRGBString();
        }
        
        String formatForPixelInfo(ImageModel.Pixel pixel, Point2D pt){
            // Produces "(x, y)   <index>  [r g b]" with the colormap values for that index.
            return getXYString(pt) + "<" + pixel.getIndexString() + ">" +  "  [" +
                pixel.getMapString(0) + " " + pixel.getMapString(1) + " " + pixel .getMapString(2) + "]";
        }
    }

    private static class IntensityFormatter extends PixelFormatter {
        private IntensityFormatter() { }

        String[] getDefaultPixelRegion(int numRegionPixels) {
            return getZeroPixelRegion(numRegionPixels);
        }

        String formatForPixelRegion(ImageModel.Pixel pixel) {
            return pixel.getIntensityString();
        }

        String getDefaultPixelInfo() {
            // The placeholder ends with the localized intensity label in place of a value.
            return getDefaultXYString() + ImviewResourceBundle.getString("main.pixel.intensity");
        }

        String formatForPixelInfo(ImageModel.Pixel pixel, Point2D pt) {
            return getXYString(pt) + pixel.getIntensityString();
        }
    }

    private static class BinaryFormatter extends PixelFormatter {
        private BinaryFormatter() { }

        String[] getDefaultPixelRegion(int numRegionPixels) {
            return getZeroPixelRegion(numRegionPixels);
        }

        /**
         * Binary pixels are shown through the same intensity string as grayscale ones.
         */
        String formatForPixelRegion(ImageModel.Pixel pixel) {
            return pixel.getIntensityString();
        }

        String getDefaultPixelInfo() {
            return getDefaultXYString() + ImviewResourceBundle.getString("main.pixel.BW");
        }

        String formatForPixelInfo(ImageModel.Pixel pixel, Point2D pt) {
            return getXYString(pt) + pixel.getIntensityString();
        }
    }    
}
