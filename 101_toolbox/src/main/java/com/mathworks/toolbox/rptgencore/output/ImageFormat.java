/*
 * Keeps a fixed, ID-keyed registry of image export formats. Each format pairs a display name and
 * file extension with a driver flag and optional extra options, which together build a print
 * command. The static initializer fills the registry once at class load through buildRegistry, and
 * each constructor call there registers its own instance, so getFormat and the getAllFormats
 * methods all read the same set. Three boolean flags decide which getAllFormats list a format
 * appears in, and each list is sorted by display name, ignoring case.
 */
package com.mathworks.toolbox.rptgencore.output;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ImageFormat implements Comparable {
    /**
     * Maps each format ID to its instance. Hashtable rejects null keys, so getFormat(null) throws
     * NullPointerException.
     */
    private static Hashtable fRegistry;
    private static final transient String SCREEN_RESOLUTION = "-r72";
    protected String fID;
    protected String fName;
    protected String fExtension;
    protected String fDriver;
    protected String[] fOptions;
    /**
     * Read by getSL, getSF and getHG; each flag decides membership in the matching getAllFormats
     * list.
     */
    private boolean fIsSL = false;
    private boolean fIsSF = false;
    private boolean fIsHG = false;

    static {
        // The table must exist before buildRegistry runs, because every constructor call puts into
        // it; capacity 32 covers the 26 built-in entries.
        ImageFormat.fRegistry = new Hashtable(32);
        buildRegistry();
    }

    /**
     * Stores the arguments as given, without copying fOptions, and registers the instance under
     * fID; a later format with the same ID replaces the earlier one.
     */
    protected ImageFormat(final String fID, final String fName, final String fExtension, final String fDriver, final String[] fOptions, final boolean fIsSL, final boolean fIsSF, final boolean fIsHG) {
        this.fID = fID;
        this.fName = fName;
        this.fExtension = fExtension;
        this.fDriver = fDriver;
        this.fOptions = fOptions;
        this.fIsSL = fIsSL;
        this.fIsSF = fIsSF;
        this.fIsHG = fIsHG;
        ImageFormat.fRegistry.put(this.fID, this);
    }

    public static ImageFormat getFormat(final String s) {
        return (ImageFormat)ImageFormat.fRegistry.get(s);
    }

    public String toString() {
        return this.fName;
    }

    protected static void buildRegistry() {
        // True on Windows, judged from the os.name property; only then does the Windows metafile
        // entry get all three flags, and elsewhere it is registered but in no getAllFormats list.
        final boolean b = System.getProperty("os.name").toLowerCase().contains("windows");
        new ImageFormat("ps", "Black & white PostScript", "ps", "-dps", null, false, false, true);
        new ImageFormat("psc", "Color PostScript", "ps", "-dpsc", null, false, false, true);
        new ImageFormat("ps2", "Black & white PostScript2", "ps", "-dps2", null, false, false, true);
        new ImageFormat("psc2", "Color PostScript2", "ps", "-dpsc2", null, false, false, true);
        new ImageFormat("eps", "Black & white encapsulated PostScript", "eps", "-deps", null, false, false, true);
        new ImageFormat("epsc", "Color encapsulated PostScript", "eps", "-depsc", null, false, false, true);
        new ImageFormat("eps2", "Black & white encapsulated PostScript2", "eps", "-deps2", null, false, false, true);
        new ImageFormat("epsc2", "Color encapsulated PostScript2", "eps", "-depsc2", null, false, false, true);
        // The TIFF variants reuse the plain EPS drivers and add -tiff, so epst yields the print
        // command "-deps -tiff".
        new ImageFormat("epst", "Black & white encapsulated PostScript (TIFF)", "eps", "-deps", new String[] { "-tiff" }, false, false, true);
        new ImageFormat("epsct", "Color encapsulated PostScript (TIFF)", "eps", "-depsc", new String[] { "-tiff" }, false, false, true);
        new ImageFormat("eps2t", "Black & white encapsulated PostScript2 (TIFF)", "eps", "-deps2", new String[] { "-tiff" }, false, false, true);
        new ImageFormat("epsc2t", "Color encapsulated PostScript2 (TIFF)", "eps", "-depsc2", new String[] { "-tiff" }, false, false, true);
        new ImageFormat("ill", "Adobe Illustrator", "ill", "-dill", null, false, false, false);
        new ImageFormat("bmp256", "Bitmap (256-color)", "bmp", "-dbmp256", new String[] { "-r72" }, false, false, true);
        new ImageFormat("bmp16m", "Bitmap (16m-color)", "bmp", "-dbmp16m", new String[] { "-r72" }, false, false, true);
        new ImageFormat("bmp", "Bitmap", "bmp", "-dbmp", new String[] { "-r72" }, true, true, true);
        new ImageFormat("jpeg90", "JPEG high quality image", "jpg", "-djpeg90", new String[] { "-r72" }, true, true, true);
        new ImageFormat("jpeg75", "JPEG medium quality image", "jpg", "-djpeg75", new String[] { "-r72" }, true, true, true);
        new ImageFormat("jpeg30", "JPEG low quality image", "jpg", "-djpeg30", new String[] { "-r72" }, true, true, true);
        new ImageFormat("png", "PNG 24-bit image", "png", "-dpng", new String[] { "-r72" }, true, true, true);
        new ImageFormat("tiffc", "TIFF - compressed", "tiff", "-dtiff", new String[] { "-r72" }, false, false, true);
        new ImageFormat("tiffu", "TIFF - uncompressed", "tiff", "-dtiffnocompression", new String[] { "-r72" }, false, false, true);
        new ImageFormat("wmf", "Windows metafile", "emf", "-dmeta", null, b, b, b);
        // Screenshot entries have every flag false, so only getFormat by ID reaches them.
        new ImageFormat("png-capture", "PNG (screenshot)", "png", "-dpng", null, false, false, false);
        new ImageFormat("bmp-capture", "Bitmap (screenshot)", "bmp", "-dbitmap", null, false, false, false);
        new ImageFormat("svg", "Scalable Vector Graphics", "svg", "-dsvg", null, true, true, false);
    }

    /**
     * Compares display names through toString, ignoring case; Collections.sort in the
     * getAllFormats methods relies on this.
     */
    public int compareTo(final Object o) {
        return this.toString().compareToIgnoreCase(o.toString());
    }

    public String getID() {
        return this.fID;
    }

    public String getName() {
        return this.fName;
    }

    public String getExtension() {
        return this.fExtension;
    }

    public String getDriver() {
        return this.fDriver;
    }

    /**
     * Returns the stored array itself, or null when the format has no options.
     */
    public String[] getOptions() {
        return this.fOptions;
    }

    /**
     * Builds a new array, replacing each exact -r72 entry with -r plus n truncated to an int, so n
     * = 150.9 gives -r150; other entries are kept. Returns null when there are no options.
     */
    public String[] getOptions(final double n) {
        if (this.fOptions == null) {
            return null;
        }
        final String[] array = new String[this.fOptions.length];
        for (int i = 0; i < this.fOptions.length; ++i) {
            if (this.fOptions[i].equals("-r72")) {
                array[i] = "-r" + Integer.toString((int)n);
            }
            else {
                array[i] = this.fOptions[i];
            }
        }
        return array;
    }

    public boolean getSL() {
        return this.fIsSL;
    }

    public boolean getSF() {
        return this.fIsSF;
    }

    public boolean getHG() {
        return this.fIsHG;
    }

    /**
     * Appends each option after the driver, separated by one space, so bmp gives "-dbmp -r72";
     * with no options the result is the driver alone.
     */
    public String getPrintCmd() {
        String fDriver = this.fDriver;
        if (this.fOptions != null) {
            for (int i = 0; i < this.fOptions.length; ++i) {
                fDriver = fDriver + " " + this.fOptions[i];
            }
        }
        return fDriver;
    }

    /**
     * Like getPrintCmd() except that -r72 becomes -r plus the truncated n, so png with n = 300
     * gives "-dpng -r300".
     */
    public String getPrintCmd(final double n) {
        String fDriver = this.fDriver;
        if (this.fOptions != null) {
            for (int i = 0; i < this.fOptions.length; ++i) {
                if (this.fOptions[i].equals("-r72")) {
                    fDriver = fDriver + " -r" + Integer.toString((int)n);
                }
                else {
                    fDriver = fDriver + " " + this.fOptions[i];
                }
            }
        }
        return fDriver;
    }

    /**
     * Filters on the SL flag, then sorts by name because Hashtable enumeration order is
     * unspecified; the result is a new array, empty if nothing matches.
     */
    public static ImageFormat[] getAllFormatsSL() {
        final Vector vector = new Vector(ImageFormat.fRegistry.size());
        final Enumeration<ImageFormat> elements = (Enumeration<ImageFormat>)ImageFormat.fRegistry.elements();
        while (elements.hasMoreElements()) {
            final ImageFormat imageFormat = elements.nextElement();
            if (imageFormat.getSL()) {
                ((Vector<ImageFormat>)vector).add(imageFormat);
            }
        }
        Collections.sort(vector);
        final ImageFormat[] array = new ImageFormat[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Same filtering and sorting, keyed on the SF flag.
     */
    public static ImageFormat[] getAllFormatsSF() {
        final Vector vector = new Vector(ImageFormat.fRegistry.size());
        final Enumeration<ImageFormat> elements = (Enumeration<ImageFormat>)ImageFormat.fRegistry.elements();
        while (elements.hasMoreElements()) {
            final ImageFormat imageFormat = elements.nextElement();
            if (imageFormat.getSF()) {
                ((Vector<ImageFormat>)vector).add(imageFormat);
            }
        }
        Collections.sort(vector);
        final ImageFormat[] array = new ImageFormat[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Same filtering and sorting, keyed on the HG flag.
     */
    public static ImageFormat[] getAllFormatsHG() {
        final Vector vector = new Vector(ImageFormat.fRegistry.size());
        final Enumeration<ImageFormat> elements = (Enumeration<ImageFormat>)ImageFormat.fRegistry.elements();
        while (elements.hasMoreElements()) {
            final ImageFormat imageFormat = elements.nextElement();
            if (imageFormat.getHG()) {
                ((Vector<ImageFormat>)vector).add(imageFormat);
            }
        }
        Collections.sort(vector);
        final ImageFormat[] array = new ImageFormat[vector.size()];
        vector.copyInto(array);
        return array;
    }
}
