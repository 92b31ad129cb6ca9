package com.mathworks.toolbox.rptgencore.output;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Class to hold information about image formats.
 */
public class ImageFormat implements Comparable {
   // Hashtable containing all ImageFormat objects, keyed to their
   // ID.
   private static Hashtable fRegistry = new Hashtable(32);
   /**
    * Placeholder option. getOptions(double) and getPrintCmd(double) replace any option equal to
    * this exact string with the requested resolution.
    */
   private static final transient String SCREEN_RESOLUTION = "-r72";

   private boolean fIsSL = false;
   private boolean fIsSF = false;
   private boolean fIsHG = false;

   protected String fID;
   protected String fName;
   protected String fExtension;
   protected String fDriver;
   protected String[] fOptions;

   /**
    * Runs after fRegistry is initialised because static initialisers run in textual order; above
    * that field the constructors would find a null table.
    */
   static
   {
      buildRegistry();
   }

  /**
   * Constructor for the ImageFormat object
   *
   * @param id The internal string ID for this image format.
   * @param name The descriptive Name for this Image Format.
   * @param extension The file extension for images of this format.
   * @param driver The driver name to pass to <i>print</i> in
   *      order to generate an image of this format.
   * @param options An optional array of additional options which can be
   *      passed to <i>print</i> to control its behavior.
   */
  protected ImageFormat(String id, String name, String extension,
                        String driver, String[] options, boolean sl, boolean sf, boolean hg)
  {
      fID = id;
      fName = name;
      fExtension = extension;
      fDriver = driver;
      fOptions = options;
      fIsSL = sl;
      fIsSF = sf;
      fIsHG = hg;
      // Registration happens here, so constructing a format is enough to publish it. A null id
      // throws NullPointerException from Hashtable.
      fRegistry.put(fID, this);
  }

  /** Return an ImageFormat object that represents the
   *  image format specified by ID.
   *  Commonly used format IDs are "wmf", "eps2", "png", etc.
   *
   *  @param ID the ID of the image format to be retrieved.
   */
  public static ImageFormat getFormat(String ID)
  {
      // Null for an unregistered ID; a null ID throws NullPointerException.
      return (ImageFormat) fRegistry.get(ID);
  }

  public String toString()
  {
      return fName;
  }

  /** Populate the hashtable of all predefined image formats */
  protected static void buildRegistry()
  {
      // Case-insensitive substring test on the OS name. Off Windows the Windows-only formats below
      // are still registered, with all three flags false, so getFormat still finds them while the
      // getAllFormats lists skip them.
      boolean win = System.getProperty("os.name").toLowerCase().contains("windows");

      // OS-independent formats
      new ImageFormat("ps", "Black & white PostScript", "ps",
         "-dps", null, true, true, true);
      new ImageFormat("psc", "Color PostScript", "ps",
         "-dpsc", null, true, true, true);
      new ImageFormat("ps2", "Black & white PostScript2", "ps",
         "-dps2", null, true, true, true);
      new ImageFormat("psc2", "Color PostScript2", "ps",
         "-dpsc2", null, true, true, true);

      new ImageFormat("eps", "Black & white encapsulated PostScript", "eps",
         "-deps", null, true, true, true);
      new ImageFormat("epsc", "Color encapsulated PostScript", "eps",
         "-depsc", null, true, true, true);
      new ImageFormat("eps2", "Black & white encapsulated PostScript2", "eps",
         "-deps2", null, true, true, true);
      new ImageFormat("epsc2", "Color encapsulated PostScript2", "eps",
         "-depsc2", null, true, true, true);
      new ImageFormat("epst", "Black & white encapsulated PostScript (TIFF)", "eps",
         "-deps", new String[] {"-tiff"}, true, true, true);
      new ImageFormat("epsct", "Color encapsulated PostScript (TIFF)", "eps",
         "-depsc", new String[] {"-tiff"}, true, true, true);
      new ImageFormat("eps2t", "Black & white encapsulated PostScript2 (TIFF)", "eps",
         "-deps2", new String[] {"-tiff"}, true, true, true);
      new ImageFormat("epsc2t", "Color encapsulated PostScript2 (TIFF)", "eps",
         "-depsc2", new String[] {"-tiff"}, true, true, true);

      new ImageFormat("bmp256", "Bitmap (256-color)", "bmp",
         "-dbmp256", new String[] {SCREEN_RESOLUTION}, true, true, true);
      new ImageFormat("bmp16m", "Bitmap (16m-color)", "bmp",
         "-dbmp16m", new String[] {SCREEN_RESOLUTION}, true, true, true);
      new ImageFormat("jpeg90", "JPEG high quality image", "jpg",
         "-djpeg90", new String[] {SCREEN_RESOLUTION}, true, true, true);
      new ImageFormat("jpeg75", "JPEG medium quality image", "jpg",
         "-djpeg75", new String[] {SCREEN_RESOLUTION}, true, true, true);
      new ImageFormat("jpeg30", "JPEG low quality image", "jpg",
         "-djpeg30", new String[] {SCREEN_RESOLUTION}, true, true, true);
      new ImageFormat("png", "PNG 24-bit image", "png",
         "-dpng", new String[] {SCREEN_RESOLUTION}, true, true, true);
      // tiffc and tiffu pass false as the SL flag, so getAllFormatsSL never lists them.
      new ImageFormat("tiffc", "TIFF - compressed", "tiff",
         "-dtiff", new String[] {SCREEN_RESOLUTION}, false, true, true);
      new ImageFormat("tiffu", "TIFF - uncompressed", "tiff",
         "-dtiffnocompression", new String[] {SCREEN_RESOLUTION}, false, true, true);

       // Windows formats
       new ImageFormat("wmf", "Windows metafile", "emf",
          "-dmeta", null, win, win, win);
       // Both screenshot entries share the -dbitmap driver and differ only in ID, name and
       // extension.
       new ImageFormat("png-capture", "PNG (screenshot)", "png",
           "-dbitmap", null, win, false, false);
       new ImageFormat("bmp-capture", "Bitmap (screenshot)", "bmp",
           "-dbitmap", null, win, false, false);
       
       //SVG
       new ImageFormat("svg", "Scalable Vector Graphics", "svg",
    	          "-dsvg", null, true, true, false);
   }

   /** Define sort order to be alphabetical by name */
  public int compareTo(Object oa)
  {
      // Case-insensitive on names, so "Bitmap (16m-color)" sorts before "Bitmap (256-color)" since
      // '1' < '2'. Names differing only in case compare equal. oa is not cast; any object's
      // toString is used.
      return this.toString().compareToIgnoreCase(oa.toString());
  }

  /**
   * Gets the ID
   *
   * @return The ID value
   */
  public String getID()
  {
    return fID;
  }

  /**
   * Gets the Name
   *
   * @return The Name value
   */
  public String getName()
  {
    return fName;
  }

  /**
   * Gets the Extension
   *
   * @return The Extension value
   */
  public String getExtension()
  {
    return fExtension;
  }

  /**
   * Gets the Driver
   *
   * @return The Driver value
   */
  public String getDriver()
  {
    return fDriver;
  }

  /**
   * Gets the Options
   *
   * @return The Options value
   */
  public String[] getOptions()
  {
    // Returns the stored array, not a copy, so changing its elements changes later print commands
    // for this registered format.
    return fOptions;
  }

  /**
   * Returns a fresh array with the placeholder replaced. res is truncated, so 150.7 gives "-r150".
   * Null when there are no options.
   */
  public String[] getOptions(double res)
  {
    if (fOptions == null) return null;

    String[] out = new String[fOptions.length];
    for (int i=0;i<fOptions.length;i++)
    {
       if (fOptions[i].equals(SCREEN_RESOLUTION))
         out[i] = "-r" + Integer.toString((int) res);
       else
         out[i] = fOptions[i];
    }

    return out;
  }

  /** True if usable for Simulink screenshots */
  public boolean getSL()
  {
      return fIsSL;
  }

  /** True if usable for standalone figure shots */
  public boolean getSF()
  {
      return fIsSF;
  }

  /** True if usable for Handle Graphics figure screenshots */
  public boolean getHG()
  {
      return fIsHG;
  }

  /**
   * Driver followed by each option after one space, e.g. "epst" gives "-deps -tiff". A null option
   * list yields the bare driver, and the placeholder stays as "-r72".
   */
  public String getPrintCmd()
  {
     String result = fDriver;
     if (fOptions != null)
     {
        for (int i=0;i<fOptions.length;i++)
           result += " " + fOptions[i];
     }

     return result;
  }

  /** Gets the print command with a custom resolution
   *
   * @return The print command
   */
  public String getPrintCmd(double res)
  {
     // As getPrintCmd() but with the placeholder replaced by the truncated res, e.g. png at 300.0
     // gives "-dpng -r300".
     String result = fDriver;
     if (fOptions != null)
     {
        for (int i=0;i<fOptions.length;i++)
        {
           if (fOptions[i].equals(SCREEN_RESOLUTION))
             result += " -r" + Integer.toString((int) res);
           else
             result += " " + fOptions[i];
        }
     }

     return result;
  }

  /** Return a sorted list of all ImageFormats usable for Simulink screenshots. */
  public static ImageFormat[] getAllFormatsSL()
  {

      // Sized to the whole registry as an upper bound on matches.
      Vector foundFormats = new Vector(fRegistry.size());

      Enumeration e = fRegistry.elements();
      while (e.hasMoreElements())
      {
         ImageFormat fcurrent = (ImageFormat) e.nextElement();
         if (fcurrent.getSL())
           foundFormats.add(fcurrent);
      }
      
      // Hashtable enumeration order is unspecified, so this name sort is what fixes the result
      // order.
      Collections.sort(foundFormats);
      ImageFormat[] result = new ImageFormat[foundFormats.size()];
      foundFormats.copyInto(result);

      return result;
  }

  /** Return a sorted list of all ImageFormats usable for standalone figure shots. */
  public static ImageFormat[] getAllFormatsSF()
  {

      Vector foundFormats = new Vector(fRegistry.size());

      Enumeration e = fRegistry.elements();
      while (e.hasMoreElements())
      {
         ImageFormat fcurrent = (ImageFormat) e.nextElement();
         if (fcurrent.getSF())
           foundFormats.add(fcurrent);
      }
      
      Collections.sort(foundFormats);
      ImageFormat[] result = new ImageFormat[foundFormats.size()];
      foundFormats.copyInto(result);

      return result;
  }

  /** Return a sorted list of all ImageFormats usable for Handle Graphics figure screenshots. */
  public static ImageFormat[] getAllFormatsHG()
  {

      Vector foundFormats = new Vector(fRegistry.size());

      Enumeration e = fRegistry.elements();
      while (e.hasMoreElements())
      {
         ImageFormat fcurrent = (ImageFormat) e.nextElement();
         if (fcurrent.getHG())
           foundFormats.add(fcurrent);
      }
      
      Collections.sort(foundFormats);
      ImageFormat[] result = new ImageFormat[foundFormats.size()];
      foundFormats.copyInto(result);

      return result;
  }

}
