/*
 * Swing file filter that accepts directories and any file whose lowercased extension equals one of
 * its stored entries. It also reports dialog patterns, a display description and, for single-entry
 * filters, a simple extension such as ".m". Constructors differ in whether entries are bare
 * extensions like "m" or ready-made patterns like "*.m" (accept-pattern mode), which changes how
 * the description and getPatterns render them. Static getters hand out shared filters from
 * FileExtensionFilterUtils.
 */
package com.mathworks.mwswing;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

public class FileExtensionFilter extends FileFilter implements FilePatternFilter, Serializable
{
   
    private List<String> fExtensions;
    private String fDescription;
    private final String fSimpleFilterExtension;
    /**
     * Any one of these characters, including '.', '*' and '?', stops an entry from yielding a
     * simple extension.
     */
    private static final String ILLEGAL_EXTENSION_CHARS = "|<>\\^=?/[]\";*.";
    private boolean fAcceptPattern = false;
    
    public FileExtensionFilter(String description,
                               String extension,
                               boolean appendDescription)
    {
        this(description, extension, appendDescription, false);
    }

    public FileExtensionFilter(String description,
                               String extension,
                               boolean appendDescription,
                               boolean isAcceptPattern)
    {
        fExtensions = Arrays.asList(extension);
        fAcceptPattern = isAcceptPattern;
        if (fAcceptPattern)
        {
            fDescription = description;
            if (appendDescription)
            {
                // In pattern mode the entry is shown as written, so "*.txt" gives "Text (*.txt)";
                // otherwise "txt" gets the "*." prefix for the same result.
                fDescription += " (" + extension + ")";
            }
        }
        else
        {
            fDescription = appendDescription ? description + " (*." + extension + ")" : description;
        }
        fSimpleFilterExtension = computeSimpleFilterExtension(extension, isAcceptPattern);
    }

    public FileExtensionFilter(String description,
                               String[] extensions,
                               boolean appendDescription)
    {
        this(description, Arrays.asList(extensions), appendDescription);
    }

    public FileExtensionFilter(String description,
                               List<String> extensions,
                               boolean shouldAppearDescription)
    {
        fDescription = description;
        if (shouldAppearDescription)
        {
            fDescription += " (";
            // Example: ["c", "h"] with appending gives "Desc (*.c, *.h)".
            for (int i = 0; i < extensions.size(); i++)
            {
                fDescription += "*." + extensions.get(i);
                if (i < extensions.size() - 1)
                {
                    fDescription += ", ";
                }
            }
            fDescription += ")";
        }
        fExtensions = extensions;
        // Multi-entry filters never have a simple extension, and fAcceptPattern keeps its default
        // false here.
        fSimpleFilterExtension = "";
    }

    public FileExtensionFilter(String description,
                               String[] extensions,
                               boolean shouldAppearDescription,
                               boolean isAcceptPattern)
    {
        // Builds the "*."-style description first, then in pattern mode replaces it with one
        // listing the patterns unchanged, e.g. "Desc (*.c, *.h)" from ["*.c", "*.h"].
        this(description, Arrays.asList(extensions), shouldAppearDescription);
        fAcceptPattern = isAcceptPattern;
        if (fAcceptPattern)
        {
            fDescription = description ;
            if (shouldAppearDescription)
            {
                fDescription += " (";
                for (int i = 0; i < extensions.length; i++)
                {
                    fDescription += extensions[i];
                    if (i < extensions.length - 1)
                    {
                        fDescription += ", ";
                    }
                }
                fDescription += ")";
            }
            
        }
    }

    private static String computeSimpleFilterExtension(String extension, boolean isAcceptPattern)
    {
        String simpleFilterExtension = "";
		// "*.txt" yields ".txt", and "*.t?t" yields "" because '?' is illegal; a pattern not
		// starting with "*." falls through to the plain check below. Non-pattern "m" gives ".m",
		// while "tar.gz" gives "" because it contains a dot.
		if (isAcceptPattern && extension.startsWith("*.")) {
			String patternExtension = extension.substring(extension.indexOf('.') + 1);
			if (FileExtensionFilter.isValidExtension(patternExtension)) {
				simpleFilterExtension = "." + patternExtension;
			}
		} else if (FileExtensionFilter.isValidExtension(extension)) {
            simpleFilterExtension = "." + extension;
        } else {
			simpleFilterExtension = "";
		}
        return simpleFilterExtension;
    }

	private static boolean isValidExtension(String extension) {
		// Valid only if the extension contains none of the illegal characters.
		return StringUtils.indexOfAny(extension, FileExtensionFilter.ILLEGAL_EXTENSION_CHARS) == -1;
	}

    public String getSimpleFilterExtension()
    {
        assert ((fSimpleFilterExtension.length() == 0) || fSimpleFilterExtension.startsWith("."));
        return fSimpleFilterExtension;
    }

    public boolean accept(File f)
    {
        // Directories are always accepted so the chooser can still navigate into them.
        if (f.isDirectory())
        {
            return true;
        }
        String extension = getExtension(f);
        if (extension != null)
        {
            for (String fileExt : fExtensions)
            {
                // The comparison is exact against the lowercased suffix, so an entry matches only
                // when it is stored in lower case without a "*." prefix.
                if (extension.equals(fileExt))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDescription()
    {
        return fDescription;
    }

    public String[] getPatterns()
    {
        String[] filterExtensions = new String[fExtensions.size()];
        // Pattern-mode entries are already full patterns; bare extensions get "*.", so "m" becomes
        // "*.m".
        String separator = this.fAcceptPattern ? "" : "*.";
    	for (int i = 0; i < fExtensions.size(); ++i)
        {
            filterExtensions[i] = separator + fExtensions.get(i);
        }
        return filterExtensions;
    }

    public List<String> getPlainExtension()
    {
        // Returns the stored list, not a copy.
        return fExtensions;
    }
    
    static String getExtension(File f)
    {
        String name = f.getName();
        int index = name.lastIndexOf('.');
        // Examples: "a.TXT" gives "txt"; ".bashrc" (dot at index 0), "file." and "noext" give
        // null.
        return (index > 0 && index < name.length() - 1) ? name.substring(index + 1).toLowerCase() : null;
    }

    /**
     * These static getters delegate to FileExtensionFilterUtils, so callers share one instance per
     * file type.
     */
    public static FileExtensionFilter getMFileFilter()
    {
        return FileExtensionFilterUtils.getMatlabFileFilter();
    }

    public static FileExtensionFilter getSimscapeFileFilter()
    {
        return FileExtensionFilterUtils.getSimscapeFileFilter();
    }

    public static FileExtensionFilter getMatlabProductFilter()
    {
        return FileExtensionFilterUtils.getMatlabProductFilter();
    }

    public static FileExtensionFilter getMatFileFilter()
    {
        return FileExtensionFilterUtils.getMatFileFilter();
    }

    public static FileExtensionFilter getFigFileFilter()
    {
        return FileExtensionFilterUtils.getFigFileFilter();
    }
}
