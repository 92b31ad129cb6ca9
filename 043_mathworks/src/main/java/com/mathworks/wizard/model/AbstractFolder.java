/*
 * Cleans up and checks folder paths that a user types, then hands them to subclass hooks. Each
 * public entry point runs the raw text through scrubPath first, so subclasses only ever see the
 * scrubbed form. setPath also rejects control or non-ASCII characters, any of the listed
 * characters, and a final folder named "private", throwing MalformedPathException with text from
 * the resource bundle. Free space is measured on the nearest ancestor that exists. The class keeps
 * no state of its own beyond static constants; subclasses hold whatever path they store.
 */
package com.mathworks.wizard.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.apache.commons.io.FileSystemUtils;

/**
 * Base class for Folder implementations.
 */
public abstract class AbstractFolder implements Folder {
    /**
     * Loaded once when the class initializes; the keys folder.invalid and folder.nonenglish must
     * exist in this bundle, or getString throws MissingResourceException when a bad path is
     * rejected.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.mathworks.wizard.resources.RES_Wizard_notranslation");
    /**
     * Human-readable form of INVALID_CHARS that goes into the error message; both name the same
     * four characters, and the message only stays accurate while they match.
     */
    private static final String INVALID_CHARS_STRING = "'+', '@', ''', '!'";
    private static final String[] INVALID_CHARS = { "+", "@", "'", "!" };

    /**
     * Called only from setPath, after the path has been scrubbed and both character checks have
     * passed.
     */
    protected abstract void set(final String scrubbedPath)
        throws MalformedPathException, FileNotFoundException, FolderAccessException;

    protected abstract void create(String scrubbedPath) throws FolderAccessException;

    protected abstract long getSpaceRequired(final String scrubbedPath);

    /**
     * Order matters: checks run on the scrubbed text, and the non-English check comes first, so a
     * path with both kinds of problem reports the non-English message. On Windows, ` "D:work" `
     * with its surrounding quotes and spaces becomes D:\work\ before it is checked.
     */
    public final void setPath(final String path)
        throws MalformedPathException, FileNotFoundException, FolderAccessException {
        final String scrubbedPath = scrubPath(path);

        checkPathForNonEnglishCharacters(scrubbedPath);

        checkPathForInvalidCharacters(scrubbedPath);

        set(scrubbedPath);
    }

    /**
     * Scrubs the path but skips the character checks that setPath applies.
     */
    public final void createFolderForPath(final String path) throws FolderAccessException {
        create(scrubPath(path));
    }

    public final long getSpaceRequiredForPath(final String path) {
        return getSpaceRequired(scrubPath(path));
    }

    /**
     * Result is in megabytes: freeSpaceKb returns kilobytes and integer division by 1024
     * truncates, so 2047 KB gives 1. It returns 0 without querying when no ancestor exists.
     */
    public final long getSpaceAvailableForPath(final String path) throws IOException {
        final String existingParentFolder = getExistingParentFolderForPath(path);

        if (existingParentFolder.length() == 0)
            return 0;

        return FileSystemUtils.freeSpaceKb(existingParentFolder) / 1024;
    }

    /**
     * Walks up through getParentFile until a folder exists and returns its absolute path. A
     * relative path such as foo/bar/ whose foo does not exist runs out of parents and yields "".
     */
    public final String getExistingParentFolderForPath(final String path) {
        final String scrubbedPath = scrubPath(path);
        File folder = new File(scrubbedPath);

        while( folder != null && !folder.exists() ) {
            folder = folder.getParentFile();
        }

        return (folder != null) ? folder.getAbsolutePath() : "";
    }

    /**
     * Scrub input path with following rules:
     * <ol>
     * <li>Remove leading and trailing whitespace.</li>
     * <li>Replace double / with single /.</li>
     * <li>Remove a leading and trailing ".</li>
     * <li>Add / to end of path if not already present, trimming whitespace before it.</li>
     * <li>Insert / after a drive letter colon if missing.</li>
     * </ol>
     *
     * @param path input
     * @return scrubbed path
     */
    private static String scrubPath(final String path) {
        // On Windows this is the backslash, elsewhere '/', so every scrubbing step is
        // platform-dependent.
        char separatorChar = File.separatorChar;
        String scrubbed = path.trim();
        scrubbed = removeDoubleSeparatorsWithSingleSeparators(separatorChar, scrubbed);
        scrubbed = removeLeadingAndTrailingDoubleQuotes(scrubbed);
        scrubbed = ensureTrailingSlashAndTrimSpaceBeforeLastSlash(separatorChar, scrubbed);
        scrubbed = ensureSlashFollowsColon(separatorChar, scrubbed);
        return scrubbed;
    }

    /**
     * Only a string longer than two characters whose second character is ':' is touched; either
     * separator after the colon is accepted. For example, D:data\ becomes D:\data\.
     */
    private static String ensureSlashFollowsColon(char separatorChar, String scrubbed) {
        if(scrubbed.length() > 2) {
            if(scrubbed.charAt(1) == ':') { //scrubbed is 'C:...'
                if(scrubbed.charAt(2) != separatorChar && scrubbed.charAt(2) != '/') { //scrubbed is not 'C:/...'
                    scrubbed = scrubbed.substring(0, 2) + File.separator + scrubbed.substring(2);
                }
            }
        }
        return scrubbed;
    }

    /**
     * An empty string stays empty, with no separator added. Only whitespace directly before an
     * existing trailing separator is trimmed, so C:\foo \ becomes C:\foo\.
     */
    private static String ensureTrailingSlashAndTrimSpaceBeforeLastSlash(char separatorChar, String path) {
        String scrubbed = path.trim();
        int length = scrubbed.length();
        if( length > 0 ) {
            int lastCharacterIndex = length - 1;
            String lastCharacter = File.separator;
            if( scrubbed.charAt(lastCharacterIndex) != separatorChar ) {
                // Ensure trailing separator
                scrubbed += lastCharacter;
            } else {
                // Ensure no whitespace before trailing separator
                String characters = scrubbed.substring(0, lastCharacterIndex);
                characters = characters.trim();
                scrubbed = characters + lastCharacter;
            }
        }

        return scrubbed;
    }

    /**
     * Strips exactly one pair, and only when the string both starts and ends with a quote.
     */
    private static String removeLeadingAndTrailingDoubleQuotes(String scrubbed) {
        if (scrubbed.startsWith("\"") && scrubbed.endsWith("\"")) {
            scrubbed = scrubbed.substring(1, scrubbed.length()-1);
        }
        return scrubbed;
    }

    /**
     * Deletes one separator per pass and searches again, so a\\\b shrinks to a\\b and then to a\b.
     * The loop requires index > 0, so when the first doubled separator is at the very start, the
     * string is returned unchanged.
     */
    private static String removeDoubleSeparatorsWithSingleSeparators(char separatorChar, String scrubbed) {
        char previousCharacter;
        char nextCharacter;
        String doubleCharacters = File.separator + File.separator;
        int index = scrubbed.indexOf(doubleCharacters);
        while( index > 0 ) {
            StringBuffer buffer = new StringBuffer(scrubbed);
            previousCharacter = buffer.charAt(index);
            nextCharacter = buffer.charAt(index + 1);

            if( (previousCharacter == separatorChar) && (nextCharacter == separatorChar) ) {
                buffer = buffer.deleteCharAt(index);
            }

            scrubbed = buffer.toString();
            index = scrubbed.indexOf(doubleCharacters);
        }

        return scrubbed;
    }

    /**
     * Tests the lowercased canonical path, so case does not matter for the "private" rule. If
     * canonicalization throws, the absolute path is tested instead, so the rejected characters
     * are still caught. INVALID_CHARS_STRING goes in as a format argument, so its
     * quotes are not read as MessageFormat syntax.
     */
    private static void checkPathForInvalidCharacters(String scrubbed) throws MalformedPathException {
        File path = new File(scrubbed);
        String canonicalPath;
        try {
            canonicalPath = path.getCanonicalPath();
        } catch (Exception e) {
            canonicalPath = path.getAbsolutePath();
        }

        if (!validPathChars(canonicalPath.toLowerCase())) {
            final String message = bundle.getString("folder.invalid");
            Object[] messageArguments = {INVALID_CHARS_STRING};
            MessageFormat formatter = new MessageFormat(message);
            throw new MalformedPathException( formatter.format(messageArguments) );
        }
    }

    /**
     * The first character outside printable ASCII throws; tabs and accented letters are both
     * rejected.
     */
    private static void checkPathForNonEnglishCharacters(String scrubbed) throws MalformedPathException {
        for (int i = 0; i < scrubbed.length(); ++i) {
            if (isNonEnglishCharacter(scrubbed.charAt(i))) {
                final String message = bundle.getString("folder.nonenglish");
                throw new MalformedPathException(message);
            }
        }
    }

    private static boolean isNonEnglishCharacter(char character) {
        return (character < 32) || (character > 126);
    }

    /**
     * A canonical path carries no trailing separator, so C:\Apps\Private\ is tested as
     * c:\apps\private and rejected. C:\private\x and C:\myprivate pass, because only a final
     * segment named exactly private is matched.
     */
    private static boolean validPathChars( final String pathname ) {
        for( String chars: INVALID_CHARS ) {
            if( pathname.contains( chars ) ) {
                return false;
            }
        }

        return !pathname.endsWith( File.separator + "private" );
    }
}
