/*
 * Contract for offering and applying file-type associations. Callers switch groups of extensions
 * on or off per product, show the checkboxes in the UI, then write the selection to the registry
 * with preUpdateFileAssociations or undo it with removeFileExtensions. The constants are the
 * dotted extension strings that implementations use as keys.
 */
package com.mathworks.installer.extensions;

import java.util.List;

import javax.swing.JCheckBox;

/**
 * Handles the file type associations offered by the installer.
 */
public interface FileExtensionHandler {
    
    public static final String M = ".m";
    public static final String MAT = ".mat";
    public static final String P = ".p";
    public static final String MDL = ".mdl";
    public static final String FIG = ".fig";
    public static final String SSC = ".ssc";
    public static final String MU = ".mu";
    public static final String MN = ".mn";
    public static final String MUPHLP = ".muphlp";
    public static final String XVC = ".xvc";
    public static final String XVZ = ".xvz";
    public static final String MDLP = ".mdlp";
    public static final String CTFX = ".ctfx";
    
    void setAllMatlabFileAssociations(boolean state);
    
    void setAllSimulinkFileAssociations(boolean state);
    
    void setAllSimscapeFileAssociations(boolean state);
    
    void setAllSymbolicFileAssociations(boolean state);
    
    void setAllCompilerFileAssociations(boolean state);
    
    void preUpdateFileAssociations();
    
    boolean removeFileExtensions();
    
    List<JCheckBox> getCheckBoxes();
    
    /**
     * Returns the platform-dependent extension for compiled MEX files, including the leading dot.
     */
    String getMexExtension();
    
}
