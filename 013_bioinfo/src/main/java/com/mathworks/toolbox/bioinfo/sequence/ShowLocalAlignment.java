/*
 * Lays out a pairwise alignment in a read-only styled text pane as blocks of rows under an
 * identities line, adding positives when similar columns exist. showAlignment colors each column
 * by its match flag first, then its similar flag. It prefixes row 0 with the first position and
 * every row after row 1 with the second; positions skip gaps, and row 1 gets spaces of equal
 * width. Styles and the font are static and shared by every instance. displayAlignment and
 * printAlignment choose screen or print styles; createPrintView replays the stored data into a
 * cached copy that printAlignment sends to PrintUtility until clearPrintView drops it.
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

public class ShowLocalAlignment extends MJTextPane {

    private StyledDocument doc;
    
    static Color bgColor = Color.white;
    static Color normalColor = Color.black;
    static Color matchColor = Color.red;
    static Color simColor = Color.magenta;

    /**
     * These sets are shared by every instance; changeMatchColor and changeSimilarColor recolor
     * these same objects, so all panes change together.
     */
    static SimpleAttributeSet NORMAL = new SimpleAttributeSet();
    static SimpleAttributeSet MATCH = new SimpleAttributeSet();
    static SimpleAttributeSet SIMILAR = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_NORMAL = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_MATCH = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_SIMILAR = new SimpleAttributeSet();
    
    static Font monospaced = new Font("DialogInput", Font.PLAIN,10);
    
    int width = 64; 
    /**
     * This is the number of digits in each position label; formatStr holds that many zeros, and
     * middleSpace holds two more spaces than that.
     */
    int numOfDigi;
    String formatStr = "0";
    String middleSpace = "  ";
    /**
     * This is set only when match flags are present; with none it keeps its earlier value, which
     * is 0 on a new pane.
     */
    int alignmentLen;
    int totalMatches;
    int totalSimilar;
    String statStr = "";  
    
    /**
     * These keep the last shown alignment so createPrintView can replay it.
     */
    String[] alignmentStr;
    boolean[] alignmentMatches;
    boolean[] alignmentSimilar;
    int[] startAt;
    
    private ShowLocalAlignment printPanel;
    Font pointFont;

    static {
	// Create a set of attribute for normal text.
	StyleConstants.setForeground(NORMAL, normalColor);
	StyleConstants.setBackground(NORMAL, bgColor);
	StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());
	StyleConstants.setFontSize(NORMAL, monospaced.getSize());

	// Create a set of attribute for match.
	StyleConstants.setForeground(MATCH, matchColor);
	StyleConstants.setBackground(MATCH, bgColor);
	StyleConstants.setFontFamily(MATCH, monospaced.getFamily());
	StyleConstants.setFontSize(MATCH, monospaced.getSize());


	// Create a set of attribute for similar position.
	StyleConstants.setForeground(SIMILAR, simColor);
	StyleConstants.setBackground(SIMILAR, bgColor);
	StyleConstants.setFontFamily(SIMILAR, monospaced.getFamily());
	StyleConstants.setFontSize(SIMILAR, monospaced.getSize());


	// Create a set of attribute for printing normal text.
	StyleConstants.setForeground(PRINT_NORMAL, normalColor);
	StyleConstants.setBackground(PRINT_NORMAL, bgColor);
	StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());
	StyleConstants.setFontSize(PRINT_NORMAL, monospaced.getSize());

	// Create a set of attribute for printing match.
	StyleConstants.setForeground(PRINT_MATCH, matchColor);
	StyleConstants.setBackground(PRINT_MATCH, bgColor);
	StyleConstants.setFontFamily(PRINT_MATCH, monospaced.getFamily());
	StyleConstants.setFontSize(PRINT_MATCH, monospaced.getSize());

	// Create a set of attribute for print similar position.
	StyleConstants.setForeground(PRINT_SIMILAR, simColor);
	StyleConstants.setBackground(PRINT_SIMILAR, bgColor);
	StyleConstants.setFontFamily(PRINT_SIMILAR, monospaced.getFamily());
	StyleConstants.setFontSize(PRINT_SIMILAR, monospaced.getSize());	
    }

    public ShowLocalAlignment() {
        super(new DefaultStyledDocument());

        this.doc = (StyledDocument)getDocument();
        setEditable(false);
        setBackground(bgColor);
        // Every pane, the print copy included, runs the font adjustment.
        setPreferredSize(new Dimension(600, 450));
        resetFontOnMAC();
    }
    
    /**
     * This changes static sets, so it affects all instances. On Mac only the families change and
     * the size stays 10; elsewhere the three screen sets take the family and size of the
     * point-converted font, while the print sets keep the original.
     */
    private void resetFontOnMAC() {
        // use a monospaced font on mac, point-converted font elsewhere
        String PlatformName = System.getProperty("os.name"); // get the current platform name
        if (PlatformName.toUpperCase().indexOf("MAC OS") > -1) {
            monospaced = new Font("Monospaced", Font.PLAIN, 10);
            StyleConstants.setFontFamily(MATCH, monospaced.getFamily());
            StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());
            StyleConstants.setFontFamily(SIMILAR, monospaced.getFamily());

            StyleConstants.setFontFamily(PRINT_MATCH, monospaced.getFamily());
            StyleConstants.setFontFamily(PRINT_SIMILAR, monospaced.getFamily());
            StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());            
        } else {
            pointFont = FontPrefs.convertPointToJavaFont(monospaced);
            StyleConstants.setFontFamily(MATCH, pointFont.getFamily());
            StyleConstants.setFontSize(MATCH, pointFont.getSize());

            StyleConstants.setFontFamily(SIMILAR, pointFont.getFamily());
            StyleConstants.setFontSize(SIMILAR, pointFont.getSize());

            StyleConstants.setFontFamily(NORMAL, pointFont.getFamily());
            StyleConstants.setFontSize(NORMAL, pointFont.getSize());
        }
    }
    
    /***********************************************************************
    * Shows the alignment with specify font style.
    **********************************************************************/
    public void showAlignment(String[] alignmentStr, 
                              boolean[] alignmentMatches, 
                              boolean[] alignmentSimilar,
                              int[] startAt, int width, 
                              SimpleAttributeSet MATCH, 
                              SimpleAttributeSet SIMILAR, 
                              SimpleAttributeSet NORMAL) {

        // Output is appended to any existing text. The flag arrays are read per column up to
        // alignmentLen, startAt needs two entries, and row 2 is read for position counting, so at
        // least three rows are needed.
        this.width = width;
        this.alignmentStr= alignmentStr;
        this.alignmentMatches = alignmentMatches;
        this.alignmentSimilar = alignmentSimilar;
        this.startAt = startAt;
        
        // allocates enough space to display the whole sequence
        int widthIncScope = (10 + this.width) * 9;
		Dimension prefSize = getPreferredSize();
		if (prefSize.width < widthIncScope)
		{
		    prefSize.width = widthIncScope;
			setPreferredSize(prefSize);
		}
		
        if (this.alignmentMatches == null || this.alignmentMatches.length == 0) {
        	totalMatches = 0;
        } else {
        	totalMatches = getPositiveCount(alignmentMatches);
        	alignmentLen = this.alignmentMatches.length;
        }
        
        if (this.alignmentSimilar == null || this.alignmentSimilar.length == 0) {
        	totalSimilar = 0;
        } else {
        	totalSimilar = getPositiveCount(this.alignmentSimilar);
        }
        
        // construct stat: 1) Identities 2) Positives 
        DecimalFormat percentagePattern = new DecimalFormat("##%");
        // Positives count the similar columns plus the identical ones. For 10 columns with 6
        // matches and 2 similar, the line reads "Identities = 6/10 (60%), Positives = 8/10 (80%)";
        // with no similar column only identities appear.
        if (totalSimilar > 0) {
        	totalSimilar += totalMatches;
        	statStr = "Identities = " + totalMatches + "/"
        			  + alignmentLen + " (" + percentagePattern.format((double)totalMatches/(double)alignmentLen) + "), "
        			  + "Positives = " + totalSimilar + "/"+ alignmentLen 
        			  + " (" + percentagePattern.format((double)totalSimilar/(double)alignmentLen) + ")\n";
        } else {
        	statStr = "Identities = " + totalMatches + "/"+ alignmentLen + " (" 
        			  + percentagePattern.format((double)totalMatches/(double)alignmentLen) + ")\n";
        }
        insertText(statStr,NORMAL);
        
        // get # of digits
        numOfDigi = (int) Math.ceil(Math.log(alignmentLen + Math.max(startAt[0],startAt[1]))/Math.log(10));
        
        // prepare formating string    
        StringBuffer sb = new StringBuffer(numOfDigi);
        middleSpace = "  ";
        // This builds numOfDigi zeros for the DecimalFormat pattern while growing middleSpace by
        // one space per digit.
        for(int i =0;i< numOfDigi; i++) {
           sb.insert(i,'0');
           middleSpace = middleSpace + " ";
        }
        formatStr = sb.toString();
        
        
        
	int counter = 0;
	int EntirePos = 0;
	int end = 0;
	int pos1 = 0;
	
	// keep track on each character position in sequence 
	int charPos0 = startAt[0];
	int charPos1 = startAt[1];
	int length = alignmentLen;
	int len = 0;
	
	// The first block ends at width, or at the alignment length if that is shorter; end starts at
	// 0, so end += width sets it to width.
	if (width > length ) {
	    end = length;
	} else {
	    end += width;
	}
	// Insert sequence position
	while (EntirePos < length) {
		// loop through the sequence.
	    counter=0;
	    // Each outer pass writes one block covering columns EntirePos up to end, one line per row,
	    // followed by a blank line.
	    while (counter < alignmentStr.length) {                  
	    	pos1 = EntirePos;
	    	// no line numbers when the whole alignment fits on one line
	    	if (pos1 !=0 || end != length) {
	    		if (counter == 0) {
	    			insertText(formatLineNumber(charPos0) + "  " , NORMAL);
	    		} else if (counter == 1) {
	    			insertText(middleSpace, NORMAL);
	    		} else {
		    		insertText(formatLineNumber(charPos1) + "  " , NORMAL);
	    		}
	    	}
	    	// loop through each position of ith sequence
	    	while (pos1 < end) {
	    		// MATCH between seq1 and seq2
	    		if (alignmentMatches[pos1] == true) {	    				
	    			// A match wins over similar, and the flags are per column, so a column gets
	    			// the same color in every row, the middle row included.
	    			insertText(alignmentStr[counter].substring(pos1,pos1+1),MATCH);
			} else if (alignmentSimilar[pos1] == true) {
				insertText(alignmentStr[counter].substring(pos1,pos1+1),SIMILAR);
			}else {
				insertText(alignmentStr[counter].substring(pos1,pos1+1),NORMAL);
			}
									
			++pos1;
		}// while for each position between current and end
		insertText("\n", NORMAL);
		setEndSelection();
		++counter;
	    }// while all sequences
		
	    // This counts the block's non-gap characters in rows 0 and 2 to advance both labels, and
	    // len carries over between blocks. With start 1 and row 0 beginning "AC-G" in a 4-wide
	    // block, the next label is 4.
	    while(len < end) {
		    	
		    	if (!alignmentStr[0].substring(len,len+1).equals("-"))
		    		{
		    		   ++charPos0;
		    		}
		    	if (!alignmentStr[2].substring(len,len+1).equals("-"))
	    		{
	    		   ++charPos1;
	    		}
		    	++len;
	    }
	    // pos1 equals end here, so the next block starts where this one stopped.
	    EntirePos = pos1;
	    // The next block ends width columns later, or at the remainder; length 150 with width 64
	    // gives ends of 64, 128 and 150.
	    if (width > length - pos1) {
		end += length - pos1;
	    } else {
		end += width;
	    }
	    insertText("\n", NORMAL);
	}
    }

    // returns total number of true values in an boolean array.
    private int getPositiveCount(boolean alignmentFlags[])
    {
    	int totalPos = 0;
    	for (int pos = 0; pos < alignmentFlags.length; pos++) {
    		if (alignmentFlags[pos] ) {
    			totalPos++;
    		}
    	}
    	return totalPos;
    }
    // Insert text into object text
    private void insertText(String str, AttributeSet insAttr) {
	// Text is always appended at the document end; a BadLocationException is printed and that text
	// is dropped.
	try {
	    doc.insertString(doc.getLength(), str, insAttr);
	   
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
    }

    /***********************************************************************
    * Set Text Selection of panel at the end of the text.
    **********************************************************************/
    protected void setEndSelection(){
        setSelectionStart(doc.getLength());
        setSelectionEnd(doc.getLength());
    }

    public void changeMatchColor(Color color) {
	StyleConstants.setForeground(MATCH, color);
    }

    public void changeSimilarColor(Color color) {
	StyleConstants.setForeground(SIMILAR, color);
    }
    
    private String formatLineNumber(int num) {
	// The pattern has numOfDigi zeros, so with "000" the number 7 becomes "007"; larger numbers
	// print all their digits.
	DecimalFormat numFormat = new DecimalFormat(formatStr);
	return numFormat.format(new Integer(num));
    }

    // Display Functions
    public void displayAlignment(String[] alignmentStr,
                                 boolean alignmentMatches[],
                                 boolean alignmentSimilar[],
                                 int[] startAt, int width) {
    	
    	showAlignment(alignmentStr,alignmentMatches, alignmentSimilar,
    				  startAt, width, MATCH, SIMILAR, NORMAL);
    }

    public void printAlignment(String[] alignmentStr,
    						   boolean alignmentMatches[],
                               boolean alignmentSimilar[],
    						   int[] startAt, int width) {
    	
	   // Print copies cap blocks at 64 columns, whatever the screen width is.
	   if (width > 64) width = 64;
    	showAlignment(alignmentStr, alignmentMatches, alignmentSimilar,
    				  startAt, width, PRINT_MATCH, PRINT_SIMILAR, PRINT_NORMAL);
    }

    
    // prevent word wrapping on JTextPane
    public boolean getScrollableTracksViewportWidth(){
        return false;
    }
    
    /***********************************************************************
    * Create printable alignment view.
    **********************************************************************/
    public void createPrintView(){
        // The print copy uses the data from the last showAlignment call on this pane.
        printPanel = new ShowLocalAlignment();
        printPanel.printAlignment(alignmentStr,
                                  alignmentMatches,
                                  alignmentSimilar,
                                  startAt,
                                  width);
    } // end of createPrintView

    /***********************************************************************
    * Print function
    **********************************************************************/
    public void printAlignment(){
        // The cached copy is reused, so an alignment shown after it was built is printed only
        // after clearPrintView.
        if (printPanel == null) {
            createPrintView();
        }
        PrintUtility.printComponent(printPanel);
    }

    /***********************************************************************
    * Clear out the resource used to print the alignment view.
    **********************************************************************/
    public void clearPrintView(){
        printPanel = null;
    }
}
