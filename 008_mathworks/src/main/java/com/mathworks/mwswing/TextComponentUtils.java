/*
 * Finds the identifier around a position in a Swing Document, optionally a dot-joined path such as
 * foo.bar when onlyLoadablePaths is set. A lookup finds the left bound with
 * getLeftPositionOfIdentifier, then extends right. getFullIdentifierTill extends over identifier
 * characters only, while getFullIdentifierAt also crosses single periods; the span then goes to
 * getValidIdentifier for checking. The scans share the static sWasPeriod flag, which both
 * full-identifier methods reset before returning. A BadLocationException is logged and yields a
 * FullIdentifier holding null and -1 offsets, or null from the String-returning methods.
 */
package com.mathworks.mwswing;

import com.mathworks.util.Log;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;

public class TextComponentUtils
{
    /**
     * Both patterns require an ASCII letter first, then ASCII letters, digits or underscores. The
     * second, tried only with onlyLoadablePaths, accepts dot-joined names such as foo.bar and
     * would also match empty text, which getValidIdentifier excludes by its length check.
     */
    private static final String MATLAB_IDENTIFIER_REGEXP = "[A-Za-z][A-Za-z0-9_]*";
    private static final String MATLAB_IDENTIFIERS_WITH_PERIODS_REGEXP = "([A-Za-z][A-Za-z0-9_]*\\.[A-Za-z][A-Za-z0-9_]*)*";

    /**
     * True just after a scan passes a period, so a second period in a row ends the scan; static,
     * so it is shared by all calls.
     */
    private static boolean sWasPeriod = false;

    private TextComponentUtils()
    {
    }

    public static String getIdentifierAtCaret(JTextComponent text, boolean onlyLoadablePaths)
    {
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }

        return TextComponentUtils.getIdentifierAt(text, text.getCaretPosition(), onlyLoadablePaths);
    }

    public static String getFunctionAtCaret(JTextComponent jtc, boolean onlyLoadablePaths)
    {
        Validate.notNull(jtc, "The given TextComponent cannot be null.");

        return getFunctionAt(jtc.getDocument(), jtc.getCaretPosition(), onlyLoadablePaths);
    }

    public static String getFunctionAt(JTextComponent jtc, int position, boolean onlyLoadablePaths)
    {
        return getFunctionAt(jtc.getDocument(), position, onlyLoadablePaths);
    }

    public static String getFunctionAt(Document document, int position, boolean onlyLoadablePaths)
    {
        try {
            String identifier = null;
            // When position is not on an identifier character, such as the '(' in "disp (x" at
            // position 5, the name is taken from the nearest text to the left instead, here
            // "disp"; position 0 always goes straight to getIdentifierAt.
            if (position != 0 && !isIdentifierChar(document.getText(position, 1).charAt(0))) {
                // candidate function is preceded by whitespace, look for a preceding command name
                for (int i = position - 1; i >= 0; i--) {
                    final char ch = document.getText(i, 1).charAt(0);
                    // Stops at anything other than whitespace or '(', or at a newline so the
                    // search stays on the current line; if nothing stops it, identifier stays
                    // null.
                    if ( !(Character.isWhitespace(ch) || ch == '(') || (ch == '\n')) {
                        identifier = getIdentifierAt(document,
                                                     i + 1,
                                                     onlyLoadablePaths);
                        break;
                    }
                }
            }
            else {
                identifier = getIdentifierAt(document, position, onlyLoadablePaths);
            }

            return identifier;
        }
        catch (BadLocationException e) {
            Log.logException(e);
            return null;
        }
    }

     public static FullIdentifier getIdentifierTill(JTextComponent jtc, int position, boolean onlyLoadablePaths)
     {
         return getIdentifierTill(jtc.getDocument(), position, onlyLoadablePaths);
     }
 
 	public static FullIdentifier getIdentifierTill(Document document, int position, boolean onlyLoadablePaths)
     {
         FullIdentifier identifier =  getFullIdentifierTill(document, position, onlyLoadablePaths);
         return identifier != null ? identifier : null;
     }
     
    public static String getIdentifierAt(JTextComponent jtc, int position, boolean onlyLoadablePaths)
    {
        return getIdentifierAt(jtc.getDocument(), position, onlyLoadablePaths);
    }

    /**
     * Returns the identifier underneath the caret.  This is done by finding the left and right
     * boundaries of the identifier using position.
     * @param document - document containing a MATLAB code
     * @param position - caret position
     * @param onlyLoadablePaths - also accepts identifiers joined by periods
     * @return the identifier surrounding the caret, or null if there's no identifier at the point.
     */
    public static String getIdentifierAt(Document document, int position, boolean onlyLoadablePaths)
    {
        // left and right bound include all allowed identifiers just in case
        // we hit some garbage like foo.@bar, foo.+bar, foo.{bar}, etc.
        FullIdentifier identifier = getFullIdentifierAt(document, position, onlyLoadablePaths);

        return identifier != null ? identifier.getIdentifier() : null;
    }

   
    /**
     * Start is inclusive and end exclusive; a failed lookup gives a null identifier with both
     * offsets -1.
     */
    public static class FullIdentifier
    {
        private final String fIdentifier;
        private final int fStartPosition;
        private final int fEndPosition;

        public FullIdentifier(String identifier, int startPosition, int endPosition)
        {
            fIdentifier = identifier;
            fStartPosition = startPosition;
            fEndPosition = endPosition;
        }

        public String getIdentifier()
        {
            return fIdentifier;
        }
        
        public int getStartPosition()
        {
        	return fStartPosition;
        }

        public int getEndPosition()
        {
        	return fEndPosition;
        }
    }
    
    /**
     * Unlike getFullIdentifierAt, the right scan takes no periods, so the result stops at the end
     * of position's own segment. For example, in "foo.bar.baz" at position 7 with
     * onlyLoadablePaths set, the left scan reaches 0 and the right scan stops on the '.', giving
     * "foo.bar".
     */
    public static FullIdentifier getFullIdentifierTill(Document document,
    												   int position,
    												   boolean onlyLoadablePaths)
    {
    	Validate.notNull(document, "The given Document cannot be null.");

        try {
            int leftBound = getLeftPositionOfIdentifier(document, position, onlyLoadablePaths);
            int rightBound = position;
            
            // When position is on the second of two periods, that period joins the span.
            if ( document.getText(position, 1).charAt(0) == '.' && document.getText( position-1, 1 ).charAt( 0 ) == '.' ) {
            	rightBound++;
            }
            
            for( int i = rightBound; i < document.getLength(); i++) {
            	char c = document.getText(i, 1).charAt(0);
            	if (isIdentifierChar(c)) {
	            	rightBound = i + 1;
            	} else {
            		break;
            	}
            }

            sWasPeriod = false;
            return getValidIdentifier(document, leftBound, rightBound, onlyLoadablePaths);
    		
        } catch (BadLocationException e) {
            Log.logException(e);
            return new FullIdentifier(null, -1, -1);
        }
	}

    /**
     * A period moves the right bound only once an identifier character follows it, so "foo."
     * followed by a space yields the span of "foo".
     */
    public static FullIdentifier getFullIdentifierAt(Document document, int position, boolean onlyLoadablePaths)
    {
    	Validate.notNull(document, "The given Document cannot be null.");

      try {
            int leftBound = getLeftPositionOfIdentifier(document, position, onlyLoadablePaths);
            int rightBound = position;
            for( int i = position; i < document.getLength(); i++) {
            	char c = document.getText(i, 1).charAt(0);
            	// a single period between identifiers is allowed when onlyLoadablePaths is set
            	if ((c == '.') && onlyLoadablePaths && !sWasPeriod) {
            		sWasPeriod = true;
            	} else if (isIdentifierChar(c)) {
                    sWasPeriod = false;
                    rightBound = i + 1;
                } else {
                	break;
                }
            }
            sWasPeriod = false;
            return getValidIdentifier(document, leftBound, rightBound, onlyLoadablePaths);
        } 
        catch (BadLocationException e) {
            Log.logException(e);
            return new FullIdentifier(null, -1, -1);
        }
    }

    /**
     * Returns the leftmost identifier character reached, or position itself if there is none. With
     * onlyLoadablePaths set a single period is crossed, but in "a..b" at position 4 the second
     * period ends the scan at bound 3.
     */
    private static int getLeftPositionOfIdentifier(Document document, int position, boolean onlyLoadablePaths)
            throws BadLocationException
    {        
        int leftBound = position;
        for (int i = position - 1; i >= 0; i--) {
        	char c = document.getText(i, 1).charAt(0);
        	// a single period between identifiers is allowed when onlyLoadablePaths is set
        	if ((c == '.') && onlyLoadablePaths && !sWasPeriod) {
        		sWasPeriod = true;
        	} else if (isIdentifierChar(c)) {
        		sWasPeriod = false;
        		leftBound = i;
        	} else {
            	break;
            }
        }
        return leftBound;
    }

    /**
     * Accepts any Unicode letter or digit, which is wider than the patterns, so a scanned span
     * such as "1abc" can still be rejected by getValidIdentifier.
     */
    private static boolean isIdentifierChar(char c)
    {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Trims the span, drops one leading and one trailing period, and keeps the rest only if it is
     * non-empty and matches a pattern. The returned offsets are the scanned bounds, so they still
     * cover anything trimmed or dropped.
     */
    private static FullIdentifier getValidIdentifier(Document document, int start, int end, boolean onlyLoadablePaths)
            throws BadLocationException
    {
        String checkForValidIdentifier = document.getText(start, end - start).trim();
        // sometimes left boundary can contain "."
        String checkForInvalidCharacters = checkForValidIdentifier;
        
        checkForInvalidCharacters = checkForInvalidCharacters.replaceAll("^\\.", "");
        checkForInvalidCharacters = checkForInvalidCharacters.replaceAll("\\.$", "");

        String identifier = null;
        if (checkForInvalidCharacters.length() > 0
                && (checkForInvalidCharacters.matches(MATLAB_IDENTIFIER_REGEXP)
                ||
                (onlyLoadablePaths && checkForInvalidCharacters.matches(MATLAB_IDENTIFIERS_WITH_PERIODS_REGEXP)))) {
            identifier = checkForInvalidCharacters;
        }

        if (identifier != null) {
            return new FullIdentifier(identifier, start, end);
        }
        else {
            return new FullIdentifier(null, -1, -1);
        }
    }
}
