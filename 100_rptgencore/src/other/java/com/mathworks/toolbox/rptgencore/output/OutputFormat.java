package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Class which encapsulates information about output types
 *  used by the Report Generator.
 */
public class OutputFormat implements Comparable
{
   // ID string used to refer to the type generically.
   private String fID;

   // Description of the type, which may be displayed to the
   // user as a name.
   private String fDescription;

   // Default extension to be used with output of the type.
   private String fExtension;
   /**
    * Defaults are kept apart from current values so resetToDefaults can restore them. They stay
    * null for formats built with the three-argument constructor.
    */
   private transient String fExtensionDefault;
   private static final String PREF_EXTENSION = "extension";

   // Default image format to use in SimuLink screenshots.
   // Note that this is the String identifier.
   private String fImageSL;
   /**
    * Cache of the ImageFormat looked up from fImageSL. getImageFormatSL refreshes it whenever the
    * ID no longer matches.
    */
   private transient ImageFormat fImageFormatSL;
   private transient String fImageSLDefault;
   private static final String PREF_IMAGESL = "imagesl";

   // Default image format to use in standalone figure shots.
   // Note that this is the String identifier.
   private String fImageSF;
   private transient ImageFormat fImageFormatSF;
   private transient String fImageSFDefault;
   private static final String PREF_IMAGESF = "imagesf";

   // Default image format to use in handle graphics figure screeshots.
   // Note that this is the String identifier.
   private String fImageHG;
   private transient ImageFormat fImageFormatHG;
   private transient String fImageHGDefault;
   private static final String PREF_IMAGEHG = "imagehg";

   // Boolean controlling whether this type should be
   // visible to the user.
   private boolean fVisible;
   private transient boolean fVisibleDefault;
   private static final String PREF_VISIBLE = "visible";

   // Standard ID strings for commonly used output
   public static final String FORMAT_DB = "db";
   public static final String FORMAT_HTML = "html";
   public static final String FORMAT_FOT = "fot";
   public static final String FORMAT_LATEX = "latex";
   public static final String FORMAT_PDF_FOP = "pdf-fop";
   public static final String FORMAT_AWT = "awt";
   public static final String FORMAT_TXT = "txt";
   public static final String FORMAT_PS = "ps";
   public static final String FORMAT_RTF97 = "rtf97";
   public static final String FORMAT_DOC_RTF = "doc-rtf";
   public static final String FORMAT_HTML_DSSSL = "html-dsssl";

   // Flag, indicating whether the generated output files
   // are intermediate and should be cleaned.
   private boolean fCleanFiles;

   // Hashtable containing all OutputFormat objects, keyed to their
   // ID strings above.
   private static Hashtable fFormatRegistry = new Hashtable(16);

   // static block, which populates the format registry
   static
   {
      buildRegistry();
   }

   /**
    *  Instantiate information about an output format.  The classes
    *  of this type are generally referred to by their ID strings.
    *
    *  @param ID ID of the type
    *  @param defaultVisible Default value for the visible property
    *  @param description Description of the type
    */
   protected OutputFormat(String ID, boolean defaultVisible,
                          String description)
   {

      // fID and fVisibleDefault must be set before the visible preference is read. makePrefsKey
      // lowercases fID, so a null ID throws NullPointerException, and the fallback comes from
      // getVisibleDefault().
      fID = ID;
      fVisibleDefault = defaultVisible;
      // Only visibility is read eagerly. Extension and image IDs are read from preferences lazily
      // on first get, after the defaults below have been assigned.
      fVisible = Prefs.getBooleanPref(makePrefsKey(PREF_VISIBLE),
                                      getVisibleDefault());
      fDescription = description;
   }

   /**
    *  Instantiate information about an output format.  The classes
    *  of this type are generally referred to by their ID strings.
    *
    *  @param ID ID of the type
    *  @param defaultVisible Default value for the visible property
    *  @param description Description of the type
    *  @param defaultExtension Default filename extension of the type
    *  @param defaultImageHG Default image format for use with hand. graphics figures
    *  @param defaultImageSL Default image format for use with Simulink screenshots
    *  @param defaultImageSF Default image format for use with standalone figure shots
    */
   protected OutputFormat(String ID, boolean defaultVisible,
                          String description, String defaultExtension,
                          String defaultImageHG, String defaultImageSL, String defaultImageSF)
   {

      this(ID, defaultVisible, description);

      // These run after this(...) returns, so the defaults are still null throughout the
      // three-argument constructor, which reads none of them.
      fExtensionDefault = defaultExtension;
      fImageSLDefault = defaultImageSL;
      fImageSFDefault = defaultImageSF;
      fImageHGDefault = defaultImageHG;
   }

   /**
    *  Get a convenient String representation of the type.
    */
   public String toString()
   {
      return fDescription;
   }

   /**
    *  Get the ID string of the output type.  This generally identifies
    *  the OutputFormat instance.
    */
   public String getID()
   {
      return fID;
   }

   /**
    *  Reset the defaults for the current output type.
    */
   public void resetToDefaults()
   {
      // The extension is reset first, so setViewCommand("") at the end clears the view command
      // under the default extension rather than a custom one.
      setExtension(getExtensionDefault());
      setVisible(getVisibleDefault());
      setImageSL(getImageSLDefault());
      setImageSF(getImageSFDefault());
      setImageHG(getImageHGDefault());
      setViewCommand("");
   }

   /**
    *  Return the default extension for the output type.
    */
   public String getExtension()
   {
      // A null field means not yet loaded, so setting null here makes the next call read the
      // preference again.
      if (fExtension == null)
         fExtension = Prefs.getStringPref(makePrefsKey(PREF_EXTENSION),
                                          getExtensionDefault());
      return fExtension;
   }

   /**
    *  Return the default extension for the specified output type.
    *
    *  @param ID Identifier string for the output type
    */
   public static String getExtension(String ID)
   {
      // Throws NullPointerException when ID is not registered, since getFormat then returns null.
      return OutputFormat.getFormat(ID).getExtension();
   }

   /**
    *  Return an internally-stored String representing the default
    *  extension for the output type.  This Object should not be
    *  modified.
    */
   protected String getExtensionDefault()
   {
      return fExtensionDefault;
   }

   /**
    *  Set the default extension.
    *
    *  @param ext String representing the default extension
    */
   public void setExtension(String ext)
   {
      fExtension = ext;
      Prefs.setStringPref(makePrefsKey(PREF_EXTENSION), fExtension);
   }

   /**
    *  Return the description of the output type.
    */
   public String getDescription()
   {
      return fDescription;
   }

   /**
    *  Return the String representing the default image format to
    *  be used in SimuLink screenshots.
    */
   public String getImageSL()
   {
      // Same lazy pattern as getExtension. It falls back to the SL default, which is null for
      // formats made with the three-argument constructor.
      if (fImageSL == null)
         fImageSL = Prefs.getStringPref(makePrefsKey(PREF_IMAGESL), 
                                        getImageSLDefault());

      return fImageSL;
   }

   /**
    *  Get the ImageFormat used for SimuLink screenshots in
    *  this output type.  If the current SimuLink image format
    *  preference has changed, or if no format has been retrieved,
    *  retrieve the format.
    */
   public ImageFormat getImageFormatSL()
   {
      // Re-fetches when the cached format's ID differs from the current ID. An unregistered ID
      // leaves the cache null, so the lookup repeats and null is returned on every call.
      if ((fImageFormatSL == null) ||
          (!fImageFormatSL.getID().equals(getImageSL())))
         fImageFormatSL = ImageFormat.getFormat(getImageSL());

      return fImageFormatSL;
   }

   /**
    *  Return an internally-stored String representing the default
    *  ID of the image format used for SimuLink screenshots.  This
    *  Object should not be modified.
    */
   protected String getImageSLDefault()
   {
      return fImageSLDefault;
   }

   /**
    *  Set the String identifer representing the new default
    *  SimuLink image format.
    *
    *  @param image String ID of the new default SimuLink image
    *               format.
    */
   public void setImageSL(String image)
   {
      fImageSL = image;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGESL), fImageSL);
   }

   /**
    *  Set the default SimuLink image format to the ImageFormat
    *  specified by imageFormat.
    *
    *  @param imageFormat The image format to use for SimuLink
    *                     screenshots in this output type.
    */
   public void setImageFormatSL(ImageFormat imageFormat)
   {
      // Passing null clears only the cache and keeps the stored ID, so the next getImageFormatSL
      // looks it up again from that ID.
      fImageFormatSL = imageFormat;
      if (fImageFormatSL != null)
         setImageSL(imageFormat.getID());
   }

   /**
    *  Return the String representing the default image format to
    *  be used in standalone figure shots.
    */
   public String getImageSF()
   {
      if (fImageSF == null)
         fImageSF = Prefs.getStringPref(makePrefsKey(PREF_IMAGESF), 
                                        getImageSFDefault());

      return fImageSF;
   }

   /**
    *  Get the ImageFormat used for standalone figure shots in
    *  this output type.  If the current standalone figure image format
    *  preference has changed, or if no format has been retrieved,
    *  retrieve the format.
    */
   public ImageFormat getImageFormatSF()
   {
      if ((fImageFormatSF == null) ||
          (!fImageFormatSF.getID().equals(getImageSF())))

         fImageFormatSF = ImageFormat.getFormat(getImageSF());

      return fImageFormatSF;
   }

   /**
    *  Return an internally-stored String representing the default
    *  ID of the image format used for standalone figure shots.  This
    *  Object should not be modified.
    */
   protected String getImageSFDefault()
   {
      return fImageSFDefault;
   }

   /**
    *  Set the String identifer representing the new default
    *  standalone figure image format.
    *
    *  @param image String ID of the new default standalone figure image
    *               format.
    */
   public void setImageSF(String image)
   {
      fImageSF = image;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGESF), fImageSF);
   }

   /**
    *  Set the default standalone figure image format to the ImageFormat
    *  specified by imageFormat.
    *
    *  @param imageFormat The image format to use for standalone
    *                     figure shots in this output type.
    */
   public void setImageFormatSF(ImageFormat imageFormat)
   {
      fImageFormatSF = imageFormat;
      if (fImageFormatSF != null)
         setImageSF(imageFormat.getID());
   }

   /**
    *  Return the String representing the default image format to
    *  be used in Handle Graphics figure screenshots.
    */
   public String getImageHG()
   {
      if (fImageHG == null)
         fImageHG = Prefs.getStringPref(makePrefsKey(PREF_IMAGEHG), 
                                        getImageHGDefault());

      return fImageHG;
   }

   /**
    *  Return an internally-stored String representing the default
    *  ID of the image format used for Handle Graphics screenshots.  This
    *  Object should not be modified.
    */
   protected String getImageHGDefault()
   {
      return fImageHGDefault;
   }

   /**
    *  Set the String identifer representing the new default
    *  Handle Graphics screenshot format.
    *
    *  @param image String ID of the new default Figure image
    *               format.
    */
   public void setImageHG(String image)
   {
      fImageHG = image;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGEHG), fImageHG);
   }

   /**
    *  Set the default Handle Graphics image format to the ImageFormat
    *  specified by imageFormat.
    *
    *  @param imageFormat The image format to use for Handle Graphics
    *                     screenshots in this output type.
    */
   public void setImageFormatHG(ImageFormat imageFormat)
   {
      fImageFormatHG = imageFormat;
      if (fImageFormatHG != null)
         setImageHG(imageFormat.getID());
   }

   /**
    * Get the image format for Handle Graphics screenshots.
    * If the current Handle Graphics image format
    * preference has changed, or if no format has been retrieved,
    * retrieve the format.
    */
   public ImageFormat getImageFormatHG()
   {
      if ((fImageFormatHG == null) ||
          (!fImageFormatHG.getID().equals(getImageHG())))

         fImageFormatHG = ImageFormat.getFormat(getImageHG());

      return fImageFormatHG;
   }

   /**
    *  Return the boolean valued representing the visibility of
    *  the output type.
    */
   public boolean getVisible()
   {
      return fVisible;
   }

   /**
    *  Return an internally set boolean representing the default
    *  visibility of the output type.  This can be used to reset
    *  the type to its default value.
    */
   protected boolean getVisibleDefault()
   {
      return fVisibleDefault;
   }

   /**
    *  Set the visibility of the output type.
    *
    *  @param visible The boolean value representing the type's
    *                 visibility.
    */
   public void setVisible(boolean visible)
   {
      Prefs.setBooleanPref(makePrefsKey(PREF_VISIBLE), visible);
      fVisible = visible;
   }

   // Return a String which can be used to index into the
   // preferences.
   private String makePrefsKey(String key)
   {
      // ID "pdf-fop" with key "visible" gives "rptgen.typeinfo.pdf-fop.visible". IDs differing
      // only in case share the same keys.
      return ("rptgen.typeinfo." + fID.toLowerCase() + "." + key);
   }

   /**
    * Return a command string which can be used to display a generated
    * report in the current format.
    */
   public String getViewCommand()
   {
      // Looked up by extension, not ID, so formats with the same extension, such as html and
      // html-dsssl by default, pass the same key.
      return RptgenPrefsPanel.getViewCommand(getExtension());
   }

   /** 
    * Set a command string which can be used to display a generated
    * report in the current format. 
    */
   public void setViewCommand(String ViewCommand)
   {
      RptgenPrefsPanel.setViewCommand(getExtension(), ViewCommand);
   }

   /**
    * Return true if the generated output files are intermediate, and
    * should be cleaned.
    */
   public boolean getCleanFiles()
   {
      // False unless set. In buildRegistry only pdf-fop and doc-rtf set it.
      return fCleanFiles;
   }

   /**
    * Set the internal flag for cleaning files.
    */
   private void setCleanFiles(boolean clean)
   {
      fCleanFiles = clean;
   }
     
   /**
    *  Return the output type which is registered as
    *  ID.  If ID is not registered, <B>null</B> will be
    *  returned.
    *
    *  @param ID ID string for the output type to return.
    */
   public static OutputFormat getFormat(String ID)
   {

      OutputFormat found;

         // Null for an unregistered ID; a null ID throws NullPointerException from Hashtable.
         found = (OutputFormat) fFormatRegistry.get(ID);

      return found;

   }

   // Populate the hashtable of default output types.
   private static void buildRegistry()
   {
      // Decides only the default image format of rtf97 and doc-rtf; both IDs are registered on
      // every platform.
      boolean win = System.getProperty("os.name").toLowerCase().contains("windows");

      addRegistry(new OutputFormat(FORMAT_DB,true,"DocBook (no transform)",
                 "xml","png","png","png"));

      addRegistry(new OutputFormatXSLT(FORMAT_HTML, true, "web (HTML)",
           "html", "png","png","png"));

      addRegistry(new OutputFormatXSLT(FORMAT_FOT, false,
                          "Formatting Objects (XML)", "fo",
                          "png","png","png"));

      addRegistry(new OutputFormatXSLT(FORMAT_LATEX, false, "LaTeX",
                 "tex","eps2","eps2","eps2"));

      // addRegistry returns its argument, so the private setCleanFiles can be chained onto the
      // registered instance.
      addRegistry(new OutputFormatFOP(FORMAT_PDF_FOP, true,
                             "Acrobat (PDF)", "pdf","bmp16m","bmp16m","bmp16m",
                             "RENDER_PDF")).setCleanFiles(true);

      addRegistry(new OutputFormatFOP(FORMAT_AWT,      false,
                             "Java Display", "awt","png","png","png",
                              "RENDER_AWT"));

      addRegistry(new OutputFormatFOP(FORMAT_TXT, false, "Plain Text"
              , "txt","png","png","png","RENDER_TXT"));

      addRegistry(new OutputFormatFOP(FORMAT_PS, false, "PostScript", "ps",
                 "eps2","eps2","eps2", "RENDER_PS"));

      if (win)
      {
         // Off Windows, wmf has all three ImageFormat flags false, so these two formats default to
         // eps2t there instead.
         addRegistry(new OutputFormatDSSSL(FORMAT_RTF97, true,
                 "Rich Text Format", "rtf", "wmf", "wmf", "wmf", "rtf", "RTF97"));
         addRegistry(new OutputFormatDSSSL(FORMAT_DOC_RTF, true,
                 "Word Document","doc", "wmf", "wmf", "wmf","rtf", "RTF97")).setCleanFiles(true);
      }
      else
      {
         addRegistry(new OutputFormatDSSSL(FORMAT_RTF97, true,
                 "Rich Text Format", "rtf", "eps2t", "eps2t", "eps2t", "rtf", "RTF97"));
         addRegistry(new OutputFormatDSSSL(FORMAT_DOC_RTF, true,
                 "Word Document","doc", "eps2t", "eps2t", "eps2t","rtf", "RTF97")).setCleanFiles(true);
      }

      addRegistry(new OutputFormatDSSSL(FORMAT_HTML_DSSSL, false,
              "web (HTML)(v1)", "html","png","png","png","html", "HTML"));
   }

   // Add an output type to the registry and return it
   private static OutputFormat addRegistry(OutputFormat forNew)
   {
      // A repeated ID replaces the earlier entry, so the later registration wins.
      fFormatRegistry.put(forNew.getID(), forNew);
      return forNew;
   }

   /**
    * Lets subclasses publish an instance after construction, with the same replace-on-duplicate
    * rule.
    */
   protected void addToRegistry() {
	   addRegistry(this);
   }
   
   /**
    *  Return an array of all output format types.
    *
    */
   public static OutputFormat[] listAllFormats()
   {

      // Sized from the registry before enumerating, so the count must not change while the array
      // is filled.
      OutputFormat[] result = new OutputFormat[fFormatRegistry.size()];

      int i=0;

      Enumeration currentKeys = fFormatRegistry.elements();

      while (currentKeys.hasMoreElements())
      {
         result[i] = (OutputFormat) currentKeys.nextElement();
         i++;
      }

      // Sort the array based on the description, not the ID.
      Arrays.sort(result);

      return result;
   }

   /**
    *  Return an array of descriptions for all output format types,
    *  in an order consistent with listAllFormats.
    */
   public static String[] listAllDescriptions()
   {
      // Builds and sorts again on each call, so indices line up with listAllFormats only while the
      // registry is unchanged between the calls.
      OutputFormat[] all = listAllFormats();
      String[] result = new String[all.length];
      for (int i=0;i<all.length;i++)
         result[i] = all[i].getDescription();

      return result;
   }

   /**
    *  Return an array of ID strings for all output format types,
    *  in an order consistent with listAllFormats.
    */
   public static String[] listAllIDs()
   {
      OutputFormat[] all = listAllFormats();
      String[] result = new String[all.length];
      for (int i=0;i<all.length;i++)
         result[i] = all[i].getID();

      return result;
   }

   /** Define sort order to be alphabetical by name */
   public int compareTo(Object oa)
   {
      // Case-insensitive by description, so "web (HTML)" sorts before "web (HTML)(v1)", being its
      // prefix. A null description throws NullPointerException.
      return this.toString().compareToIgnoreCase(oa.toString());
   }

}
