package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgencore.tools.RptgenPrefsPanel;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * This class handles all of the different output formats that the
 * report generator is capable of generating.
 */
public class OutputFormat implements Comparable {

	/** Unique identifier (abbreviation) for the format */
	private String fID;

	/** Description for the output format */
	private String fDescription;

	/** Preference name for the extension */
	private static final String PREF_EXTENSION = "extension";

	/** Extension that will be used for generated files*/
	private String fExtension;
	/**
	 * Defaults are transient and set only by the seven-argument constructor. The three-argument
	 * constructor leaves them null, so the lazy getters then fall back to a null preference
	 * default.
	 */
	private transient String fExtensionDefault;

	/** Preference name for the SL image type */
	private static final String PREF_IMAGESL = "imagesl";

	/** The image type used for SL images by default*/
	private String fImageSL;
	/**
	 * Cached lookup of fImageSL. getImageFormatSL rebuilds it whenever its ID no longer matches
	 * the current image type string.
	 */
	private transient ImageFormat fImageFormatSL;
	private transient String fImageSLDefault;

	/** Preference name for the SF image type */
	private static final String PREF_IMAGESF = "imagesf";

	/** The image type used for SF images by default */
	private String fImageSF;
	private transient ImageFormat fImageFormatSF;
	private transient String fImageSFDefault;

	/** Preference name for the handle graphics image type */
	private static final String PREF_IMAGEHG = "imagehg";

	/** The image type used for images of Handle Graphics by default */
	private String fImageHG;
	private transient ImageFormat fImageFormatHG;
	private transient String fImageHGDefault;

	/** Visible ordinarily means is available for selection, at least.*/
	private boolean fVisible;
	/**
	 * Kept so resetToDefaults can restore visibility. fVisible itself is read from preferences
	 * during construction.
	 */
	private transient boolean fVisibleDefault;
	/** Preference name for the visibility of the format */
	private static final String PREF_VISIBLE = "visible";

	/** ID for DocBook output */
	public static final String FORMAT_DB = "db";

	/** ID for HTML output */
	public static final String FORMAT_HTML = "html";

	/** ID for FO output */
	public static final String FORMAT_FOT = "fot";

	/** ID for Acrobat PDF output using FOP */
	public static final String FORMAT_PDF_FOP = "pdf-fop";

	/** ID for RTF output */
	public static final String FORMAT_RTF97 = "rtf97";

	/** ID for MS Word output via RTF */
	public static final String FORMAT_DOC_RTF = "doc-rtf";

	/** ID for DOM DOCX output */
	public static final String FORMAT_DOM_DOCX = "dom-docx";

	/** ID for DOM zipped HTML output */
	public static final String FORMAT_DOM_HTMX = "dom-htmx";

	/** ID for DOM zipped multipage HTML output */
	public static final String FORMAT_DOM_HTMX_MULTIPAGE = "dom-htmx-multipage";

	/** ID for DOM single file HTML output */
	public static final String FORMAT_DOM_HTML_FILE = "dom-html-file";

	/** ID for DOM PDF output */
	public static final String FORMAT_DOM_PDF = "dom-pdf";

	/** ID for direct DOM PDF output */
	public static final String FORMAT_DOM_PDF_DIRECT = "dom-pdf-direct";

	private static final ResourceBundle sCatalog =
		XMLMessageSystem.getBundle("rptgen:java_rptgencore");

	/**
	 * Set only during buildRegistry. It is true for pdf-fop and the DOM formats, and for doc-rtf
	 * only on Windows.
	 */
	private boolean fCleanFiles;

	/**
	 * Keyed by format ID, so a later put with the same ID replaces the earlier entry. Enumeration
	 * order is unspecified, which is why listAllFormats sorts.
	 */
	private static Hashtable fFormatRegistry =
		new Hashtable(16);

	static {
		// Static initialisers run in textual order, so sCatalog and the registry already exist
		// here. Moving this block above them would make buildRegistry see nulls.
		buildRegistry();
	}

	/** Protected (don't use!) constructor for OutputFormat object.*/
	protected OutputFormat(String id, boolean visible, String description) {
		fID = id;
		fVisibleDefault = visible;
		// fID must already be set because makePrefsKey uses it. Visibility is read eagerly, while
		// the extension and image types load lazily on first get.
		fVisible = Prefs.getBooleanPref(makePrefsKey(PREF_VISIBLE),
			getVisibleDefault());
		fDescription = description;
	}

	protected OutputFormat(String id, boolean visible, String description,
		String ext, String defaultHGImage, String defaultSLImage,
		String defaultSFImage){

		// The defaults are assigned only after this() returns, so nothing run by the
		// three-argument constructor can see them. That is why the extension and image types are
		// read lazily.
		this(id, visible, description);

		fExtensionDefault = ext;
		fImageSLDefault = defaultSLImage;
		fImageSFDefault = defaultSFImage;
		fImageHGDefault = defaultHGImage;
	}

	/** Return the format description */
	public String toString(){
		return fDescription;
	}

	/** Return the format ID */
	public String getID(){
		return fID;
	}

	/**
	 * Writes every default back to preferences through the setters. setExtension runs before
	 * setViewCommand, which keys on getExtension, so the command cleared is the one for the
	 * default extension.
	 */
	public void resetToDefaults() {
		setExtension(getExtensionDefault());
		setVisible(getVisibleDefault());

		setImageSL(getImageSLDefault());
		setImageSF(getImageSFDefault());
		setImageHG(getImageHGDefault());

		setViewCommand("");
	}

	/** The default extension name */
	protected String getExtensionDefault(){
		return fExtensionDefault;
	}

	/** The extension for saved files */
	public String getExtension(){
		// The first call reads the preference for this format's ID and falls back to the
		// constructor default. Passing null to setExtension makes the next call read the
		// preference again.
		if (fExtension == null){
			fExtension = Prefs.getStringPref(
				makePrefsKey(PREF_EXTENSION), getExtensionDefault());
		}

		return fExtension;
	}

	/**
	 * The extension for saved files
	 *
	 * @param type ID for the report type
	 *
	 * @return Extension for the requested report type
	 */
	public static String getExtension(String type){
		// Throws NullPointerException when type is not a registered ID, because getFormat then
		// returns null.
		return getFormat(type).getExtension();
	}

	/** Set the extension for saved files */
	public void setExtension(String ext){
		fExtension = ext;
		Prefs.setStringPref(
			makePrefsKey(PREF_EXTENSION), fExtension);
	}

	public String getDescription(){
		return fDescription;
	}

	/** The image type for SL images */
	public String getImageSL(){
		if (fImageSL == null){
			fImageSL = Prefs.getStringPref(
				makePrefsKey(PREF_IMAGESL), getImageSLDefault());
		}

		return fImageSL;
	}

	/** The ImageFormat object for SL images */
	public ImageFormat getImageFormatSL(){
		// Re-resolves when the cached ID differs from getImageSL(). A setImageSL call therefore
		// takes effect here without clearing the cache.
		if ( (fImageFormatSL == null) ||
			(!fImageFormatSL.getID().equals(getImageSL()))){
			fImageFormatSL = ImageFormat.getFormat(getImageSL());
		}

		return fImageFormatSL;
	}

	/** The default image type for SL images */
	protected String getImageSLDefault(){
		return fImageSLDefault;
	}

	/** Set the image type for SL images */
	public void setImageSL(String format){
		fImageSL = format;
		Prefs.setStringPref(
			makePrefsKey(PREF_IMAGESL), fImageSL);
	}

	/** Set the image type for SL images */
	public void setImageFormatSL(ImageFormat format){
		// A null format clears the cache but leaves fImageSL and the preference untouched, so the
		// next getImageFormatSL resolves from the string again.
		fImageFormatSL = format;
		if (format != null){
			setImageSL(fImageFormatSL.getID());
		}
	}


	/** The image type for SF images */
	public String getImageSF(){
		if (fImageSF == null){
			fImageSF = Prefs.getStringPref(
				makePrefsKey(PREF_IMAGESF), getImageSFDefault());
		}

		return fImageSF;
	}

	/** The ImageFormat object for SF images */
	public ImageFormat getImageFormatSF(){
		if ( (fImageFormatSF == null) ||
			(!fImageFormatSF.getID().equals(getImageSF()))){
			fImageFormatSF = ImageFormat.getFormat(getImageSF());
		}

		return fImageFormatSF;
	}

	/** The default image type for SF images */
	protected String getImageSFDefault(){
		return fImageSFDefault;
	}

	/** Set the image type for SF images */
	public void setImageFormatSF(ImageFormat format){
		fImageFormatSF = format;
		if (format != null){
			setImageSF(fImageFormatSF.getID());
		}
	}


	/** Set the image type for SF images */
	public void setImageSF(String format){
		fImageSF = format;
		Prefs.setStringPref(
			makePrefsKey(PREF_IMAGESF), fImageSF);
	}


	/** The image type for handle graphics images */
	public String getImageHG(){
		if (fImageHG == null){
			fImageHG = Prefs.getStringPref(
				makePrefsKey(PREF_IMAGEHG), getImageHGDefault());
		}

		return fImageHG;
	}

	/** The default image type for handle graphics images */
	protected String getImageHGDefault(){
		return fImageHGDefault;
	}

	/** Set the image type for handle graphics images */
	public void setImageHG(String format){
		fImageHG = format;
		Prefs.setStringPref(
			makePrefsKey(PREF_IMAGEHG), fImageHG);
	}

	public void setImageFormatHG(ImageFormat format){
		fImageFormatHG = format;
		if (format != null){
			setImageHG(fImageFormatHG.getID());
		}
	}

	public ImageFormat getImageFormatHG(){
		if ((fImageFormatHG == null) ||
			(!fImageFormatHG.getID().equals(getImageHG())) ){
			fImageFormatHG = ImageFormat.getFormat(getImageHG());
		}

		return fImageFormatHG;
	}

	/** True if the format is currently visible (at the least, is
	available for selection)*/
	public boolean getVisible(){
		return fVisible;
	}

	/** Default state for visibility */
	protected boolean getVisibleDefault(){
		return fVisibleDefault;
	}

	/** Set if the format is currently visible (at the least,
	available for selection)*/
	public void setVisible(boolean visible){
		Prefs.setBooleanPref(
			makePrefsKey(PREF_VISIBLE), visible);
		fVisible = visible;
	}

	/**
	 * Example: ID "pdf-fop" and name "extension" give "rptgen.typeinfo.pdf-fop.extension". Because
	 * the ID is lowercased, IDs differing only in case share keys.
	 */
	private String makePrefsKey(String name){
		return "rptgen.typeinfo." + fID.toLowerCase()
			+ "." + name;
	}

	public String getViewCommand(){
		return RptgenPrefsPanel.getViewCommand(getExtension());
	}

	/**
	 * The view command is stored per extension, not per format. Formats with the same extension,
	 * such as html and dom-html-file or the two zip formats, share one command.
	 */
	public void setViewCommand(String viewCommand) {
		RptgenPrefsPanel.setViewCommand(getExtension(), viewCommand);
	}

	/** Flag to clean intermediate formats*/
	public boolean getCleanFiles(){
		return fCleanFiles;
	}

	/** Flag to clean intermediate formats*/
	private void setCleanFiles(boolean cleanFiles){
		fCleanFiles = cleanFiles;
	}
	/** Retrieve an Output Format by ID */
	public static OutputFormat getFormat(String outputFormatID) {
		return (OutputFormat) fFormatRegistry.get(outputFormatID);
	}

	/** Initialize registry with default values */
	private static void buildRegistry(){
		OutputFormat cFormat;

		// Only the RTF formats depend on this. They use wmf images on Windows and png elsewhere,
		// and doc-rtf cleans files only on Windows.
		boolean isWindows = System.getProperty("os.name")
			.toLowerCase().contains("windows");

		addRegistry(new OutputFormat(
			FORMAT_DB,
			true,
			sCatalog.getString("formatDocBook"),
			"xml","png","png","png"));


		addRegistry(new OutputFormatXSLT(
			FORMAT_HTML,
			true,
			sCatalog.getString("formatHTML"),
			"html","png","png","png"));

		addRegistry(new OutputFormatXSLT(
			FORMAT_FOT,
			false,
			sCatalog.getString("formatFO"),
			"fo","png","svg","svg"));

		// addRegistry returns its argument so the flag can be set on the format just registered.
		cFormat = addRegistry(new OutputFormatFOP(
			FORMAT_PDF_FOP,
			true,
			sCatalog.getString("formatAcrobat"),
			"pdf","png","svg","svg",
			"application/pdf"));
		cFormat.setCleanFiles(true);

		if (isWindows) {
			addRegistry(new OutputFormatDSSSL(
				FORMAT_RTF97,
				true,
				sCatalog.getString("formatRTF"),
				"rtf","wmf","wmf","wmf","rtf","RTF97"));
			cFormat = addRegistry(new OutputFormatDSSSL(
				FORMAT_DOC_RTF,
				true,
				sCatalog.getString("formatDoc"),
				"doc","wmf","wmf","wmf","rtf","RTF97"));
			cFormat.setCleanFiles(true);
		} else {
			addRegistry(new OutputFormatDSSSL(
				FORMAT_RTF97,
				true,
				sCatalog.getString("formatRTF"),
				"rtf","png","png","png","rtf","RTF97"));
			addRegistry(new OutputFormatDSSSL(
				FORMAT_DOC_RTF,
				true,
				sCatalog.getString("formatDoc"),
				"doc","png","png","png","rtf","RTF97"));
		}

		//DOM Output
		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_DOCX,
			true,
			sCatalog.getString("formatDOM_DOCX"),
			"docx","png","png","png"));
		cFormat.setCleanFiles(true);

		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_HTMX,
			true,
			sCatalog.getString("formatDOM_HTML"),
			"zip","png","png","png"));
		cFormat.setCleanFiles(true);

		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_HTMX_MULTIPAGE,
			true,
			sCatalog.getString("formatDOM_HTML_MULTIPAGE"),
			"zip","png","png","png"));
		cFormat.setCleanFiles(true);

		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_HTML_FILE,
			true,
			sCatalog.getString("formatDOM_HTML_File"),
			"html","png","png","png"));
		cFormat.setCleanFiles(true);

		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_PDF,
			true,
			sCatalog.getString("formatDOM_PDF"),
			"pdf","png","png","png"));
		cFormat.setCleanFiles(true);

		cFormat = addRegistry(new OutputFormatDB2DOM(
			FORMAT_DOM_PDF_DIRECT,
			true,
			sCatalog.getString("formatDOM_PDF_Direct"),
			"pdf","png","svg","svg"));
		cFormat.setCleanFiles(true);

	}

	private static OutputFormat addRegistry(OutputFormat format){
		fFormatRegistry.put(format.getID(), format);
		return format;
	}

	/** Protected method for adding to registry */
	protected void addToRegistry(){
		addRegistry(this);
	}

	public static OutputFormat[] listAllFormats(){
		OutputFormat val[] = new OutputFormat[fFormatRegistry.size()];
		int i = 0;
		for (Enumeration elem = fFormatRegistry.elements();
			elem.hasMoreElements(); i++){

			val[i] = ((OutputFormat) elem.nextElement());
		}

		// Sorted by compareTo, that is by description ignoring case. The description and ID lists
		// are built from this order, so their positions match.
		Arrays.sort(val);

		return val;
	}

	public static String [] listAllDescriptions() {
		OutputFormat[] formats = listAllFormats();

		String[] descriptions = new String[formats.length];

		for (int pos = 0; pos < formats.length; pos++) {
			descriptions[pos] = formats[pos].getDescription();
		}

		return descriptions;
	}

	public static String [] listAllIDs(){
		OutputFormat[] formats = listAllFormats();

		String[] ids = new String[formats.length];

		for (int pos = 0; pos < formats.length; pos++) {
			ids[pos] = formats[pos].getID();
		}

		return ids;
	}

	/**
	 * Compares descriptions ignoring case. Any object works as obj, since only its toString is
	 * used.
	 */
	public int compareTo(Object obj){
		return toString().compareToIgnoreCase(obj.toString());
	}
}
