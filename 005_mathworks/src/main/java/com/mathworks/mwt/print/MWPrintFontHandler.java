package com.mathworks.mwt.print;

import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

/**
 * Helps Pure Java Fonts print under Windows by translating Sun VM
 * font names to Win32 font names using properties in the Java
 * properties file.  It also takes care of the Unicode escapes needed
 * to handle localized font names.
 */
class MWPrintFontHandler
{
    private static String[] sCalculatedFontList = null;

    /**
     * The font names (java.awt.Font names) that are translated to OS
     * names.
     */
    private static final String[] FONT_NAMES = {
        "dialog", "dialoginput", "serif", "sansserif", "monospaced"
    };

    /**
     * The index into the arrays of font names and encodings
     * containing the defaults used by ordinary Java properties
     * lookup.
     */
    private static final int    REFERENCE_FONT_INDEX = 0;
    /**
     * "dialog" supplies the encoding for names outside FONT_NAMES, and the name when
     * escapesToUnicode gets null.
     */
    private static final String REFERENCE_FONT = FONT_NAMES[REFERENCE_FONT_INDEX];
    
    // Default font names used by the ordinary lookup
    private static String[] sDefaultFontNames = new String[FONT_NAMES.length];
    
    // Default font encodings used by the ordinary lookup
    private static String[] sDefaultFontEncodings = new String[FONT_NAMES.length];

    // Whether sDefaultFontNames and sDefaultFontEncodings have been
    // initialized by the ordinary lookup
    private static boolean sNamesLookedUp = false;


    /**
     * Gets the native font name for a Java font name.
     *
     * @param name the name of the font - this should be one of
     *             "Dialog" , "DialogInput" , "SanSerif", "Serif", "Monospaced", and
     *             is case insensitive
     *
     * @return the native font name corresponding to the font name.
     * If the given font name does not match one of the valid options,
     * then the input name is returned unchanged.  */
    public static String getOSFontName(String name)
    {
        // A null result means the name is none of the five logical fonts, and the input is then
        // returned unchanged.
        String result = translatePureJavaToOS(name);
        if ((result != null)) { 
            if (PlatformInfo.isWindows()) {
                // On Windows the properties text may carry backslash-u escapes for localized
                // names, and they are decoded to real characters here.
                return escapesToUnicode(result); // printing in Unicode
            } else {
                return result;
            }
        } else {
            return name;
        }
    }

    /**
     * Gets the native font encoding for a Java font name.
     *
     * @param name the name of the font - this should be one of
     *             "Dialog" , "DialogInput" , "SanSerif", "Serif", "Monospaced", and
     *             is case insensitive
     *
     * @return the native font encoding corresponding to the font name.
     */
    public static String getOSFontEncoding(String name)
    {
        // Encodings exist only on Windows. Elsewhere callers get null and build "name,null".
        if (!PlatformInfo.isWindows()) {
            return null;
        }

        // The file is read at most once, and later calls use the cached arrays.
        if (!sNamesLookedUp) {
            readPropertiesFile();
        }
        // Scan down the array looking up the font name
        for (int i = 0; i < FONT_NAMES.length; i++) {
            // name must be non-null, and matching ignores case. Unlike getOSFontName, an unknown
            // name gets the reference font's encoding, which is itself null if "dialog" was never
            // found.
            if (name.equalsIgnoreCase(FONT_NAMES[i])) {
                return sDefaultFontEncodings[i];
            }
        }
        // If the font isn't found, default to the reference font
        return sDefaultFontEncodings[REFERENCE_FONT_INDEX];
    }

    /**
     * Translates a Java font name to an OS name.  This translation
     * uses the lib/font.properties file under java.home.
     *
     * @param name the Java name of the font - this should be one of
     *             "Dialog" , "DialogInput" , "SanSerif", "Serif", "Monospaced", and
     *             is case insensitive
     *
     * @return the String corresponding to the name.
     */
    private static String translatePureJavaToOS(String name)
    {
        // If we have not looked up the default font names using
        // the ordinary lookup, do so
        if (!sNamesLookedUp) {
            readPropertiesFile();
        }
        // Scan down the array looking up the font name
        for (int i=0; i<FONT_NAMES.length; i++) {
            if (name.equalsIgnoreCase(FONT_NAMES[i])) {
                return sDefaultFontNames[i];
            }
        }
        return null;
    }

    /**
     * Reads the font.properties file of the running JRE (preferring the
     * language and country specific versions) to find the native font
     * names and encodings for the Java font names.  The plain
     * font.properties file is used as a fallback for missing entries.
     */
    private static void readPropertiesFile()
    {
        // The flag is set only after both passes. Because exceptions are caught inside each pass,
        // a failed read still sets it and the file is never read again.
        if (!sNamesLookedUp)
        {
            String[] result = new String[FONT_NAMES.length];
            String[] encoding = new String[FONT_NAMES.length];
            String lang = Locale.getDefault().getLanguage();
            String fileNameBase = "font.properties";
            File libDir = new File(System.getProperty("java.home"), "lib");
    
            File propFile = new File(libDir, fileNameBase);
    
            File actualFile = propFile;    // default to propFile
            File langFile = new File(libDir, fileNameBase + "." + lang);
            // For a ja_JP locale the order is font.properties.ja_JP, then font.properties.ja, then
            // font.properties.
            File tmpFile = new File(libDir, fileNameBase + "." + lang + "_" +
                                    Locale.getDefault().getCountry());
    
            // prefer the language + country specific version,
            // then the language specific version
            if (tmpFile.exists())
            {
                actualFile = tmpFile;
            }
            else if (langFile.exists())
            {
                actualFile = langFile;
            }
    
            // Read in the properties file.
            int validFonts = 0;
            if (actualFile.exists())
            {
                BufferedReader fr = null;
                // Any exception, including one from a malformed line, ends this pass. A stack
                // trace is printed and the entries found so far are kept.
                try
                {
                    // Reading stops once all five fonts are found or at end of file.
                    fr = new BufferedReader(new FileReader(actualFile));
    
                    // for each font we are looking for
                    for (String line; validFonts < FONT_NAMES.length &&
                             ((line = fr.readLine()) != null); )
                    {
                        // The null check keeps the first matching line for each font. The dot
                        // after each name stops "dialog" from matching "dialoginput" lines.
                        for (int i=0; i < FONT_NAMES.length; i++)
                        {
                            //  Look for a .0 (ISO Latin) entry first
                            if ((result[i] == null) &&
                                (line.startsWith(FONT_NAMES[i] +
                                                 ".plain.0") ||
                                 line.startsWith(FONT_NAMES[i] +
                                                 ".0")))
                            {
                                // Lines look like serif.0=Times New Roman,ANSI_CHARSET: the text
                                // between '=' and the first comma is the name, and the rest is the
                                // encoding. A line without a comma throws.
                                int index = line.indexOf(',');
                                result[i] = line.substring(line.indexOf("=") + 1,index);
                                encoding[i] = line.substring(index+1);
                                validFonts++;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    //If it fails... Output Trace Information.
                    e.printStackTrace();
                }
                finally
                {
                    if(fr != null)
                    {
                        try
                        {
                            fr.close();
                        }
                        catch(IOException ioExc)
                        {
                            //There is nothing Can be Done Here
                        }
                    }
                }
            }

            // Use the English font properties as a fallback, if we have to.
            if (validFonts < FONT_NAMES.length && propFile.exists()
                && !propFile.equals(actualFile)) {
                // This pass runs only when a locale file was used and some fonts are still
                // missing, and it fills only the null slots.
                BufferedReader fr = null;
                int fallbackFonts = 0;
                try {
                    fr = new BufferedReader(new FileReader(propFile));
                    for (String line; fallbackFonts < FONT_NAMES.length &&
                             ((line = fr.readLine()) != null); )
                    {
                        for (int i=0; i < FONT_NAMES.length; i++) {
                            //  Look for a .0 (ISO Latin) entry first
                            if ((result[i] == null) &&
                                (line.startsWith(FONT_NAMES[i] + ".plain.0")
                                 || line.startsWith(FONT_NAMES[i] + ".0")))
                            {
                                int index = line.indexOf(',');
                                result[i] = line.substring(line.indexOf("=") + 1, index);
                                encoding[i] = line.substring(index+1);
                                fallbackFonts++;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    //If it fails... Output Trace Information.
                    e.printStackTrace();
                }
                finally
                {
                    if(fr != null)
                    {
                        try
                        {
                            fr.close();
                        }
                        catch(IOException ioExc)
                        {
                            //There is nothing Can be Done Here
                        }
                    }
                }
            } 
            // Fonts found in neither file stay null, so their names fall back to the input name
            // and their encodings to null.
            sDefaultFontNames = result;
            sDefaultFontEncodings = encoding;
            sNamesLookedUp = true;
        }
    }
    
    /**
     * Decodes escapes in a native name. A null name is first replaced by the reference font's
     * name.
     */
    private static String escapesToUnicode(String s)
    {
        StringBuffer buf = new StringBuffer(64);

        // when no name is given fall back to the reference font
        if (s == null) {
            s = translatePureJavaToOS(FONT_NAMES[REFERENCE_FONT_INDEX]);
        }

        EscapeHandler reader = new EscapeHandler(new StringReader(s));

        try {
            for (int c = reader.read(); c != -1; c = reader.read())
            {
                buf.append((char) c);
            }
        }
        catch (IOException e) {}
        
        // A malformed escape throws from read, which ends the loop, so only the characters decoded
        // before it are returned.
        return buf.toString();
    }
}
