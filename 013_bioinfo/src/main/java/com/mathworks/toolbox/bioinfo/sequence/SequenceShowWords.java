/*
 * Renders a sequence into a read-only styled text pane as fixed-width lines, each prefixed by a
 * six-digit 1-based position, and draws the spans given by parallel start and end index arrays in
 * the word style. displayWords and printWords both feed showWords. showWords only appends runs of
 * text through insertText, switching style at each span boundary and breaking lines every width
 * characters. The four attribute sets and the font are static, so color and font changes made
 * through any instance reach all of them. For printing, createPrintView replays the last shown
 * data into a separate cached pane, which printWords hands to PrintUtility and clearPrintView
 * discards.
 */
package com.mathworks.toolbox.bioinfo.sequence;

import com.mathworks.mwswing.MJTextPane;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.bioinfo.util.PrintUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Text pane that displays a sequence split into numbered lines, with the
 * given words highlighted.
 */
public class SequenceShowWords  extends MJTextPane{

    private StyledDocument doc;
    static Color wordColor = Color.red;
    static Color bgColor = Color.white;
    static Color normalColor = Color.black;
    
    /**
     * These sets are static and shared by all instances; the color constructor, changeStyle and
     * changeWordColor change these same objects in place.
     */
    static SimpleAttributeSet WORDS = new SimpleAttributeSet();
    static SimpleAttributeSet NORMAL = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_NORMAL = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_WORDS = new SimpleAttributeSet();
    static Font monospaced = new Font("DialogInput", Font.PLAIN,10);
    /**
     * These hold the last data passed to showWords, so createPrintView can replay it into the
     * print pane.
     */
    String seqStr = "";
    int width = 64;
    int[] wordIndex;
    int[] stopIndex;
    Font pointFont;
    Color inputColor;

    /**
     * This is the cached print copy, built lazily by printWords and dropped by clearPrintView.
     */
    private SequenceShowWords printPanel;
    

    static {
        // Create a set of attribute for words.
        StyleConstants.setForeground(WORDS, wordColor);
        StyleConstants.setBackground(WORDS, bgColor);
        StyleConstants.setFontFamily(WORDS, monospaced.getFamily());
        StyleConstants.setFontSize(WORDS, monospaced.getSize());
        StyleConstants.setBold(WORDS, true);


        // Create a set of attribute for normal text.
        StyleConstants.setForeground(NORMAL, normalColor);
        StyleConstants.setBackground(NORMAL, bgColor);
        StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());
        StyleConstants.setFontSize(NORMAL, monospaced.getSize());
        
        // Create a set of attribute for print words.
        StyleConstants.setForeground(PRINT_WORDS, wordColor);
        StyleConstants.setBackground(PRINT_WORDS, bgColor);
        StyleConstants.setFontFamily(PRINT_WORDS, monospaced.getFamily());
        StyleConstants.setFontSize(PRINT_WORDS, monospaced.getSize());
        StyleConstants.setBold(PRINT_WORDS, true);

        // Create a set of attribute for printing normal text.
        StyleConstants.setForeground(PRINT_NORMAL, normalColor);
        StyleConstants.setBackground(PRINT_NORMAL, bgColor);
        StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());
        StyleConstants.setFontSize(PRINT_NORMAL, monospaced.getSize());
    }
    
    public SequenceShowWords() {
       super(new DefaultStyledDocument());
       this.doc = (StyledDocument)getDocument();
       setEditable(false);
       setBackground(bgColor);
    }
    
    /**
     * This constructor builds the on-screen view: it sets the word color on the shared WORDS set
     * and adjusts fonts, which the no-argument constructor used for the print copy does not do.
     */
    public SequenceShowWords(Color inputColor) {
        this();
        setPreferredSize(new Dimension(530, 450));
     
        this.inputColor = inputColor;
        changeStyle(WORDS, this.inputColor);
        resetFontOnMAC();
    }
        
    /**
     * This changes static state, so it alters every instance's styles. On Mac only the family is
     * swapped and the size stays 10; elsewhere WORDS and NORMAL take the family and size of the
     * point-converted font, while the print sets keep the original font.
     */
    private void resetFontOnMAC() {
        // use a monospaced font on mac, point-converted font elsewhere
        String PlatformName = System.getProperty("os.name"); // get the current platform name
        if (PlatformName.toUpperCase().indexOf("MAC OS") > -1) {
            monospaced = new Font("Monospaced", Font.PLAIN, 10);
            StyleConstants.setFontFamily(WORDS, monospaced.getFamily());
            StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());

            StyleConstants.setFontFamily(PRINT_WORDS, monospaced.getFamily());
            StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());
        } else {
            pointFont = FontPrefs.convertPointToJavaFont(monospaced);
            StyleConstants.setFontFamily(WORDS, pointFont.getFamily());
            StyleConstants.setFontSize(WORDS, pointFont.getSize());

            StyleConstants.setFontFamily(NORMAL, pointFont.getFamily());
            StyleConstants.setFontSize(NORMAL, pointFont.getSize());
        }
    }
    
    /**
     * Stores the inputs for later printing, then appends to the existing document without clearing
     * it. wordIndex[i] and stopIndex[i] bound span i, start inclusive and end exclusive, and spans
     * must be sorted and non-overlapping because they are visited in order. The WORDS and NORMAL
     * parameters shadow the static sets.
     */
    public void showWords(String seqStr, int wordIndex[], int stopIndex[], 
    		int width,SimpleAttributeSet WORDS, SimpleAttributeSet NORMAL) {
    	
    	this.seqStr = seqStr;
    	this.wordIndex = wordIndex;
    	this.stopIndex = stopIndex;
    	this.width = width;
    
    	// The preferred width only grows, to (10 + width) * 9 pixels; width 64 gives 666.
    	int widthIncScope = (10 + this.width) * 9;
    	Dimension prefSize = getPreferredSize();
    
		if (prefSize.width < widthIncScope)
		{
			prefSize.width = widthIncScope;
		    setPreferredSize(prefSize);
		}
		
		// Null or empty text stops here after sizing, before the index arrays are read, so they
		// may be null in that case.
		if (seqStr == null || seqStr.equals(""))
		{
			return;
		}	
		int pos = 0;
		int end = width;
		boolean isWord = false;
		int seqLength = seqStr.length();
		
		// keep track on words start/stop position
		int curWord = 0;
		
		// position of the first word in the seq.
		int nextWord = 0;
		
		// With no spans, nextWord stays 0, so at pos 0 the inner loop takes the else branch and
		// moves nextWord to the sequence length, leaving all text normal.
		if (wordIndex.length > 0) {
			nextWord = wordIndex[0];
		}
		// Insert line number of the first line
		insertText(formatLineNumber(pos+1) + "   ", NORMAL);
		setEndSelection();
		
		
		// Each pass emits one run that ends at the line end or the span boundary, whichever is
		// nearer. Trace for length 10, wordIndex {3}, stopIndex {5}: 0-3 is normal; 3-5 is a word,
		// because pos 3 matches wordIndex[0] and nextWord becomes 5; 5-10 is normal, because pos 5
		// matches no start, curWord moves past the last span and nextWord becomes 10.
		while (pos < seqStr.length()) {
			// check if reach a new word :  
			while (pos == nextWord) 
			{
			    if (curWord < wordIndex.length && wordIndex[curWord] == pos) {
			    	isWord = true;
			    	// This equals stopIndex[curWord]; curWord advances only when the span ends, in
			    	// the else branch.
			    	nextWord = wordIndex[curWord] + (stopIndex[curWord] - wordIndex[curWord]);
			    } else {
			    	isWord = false;
			        curWord += 1;
			        if (curWord < wordIndex.length) {
			        	nextWord = wordIndex[curWord];
			        } else {
				        nextWord = seqLength;
			        } 
			    }
			}//while
			
			// check if reach a new line:  
			if (pos == end) {
			    // Open a new line
		        insertText("\n", NORMAL);
			    end += width;
			    // insert line number on a new line
			    insertText(formatLineNumber(pos+1) + "   ", NORMAL);
			    setEndSelection();
			}
			// Taking the nearer boundary splits a span that crosses a line end, and isWord carries
			// over, so the rest of the span continues in the word style after the new position
			// label.
			int nextTab = Math.min(end, nextWord);
		    
			if (isWord) {
		        insertText(seqStr.substring(pos,nextTab), WORDS);
			} else {
		        insertText(seqStr.substring(pos,nextTab), NORMAL);
			}
			// keeps track on the current position in the sequence:  
			pos = nextTab;
		}//while
    }
    
    public void displayWords(String seq, int wordIndex[], int stopIndex[],
    		int width) {
    	showWords(seq, wordIndex, stopIndex, width, WORDS, NORMAL);
    }
    
    public void printWords(String seq, int wordIndex[], int stopIndex[],
    		int width) {
	   // Print copies cap lines at 64 characters, whatever the screen width is.
	   if (width > 64) {
	       width = 64;
	   }
    	showWords(seq, wordIndex, stopIndex, width, PRINT_WORDS, PRINT_NORMAL);
    }
    
   
    /**
     * Text is always appended at the document end; a BadLocationException is printed and that text
     * is dropped.
     */
    private void insertText(String str, AttributeSet attr) {
	try {
	    doc.insertString(doc.getLength(), str, attr);
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /***********************************************************************
    * Set Text Selection of panel at the end of the text.
    **********************************************************************/
    protected void setEndSelection(){
        this.setSelectionStart(doc.getLength());
        this.setSelectionEnd(doc.getLength());
    }

    /**
     * These methods change the passed set in place; when it is one of the static sets, every
     * instance sees the change.
     */
    public void changeStyle(SimpleAttributeSet attr, Color color, Font font) {
    	StyleConstants.setFontFamily(attr, font.getFamily());
    	StyleConstants.setFontSize(attr, font.getSize());
    	StyleConstants.setForeground(attr, color);
    }
    
    public void changeStyle(SimpleAttributeSet attr, Color color) {
    	StyleConstants.setForeground(attr, color);
    }
    
    public void changeWordColor(Color color) {
    	StyleConstants.setForeground(WORDS, color);	
    }
    
    public String formatLineNumber(int num) {
	// The pattern pads to six digits, so 1 becomes 000001; values above 999999 print in full.
	DecimalFormat numFormat = new DecimalFormat("000000");
	return numFormat.format(new Integer(num));
    }
    
    /**
     * Returning false keeps the pane at its preferred width, so long lines scroll horizontally
     * instead of wrapping.
     */
    public boolean getScrollableTracksViewportWidth(){
        return false;
    }
    
 public void createPrintView() {
    	// The fresh pane uses the no-argument constructor, so it skips the font adjustment and
    	// gets its width only from showWords; its word color comes from the color given to this
    	// pane's constructor.
    	printPanel = new SequenceShowWords();
        changeStyle(PRINT_WORDS,inputColor);      
    	printPanel.printWords(seqStr, wordIndex, stopIndex, width);
    } // end of createPrintView
    
    /***********************************************************************
    * Print function
    **********************************************************************/
    public void printWords(){
        // The cached copy is reused, so data shown after it was built is printed only after
        // clearPrintView.
        if (printPanel == null) {
            createPrintView();
        }
        PrintUtility.printComponent(printPanel);
    }

    /***********************************************************************
    * Clear out the resource used to print the words view.
    **********************************************************************/
    public void clearPrintView(){
        printPanel = null;
    }
    
    
} // end of class
