/*
 * Decides which files a Swing file chooser lists by comparing the lowercased text after a file
 * name's last dot with the filter's extensions, and it lets every directory through. The
 * constructors build the user-visible description, optionally adding the patterns in parentheses.
 * Only the single-extension constructor records a dotted "simple" extension. Static shared
 * instances cover fixed extension sets and are handed out by the static getters.
 */
package com.mathworks.mwswing;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import javax.swing.filechooser.FileFilter;

/** A file filter that filters by extension(s).
  */

public class FileExtensionFilter 
    extends FileFilter 
    implements FilePatternFilter
{
    /**
     * Compared with equals against an already lowercased extension, so an entry containing
     * uppercase letters never matches. The array constructor keeps the caller's array itself, so
     * later changes to that array change this filter.
     */
    protected String[] fExtensions;
    protected String fDescription;

    /** "." and the extension of a filter made for one plain extension; "" for any other filter. */
    private String fSimpleFilterExtension = "";
    /**
     * If an extension contains any of these characters, fSimpleFilterExtension stays empty. The
     * dot is included, so "tar.gz" yields "".
     */
    private static final String ILLEGAL_EXTENSION_CHARS = "|<>\\^=?/[]\";*.";
    
    /**
     * Because showPattern is true, the description becomes the localized text plus " (*.m)", and
     * the simple extension is ".m".
     */
    private static final FileExtensionFilter sMFileFilter = new FileExtensionFilter(
        MJUtilities.intlString("filter.MFiles"), //$NON-NLS-1$
        "m", //$NON-NLS-1$
         true);
    
    private static final FileExtensionFilter sMatFileFilter = new FileExtensionFilter(
    	MJUtilities.intlString("filter.Mat"), //$NON-NLS-1$
    	"mat", //$NON-NLS-1$
        true);
    
    private static final FileExtensionFilter sModelFilter = new FileExtensionFilter(
        MJUtilities.intlString("filter.Mdl"), //$NON-NLS-1$
        "mdl", //$NON-NLS-1$
         true);

    private static final FileExtensionFilter sStateflowFilter = new FileExtensionFilter(
        MJUtilities.intlString("filter.SF"), //$NON-NLS-1$
        "cdr", //$NON-NLS-1$
         true);
    
    private static final FileExtensionFilter sFigFileFilter = new FileExtensionFilter(
    	MJUtilities.intlString("filter.Fig"), //$NON-NLS-1$
    	"fig", //$NON-NLS-1$
        true);
    
    private static final FileExtensionFilter sRptFileFilter = new FileExtensionFilter(
    	MJUtilities.intlString("filter.Rpt"), //$NON-NLS-1$
    	"rpt", //$NON-NLS-1$
        true);

    /**
     * With showPatterns false, the description is only the localized text. This constructor leaves
     * fSimpleFilterExtension empty.
     */
    private static final FileExtensionFilter sRTWFilter = new FileExtensionFilter(
        MJUtilities.intlString("filter.RTW"), //$NON-NLS-1$
        new String[] { 
            "rtw", //$NON-NLS-1$
            "tlc", //$NON-NLS-1$
            "tmf", //$NON-NLS-1$
            "c", //$NON-NLS-1$
            "cpp", //$NON-NLS-1$
            "h", //$NON-NLS-1$
            "adb", //$NON-NLS-1$
            "ads", //$NON-NLS-1$
        } ,
         false);
    
    private static final FileExtensionFilter sMatlabProductsFilter = new FileExtensionFilter(
        MJUtilities.intlString("filter.MATLAB"), //$NON-NLS-1$
        new String[] { 
            "m", //$NON-NLS-1$
            "mdl", //$NON-NLS-1$
            "cdr", //$NON-NLS-1$
            "rtw", //$NON-NLS-1$
            "tlc", //$NON-NLS-1$
            "tmf", //$NON-NLS-1$
            "fig", //$NON-NLS-1$
            "rpt", //$NON-NLS-1$
            "mat", //$NON-NLS-1$
        },
         false);
        
    public FileExtensionFilter(String description, String extension, boolean showPattern) 
    {
        this.fDescription = description;
        
        if (showPattern) 
        {
            fDescription = fDescription + " (*." + extension + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        fExtensions = new String[1];
        fExtensions[0] = extension;
        // indexOfAny returns -1 when none of the listed characters occurs. So "m" gives ".m",
        // while "*" or "a.b" gives "".
        fSimpleFilterExtension = StringUtils.indexOfAny(extension, ILLEGAL_EXTENSION_CHARS) == -1 ? "." + extension : "";
    }
    
    public FileExtensionFilter(String description, java.util.List<String> extensions, boolean showPatterns) {
        this(description, extensions.toArray(new String[0]), showPatterns);
    }

    /**
     * fSimpleFilterExtension is never set here, so it remains "" even for a one-element array.
     */
    public FileExtensionFilter(String description, String[] extensions, boolean showPatterns) 
    {
        this.fDescription = description;
        
        if (showPatterns) 
        {
            fDescription = fDescription + " ("; //$NON-NLS-1$
            
            // The separator is added after every entry except the last, so {"c", "h"} turns "Code"
            // into "Code (*.c, *.h)". An empty array gives "Code ()".
            for (int i=0; i < extensions.length; i++) 
            {
                fDescription = fDescription + "*." + extensions[i]; //$NON-NLS-1$
                
                if (i < (extensions.length - 1)) 
                {
                    fDescription = fDescription + ", "; //$NON-NLS-1$
                }
            }
            fDescription = fDescription + ")"; //$NON-NLS-1$
        }
        
        this.fExtensions = extensions;
    }
    
    public boolean accept(File file) 
    {
        // Directories pass whatever their name is, so folders stay visible in the chooser.
        if (file.isDirectory()) 
        {
            return true;
        }
        
        // A null result means the name has no usable extension, so the file is rejected.
        String extension = getExtension(file);  // already converted to lower case
        
        if (extension != null) 
        { 
            for (int i = 0; i < fExtensions.length; i++) 
            {
                if (extension.equals(fExtensions[i])) 
                {
                    return true;
                }
            }
            
            return false;   // no match found
        }
        
        return false;   // no extension
    }
    
    public String getSimpleFilterExtension()
    {
        return fSimpleFilterExtension;
    }

    public String getDescription() 
    {
        return fDescription;
    }
    
    /** The extensions, without dot or wildcard. */
    public java.util.List<String> getPlainExtension()
    {
        // Arrays.asList returns a fixed-size view backed by fExtensions, so calling set on the
        // list writes into the filter.
        return java.util.Arrays.asList(fExtensions);
    }

    public String[] getPatterns()
    {
        // Each extension gets "*." prefixed, so "mat" becomes "*.mat". No check is made for
        // characters in ILLEGAL_EXTENSION_CHARS.
        String[] patterns = new String[fExtensions.length];
        
        for (int i = 0; i < fExtensions.length; i++)
        {
            patterns[i] = "*." + fExtensions[i]; //$NON-NLS-1$
        }
        
        return patterns;
    }
        
    static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        // Only the part after the last dot counts. "a.tar.gz" gives "gz", so multi-dot extensions
        // in fExtensions never match.
        int i = s.lastIndexOf('.');
        
        // A dot at index 0 or as the last character gives null. So ".cshrc" and "file." have no
        // extension, while "Data.MAT" gives "mat".
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    public static FileExtensionFilter getMFileFilter() 
    {
        return sMFileFilter;
    }

    public static FileExtensionFilter getMatlabProductFilter() 
    {
        return sMatlabProductsFilter;
    }

    public static FileExtensionFilter getStateflowFilter() 
    {
        return sStateflowFilter;
    }

    public static FileExtensionFilter getModelFilter() 
    {
        return sModelFilter;
    }

    public static FileExtensionFilter getRTWFilter() 
    {
        return sRTWFilter;
    }

	/**
	 * @return the mat file file filter
	 */
	public static FileExtensionFilter getMatFileFilter()
	{
		return sMatFileFilter;
	}

	/**
	 * @return the Fig file filter 
	 */
	public static FileExtensionFilter getFigFileFilter()
	{
		return sFigFileFilter;
	}
	
	/**
	 * @return the rpt file filter 
	 */
	public static FileExtensionFilter getRptFileFilter()
	{
		return sRptFileFilter;
	}
}
