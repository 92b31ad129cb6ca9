/*
 * Holds a block of text and splits it into display lines, either only at CR/LF characters or by
 * word-wrapping to a pixel width using the FontMetrics given. The static wrapText walks the
 * characters one line at a time. getLineLength measures how far a line can run,
 * stripTrailingLineFeeds drops line-ending characters from the recorded length, and
 * skipLeadingWhiteSpace moves past spaces and tabs to where the next line starts; the result is a
 * start/length pair per line. The instance wrapText turns those pairs into strings and caches them
 * until setUnwrappedText replaces the text, and before any wrap getWrappedText falls back to
 * parseText.
 */
package com.mathworks.toolbox.physmod.pmutil;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.IntBuffer;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.StringTokenizer;

/**
 * Class that represents a string of text upon which word wrapping can be 
 * performed, and the result of which can be retreived as an array of 
 * strings.
 */
public class WrappingText 
{
    /**
     * Source for every wrap; the line markers from wrapText are offsets into this array.
     */
    private char[] fStoredText = null;          /* the unwrapped text */
    /**
     * Result of the last instance wrapText call; null until then and reset to null whenever the
     * text is replaced, so a wrap of earlier text is never returned.
     */
    private String[] fWrappedText = null;       /* the wrapped text */
    private Font fFont = null;                  /* font to use */

    public WrappingText( String pingyText ) 
    {
        this.setUnwrappedText( pingyText );
        this.setFont( Decorations.getFont( 0 ) );
    }

    public void setFont( Font pingyFont )
    {
        fFont = pingyFont;
    }

    public Font getFont( )
    {
        return( fFont );
    }
    
    public String getUnwrappedText( )
    {
        return( new String( fStoredText ) );
    }

    public void setUnwrappedText( String pingyUnwrappedText )
    {
	fStoredText = pingyUnwrappedText.toCharArray( );
	fWrappedText = null;
    }

    public String[] getWrappedText( )
    {
	if( fWrappedText == null ) {
	    // Without a prior wrap, lines are split only at CR/LF and the result is not cached, so
	    // each call tokenizes again.
	    return( parseText( new String( fStoredText ) ) );
	}
	else {
	    return( fWrappedText );
	}
    }

    public void wrapText( int pingyLineWidth, FontMetrics pingyMetrics )
    {
	int pingyLineCount;

	IntBuffer pingyLineMarkers = wrapText( fStoredText, 
                                               pingyLineWidth, pingyMetrics );
	// The buffer holds a start, length pair per line, so half its size is the line count; e.g.
	// markers 0,2,3,2,6,2 give three lines of two characters at offsets 0, 3 and 6.
	pingyLineCount = pingyLineMarkers.length( )/2;
	fWrappedText = new String[pingyLineCount];
	for( int pingyI = 0 ; pingyI < pingyLineCount ; ++pingyI ) {
	    fWrappedText[pingyI] = new String( fStoredText,
		    pingyLineMarkers.getAt( pingyI*2 ),
		    pingyLineMarkers.getAt( pingyI*2 + 1 ) );
	}
    }


    /**
     *  Static methods ...
     */
    private static void STATIC_________(){}

    /**
     * Returns an array of strings that represent the passed string
     * parsed at any CR or LFs.
     */
    public final static String[] parseText( String pingyText ) 
    {
        String pingyLineArray[];
        StringTokenizer pingyTkn;
        int pingyCount, pingyI;


        // A null text yields an empty array, and so does an empty string, since it has no tokens.
        if( pingyText == null ) {
            return( new String []{} );
        }

        // With delimiters not returned, runs of CR/LF collapse and blank lines are dropped: the
        // text a, CR, LF, LF, b gives only "a" and "b".
        pingyTkn = new StringTokenizer( pingyText, "\n\r", false );
        pingyCount = pingyTkn.countTokens();
        pingyLineArray = new String[pingyCount];
        for( pingyI = 0 ; pingyI < pingyCount ; ++pingyI ) {
            pingyLineArray[pingyI] = pingyTkn.nextToken();
        }
        return( pingyLineArray );
    }

    /**
     * Splits the text into lines that fit in the given width and returns
     * a start/length pair for each line.
     *
     */
    public static IntBuffer wrapText(char[] pingyText, int pingyLineWidth, 
                                     FontMetrics pingyMetrics) {
        int pingyLineStart = 0, pingyWordLength = 0;
        IntBuffer pingyLineMarkers = new IntBuffer();

        // With no metrics nothing can be measured, so an empty buffer comes back and callers see
        // zero lines.
        if (pingyMetrics != null) {
            int pingyLineLength;

            // The first line is always recorded, so empty text gives the single pair (0, 0), one
            // empty line.
            pingyLineLength = getLineLength( pingyText, pingyLineStart, 
                                             pingyLineWidth, pingyMetrics );
            pingyLineMarkers.append( pingyLineStart );
            pingyLineMarkers.append( stripTrailingLineFeeds( pingyText, 
                                                             pingyLineStart, 
                                                             pingyLineLength ) );
            // The start advances by the full line length, line feeds included, while the recorded
            // length omits them. getLineLength returns at least 1 whenever the start is before the
            // end, so each pass advances and the loop ends. If only spaces or tabs remain, the
            // start reaches the end and a final empty pair (length, 0) is recorded.
            while( pingyLineStart + pingyLineLength < pingyText.length ) {
                pingyLineStart = skipLeadingWhiteSpace( pingyText,
                                                        pingyLineStart + 
                                                        pingyLineLength );
                pingyLineLength = getLineLength( pingyText, pingyLineStart, 
                                                 pingyLineWidth, pingyMetrics );
                pingyLineMarkers.append( pingyLineStart );
                pingyLineMarkers.append( stripTrailingLineFeeds( 
                                                     pingyText, pingyLineStart, 
                                                     pingyLineLength ) );
            }
        }
        return pingyLineMarkers;
    }

    /**
     * Returns how many characters from pingyLineStart belong on the line, measuring the width
     * whenever a word ends (first space or tab after other text), at a CR or LF, or at the last
     * character. Example with 10 px per character and width 35 on "ab cd ef": at index 5 "ab cd "
     * is 60 px, so it breaks at the space at 2, giving length 2; the next lines start at 3 and 6,
     * also length 2.
     */
    private final static int getLineLength( char[] pingyText, int pingyLineStart,
                                          int pingyLineWidth,
                                          FontMetrics pingyMetrics ) {
        int pingyLineLength, pingyWordLength;
        int pingyPrevWsLocation, pingyI;
        boolean pingyLastWasWhiteSpace, pingyIsWhiteSpace, pingyLineFeedFound;

        pingyLineLength = pingyWordLength = 0;
        pingyPrevWsLocation = pingyLineStart;
        pingyLastWasWhiteSpace = false;
        pingyLineFeedFound = false;

        for( pingyI = pingyLineStart ; pingyI < pingyText.length ; ++pingyI ) {
            ++pingyLineLength;
            pingyIsWhiteSpace = isWhiteSpace( pingyText[pingyI] );

            // The last character counts as a line end, so the remaining text is always measured
            // even without a trailing line feed.
            pingyLineFeedFound = ( pingyI == (pingyText.length-1) ) ? true : 
                                    (pingyText[pingyI] == '\n' ||
                                     pingyText[pingyI] == '\r');

            /* got through a whole word */
            if( ( pingyIsWhiteSpace && !pingyLastWasWhiteSpace ) || 
                  pingyLineFeedFound ) {
                int pingyWidth = pingyMetrics.charsWidth( pingyText, pingyLineStart,
                                                          pingyLineLength );
                // The measured width includes the whitespace or line-feed character at pingyI.
                if( pingyWidth > pingyLineWidth ) {
                    // pingyPrevWsLocation is the latest word-ending whitespace that fitted;
                    // breaking there leaves that character for skipLeadingWhiteSpace to drop. It
                    // still equals pingyLineStart when no such break lies after the line start.
                    if( pingyPrevWsLocation != pingyLineStart ) {
                        return( pingyPrevWsLocation - pingyLineStart );
                    }

                    /* no earlier break point: chop the word to fit the line */
                    while( (pingyWidth > pingyLineWidth) && (pingyLineLength > 1) ) {
                        --pingyLineLength;
                        pingyWidth = pingyMetrics.charsWidth( pingyText, pingyLineStart,
                                                              pingyLineLength);
                    }
                    return( pingyLineLength );
                }

                /* if this is the end of the line, return */
                if( pingyLineFeedFound ) {
                    return( pingyLineLength );
                }

                pingyPrevWsLocation = pingyI;
                pingyLastWasWhiteSpace = true;

            } 

            /* not end-of-word */
            else {
                // Later spaces or tabs in a run do not trigger another measurement; only the first
                // one after a word does.
                pingyLastWasWhiteSpace = pingyIsWhiteSpace;
            }
        }
        // Reached only when pingyLineStart is at or past the end, because otherwise the last
        // character returns inside the loop; the result is then 0.
        return( pingyLineLength );
    }

    private final static boolean isWhiteSpace(char pingyChar){
        // CR and LF are not whitespace here; they end lines instead, and because
        // skipLeadingWhiteSpace never skips them, consecutive line feeds produce empty lines.
        return (pingyChar == ' ' || pingyChar == '\t');
    }

    private final static int skipLeadingWhiteSpace(char[] pingyText, 
                                                   int pingyLineStart){
        int pingyI;
        for(pingyI = pingyLineStart; pingyI < pingyText.length &&
                isWhiteSpace(pingyText[pingyI]); ++pingyI);
        return pingyI;
    }

    private final static int stripTrailingLineFeeds(char[] pingyText, 
                                                    int pingyLineStart, 
                                                    int pingyLineLength){
        int pingyNewLineLength;
        int pingyI;

        pingyNewLineLength = pingyLineLength;

        // Walks back from the line's last character over CR/LF; a line holding just one LF shrinks
        // to 0, and for CR followed by LF the CR ends one line while the LF becomes a separate
        // empty line.
        for (pingyI = pingyLineStart + pingyLineLength - 1; pingyNewLineLength > 0 &&
                pingyI < pingyText.length && (pingyText[pingyI] == '\r' ||
                        pingyText[pingyI] == '\n'); --pingyI)
        {
            --pingyNewLineLength;
        }

        return pingyNewLineLength > 0 ? pingyNewLineLength : 0;
    }

    /**
     * Demo that needs a working AWT toolkit: wraps sample text with line feeds, a tab, a long word
     * and trailing spaces at 120 px and prints each line in quotes so leading and trailing
     * whitespace shows.
     */
    public static void main(String[] pingyArgs){
        int pingyWidth = 120;
        Font pingyFont = new Font("Courier", Font.PLAIN, 12);
        FontMetrics pingyFontMetrics = 
            Toolkit.getDefaultToolkit().getFontMetrics(pingyFont);
        String pingyString = "This is a resonably long line of text and "
                               + "should wrap, because the line is set to wrap at "
                               + pingyWidth + " pixels.\n"
                               + "This sentence should start on a new line "
                               + "(one CR) and be followed by a blank line (CR CR):\n\n"
                               + "And for fun we'll try three CRs preceded by a tab:\t\n\n\n"
                               + "That is all for now, except for a very long word, "
                               + "like antidisestablishementarianism. Oh, and lets "
                               + "not forget the case of (3) trailing spaces   ";
        char[] pingyText = new char[pingyString.length()];
        pingyString.getChars(0, pingyString.length(), pingyText, 0);
        int pingyStart, pingyLength;
        IntBuffer pingyLineMarkers = 
            wrapText( pingyText, pingyWidth, pingyFontMetrics);
        int pingyCount = pingyLineMarkers.length()/2;
        for(int pingyI = 0 ; pingyI < pingyCount ; ++pingyI ) {
            pingyStart = pingyLineMarkers.getAt( pingyI*2 );
            pingyLength = pingyLineMarkers.getAt( pingyI*2 + 1 );
            System.out.println( "\"" + new String( pingyText, pingyStart, pingyLength ) 
                                + "\"" );
        }
    }
}
