package com.mathworks.toolbox.rptgencore.output;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Storage object for image output format information.
 */
public class ImageFormat implements Comparable {

	// storage for existing formats
	private static Hashtable fRegistry = new Hashtable(32);
	/**
	 * Option token compared by exact equality in getOptions(double) and getPrintCmd(double), where
	 * it is replaced with "-r" plus the requested resolution. getPrintCmd() with no argument emits
	 * it unchanged as -r72.
	 */
	private final static transient String SCREEN_RESOLUTION = "-r72";

	// format ID
	protected String fID;
	// format name
	protected String fName;
	// format extension
	protected String fExtension;
	// base print command
	protected String fDriver;
	// option string
	protected String[] fOptions;

	// flags for if the format type supports different reference types
	private boolean fIsSL = false; // original model
	private boolean fIsSF = false; // final shot, full-size
	private boolean fIsHG = false; // final shot, HG rep

	/**
	 * Create an ImageFormat.
	 *
	 * Intended to be called internally only.
	 */
	protected ImageFormat(final String pid, final String pname,
					   final String pextension,
					   final String pdriver,
					   final String [] poptions,
					   final boolean pSL, final boolean pSF, final boolean pHG) {
		// Every instance registers itself under its ID when constructed. A later format with the
		// same ID replaces the earlier registry entry, so IDs must be unique.
		fID=pid;
		fName=pname;
		fExtension=pextension;
		fDriver=pdriver;
		fOptions=poptions;
		fIsSL = pSL;
		fIsSF = pSF;
		fIsHG = pHG;

		// add format to registry
		fRegistry.put(fID,this);
	}//end constructor

	/**
	 * Returns the requested type (given the type tag String)
	 */
	public static ImageFormat getFormat(final String tag) {
		// Returns null for an unregistered tag; the match is exact and case-sensitive.
		return (ImageFormat) fRegistry.get(tag);
	}//end getFormat

	/**
	 * Returns the format name.
	 */
	public String toString() {
		return fName;
	}//end toString

	/**
	 * Initialize the format list.
	 */
	protected static void buildRegistry()  {

		final boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");

		new ImageFormat("ps",
						"Black & white PostScript",
						"ps",
						"-dps",
						null,
						true, true, true);
		new ImageFormat("psc",
						"Color PostScript",
						"ps",
						"-dpsc",
						null,
						true, true, true);
		new ImageFormat("ps2",
						"Black & white PostScript2",
						"ps",
						"-dps2",
						null,
						true, true, true);
		new ImageFormat("psc2",
						"Color PostScript2",
						"ps",
						"-dpsc2",
						null,
						true, true, true);

		new ImageFormat("eps",
						"Black & white encapsulated PostScript",
						"eps",
						"-deps",
						null,
						true, true, true);
		new ImageFormat("epsc",
						"Color encapsulated PostScript",
						"eps",
						"-depsc",
						null,
						true, true, true);
		new ImageFormat("eps2",
						"Black & white encapsulated PostScript2",
						"eps",
						"-deps2",
						null,
						true, true, true);
		new ImageFormat("epsc2",
						"Color encapsulated PostScript2",
						"eps",
						"-depsc2",
						null,
						true, true, true);

		// The TIFF variants reuse the plain EPS drivers and differ only by the -tiff option.
		// getDriver alone cannot tell them apart from eps, epsc, eps2 and epsc2.
		new ImageFormat("epst",
						"Black & white encapsulated PostScript (TIFF)",
						"eps",
						"-deps",
						new String [] {"-tiff"},
						true, true, true);
		new ImageFormat("epsct",
						"Color encapsulated PostScript (TIFF)",
						"eps",
						"-depsc",
						new String [] {"-tiff"},
						true, true, true);
		new ImageFormat("eps2t",
						"Black & white encapsulated PostScript2 (TIFF)",
						"eps",
						"-deps2",
						new String [] {"-tiff"},
						true, true, true);
		new ImageFormat("epsc2t",
						"Color encapsulated PostScript2 (TIFF)",
						"eps",
						"-depsc2",
						new String [] {"-tiff"},
						true, true, true);

		new ImageFormat("ill",
						"Adobe Illustrator",
						"ill",
						"-dill",
						null,
						false, true, true);

		// Raster formats carry SCREEN_RESOLUTION so a caller's dpi can replace it.
		new ImageFormat("bmp256",
						"Bitmap (256-color)",
						"bmp",
						"-dbmp256",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);
		new ImageFormat("bmp16m",
						"Bitmap (16m-color)",
						"bmp",
						"-dbmp16m",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);
		new ImageFormat("bmp",
						"Bitmap",
						"bmp",
						"-dbmp",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);

		new ImageFormat("jpeg90",
						"JPEG high quality image",
						"jpg",
						"-djpeg90",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);
		new ImageFormat("jpeg75",
						"JPEG medium quality image",
						"jpg",
						"-djpeg75",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);
		new ImageFormat("jpeg30",
						"JPEG low quality image",
						"jpg",
						"-djpeg30",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);

		new ImageFormat("png",
						"PNG 24-bit image",
						"png",
						"-dpng",
						new String [] {SCREEN_RESOLUTION},
						true, true, true);

		new ImageFormat("tiffc",
						"TIFF - compressed",
						"tiff",
						"-dtiff",
						new String [] {SCREEN_RESOLUTION},
						false, true, true);
		new ImageFormat("tiffu",
						"TIFF - uncompressed",
						"tiff",
						"-dtiffnocompression",
						new String [] {SCREEN_RESOLUTION},
						false, true, true);

		// The flags follow isWindows. Elsewhere this format is still registered, but it is left
		// out of every getAllFormats list.
		new ImageFormat("wmf",
						"Windows metafile",
						"emf",
						"-dmeta",
						null,
						isWindows, isWindows, isWindows);

		// these are special cases just for SL
		new ImageFormat("png-capture",
						"PNG (screenshot)",
						"png",
						"-dbitmap",
						null,
						isWindows, false, false);
		// Shares the -dbitmap driver with png-capture; only ID, name and extension differ.
		new ImageFormat("bmp-capture",
						"Bitmap (screenshot)",
						"bmp",
						"-dbitmap",
						null,
						isWindows, false, false);

		// Left out of the HG list only.
		new ImageFormat("svg",
						"Scalable Vector Graphics",
						"svg",
						"-dsvg",
						null,
						true, true, false); //svg's no good for HG


	}//end buildRegistry

	/**
	 * Enables sorting of lists of ImageFormats
	 *
	 * @param obj object to compare to
	 */
	public int compareTo(Object obj) {
		// Orders by display name, ignoring case, so the getAllFormats lists sort by name, not ID.
		// A null obj throws.
		return toString().compareToIgnoreCase(obj.toString());
	}//end compareTo

	/**
	 * Get format ID tag
	 */
	public String getID() {
		return fID;
	}//end getID

	/**
	 * Get format name
	 */
	public String getName() {
		return fName;
	}//end getName

	/**
	 * Get file extension for the format
	 */
	public String getExtension() {
		return fExtension;
	}//end getExtension

	/**
	 * Get print command driver for the format (base print command)
	 *
	 * @see #getPrintCmd(double)
	 */
	public String getDriver() {
		return fDriver;
	}//end getDriver

	/**
	 * Get the options for the given format.
	 *
	 * @see #getPrintCmd
	 */
	public String[] getOptions() {
		// Returns the stored array itself and may be null. Changing its elements changes the
		// registered format.
		return fOptions;
	}//end getOptions

	/**
	 * Get the options for the format, adjusted for the given resolution
	 *
	 * @param resolution (dpi)
	 */
	public String[] getOptions(final double resolution) {
		// No options gives null rather than an empty array, so callers must check.
		if (fOptions==null)
			return null;

		String [] out = new String [fOptions.length];
		for (int i=0;i<fOptions.length;i++) {
			// Only an exact match is rewritten, and the (int) cast truncates: 150.9 dpi gives
			// "-r150". A new array is returned, so the registered options are not altered.
			if (fOptions[i].equals(SCREEN_RESOLUTION))
				out[i] = "-r" + Integer.toString((int)resolution);
			else
				out[i] = fOptions[i];
		}

		return out;
	}//end getOptions

	/**
	 * Returns a flag if this format can be used for snapshots of the source model.
	 */
	public boolean getSL() {
		return fIsSL;
	}//end getSL

	/**
	 * Returns a flag if this format can be used for saved full-size figures.
	 */
	public boolean getSF() {
		return fIsSF;
	}//end getSF

	/**
	 * Returns a flag if this format can be used in high-quality HG output.
	 */
	public boolean getHG() {
		return fIsHG;
	}//end getHG

	/**
	 * Get full print command for the format.
	 *
	 * includes driver and all options
	 *
	 * @see #getPrintCmd(double)
	 */
	public String getPrintCmd() {
		// The driver comes first, then each option after a space, e.g. "-deps -tiff".
		// SCREEN_RESOLUTION stays as -r72 here.
		String out = fDriver;

		if (fOptions!=null)
			for (int i=0;i<fOptions.length;i++)
				out = out + " " + fOptions[i];

		return out;
	}//end getPrintCmd

	/**
	 * Get full print command for the given resolution (dpi)
	 */
	public String getPrintCmd(final double resolution) {
		String out = fDriver;

		if (fOptions!=null) {
			for (int i=0;i<fOptions.length;i++) {
				// Same substitution as getOptions(double): jpeg90 at 300.0 gives "-djpeg90 -r300".
				if (fOptions[i].equals(SCREEN_RESOLUTION))
					out = out + " -r" + Integer.toString((int)resolution);
				else
					out = out + " " + fOptions[i];
			}
		}

		return out;
	}//end getPrintCmd

	/**
	 * Get all formats for lightweight source model screenshots.
	 */
	public static ImageFormat [] getAllFormatsSL() {
		Vector allList;
		allList = new Vector(fRegistry.size());

		// Hashtable enumeration order is unspecified, hence the sort that follows.
		for (Enumeration e = fRegistry.elements(); e.hasMoreElements(); ) {
			final ImageFormat curFormat;
			curFormat = (ImageFormat) e.nextElement();
			if (curFormat.getSL())
				allList.add(curFormat);
		}

		//Sort descriptions
		java.util.Collections.sort(allList);

		ImageFormat [] fList;

		fList = new ImageFormat[allList.size()];
		allList.copyInto(fList);

		return fList;
	}//end getAllFormatsSL

	/**
	 * Get all formats usable for saved high-resolution images of a Simulink model.
	 */
	public static ImageFormat [] getAllFormatsSF() {
		Vector allList;
		allList = new Vector(fRegistry.size());

		for (Enumeration e = fRegistry.elements(); e.hasMoreElements(); ) {
			final ImageFormat curFormat;
			curFormat = (ImageFormat) e.nextElement();
			if (curFormat.getSF())
				allList.add(curFormat);
		}

		//Sort descriptions
		java.util.Collections.sort(allList);

		ImageFormat [] fList;

		fList = new ImageFormat[allList.size()];
		allList.copyInto(fList);

		return fList;
	}//end getAllFormatsSF

	/**
	 * Get all formats for high-quality images generated by saving high-resolution figures.
	 */
	public static ImageFormat [] getAllFormatsHG() {
		Vector allList;
		allList = new Vector(fRegistry.size());

		for (Enumeration e = fRegistry.elements(); e.hasMoreElements(); ) {
			final ImageFormat curFormat;
			curFormat = (ImageFormat) e.nextElement();
			if (curFormat.getHG())
				allList.add(curFormat);
		}

		//Sort descriptions
		java.util.Collections.sort(allList);

		ImageFormat [] fList;

		fList = new ImageFormat[allList.size()];
		allList.copyInto(fList);

		return fList;
	}//end getAllFormatsHG

	static { buildRegistry(); }

}//end class ImageFormat
