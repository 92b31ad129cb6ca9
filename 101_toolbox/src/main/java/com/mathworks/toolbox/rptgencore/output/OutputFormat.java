package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Create a name-value pair for a selectable output format. 
 * It is the superclass for all output formats. Other classes
 * should call the static method 
 * {@link #getFormat(java.lang.String) getFormat} with a valid
 * ID to retrieve a particular format object.
 *
 * @see RptgenXMLSerializer
 * @see ImageFormat
 */
public class OutputFormat implements Comparable {
   private String fID;
   private String fDescription;

   //Extensions
   private String fExtension;
   /**
    * Set only by the seven-argument constructor; with the three-argument one alone they stay null
    * and are what the getters pass to Prefs as fallbacks.
    */
   private transient String fExtensionDefault;
   private static final String PREF_EXTENSION = "extension";

   // Selectable Image Lists (SIL's):
   private String fImageSL;
   private transient ImageFormat fImageFormatSL;
   private transient String fImageSLDefault;
   private static final String PREF_IMAGESL = "imagesl";

   // Selectable Image Formats (SIF's):
   private String fImageSF;
   private transient ImageFormat fImageFormatSF;
   private transient String fImageSFDefault;
   private static final String PREF_IMAGESF = "imagesf";

   // HandleGraphics images:
   private String fImageHG;
   private transient ImageFormat fImageFormatHG;
   private transient String fImageHGDefault;
   private static final String PREF_IMAGEHG = "imagehg";

   // Whether format is visible for users to select:
   private boolean fVisible;
   private transient boolean fVisibleDefault;
   private static final String PREF_VISIBLE = "visible";

   /** 
    * ID for DocBook output format. 
    */
   public final static String FORMAT_DB = "db";

   /** 
    * ID for HTML output format. 
    */
   public final static String FORMAT_HTML = "html";

   /** 
    * ID for FO Transformation output format. 
    */
   public final static String FORMAT_FOT = "fot";

   /** 
    * ID for LaTeX output format. 
    */
   public final static String FORMAT_LATEX = "latex";

   /** 
    * ID for PDF FOP ouput format. 
    */
   public final static String FORMAT_PDF_FOP = "pdf-fop";

   /** 
    * ID for RTF97 output format. 
    */
   public final static String FORMAT_RTF97 = "rtf97";

   /** 
    * ID for DOC from RTF97 ouput format. 
    */
   public final static String FORMAT_DOC_RTF = "doc-rtf";

   /** 
    * ID for MS Word "docx" output format. 
    */
   public final static String FORMAT_DOM_DOCX = "dom-docx";

   /** 
    * ID for DOM-based zipped HTML output format. 
    */
   public final static String FORMAT_DOM_HTMX = "dom-htmx";

   /** 
    * ID for DOM-based PDF output format. 
    */
   public final static String FORMAT_DOM_PDF = "dom-pdf";

   /** 
    * ID for direct DOM-based PDF output format. 
    */
   public final static String FORMAT_DOM_PDF_DIRECT = "dom-pdf-direct";

   /**
    *  Message catalog holding the format descriptions.
    */
   private static final ResourceBundle sCatalog = XMLMessageSystem.getBundle("rptgen:java_rptgencore");
   /**
    * Not stored in preferences and false unless set; only buildRegistry sets it, to true for
    * pdf-fop and doc-rtf.
    */
   private boolean fCleanFiles;
   // global registry of available formats, keyed by ID
   private static Hashtable fFormatRegistry = new Hashtable(16);

   static {
      // Static initializers run in textual order, so sCatalog and fFormatRegistry above must
      // already be assigned when this runs; moving this block above either declaration makes
      // buildRegistry fail with a NullPointerException at class load.
      buildRegistry();
   }

   /**
    * Base constructor for all output formats.
    * A description is the long string name for an 
    *  output format as it appears in displayed dialogs.
    *
    * @param ID - ID for this format
    * @param visible - whether this format appears in 
    *  RptGen cascading menus, and other displayed controls
    *  for selecting output formats.
    * @param description - description for this format
    */
   protected OutputFormat(String ID, boolean visible, String description) {
      fID = ID;
      fVisibleDefault = visible;
      // fID and fVisibleDefault must be set before this line, because makePrefsKey lowercases fID
      // and the base getVisibleDefault returns fVisibleDefault. Unlike the other properties,
      // visibility is read from preferences eagerly, during construction.
      fVisible = Prefs.getBooleanPref(makePrefsKey(PREF_VISIBLE),
         getVisibleDefault());
      fDescription = description;
   }

   /**
    * Base constructor for all output formats.
    *
    * @param ID - ID for this format
    * @param visible - whether this format appears in 
    *  RptGen cascading menus, and other displayed controls
    *  for selecting output formats.
    * @param description - description for this format
    * @param extensionDefault - extension for this format.  Can be overriden by user later.
    * @param handleGraphicsImageDefault - default value for handle graphics image
    * @param selectableImageListDefault - default value for selectable image list
    * @param selectableImageFormatDefault - default value for selectable image format
    */
   protected OutputFormat(String ID, boolean visible, String description,
                          String extensionDefault,
                          String handleGraphicsImageDefault,
                          String selectableImageListDefault,
                          String selectableImageFormatDefault) {

      // The defaults below are assigned after the delegated constructor has run; this works
      // because extension and image settings are read from preferences lazily, on the first getter
      // call.
      this(ID, visible, description);

      fExtensionDefault = extensionDefault;
      fImageSLDefault = selectableImageListDefault;
      fImageSFDefault = selectableImageFormatDefault;
      fImageHGDefault = handleGraphicsImageDefault;
   }

   /** 
    * Returns the string description for the output format.
    * This value corresponds to the name shown in controls 
    * for choosing output format, such as in reports or the
    * report manager.
    * @return description for this output format object.
    */
   public String toString() {
      return fDescription;
   }

   /** 
    * Returns the ID for the output format.
    * This value corresponds to the name used in the source 
    * for the output format, such as <code>latex</code>.
    * @return ID for this output format.
    */
   public String getID() {
      return fID;
   }

   /** 
    * Restores default properties for this output format.
    * Output format properties are stored as persistent 
    * MATLAB preferences.
    */
   public void resetToDefaults() {
      // Each default is written back into preferences, overwriting any stored user value.
      setExtension(getExtensionDefault());
      setVisible(getVisibleDefault());
      setImageSL(getImageSLDefault());
      setImageSF(getImageSFDefault());
      setImageHG(getImageHGDefault());
      // Runs after setExtension, so getExtension now yields the default extension and the viewer
      // command is cleared for that extension, not for a user extension set before the reset.
      setViewCommand("");
   }

   /**
    * Returns the extension for this output format, read from
    * preferences on first use.
    * @return extension for this output format.
    */
   public String getExtension() {
      // A null field means preferences have not been read yet; the stored preference, or the
      // default when none exists, is loaded once and kept until a setter replaces it.
      if (fExtension == null) {
         fExtension = Prefs.getStringPref(makePrefsKey(PREF_EXTENSION),
            getExtensionDefault());
      }
      return fExtension;
   }

   /**
    * Returns the extension for the format with
    *  a specified ID. 
    * Calls getExtension() of this output format's subclass.
    * @param ID - ID for an output format.
    * @return extension for this output format.
    */
   public static String getExtension(String ID) {
      // Throws NullPointerException when no format is registered under ID.
      return getFormat(ID).getExtension();
   }

   /**
    * Returns the extension for this output format.
    * Subclasses should return their default value.
    * Used to determine the extension for this class. User-
    *  defined values will be returned by the 
    *  {@link #getExtension() getExtension} function.
    * @return default extension for this output format.
    */
   protected String getExtensionDefault() {
      return fExtensionDefault;
   }

   /**
    * Sets the extension for this output format.
    * Users should use this method to set extension.
    * @param extension - extension for this output format.
    */
   public void setExtension(String extension) {
      fExtension = extension;
      Prefs.setStringPref(makePrefsKey(PREF_EXTENSION), fExtension);
   }

   /** 
    * Returns the description for this output format.
    * @return description for this output format.
    */
   public String getDescription() {
      return fDescription;
   }

   /** 
    * Returns the selectable image list for this
    * output format.
    * An example of an format for user-selectable 
    * image is "Encapsulated PostScript".
    * @return selectable image list for this 
    * output format.
    */
   public String getImageSL() {
      if (fImageSL == null) {
         fImageSL = Prefs.getStringPref(
            makePrefsKey(PREF_IMAGESL),
            getImageSLDefault());
      }
      return fImageSL;
   }

   /**
    * Returns the ImageFormat for the selectable image list
    * of this output format.
    * @return ImageFormat for the selectable image list of this output format.
    */
   public ImageFormat getImageFormatSL() {
      // The cached ImageFormat is reused only while its ID still equals the stored image setting,
      // compared case-sensitively; after setImageSL the next call looks it up again. If the lookup
      // returns null, the cache stays empty and the lookup repeats on every call.
      if ( (fImageFormatSL == null) ||
         (! fImageFormatSL.getID().equals(getImageSL())) ) {
         fImageFormatSL = ImageFormat.getFormat(getImageSL());
      }
      return fImageFormatSL;
   }

   /**
    * Returns the default selectable image list for this
    * output format.
    * Subclasses should return their default value.
    * Used to determine the default value. User-specified
    * values are returned by {@link #getImageSL() getImageSL}.
    * @return default selectable image list for this
    * output format.
    * @see #getImageSL()
    */
   protected String getImageSLDefault() {
      return fImageSLDefault;
   }

   /** Sets the selectable image list for this OutputFormat. */
   public void setImageSL(String imageSL) {
      fImageSL = imageSL;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGESL),
         fImageSL);
   }

   /** Sets the ImageFormat for the selectable image list of this OutputFormat. */
   public void setImageFormatSL(ImageFormat imageFormatSL) {
      // Passing null only clears the cached object; the stored ID is kept, so the next
      // getImageFormatSL looks the format up again by that ID.
      fImageFormatSL = imageFormatSL;
      if (imageFormatSL != null) {
         setImageSL(imageFormatSL.getID());
      }
   }

   /** Returns a String specifying the selectable image format for this OutputFormat. */
   public String getImageSF() {
      if (fImageSF == null) {
         fImageSF = Prefs.getStringPref(
            makePrefsKey(PREF_IMAGESF),
            getImageSFDefault());
      }
      return fImageSF;
   }

   /** Returns the ImageFormat for the selectable image format of this OutputFormat. */
   public ImageFormat getImageFormatSF() {
      if ( (fImageFormatSF == null) ||
         (! fImageFormatSF.getID().equals(getImageSF())) ) {
         fImageFormatSF = ImageFormat.getFormat(getImageSF());
      }
      return fImageFormatSF;
   }

   /** Subclasses should return their default value.  Used to determine the default value.  User-specified values are returned by {@link #getImageSF()}.  @see #getImageSF() */
   protected String getImageSFDefault() {
      return fImageSFDefault;
   }

   /** Sets the ImageFormat for the selectable image format of this OutputFormat. */
   public void setImageFormatSF(ImageFormat imageFormatSF) {
      fImageFormatSF = imageFormatSF;
      if (imageFormatSF != null) {
         setImageSF(imageFormatSF.getID());
      }
   }

   /** Sets the selectable image format for this OutputFormat.
    * @param imageSF Selectable image format for this OutputFormat */
   public void setImageSF(String imageSF) {
      fImageSF = imageSF;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGESF), fImageSF);
   }

   /** Returns a String specifying the format for the Handle Graphics (HG) image for this OutputFormat. */
   public String getImageHG() {
      if (fImageHG == null) {
         fImageHG = Prefs.getStringPref(
            makePrefsKey(PREF_IMAGEHG),
            getImageHGDefault());
      }
      return fImageHG;
   }

   /** Subclasses should return their default value. Used to determine the default value. User-specified values are returned by {@link #getImageHG()}. @see #getImageHG() */
   protected String getImageHGDefault() {
      return fImageHGDefault;
   }

   /** Sets the format for the Handle Graphics (HG) image for this OutputFormat.
    * @param imageHG Format for HG images for this OutputFormat */
   public void setImageHG(String imageHG) {
      fImageHG = imageHG;
      Prefs.setStringPref(makePrefsKey(PREF_IMAGEHG), fImageHG);
   }

   /** Sets the ImageFormat for the Handle Graphics (HG) image for this OutputFormat. */
   public void setImageFormatHG(ImageFormat imageFormatHG) {
      fImageFormatHG = imageFormatHG;
      if (imageFormatHG != null) {
         setImageHG(imageFormatHG.getID());
      }
   }

   /** Returns the ImageFormat for the Handle Graphics (HG) image for this OutputFormat. */
   public ImageFormat getImageFormatHG() {
      if ((fImageFormatHG == null) || (!fImageFormatHG.getID().equals(getImageHG()))) {
         fImageFormatHG = ImageFormat.getFormat(getImageHG());
      }
      return fImageFormatHG;
   }

   /** Returns whether this OutputFormat appears in RptGen cascading menus and other displayed controls for selecting output formats. */
   public boolean getVisible() {
      return fVisible;
   }

   /** Subclasses should return their default value.  Used to determine the default value.  User-specified values are returned by {@link #getVisible()}.  @see #getVisible() */
   protected boolean getVisibleDefault() {
      return fVisibleDefault;
   }

   /** Sets whether this OutputFormat appears in RptGen cascading menus and other displayed controls for selecting output formats. */
   public void setVisible(boolean visible) {
      // Preference is written before the field; after construction getVisible reads only the
      // field, never preferences.
      Prefs.setBooleanPref(makePrefsKey(PREF_VISIBLE), visible);
      this.fVisible = visible;
   }

   /** Make a key for a Prefs lookup, unique to this OutputFormat.  Keys are of the form: "rptgen.typeinfo.frmtID.key" @param key Property name @return Key for getting/setting preferences relating to this OutputFormat */
   private String makePrefsKey(String key) {
      // Example: ID "PDF-FOP" with key "extension" gives "rptgen.typeinfo.pdf-fop.extension". IDs
      // differing only in case share the same preferences.
      return "rptgen.typeinfo." + fID.toLowerCase() + '.' + key;
   }

   /** Get default external viewer command for this OutputFormat.  RptgenPrefsPanel keeps track of default viewer applications for each file extension.  @see RptgenPrefsPanel */
   public String getViewCommand() {
      // The viewer command is keyed by extension, not by format, so formats sharing an extension
      // share it: pdf-fop, dom-pdf and dom-pdf-direct all default to "pdf".
      return RptgenPrefsPanel.getViewCommand(getExtension());
   }

   /** Set default external viewer command for this OutputFormat.  RptgenPrefsPanel keeps track of default viewer applications for each file extension.  @see RptgenPrefsPanel @param viewCommand Command for viewing documents of this OutputFormat in an external viewer */
   public void setViewCommand(String viewCommand) {
      // Setting the command here changes it for every format currently using the same extension,
      // including through resetToDefaults on any one of them.
      RptgenPrefsPanel.setViewCommand(getExtension(), viewCommand);
   }

   /** Returns a boolean, "True" to delete intermediate files associated with this OutputFormat, or "False" to leave them on disk.  For example, the .aux and .log files required by pdflatex. @return <code>True</code> to delete intermediate files for this OutputFormat, <code>False</code> to leave them on disk. */
   public boolean getCleanFiles() {
      return fCleanFiles;
   }

   /** Sets whether this OutputFormat should delete intermediate files associated with it.  For example, the .aux and .log files required by pdflatex. @param clean <code>True</code> to delete intermediate files for this OutputFormat, <code>False</code> to leave them on disk. */
   private void setCleanFiles(boolean clean) {
      fCleanFiles = clean;
   }

   //-------------registry methods
   /** Returns the OutputFormat object that corresponds to the specified format ID.
    * @param formatID Requested format
    * @return The requested OutputFormat object, which is fully initialized and can be cast to any type requested.
    */
   public static OutputFormat getFormat(String formatID) {
      // Returns null for an ID that was never registered; a null formatID makes Hashtable throw
      // NullPointerException.
      return (OutputFormat) fFormatRegistry.get(formatID);
   }

   /** Create and add to the registry of all OutputFormat objects. */
   private static void buildRegistry() {

      // Only the rtf97 and doc-rtf defaults depend on this: Windows uses "wmf" for all three image
      // settings, other platforms "eps2t" for Handle Graphics and "png" for the selectable ones.
      String OS = System.getProperty("os.name").toLowerCase();
      boolean isWin = OS.contains("windows");

      // Each constructor reads the visibility preference, so building the registry reads
      // preferences during class loading.
      addRegistry(
         new OutputFormat(
            FORMAT_DB,
            true,
            sCatalog.getString("formatDocBook"),
            //extension
            "xml", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png"));

      addRegistry(
         new OutputFormatXSLT(
            FORMAT_HTML,
            true,
            sCatalog.getString("formatHTML"),
            //extension
            "html", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png"));

      addRegistry(
         new OutputFormatXSLT(
            FORMAT_FOT,
            false,
            sCatalog.getString("formatFO"),
            //extension
            "fo", 
            //HG lists
            "png",
            //selectable lists
            "svg",
            //selectable formats
            "svg"));

      addRegistry(
         new OutputFormatXSLT(
            FORMAT_LATEX,
            false,
            sCatalog.getString("formatLATEX"),
            //extension
            "tex",
            //HG lists
            "eps2", 
            //selectable lists
            "png",
            //selectable formats
            "png"));

      // addRegistry returns its argument, which lets the instance be kept for setCleanFiles after
      // registration.
      OutputFormat pdfFOP = addRegistry(
         new OutputFormatFOP(
            FORMAT_PDF_FOP,
            true,
            sCatalog.getString("formatAcrobat"),
            //extension
            "pdf", 
            //HG lists
            "png",
            //selectable lists
            "svg",
            //selectable formats
            "svg",
            //MIME type
            "application/pdf"));

      pdfFOP.setCleanFiles(true);

      // Assigned in both branches, so it is definitely set at the setCleanFiles call below.
      OutputFormat docRTF;
      if (isWin) {
         addRegistry(
            new OutputFormatDSSSL(
               FORMAT_RTF97,
               true,
               sCatalog.getString("formatRTF"),
               //extension
               "rtf", 
               //HG lists
               "wmf",
               //selectable lists
               "wmf",
               //selectable formats
               "wmf",
               //backend
               "rtf",
               //config
               "RTF97"));

         docRTF = addRegistry(
            new OutputFormatDSSSL(
               FORMAT_DOC_RTF,
               true,
               sCatalog.getString("formatDoc"),
               //extension
               "doc",
               //HG lists
               "wmf",
               //selectable lists
               "wmf",
               //selectable formats
               "wmf",
               //backend
               "rtf",
               //config
               "RTF97"));
      } else {
         addRegistry(
            new OutputFormatDSSSL(
               FORMAT_RTF97,
               true,
               sCatalog.getString("formatRTF"),
               //extension
               "rtf", 
               //HG lists
               "eps2t",
               //selectable lists
               "png",
               //selectable formats
               "png",
               //backend
               "rtf",
               //config
               "RTF97"));

         docRTF = addRegistry(
            new OutputFormatDSSSL(
               FORMAT_DOC_RTF,
               true,
               sCatalog.getString("formatDoc"),
               //extension
               "doc",
               //HG lists
               "eps2t",
               //selectable lists
               "png",
               //selectable formats
               "png",
               //backend
               "rtf",
               //config
               "RTF97"));
      }
      docRTF.setCleanFiles(true);

      addRegistry(
         new OutputFormatDB2DOM(
            OutputFormat.FORMAT_DOM_DOCX,
            true,
            sCatalog.getString("formatDOM_DOCX"),
            //extension
            "docx", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png"));

      OutputFormat htmlDocx = new OutputFormatDB2DOM(
            OutputFormat.FORMAT_DOM_HTMX,
            true,
            sCatalog.getString("formatDOM_HTML"),
            //extension
            "zip", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png");
      
      addRegistry(htmlDocx);

      OutputFormat pdfDOM = new OutputFormatDB2DOM(
            OutputFormat.FORMAT_DOM_PDF,
            true,
            sCatalog.getString("formatDOM_PDF"),
            //extension
            "pdf", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png");

      addRegistry(pdfDOM);

      OutputFormat pdfDirect = new OutputFormatDB2DOM(
            OutputFormat.FORMAT_DOM_PDF_DIRECT,
            true,
            sCatalog.getString("formatDOM_PDF_Direct"),
            //extension
            "pdf", 
            //HG lists
            "png",
            //selectable lists
            "png",
            //selectable formats
            "png");

      addRegistry(pdfDirect);
   }

   /**
    * Add anObject to the registry.
    * @param anObject - object to add as a new OutputFormat
    * @return the OutputFormat that was added
    */
   private static OutputFormat addRegistry(OutputFormat anObject) {
      // A second format with the same ID replaces the first, so the last registration wins;
      // addToRegistry lets a subclass instance take over a built-in ID this way.
      fFormatRegistry.put(anObject.getID(), anObject);
      return anObject;
   }

   /**
    * Add this output to the registry so it can be accessed with
    * the getFormat(...) method.
    */
   protected void addToRegistry() {
      addRegistry(this);
   }

   /**
    * Return all the registered output formats.
    * @return Array of all OutputFormats, sorted by description
    */
   public static OutputFormat[] listAllFormats() {
      OutputFormat[] anArray = new OutputFormat[fFormatRegistry.size()];
      int i = 0;
      Enumeration enumeration = fFormatRegistry.elements();
      while (enumeration.hasMoreElements()) {
         anArray[i] = (OutputFormat) enumeration.nextElement();
         i++;
      }
      // Hashtable enumeration order is unspecified; sorting by description through compareTo gives
      // a predictable order for display.
      Arrays.sort(anArray);
      return anArray;
   }

   //-------------end registry methods

   /**
    * Returns the descriptions of all registered formats,
    * sorted by description.
    */
   public static String[] listAllDescriptions() {
      OutputFormat[] anArray = listAllFormats();
      String[] descArray = new String[anArray.length];
      for (int i = 0; i < anArray.length; i++)
         descArray[i] = anArray[i].getDescription();
      return descArray;
   }

   /**
    * Returns the IDs of all registered formats,
    * sorted by description.
    * @see OutputFormat
    */
   public static String[] listAllIDs() {
      // Uses the same sort as listAllDescriptions, so index i in both arrays refers to the same
      // format while the registry is unchanged.
      OutputFormat[] anArray = listAllFormats();
      String[] IDArray = new String[anArray.length];
      for (int i = 0; i < anArray.length; i++)
         IDArray[i] = anArray[i].getID();
      return IDArray;
   }

   /**
    * Method required for Comparable interface.
    * Determines alphabetical order by calling the toString()
    *  method of this object and comparing the result lexically,
    *  ignoring case, against the toString() value of the specified object.
    * @param obj - object to compare
    * @return the value <code>0</code> if the argument string 
    *  is equal to this string; a value less than <code>0</code> 
    *  if this string is lexicographically less than the string 
    *  argument; and a value greater than <code>0</code> if this 
    *  string is lexicographically greater than the string argument.
    * @see java.lang.String#compareToIgnoreCase
    */
   public int compareTo(Object obj) {
      // Compares descriptions, not IDs, ignoring case; two formats with equal descriptions compare
      // as 0. A null argument throws NullPointerException.
      return toString().compareToIgnoreCase(obj.toString());
   }

}
