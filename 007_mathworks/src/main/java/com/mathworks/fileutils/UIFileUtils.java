package com.mathworks.fileutils;

import com.mathworks.util.PlatformInfo;

import java.math.BigInteger;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.ResourceBundle;

/**
 * A class containing static utility methods useful for the display and handling of file paths in the UI.
 */
public final class UIFileUtils
{
    // These characters are illegal in Windows filenames
    private static final String ILLEGAL_WIN = "\"/*:<>?\\|";

    // These characters are illegal in Unix filenames
    private static final String ILLEGAL_UNIX = "/";

    // These characters are not allowed at the beginning of a Unix filename
    private static final String ILLEGAL_STARTING_CHAR_UNIX = "\\";
    
    private UIFileUtils() {}

    /**
     * Returns the characters which are illegal in filenames on the current platform.
     *
     * @return The set of illegal characters
     */
    public static  String getInvalidCharacters()
    {
        if (PlatformInfo.isWindows()) {
            return ILLEGAL_WIN;
        } else  {
            return ILLEGAL_UNIX;
        }
    }

    /**
     * Returns the characters which are illegal at the beginning of a filename on the current platform.
     */
    public static String getInvalidStartingCharacters()
    {
        if (PlatformInfo.isWindows()) {
            return "";
        } else {
            return ILLEGAL_STARTING_CHAR_UNIX;
        }
    }

    /**
     * Returns an error message corresponding to the OS which is asserting the invalidity of characters in the filenames
     *
     * @return the error message
     */
    public static String getErrorMessageForFileNameWithInvalidCharacters() {
        if (PlatformInfo.isWindows()) {
            return sRes.getString("error.invalidchar.win");
        } else {
            return sRes.getString("error.invalidchar.unix");
        }
    }


    /**
     * Checks for each character if it is valid in the current OS
     */
    public static String validateNameChars(String newName) {
        // Returns null when the name is acceptable and a localized message otherwise. A null name
        // throws, and a platform that is neither Windows nor Unix skips every check.
        String illegalChars;
        if (PlatformInfo.isWindows()) {
            illegalChars = ILLEGAL_WIN;
            for (int i=0; i<newName.length(); i++) {
                if (illegalChars.indexOf(newName.charAt(i)) >= 0) {
                    return sRes.getString("error.invalidchar.win");
                }
            }
        } else if (PlatformInfo.isUnix()) {
            // '/' may appear nowhere, but a backslash is rejected only in the first position, so
            // "a\b" passes while "\ab" fails.
            if (newName.contains(ILLEGAL_UNIX) || newName.startsWith(ILLEGAL_STARTING_CHAR_UNIX)) {
                return sRes.getString("error.invalidchar.unix");
            }

            // A fresh encoder per call, because a CharsetEncoder keeps state and must not be
            // shared across threads. Lone surrogate chars make canEncode false.
            CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder();
            if (!encoder.canEncode(newName)) {
                return sRes.getString("error.cannotEncode.unix");
            }
        }

        return null;
    }

    /**
     * Compares two file names to each other for the purposes of alphabetical presentation on a screen.
     * This is superior to String.compareTo() for several reasons.  It's superior to ANY pure
     * string comparison method such as case-insensitive compareTo, Collator, etc, because such method
     * simply sorts "9.doc" before "10.doc", since '9' < '1'.
     * Then the files will be displayed as "10.doc, 2.doc, 3.doc, ... 9.doc".
     * One fix/solution is to parse the number in front of ".doc" and compare them numerically, not as strings.
     *
     * This method solves THIS problem.  It is very common for people to have documents with generic names like
     * "1.doc", "2.doc", etc.  We want to sort those in ascending numerical order.
     *
     * If the file names are equal, it returns 0.
     * It compares the string token-by-token.  Each token is EITHER a dot, a run of digits or a run of non-digits.
     * If tokens T1 and T2 are both numeric (each made of only digits), it compares them numerically.
     * If one is numeric and the other is alphabetic, the numeric goes FIRST.
     * Otherwise, it compares them with the default Collator.
     * If T1 is a shorter match of T2, it is first. Hence, "Test.doc" < "Test text.doc".
     *
     * @param s1 The first file name to compare
     * @param s2 The second file name to compare
     * @return int The result of comparison, as returned by String.compareTo()
     * @see String#compareTo
     */
    public static int compareFileNamesForDisplay(String s1, String s2) {
        // Identical names return at once and skip the tokenizing.
        if (s1.compareTo(s2)==0) {
            return 0;
        }
        int result;
        NameTokenizer t1 = new NameTokenizer(s1);
        NameTokenizer t2 = new NameTokenizer(s2);
        while (t1.hasMoreTokens() && t2.hasMoreTokens()) {
            String tok1 = t1.nextToken();
            String tok2 = t2.nextToken();

            if (t1.isCurrentTokenNumeric() && t2.isCurrentTokenNumeric()) {
                // Digit runs can be longer than a long holds, so they are parsed without a size
                // limit. "9" < "10", and "01" equals "1" here.
                result = new BigInteger(tok1).compareTo(new BigInteger(tok2)); // safer than comparing as Strings
            } else if (t1.isCurrentTokenNumeric() && t2.isCurrentTokenAlphabetic()) {
                result = -1;  // numeric first!
            } else if (t1.isCurrentTokenAlphabetic() && t2.isCurrentTokenNumeric()) {
                result = 1;  // numeric first!
            } else {
                // Reached whenever either token is neither numeric nor alphabetic, e.g. "." or a
                // run starting with '_' or a space. Those are compared as text.
                Collator collator = Collator.getInstance();
                result = collator.compare(tok1, tok2);
            }
            if (result != 0) {
                return result;
            }
        }
        // we ran out of tokens in one string, or both.
        if (!t1.hasMoreTokens() && !t2.hasMoreTokens()) {
            // all tokens compared equal, e.g. "01" and "1"; keep the ordering consistent
            return s1.compareTo(s2);
        }
        // Every paired token matched, so the name with tokens left sorts last, e.g. "a1" < "a1b".
        return (t1.hasMoreTokens() ? 1 : -1);
    }

    /**
     * An internal class to tokenize a string into alphabetic-token and numeric-tokens.
     * For example, "7char19na.doc" decomposes to
     *      [numeric]"7", [alphabetic]"char", [numeric] "19", [alphabetic]"na", [neither]".", [alphabetic]"doc".
     * Orders between numeric tokens are determined numerically;
     * between alphabetic tokens, alphabetically.
     * If one is numeric and the other is alphabetic, the numeric goes FIRST.
     */
    private static class NameTokenizer {
        private final char[] fText;
        private boolean fCurrentTokenNumeric;
        private boolean fCurrentTokenAlphabetic;

          // points to the BEGINNING of the current token
        private int fPosition;

        NameTokenizer(String text) {
            fText = text.toCharArray();
        }

        boolean hasMoreTokens() {
            return fPosition < fText.length;
        }

        /**
         * Call only while hasMoreTokens() is true, or the array index fails. Each token is a
         * single '.', a digit run or a non-digit run without dots.
         */
        String nextToken() {
            // Each call to nextToken advances the object's position to the
            // beginning of the subject string of the next token

            // Return the dot first
            if (fText[fPosition] == '.')
            {
                fCurrentTokenNumeric = false;
                fCurrentTokenAlphabetic = false;
                fPosition++;
                return ".";
            }
            
            // The kind is fixed by the first char only, so "ab-c" counts as alphabetic while "-ab"
            // is neither.
            fCurrentTokenNumeric = Character.isDigit(fText[fPosition]);
            fCurrentTokenAlphabetic = Character.isAlphabetic(fText[fPosition]);

            int index = fPosition;

            // The first char is always taken, so each call consumes at least one char and the
            // caller's loop ends.
            while (index < fText.length) {
                // after the first char, stop at a dot or where digits and non-digits switch
                if (index > fPosition &&
                    (fText[index]=='.' || fCurrentTokenNumeric ^ Character.isDigit(fText[index]))) {

                    break;
                }
                index++;
            }

            // Extracting the token
            String token = new String(fText, fPosition, index - fPosition);
            fPosition = index;
            return token;
        }

        boolean isCurrentTokenNumeric() {
            return fCurrentTokenNumeric;
        }

        boolean isCurrentTokenAlphabetic() {
            return fCurrentTokenAlphabetic;
        }
    }


    /**
     * Used by the validation and message methods. A missing bundle fails when the class
     * initializes.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.explorer_resources.resources.RES_UIFileUtils");
}
