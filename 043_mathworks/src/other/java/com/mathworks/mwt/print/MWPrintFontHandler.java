package com.mathworks.mwt.print;

import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

/**
 * MWPrintFontHandler handles Java-specific font name transformation, since
 * Java uses fonts that are not generally available on all platforms.
 */
class MWPrintFontHandler 
{

    /**
     * Calculated font list
     */
    private static String[] sCalculatedFontList = null;

    /**
     * Java logical font names
     */
    private final static String[] FONT_NAMES = {
        "dialog",
        "dialoginput",
        "serif",
        "sansserif",
        "monospaced",
    };

    /**
     * Valid font index
     */
    private final static int REFERENCE_FONT_INDEX = 0;

    /**
     * Reference font name
     */
    private final static String REFERENCE_FONT = FONT_NAMES[REFERENCE_FONT_INDEX];

    /**
     * Zero index default font name array.
     */
    private static String[] sDefaultFontNames = new String[FONT_NAMES.length];

    /**
     * Zero index default font encodings array.
     */
    private static String[] sDefaultFontEncodings = new String[FONT_NAMES.length];


    /**
     * Determine whether names have been looked up in properties file.
     */
    private static boolean sNamesLookedUp = false;

    /**
     * Get the OS font name corresponding to a passed Java 'logical' font
     * name, transforming as required.
     */
    public static String getOSFontName(String javaFontName) 
    {
	// Here we handle the Java-specific mapping to the 'real' font
	// names on the current platform.
        String name = translatePureJavaToOS(javaFontName);

	// Unknown names, and logical names with no entry in the properties files, come back unchanged.
	if (name == null) {
	    // No mapping for the name.
	    return javaFontName;
	} else {
	    // Font names must be Unicode strings.
	    if (PlatformInfo.isWindows()) {
		// Windows property values may hold Java Unicode escapes. They are turned into real
		// characters here.
		return escapesToUnicode(name);
	    } else {
		return name;
	    }
	}
    }

    /**
     * Matching is case-insensitive. Names that are not logical fonts get the encoding of dialog.
     * The result may be null when no properties line supplied it, and is always null off Windows.
     */
    public static String getOSFontEncoding(String javaFontName) 
    {
	// Only for Windows, return default encoding
	if (!PlatformInfo.isWindows()) {
	    return null;
	}

	// Make sure we have the names computed.
	if (!sNamesLookedUp) {
	    readPropertiesFile();
	}

	// Return the encoding corresponding to a logical font name
	for (int ii = 0; ii < FONT_NAMES.length; ii++) {
            if (javaFontName.equalsIgnoreCase(FONT_NAMES[ii])) {
		return sDefaultFontEncodings[ii];
	    }
	}

	// Fall through, return reference (first) logical font encoding.
	return sDefaultFontEncodings[REFERENCE_FONT_INDEX];
    }

    /**
     * This method looks up the OS font name for a logical font name, as
     * read from the properties files. The country specific properties file
     * is checked first, then the language specific and finally the default
     * properties file (font.properties).
     */
    private static String translatePureJavaToOS(String logicalFont) 
    {
        if (!sNamesLookedUp) {
            readPropertiesFile();
        }
	
	// Check for the exact name of the logical font in the properties
	// file.
	for (int ii = 0; ii < FONT_NAMES.length; ii++) {
	    // Case-insensitive. A null result means either an unknown name or a logical name missing
	    // from the files.
	    if (logicalFont.equalsIgnoreCase(FONT_NAMES[ii])) {
		return sDefaultFontNames[ii];
	    }
	}
	
	// No match in lookup set.
	return null;
    }
    
    /**
     * Lookup order is font.properties.<language>_<country> (for example font.properties.en_US),
     * then font.properties.<language>, then font.properties, all in the JRE lib directory. Names
     * still missing are then taken from font.properties.
     */
    private static void readPropertiesFile()
    {
        // Get names from font.properties, only once, the first time we
        // need to print.
        if (!sNamesLookedUp) {
	    String[] defaultFontNames = new String[FONT_NAMES.length];
	    String[] defaultFontEncodings = new String[FONT_NAMES.length];
            String userLanguage = Locale.getDefault().getLanguage();
            String osLibDirName = new File(System.getProperty("java.home"), "lib").toString();
            File defaultPropertiesFile = new File(osLibDirName, "font.properties");
            File propertiesFile = defaultPropertiesFile;
            int fontNamesFound = 0;
            
            // Check for country (and language) specific properties file, if it exists
            // then use it instead of the default.
	    File countrySpecificLocaleFile = new File(osLibDirName, "font.properties." + userLanguage + "_" + Locale.getDefault().getCountry());
	    File languageSpecificClocaleFile = new File(osLibDirName, "font.properties." + userLanguage);
            if (countrySpecificLocaleFile.exists()) {
                propertiesFile = countrySpecificLocaleFile;
            }
	    else {
                if (languageSpecificClocaleFile.exists()) {
                    propertiesFile = languageSpecificClocaleFile;
                }
            }
                
            // Parse the properties file for the necessary font name data.
            if (propertiesFile.exists()) {
                BufferedReader fontPropertyReader = null;
                try {
                    fontPropertyReader = new BufferedReader(new FileReader(propertiesFile));
                    String fontProperty = null;
                    // Stops once all five names are found. For each name the first matching line
                    // wins.
                    while (fontNamesFound < FONT_NAMES.length && (fontProperty = fontPropertyReader.readLine()) != null) {
                        for (int ii = 0; ii < FONT_NAMES.length; ii++) {
                            // ensure it's not already matched, then
			    // check for a plain prefix match or a generic prefix match
                            if (defaultFontNames[ii] == null && (fontProperty.startsWith(FONT_NAMES[ii] + ".plain.0") || fontProperty.startsWith(FONT_NAMES[ii] + ".0"))) {
				// Determine name and encoding
				int encodingIndex = fontProperty.indexOf(',');
                                // Example: serif.plain.0=Abc,DEFAULT_CHARSET gives the name Abc
                                // and the encoding DEFAULT_CHARSET. The .plain.0 and .0 suffixes
                                // keep dialog from matching dialoginput lines.
                                defaultFontNames[ii] = fontProperty.substring(fontProperty.indexOf("=")+1, encodingIndex);
                                defaultFontEncodings[ii] = fontProperty.substring(encodingIndex+1);
                                fontNamesFound += 1;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // A matching line with no comma makes substring throw. This catch ends the
                    // scan of the file and keeps the names already found.
                    e.printStackTrace();
                }
                finally {
                    if (fontPropertyReader != null) {
                        try {
                              fontPropertyReader.close();
                        }
                        catch (IOException e) {
                        }
                    }
                }
            }
            
            // Continue fontPropertyFile string search, in case the necessary
            // fonts are not specified in the language (or country) properties
            // file.
            if (fontNamesFound < FONT_NAMES.length && defaultPropertiesFile.exists() && !defaultPropertiesFile.equals(propertiesFile)) {
                // Fills only names still null, so values from the locale-specific file take
                // precedence.
                BufferedReader fontPropertyReader = null;
                try {
                    fontPropertyReader = new BufferedReader(new FileReader(defaultPropertiesFile));
                    String fontProperty = null;
                    while (fontNamesFound < FONT_NAMES.length && (fontProperty = fontPropertyReader.readLine()) != null) {
                        for (int ii = 0; ii < FONT_NAMES.length; ii++) {
                            // ensure it's not already matched, then
			    // check for a plain prefix match or a generic prefix match
                            if (defaultFontNames[ii] == null && (fontProperty.startsWith(FONT_NAMES[ii] + ".plain.0") || fontProperty.startsWith(FONT_NAMES[ii] + ".0"))) {
				// Determine name and encoding
				int encodingIndex = fontProperty.indexOf(',');
                                defaultFontNames[ii] = fontProperty.substring(fontProperty.indexOf("=")+1, encodingIndex);
                                defaultFontEncodings[ii] = fontProperty.substring(encodingIndex+1);
                                fontNamesFound += 1;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (fontPropertyReader != null) {
                        try {
                              fontPropertyReader.close();
                        }
                        catch (IOException e) {
                        }
                    }
                }
            }
            // Update these static members ONLY at end.
            sDefaultFontNames = defaultFontNames;
	    sDefaultFontEncodings = defaultFontEncodings;
            // The arrays are replaced only after both passes, so they never hold a partial scan.
            // The flag is set even if reading failed, so later calls do not retry.
            sNamesLookedUp = true;
        }
    }

    /**
     * Escape Unicode characters
     */
    private static String escapesToUnicode(String string)
    {
        StringBuffer unescaped = new StringBuffer(64);

	// Make sure our name is valid
	if (string == null) {
	    // A null name falls back to the mapping for dialog.
	    string = translatePureJavaToOS(REFERENCE_FONT);
	}
	
	// Wrap it for processing
	EscapeHandler in = new EscapeHandler(new StringReader(string));

	// Substitute any escaped characters with their proper value.
	try {
	    // A malformed escape throws IOException. The catch keeps only the characters converted
	    // before it.
	    int intReadChar = in.read();
	    while (intReadChar != -1) {
		char readChar = (char)intReadChar;
		unescaped.append(readChar);
		intReadChar = in.read();
	    }
	}
	catch (IOException ioe) {
	    // eat exception
	}
	return unescaped.toString();
    }
}
