package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores variables applicable to a particular output format.
 */
public class OutputFormat implements Comparable {

	// internal ID, used for registry and DTD
    private String fID;

	// user-readable long description
	private String fDescription;

	// default file extension to use
	private String fExtension;
    /**
     * Defaults live only in memory. They feed both the Prefs lookups and resetToDefaults.
     */
    private transient String fExtensionDefault;

	private static final String PREF_EXTENSION = "extension";

	// user-readable description of source-level image format
	private String fImageSL;
	/**
	 * Cache for the format named by fImageSL, refreshed when the two no longer match.
	 */
	private transient ImageFormat fImageFormatSL;
    private transient String fImageSLDefault;	
    private static final String PREF_IMAGESL = "imagesl";

	// user-readable description of saved full-size image format
 	private String fImageSF;
	private transient ImageFormat fImageFormatSF;
    private transient String fImageSFDefault;
	private static final String PREF_IMAGESF = "imagesf";

	// user-readable description of high-quality image format
	private String fImageHG;
	private transient ImageFormat fImageFormatHG;
	private transient String fImageHGDefault;
	private static final String PREF_IMAGEHG = "imagehg";

	// should this be included in the lists
    private boolean fVisible;
    private transient boolean fVisibleDefault;
	private static final String PREF_VISIBLE = "visible";

	// Format ID constants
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
	public static final String FORMAT_DOCX = "dotx";

	// should the intermediate files be removed
	private boolean fCleanFiles;
    
	// Formats registry
	private static Hashtable fFormatRegistry = new Hashtable(16);

	/**
	 * Reads the visible preference at once, so fID and fVisibleDefault must be set before it. The
	 * other preference-backed values are read lazily by their getters.
	 */
	protected OutputFormat(final String id, 
						   final boolean visibleDefault,
						   final String description) {
		fID = id;
		fVisibleDefault=visibleDefault;
		fVisible = Prefs.getBooleanPref(makePrefsKey(PREF_VISIBLE),
										getVisibleDefault());
		fDescription=description;
	}//end constructor
	
    /**
     * The defaults are only stored here and read later by the lazy getters. Construction does not
     * register the format; addRegistry or addToRegistry does.
     */
    protected OutputFormat(final String id, 
						   final boolean visibleDefault,
						   final String description,
						   final String extensionDefault,
						   final String imageHGDefault,
						   final String imageSLDefault, 
						   final String imageSFDefault) {
        this(id, visibleDefault, description);
        fExtensionDefault=extensionDefault;
        fImageSLDefault=imageSLDefault;
        fImageSFDefault=imageSFDefault;
        fImageHGDefault=imageHGDefault;
    }//end constructor
	
    /* Returns printable (GUI-ready) summary of this object */
	public String toString() {
        return fDescription;
    }//end toString
	
    public String getID() {
        return fID;
    }//end getID

    /**
     * Reset all the variable settings to the initial defaults.
     */
    public void resetToDefaults(){
        // Each setter also writes Prefs, so a reset persists the defaults. setViewCommand runs
        // after setExtension, so it clears the view command of the default extension, not the
        // previous one.
        setExtension(getExtensionDefault());
        setVisible(getVisibleDefault());
        setImageSL(getImageSLDefault());
        setImageSF(getImageSFDefault());
        setImageHG(getImageHGDefault());
        setViewCommand("");
    }//end resetToDefaults
    
    /**
     *  Get the default output file extension (e.g. html). Attempt to
     *  get the user's chosen value from the preferences first.
     */
    public String getExtension() {
        // Prefs is read on first use; after that the cached field is returned until a setter
        // replaces it.
        if (fExtension==null) 
            fExtension=Prefs.getStringPref(makePrefsKey(PREF_EXTENSION),
                                           getExtensionDefault());
        return fExtension;
    }//end getExtension
    
	/**
	 * Fetch an OutputFormat's file extension by its ID.
	 */
	public static String getExtension(final String id) {
		// Throws if id is null or not registered, since getFormat then returns null or throws.
		return OutputFormat.getFormat(id).getExtension();
	}//end getExtension
	
    /**
     * Get the default extension hard-coded into the OutputFormat, 
     * used for reset.
     */
    protected String getExtensionDefault() {
        return fExtensionDefault;
    }//end getExtensionDefault
    
    /**
     * Set the output file extension and store it in the user's
     * preferences.
     */
    public void setExtension(final String s) {
        fExtension = s;
        Prefs.setStringPref(makePrefsKey(PREF_EXTENSION),fExtension);
    }//end setExtension
    
    public String getDescription() {
        return fDescription;
    }//end getDescription

    /**
     * Return format for SL saves. Attempt to get from preferences
     * first. Returns ID tag.
     */
	public String getImageSL() {
		if (fImageSL==null)
			fImageSL = Prefs.getStringPref(makePrefsKey(PREF_IMAGESL),
                                           getImageSLDefault());
		return fImageSL;
	}//end getImageSL
	
	/**
	 * Fetch the ImageFormat storage specified by the ID tag 
     * from getImageSL().
	 */
	public ImageFormat getImageFormatSL() {
		// Re-resolves whenever the chosen tag changes, so a setImageSL call is picked up without
		// clearing the cache. An unknown tag leaves this null and repeats the lookup on every
		// call.
		if (fImageFormatSL == null || !fImageFormatSL.getID().equals(getImageSL())) 
			fImageFormatSL = ImageFormat.getFormat(getImageSL());
		
		return fImageFormatSL;
	}//end getImageFormatSL
    
    /**
     * Get the default hard-coded into the OutputFormat, for reset.
     */
    protected String getImageSLDefault() {
        return fImageSLDefault;
    }//end getImageSLDefault
    
	/**
     * Set the SL image format and store it in the preferences.
     */
	public void setImageSL(final String s) {
		fImageSL = s;
        Prefs.setStringPref(makePrefsKey(PREF_IMAGESL), fImageSL);
	}//end setImageSL
	
	/**
	 * Set the image format for SL, using the ImageFormat by-reference, instead of the ID tag. Do call the ID tag version if possible.
	 */
	public void setImageFormatSL(final ImageFormat fmt) {
		// A null fmt clears the cache but leaves the tag and preference as they were, so the next
		// getImageFormatSL resolves the old tag again.
		fImageFormatSL = fmt;
		// reset the string tag and add to preferences
		if (fmt!=null)
			setImageSL(fmt.getID());
	}//end setImageFormatSL

	
    public String getImageSF() {
        if (fImageSF==null) 
            fImageSF = Prefs.getStringPref(makePrefsKey(PREF_IMAGESF),
                                           getImageSFDefault());
        return fImageSF;
    }//end getImageSF
	
	/**
	 * Fetch the saved-figure image format, using the ImageFormat 
     * by-reference, instead of the ID tag. Do call the ID-tag 
     * version if possible.
	 */
	public ImageFormat getImageFormatSF() {
		// Same re-resolution rule as getImageFormatSL.
		if (fImageFormatSF == null || 
            !fImageFormatSF.getID().equals(getImageSF())) 
            fImageFormatSF = ImageFormat.getFormat(getImageSF());
		
		return fImageFormatSF;
	}//end getImageFormatSF
    
    /**
     * Get the default SF image format hard-coded into the OutputFormat, for reset.
     */
    protected String getImageSFDefault() {
        return fImageSFDefault;
    }//end getImageSFDefault
    
    
	/**
	 * Set the image format for saved figures, using the ImageFormat 
     * by-reference instead of the ID tag. Do call the ID tag version 
     * if possible.
	 */
	public void setImageFormatSF(final ImageFormat fmt) {
		fImageFormatSF=fmt;
		// reset the string tag and add to preferences
		if(fmt!=null)
			setImageSF(fmt.getID());
	}//end setImageFormatSF

    /**
     * Set the image format for saved figures and store it in the 
     * preferences.
     */
	public void setImageSF(final String s) {
		fImageSF=s;
		Prefs.setStringPref(makePrefsKey(PREF_IMAGESF),fImageSF);
	}//end setImageSF

	public String getImageHG() {
		if (fImageHG==null) 
			fImageHG = Prefs.getStringPref(makePrefsKey(PREF_IMAGEHG),
                                           getImageHGDefault());
		return fImageHG;
	}//end getImageHG
    
    /**
     * Get the default image format for HG hard-coded into the OutputFormat, for reset.
     */
    protected String getImageHGDefault() {
        return fImageHGDefault;
    }//end getImageHGDefault
    
	/**
     * Sets the high-quality HG image format and stores it in the preferences.
     */
	public void setImageHG(final String s) {
		fImageHG = s;
		Prefs.setStringPref(makePrefsKey(PREF_IMAGEHG), fImageHG);
	}//end setImageHG
	
	/**
	 * Sets the image format for HG, using the ImageFormat by-reference instead of the ID tag. 
     * Do call the ID tag version if possible.
	 */
	public void setImageFormatHG(final ImageFormat fmt) {
		fImageFormatHG = fmt;
		// reset the string tag and add to preferences
		if(fmt!=null)
			setImageHG(fmt.getID());
	}//end setImageFormatHG
	
	/**
	 * Get the high-quality HG image format, using the ImageFormat 
     * by-reference, instead of the ID tag. Do call the ID tag version if possible.
	 */
	public ImageFormat getImageFormatHG() {
		// Same re-resolution rule as getImageFormatSL.
		if (fImageFormatHG == null || 
            !fImageFormatHG.getID().equals(getImageHG())) 
            fImageFormatHG = ImageFormat.getFormat(getImageHG());
		
		return fImageFormatHG;
	}//end getImageFormatHG

    public boolean getVisible() {
        return fVisible;
    }//end getVisible

    protected boolean getVisibleDefault() {
        return fVisibleDefault;
    }//end getVisibleDefault
    
    /**
     * The preference is written before the field. Visibility is read in the constructor, not
     * lazily.
     */
    public void setVisible(final boolean isVisible) {
        Prefs.setBooleanPref(makePrefsKey(PREF_VISIBLE), isVisible);
        fVisible=isVisible;
    }//end setVisible
    
	/**
	 * Prepend the long prefix to the generic pref String
	 */
	private String makePrefsKey(final String c) {
		// Keys are per format: ID "pdf-fop" with "imagesl" gives
		// "rptgen.typeinfo.pdf-fop.imagesl". Because the ID is lower-cased, IDs that differ only
		// in case share preferences.
		return "rptgen.typeinfo." + fID.toLowerCase() + "." + c;
	}//end makePrefsKey

	/**
	 * Get the system command to display or view files of this type.
	 */
	public String getViewCommand() {
		// Keyed by extension, not ID. With their default extensions, html and html-dsssl share one
		// view command.
		return RptgenPrefsPanel.getViewCommand(getExtension());
	}//end getViewCommand

	/**
	 * Set the system command to display or view files of this type.
	 */
	public void setViewCommand(final String c) {
        RptgenPrefsPanel.setViewCommand(getExtension(),c);
    }//end setViewCommand

	public boolean getCleanFiles(){
        return fCleanFiles;
    }//end getCleanFiles

	/**
	 * Only buildRegistry sets this, for pdf-fop and doc-rtf.
	 */
	private void setCleanFiles(final boolean isClean){
        fCleanFiles=isClean;
    }//end setCleanFiles

	/**
	 * Returns the registered format with the given ID.
	 */
	public static OutputFormat getFormat(final String id) {
		// Returns null for an unknown ID. A null id throws, because Hashtable rejects null keys.
		return (OutputFormat) fFormatRegistry.get(id);
	}//end getFormat

	/**
	 * Builds Hashtable fFormatRegistry, populating it with current format 
     * information. Add new formats to this function.
	 */
	private static void buildRegistry() {

		// Chooses the RTF image defaults: wmf is usable only on Windows, so eps2t is used
		// elsewhere.
		final boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
		OutputFormat tempFormat;

		// Image defaults are passed in HG, SL, SF order, which is not the field order SL, SF, HG.
		addRegistry(new OutputFormat(
							FORMAT_DB,
										true,
										"DocBook (no transform)",
										"xml",
										"png",
						                "png",
						                "png"			            
						));

		addRegistry(new OutputFormatXSLT(
							            FORMAT_HTML,
                                            true,
                                            "web (HTML)",
                                            "html",
                                            "png",
                                            "png",
                                            "png"
						             ));

		// HG defaults to png, while SL and SF default to svg.
		addRegistry(new OutputFormatXSLT(
					          FORMAT_FOT,
                                            false, 
                                            "Formatting Objects (XML)",
                                            "fo",
                                            "png", "svg", "svg"
						));
	
		addRegistry(new OutputFormatXSLT(
					          		       FORMAT_LATEX,
				                                false,
                                                "LaTeX",
                                                "tex",
                                                "eps2",
                                                "eps2",
                                                "eps2"
						));

		 
		// addRegistry returns its argument, so the flag is set on the registered instance. Here HG
		// defaults to bmp16m, while SL and SF default to svg.
		addRegistry(new OutputFormatFOP(
									FORMAT_PDF_FOP,
										true,
                                       "Acrobat (PDF)",
		  				               "pdf",
                                       "bmp16m",
                                       "svg",
                                       "svg",
"application/pdf"
									)).setCleanFiles(true);

		addRegistry(new OutputFormatFOP(
					                    FORMAT_AWT,
                                         false,
                                         "Java Display",
                                         "awt",
                                         "png",
                                         "png",
                                         "png",
"application/X-fop-awt-preview"
				      ));

		addRegistry(new OutputFormatFOP(
					                    FORMAT_TXT,
                                         false,
                                         "Plain Text",
                                         "txt",
                                         "png",
                                         "png",
                                         "png",
"text/plain"
				));

    
	    addRegistry(new OutputFormatFOP(
							            FORMAT_PS,
                                         false,
                                         "PostScript",
                                         "ps",
                                         "eps2",
                                         "eps2",
                                         "eps2",
"application/postscript"
					    ));

		// RTF formats use wmf images on Windows and eps2t elsewhere.
		if (isWindows) {
		    addRegistry(new OutputFormatDSSSL(
					      FORMAT_RTF97,
                                                    true,
                                                    "Rich Text Format",
                                                    "rtf",
                                                    "wmf",
                                                    "wmf",
                                                    "wmf",
                                                    "rtf",
                                                    "RTF97"
						    ));

			tempFormat = addRegistry(new OutputFormatDSSSL(
							               FORMAT_DOC_RTF,
                                                          true,
                                                          "Word Document (RTF)",
                                                          "doc",
                                                          "wmf",
                                                          "wmf",
                                                          "wmf",
                                                          "rtf",
                                                          "RTF97"
								));

		} else {
		    addRegistry(new OutputFormatDSSSL(
							            FORMAT_RTF97,
                                                    true,
                                                    "Rich Text Format",
                                                    "rtf",
                                                    "eps2t",
                                                    "eps2t",
                                                    "eps2t",
                                                    "rtf",
                                                    "RTF97"
							));

			tempFormat = addRegistry(new OutputFormatDSSSL(
							               FORMAT_DOC_RTF,
                                                          true,
                                                          "Word Document",
                                                          "doc",
                                                          "eps2t",
                                                          "eps2t",
                                                          "eps2t",
                                                          "rtf",
                                                          "RTF97"
								));
		}
		// tempFormat is assigned in both branches, so it always holds doc-rtf here.
		tempFormat.setCleanFiles(true);

		addRegistry(new OutputFormatDSSSL(
		                              FORMAT_HTML_DSSSL,
                                              false,
                                              "web (HTML)(v1)",
                                              "html",
                                              "png",
                                              "png",
                                              "png",
                                              "html",
                                              "HTML"
							));
		
		addRegistry(new OutputFormatDOTX(
											FORMAT_DOCX,
												true,
												"Template-Styled Word Document (DOCX)",
												"docx",
												"png", "png", "png"
											));

	}//end buildRegistry
	
	/**
	 * Adds the given format to the registry. Returns the format. 
     * Use this if you want to pass the format along
     * to be (mis-)used as a return value.
	 */
	private static OutputFormat addRegistry(final OutputFormat fmt) {
		// A later format with the same ID replaces the earlier one. The ID is used here as given,
		// while preference keys lower-case it.
		fFormatRegistry.put(fmt.getID(),fmt);
		return fmt;
	}//end addRegistry

	/**
	 * Adds this format to the registry.
	 */
	protected void addToRegistry(){
        // Registers this instance under its ID, replacing any earlier format with that ID.
        addRegistry(this);
    }//end addToRegistry

	/**
	 * Returns all formats, sorted alphabetically by description.
	 */
	public static OutputFormat [] listAllFormats() {
		// Sorted by description, ignoring case; registry enumeration order alone is unspecified.
		final OutputFormat [] fList =
		    new OutputFormat[fFormatRegistry.size()];
		
		int i=0;

		for (Enumeration e = fFormatRegistry.elements();
			 e.hasMoreElements();) {
			fList[i] = (OutputFormat) e.nextElement();
			++i;
		}
		
		java.util.Arrays.sort(fList);
		return fList;
	}//end listAllFormats


	/**
	 * Returns a String array of all the ReportTypes description strings, 
     * sorted alphabetically by description. Useful for constructing popup 
     * menus.
	 */
	public static String [] listAllDescriptions() {
		// Same order as listAllFormats, so index i in listAllDescriptions and listAllIDs refers to
		// the same format.
		final OutputFormat [] fmt = listAllFormats();

		final String [] fList = new String [fmt.length];

		for (int i=0;i<fmt.length;i++) 
			fList[i]=fmt[i].getDescription();
		
		return fList;
	}//end listAllDescriptions

	/**
	 * Returns a String array of all the ReportTypes ID tag strings,
     * sorted alphabetically by description. Useful for constructing DTDs.
	 */
	public static String [] listAllIDs(){
		final OutputFormat [] fmt = listAllFormats();
		
        final String [] fList = new String [fmt.length];
		
        for (int i=0;i<fmt.length;i++)
            fList[i] = fmt[i].getID();
        
        return fList;
	}//end listAllIDs
	
	/**
	 * Enables sorting of lists of OutputFormats
	 *
	 * @param obj object to compare to
	 */
	public int compareTo(final Object obj) {
		// Compares descriptions, ignoring case; a null obj throws.
		return toString().compareToIgnoreCase(obj.toString());
	}//end compareTo
	
    static { buildRegistry(); }
	
}//end class OutputFormat
