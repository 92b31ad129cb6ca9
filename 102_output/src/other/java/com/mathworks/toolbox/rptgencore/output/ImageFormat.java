package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.fl.i18n.XMLMessageSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Registry of image formats available to the print command
 */
public class ImageFormat implements Comparable {

    private static Hashtable fRegistry = new Hashtable(32);
    
    /**
     * Placeholder resolution; getOptions(double) and getPrintCmd(double) look for this exact value
     * and replace it with the requested dpi.
     */
    private static final transient String SCREEN_RESOLUTION = "-r72";
    
    private static final ResourceBundle localizedFormat = XMLMessageSystem.getBundle("rptgen:ImageFormat");

    static {
        // Static initializers run in textual order, so this call must stay below the declarations
        // of fRegistry and localizedFormat; moved above them, the constructor or the bundle lookup
        // would hit a null field.
        buildRegistry();
    }
    
    protected String fID;

    protected String fName;

    protected String fExtension;

    protected String fDriver;

    protected String[] fOptions;
    
    // these identify whether the print command can be used with Simulink, Stateflow and HG
    private boolean fIsSL = false;
    private boolean fIsSF = false;
    private boolean fIsHG = false;

    
    
    /**
     * Create one instance and register it under its ID
     * @param id
     * @param name
     * @param extension
     * @param driver
     * @param options
     * @param isSL true if available for Simulink
     * @param isSF true if available for Stateflow
     * @param isHG true if available for Handle Graphics
     */
    protected ImageFormat(String id, String name, String extension,
            String driver, String[] options, boolean isSL, boolean isSF, boolean isHG) {
        fID = id;
        fName = name;
        fExtension = extension;
        fDriver = driver;
        fOptions = options;
        fIsSL = isSL;
        fIsSF = isSF;
        fIsHG = isHG;

        // Every constructed instance, subclasses included, registers itself; a second format with
        // the same ID replaces the first in the registry.
        fRegistry.put(fID, this);
    }

    /**
     * get image object
     * @param id
     * @return object
     */
    public static ImageFormat getFormat(String id) {
        // Returns null for an ID that was never registered.
        return (ImageFormat) fRegistry.get(id);
    }

    /**
     * get human-readable string
     * @return string
     */
    public String toString() {
        return fName;
    }

    /**
     * populate the registry according to the user's operating system
     */
    protected static void buildRegistry() {
        // Only the wmf entry depends on this; off Windows it is registered with all three
        // availability flags false.
        boolean isWin = System.getProperty("os.name").toLowerCase().contains("windows");
        // Display names come from the bundle under the same key as the ID. A missing key makes
        // getString throw, which fails the class's static initialization.
        new ImageFormat("ps", localizedFormat
                .getString("ps"), "ps",
                "-dps", null, false, false, true);

        new ImageFormat("psc", localizedFormat
                .getString("psc"), "ps",
                "-dpsc", null, false, false, true);

        new ImageFormat("ps2", localizedFormat
                .getString("ps2"), "ps",
                "-dps2", null, false, false, true);

        new ImageFormat("psc2", localizedFormat
                .getString("psc2"), "ps",
                "-dpsc2", null, false, false, true);

        new ImageFormat("eps", localizedFormat
                .getString("eps"), "eps",
                "-deps", null, false, false, true);

        new ImageFormat("epsc", localizedFormat
                .getString("epsc"), "eps",
                "-depsc", null, false, false, true);

        new ImageFormat("eps2", localizedFormat
                .getString("eps2"), "eps",
                "-deps2", null, false, false, true);

        new ImageFormat("epsc2", localizedFormat
                .getString("epsc2"), "eps",
                "-depsc2", null, false, false, true);

        new ImageFormat("epst", localizedFormat
                .getString("epst"), "eps",
                "-deps", new String[] { "-tiff" }, false, false, true);

        new ImageFormat("epsct", localizedFormat
                .getString("epsct"), "eps",
                "-depsc", new String[] { "-tiff" }, false, false, true);

        new ImageFormat("eps2t", localizedFormat
                .getString("eps2t"), "eps",
                "-deps2", new String[] { "-tiff" }, false, false, true);

        new ImageFormat("epsc2t", localizedFormat
                .getString("epsc2t"), "eps",
                "-depsc2", new String[] { "-tiff" }, false, false, true);

        // With all three flags false, this format is still found by getFormat but is never listed
        // by any getAllFormats method.
        new ImageFormat("ill", localizedFormat
                .getString("ill"), "ill",
                "-dill", null, false, false, false);

        new ImageFormat("bmp256", localizedFormat
                .getString("bmp256"), "bmp",
                "-dbmp256", new String[] { SCREEN_RESOLUTION }, false, false, true);

        new ImageFormat("bmp16m", localizedFormat
                .getString("bmp16m"), "bmp",
                "-dbmp16m", new String[] { SCREEN_RESOLUTION }, false, false, true);

        new ImageFormat("bmp", localizedFormat
                .getString("bmp"), "bmp",
                "-dbmp", new String[] { SCREEN_RESOLUTION }, true, true, true);

        new ImageFormat("jpeg90", localizedFormat
                .getString("jpeg90"), "jpg",
                "-djpeg90", new String[] { SCREEN_RESOLUTION }, true, true, true);

        new ImageFormat("jpeg75", localizedFormat
                .getString("jpeg75"), "jpg",
                "-djpeg75", new String[] { SCREEN_RESOLUTION }, true, true, true);

        new ImageFormat("jpeg30", localizedFormat
                .getString("jpeg30"), "jpg",
                "-djpeg30", new String[] { SCREEN_RESOLUTION }, true, true, true);

        new ImageFormat("png", localizedFormat
                .getString("png"), "png",
                "-dpng", new String[] { SCREEN_RESOLUTION }, true, true, true);

        // Several IDs share one extension, here and for the ps, eps, bmp and jpg groups, so the
        // extension alone does not identify a format.
        new ImageFormat("tiffc", localizedFormat
                .getString("tiffc"), "tiff",
                "-dtiff", new String[] { SCREEN_RESOLUTION }, false, false, true);

        new ImageFormat("tiffu", localizedFormat
                .getString("tiffu"), "tiff",
                "-dtiffnocompression", new String[] { SCREEN_RESOLUTION }, false, false, true);

        new ImageFormat("wmf", localizedFormat
                .getString("wmf"), "emf",
                "-dmeta", null, isWin, isWin, isWin);

        new ImageFormat("svg", localizedFormat
                .getString("svg"), "svg",
                "-dsvg", null, true, true, false);
        
        new ImageFormat("pdf", localizedFormat
                .getString("pdf"), "pdf",
                "-dpdf", null, false, false, true);

    }

    /**
     * comparison for sorting by name
     * @param other
     * @return integer comparison
     */
    public int compareTo(Object other) {
        // Ordering uses the localized display name, ignoring case, so the sorted lists can come
        // out in a different order in each language.
        return toString().compareToIgnoreCase(other.toString());
    }

    /**
     * Get the unique identifier of print format
     * @return the unique identifier of print format
     */
    public String getID() {
        return fID;
    }

    /**
     * Get the descriptive name of print format
     * @return the descriptive name of print format
     */
    public String getName() {
        return fName;
    }

    /**
     * Get the filename extension for this format
     * @return the filename extension for this format
     */
    public String getExtension() {
        return fExtension;
    }

    /**
     * Get the print driver name
     * @return the print driver name
     */
    public String getDriver() {
        return fDriver;
    }

    /**
     * Get the flags to pass to printing function
     * @return the flags to pass to printing function
     */
    public String[] getOptions() {
        // This is the stored array itself, while getOptions(double) builds a new one.
        return fOptions;
    }

    /**
     * Get the flags to pass to printing function, with the screen resolution replaced
     * @param dpi resolution to use in place of the screen resolution flag
     * @return the flags to pass to printing function
     */
    public String[] getOptions(double dpi) {
        // Formats without options keep a null array, so callers get null here, not an empty array.
        if (fOptions == null)
            return null;

        String[] options = new String[fOptions.length];

        for (int i = 0; i < fOptions.length; i++) {
            // The screen resolution option is found by exact string equality, and the fractional
            // part of dpi is dropped, so 96.7 gives "-r96". Other options are copied unchanged
            // into a new array.
            if (fOptions[i].equals(SCREEN_RESOLUTION))
                options[i] = "-r" + Integer.toString((int) dpi);
            else
                options[i] = fOptions[i];
        }

        return options;
    }

    /**
     * Return TRUE if this option may be used with Simulink
     * @return TRUE if this option may be used with Simulink
     */
    public boolean getSL() {
        return fIsSL;
    }

    /**
     * Return TRUE if this option may be used with Stateflow
     * @return TRUE if this option may be used with Stateflow
     */
    public boolean getSF() {
        return fIsSF;
    }

    /**
     * Return TRUE if this option may be used with Handle Graphics
     * @return TRUE if this option may be used with Handle Graphics
     */
    public boolean getHG() {
        return fIsHG;
    }

    /**
     * Get the command that will generate this figure
     * @return the command that will generate this figure
     */
    public String getPrintCmd() {

        // The driver comes first and each option follows after one space, so png gives "-dpng
        // -r72" and ps gives just "-dps".
        String printCmd = fDriver;

        if (fOptions != null) {
            for (int i = 0; i < fOptions.length; i++)
                printCmd += " " + fOptions[i];
        }

        return printCmd;
    }

    /**
     * Get the command that will generate this figure
     * @param screenDPI
     * @return the command that will generate this figure
     */
    public String getPrintCmd(double screenDPI) {

        String printCmd = fDriver;

        if (fOptions != null) {
            for (int i = 0; i < fOptions.length; i++) {
                if(fOptions[i].equals(SCREEN_RESOLUTION)){
                    // Same substitution as getOptions(double): with dpi 150, png gives "-dpng
                    // -r150", and epst gives "-deps -tiff" since it has no resolution option.
                    printCmd += " -r" + Integer.toString((int)screenDPI);
                }else{
                    printCmd += " " + fOptions[i];
                }
            }
        }

        return printCmd;
    }
    
    /**
     * Get and sort the list of output formats for Simulink
     * @return the list of output formats
     */
    public static ImageFormat[] getAllFormatsSL(){
        // Hashtable enumeration order is unspecified, so the sort below is what makes the result
        // order stable. Only formats whose Simulink flag is set are kept.
        Vector allFormats = new Vector(fRegistry.size());
        Enumeration candidateEnum = fRegistry.elements();
        ImageFormat currentFormat;
        while(candidateEnum.hasMoreElements()){
            currentFormat = (ImageFormat)candidateEnum.nextElement();
            if(currentFormat.getSL())
                allFormats.add(currentFormat);
        }
        Collections.sort(allFormats);
        ImageFormat[] formatArray = new ImageFormat[allFormats.size()];
        allFormats.copyInto(formatArray);
        return formatArray;
    }
    /**
     * Get and sort the list of output formats for Stateflow
     * @return the list of output formats
     */
    public static ImageFormat[] getAllFormatsSF(){
        // Same as getAllFormatsSL, but filtered on the Stateflow flag.
        Vector allFormats = new Vector(fRegistry.size());
        Enumeration candidateEnum = fRegistry.elements();
        ImageFormat currentFormat;
        while(candidateEnum.hasMoreElements()){
            currentFormat = (ImageFormat)candidateEnum.nextElement();
            if(currentFormat.getSF())
                allFormats.add(currentFormat);
        }
        Collections.sort(allFormats);
        ImageFormat[] formatArray = new ImageFormat[allFormats.size()];
        allFormats.copyInto(formatArray);
        return formatArray;
    }
    
    /**
     * Get and sort the list of output formats for HG
     * @return the list of output formats
     */
    public static ImageFormat[] getAllFormatsHG(){
        // Same as getAllFormatsSL, but filtered on the Handle Graphics flag.
        Vector allFormats = new Vector(fRegistry.size());
        Enumeration candidateEnum = fRegistry.elements();
        ImageFormat currentFormat;
        while(candidateEnum.hasMoreElements()){
            currentFormat = (ImageFormat)candidateEnum.nextElement();
            if(currentFormat.getHG())
                allFormats.add(currentFormat);
        }
        Collections.sort(allFormats);
        ImageFormat[] formatArray = new ImageFormat[allFormats.size()];
        allFormats.copyInto(formatArray);
        return formatArray;
    }    
    
    
}
