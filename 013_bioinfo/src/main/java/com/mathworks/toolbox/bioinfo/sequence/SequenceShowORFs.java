/*
 * Shows open reading frames as text in a read-only styled pane. Each frame is appended as a Frame
 * header followed by the sequence in fixed-width lines with six-digit line numbers, and the ranges
 * given by start and end index arrays are written in bold in a per-frame color. Callers first
 * register one start array and one stop array per frame with addFrameStartStops, then call
 * showORFs with the frame numbers in the same order, and showORF walks a single frame. printORFS
 * lazily builds a second pane from the last showORFs inputs, with the line width capped at 64, and
 * hands it to PrintUtility. The attribute sets, fonts and ORFColors are static, so color and font
 * changes reach every instance.
 */
package com.mathworks.toolbox.bioinfo.sequence;

import com.mathworks.mwswing.MJTextPane;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.bioinfo.util.PrintUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class SequenceShowORFs extends MJTextPane {
    private StyledDocument doc;

    /**
     * color of text of wordIndex(start codon)
     */
    static Color wordColor = Color.red;
    static Color bgColor = Color.white;
    static Color normalColor = Color.black;
    /**
     * One color per entry of the frame array passed to showORFs, picked by loop position rather
     * than frame number, so at most six frames can be shown. Static, so changeORFColors affects
     * every pane.
     */
    static Color[] ORFColors = {Color.blue, Color.red, Color.green, Color.blue, Color.red, Color.green};

    /**
     * Attributes for the Word
     */
    static SimpleAttributeSet WORDS = new SimpleAttributeSet();
    /**
     * Attributes for the Normal text
     */
    static SimpleAttributeSet NORMAL = new SimpleAttributeSet();
    /**
     * Bold attributes for on-screen ORF text; showORFs recolors this set before each frame.
     */
    static SimpleAttributeSet ORFS = new SimpleAttributeSet();
    /**
     * The PRINT_ sets mirror NORMAL and ORFS for the print pane; on systems other than Mac OS they
     * keep the base font, because resetFontOnMAC converts only ORFS and NORMAL.
     */
    static SimpleAttributeSet PRINT_NORMAL = new SimpleAttributeSet();
    static SimpleAttributeSet PRINT_ORFS = new SimpleAttributeSet();
    /**
     * Replaced by a Monospaced font on Mac OS in resetFontOnMAC, which runs in every constructor.
     */
    static Font monospaced = new Font("DialogInput", Font.PLAIN, 10);

    String seqStr = "";
    /**
     * Bases per line; each showORF call overwrites it.
     */
    int width = 64;
    /**
     * Start index and exclusive end index of each highlighted range in the frame being drawn, set
     * by showORF.
     */
    int wordIndex[];
    int stopIndex[];
    /**
     * Frame numbers from the last showORFs call; values 1 to 3 read the forward sequence and
     * values above 3 read the reverse one.
     */
    int inputFIndex[];
    int inputColumn;
    String inputSeq;
    String inputRevSeq;
    /**
     * int[] start and stop arrays, one pair per frame, filled by addFrameStartStops and read in
     * the same order as inputFIndex.
     */
    Vector frameStarts;
    Vector frameStops;
    /**
     * Set only on systems other than Mac OS, by resetFontOnMAC.
     */
    java.awt.Font pointfont;

  static {
    StyleConstants.setForeground(ORFS, wordColor);
    StyleConstants.setBackground(ORFS, bgColor);
    StyleConstants.setFontFamily(ORFS, monospaced.getFamily());
    StyleConstants.setFontSize(ORFS, monospaced.getSize());
    StyleConstants.setBold(ORFS, true);

    StyleConstants.setForeground(NORMAL, normalColor);
    StyleConstants.setBackground(NORMAL, bgColor);
    StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());
    StyleConstants.setFontSize(NORMAL, monospaced.getSize());

    StyleConstants.setForeground(PRINT_ORFS, wordColor);
    StyleConstants.setBackground(PRINT_ORFS, bgColor);
    StyleConstants.setFontFamily(PRINT_ORFS, monospaced.getFamily());
    StyleConstants.setFontSize(PRINT_ORFS, monospaced.getSize());
    StyleConstants.setBold(PRINT_ORFS, true);

    StyleConstants.setForeground(PRINT_NORMAL, normalColor);
    StyleConstants.setBackground(PRINT_NORMAL, bgColor);
    StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());
    StyleConstants.setFontSize(PRINT_NORMAL, monospaced.getSize());

  }

    /**
     * Lazily built pane used for printing; clearPrintView resets it.
     */
    private SequenceShowORFs printPanel;

    /**
     * Class constructor, initialize the doc and set the format
     */
    public SequenceShowORFs() {
        super(new DefaultStyledDocument());
        // Document the text is appended to; insertText always writes at its end.
        doc = (StyledDocument) getDocument();

        setEditable(false);
        setBackground(bgColor);
        setPreferredSize(new Dimension(530, 450));
        this.frameStarts = new Vector();
        this.frameStops = new Vector();

        resetFontOnMAC();
    }

    private void resetFontOnMAC() {
        String os = System.getProperty("os.name");
        if (os.toUpperCase().indexOf("MAC OS") > -1) {
            // Changes the static font and the shared attribute sets, so a pane created on Mac OS
            // changes the font of every existing pane.
            monospaced = new Font("Monospaced", Font.PLAIN, 10);
            StyleConstants.setFontFamily(ORFS, monospaced.getFamily());
            StyleConstants.setFontFamily(NORMAL, monospaced.getFamily());
            StyleConstants.setFontFamily(PRINT_ORFS, monospaced.getFamily());
            StyleConstants.setFontFamily(PRINT_NORMAL, monospaced.getFamily());
        } else {
            // Converts the point-size font with FontPrefs and applies its family and size to the
            // screen sets only.
            pointfont = FontPrefs.convertPointToJavaFont(monospaced);
            StyleConstants.setFontFamily(ORFS, pointfont.getFamily());
            StyleConstants.setFontSize(ORFS, pointfont.getSize());
            StyleConstants.setFontFamily(NORMAL, pointfont.getFamily());
            StyleConstants.setFontSize(NORMAL, pointfont.getSize());
        }
    }

    public void addFrameStartStops(int[] wordIndex, int[] stopIndex) {
        // Appends; the n-th call supplies the arrays for the n-th entry of the frame array later
        // passed to showORFs.
        this.frameStarts.addElement(wordIndex);
        this.frameStops.addElement(stopIndex);
    }

    public void changeORFColors(Color color, int ind) {
        // Indices past the six colors are ignored; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (ind < this.ORFColors.length) {
            this.ORFColors[ind] = color;
        }
    }


    public void showORFs(String inputSeq, String inputRevSeq, int[] inputFIndex,
                          int inputColumn) {

        this.inputFIndex = inputFIndex;
        this.inputColumn = inputColumn;
        this.inputSeq = inputSeq;
        this.inputRevSeq = inputRevSeq;
        int[] frameWordIndex, frameStopIndex;
        // Needs at least inputFIndex.length registered start/stop pairs and at most six frames,
        // otherwise elementAt or ORFColors throws.
        for (int i = 0; i < this.inputFIndex.length; i++) {
            frameWordIndex = (int[]) this.frameStarts.elementAt(i);
            frameStopIndex = (int[]) this.frameStops.elementAt(i);
            changeStyle(ORFS, ORFColors[i]);
            // Frame numbers 4, 5 and 6 use the reverse sequence and are labelled -1, -2 and -3 (3
            // minus the number).
            if (this.inputFIndex[i] > 3) {

                showORF(this.inputRevSeq, frameWordIndex, frameStopIndex,
                        3 - this.inputFIndex[i], this.inputColumn, ORFS, NORMAL);
            } else {
                showORF(this.inputSeq, frameWordIndex, frameStopIndex,
                        this.inputFIndex[i], this.inputColumn, ORFS, NORMAL);
            }
        }
    }

    public void printORFs(String inputSeq, String inputRevSeq, int[] inputFIndex,
                         int inputColumn, Vector frameStarts, Vector frameStops) {

        this.inputFIndex = inputFIndex;
        // Caps the print width at 64 bases; showORFs applies no cap.
        if (inputColumn > 64) {
            this.inputColumn = 64;
        } else {
            this.inputColumn = inputColumn;
        }
        this.inputSeq = inputSeq;
        this.inputRevSeq = inputRevSeq;
        int[] frameWordIndex, frameStopIndex;

        for (int i = 0; i < this.inputFIndex.length; i++) {
            // Reads the vectors passed in rather than this pane's fields, because the print pane
            // has no frames registered.
            frameWordIndex = (int[]) frameStarts.elementAt(i);
            frameStopIndex = (int[]) frameStops.elementAt(i);
            changeStyle(PRINT_ORFS, ORFColors[i]);
			if (this.inputFIndex[i] > 3) {
            showORF(this.inputRevSeq, frameWordIndex, frameStopIndex,
                                3 - this.inputFIndex[i], this.inputColumn,  PRINT_ORFS, PRINT_NORMAL);
                    } else {
            showORF(this.inputSeq, frameWordIndex, frameStopIndex,
                                     this.inputFIndex[i], this.inputColumn,  PRINT_ORFS, PRINT_NORMAL);
                }
        }
    }

    /**
      Creates the document with above coloration info
      @param seqStr seq to get orfs from
      @param wordIndex index of first base in word
      @param stopIndex index of 1 base past last letter in word
      @param frame reading frame
      @param width line width
     */

    public void showORF(String seqStr, int[] wordIndex, int[] stopIndex, int frame, int width,
                         SimpleAttributeSet newORFS,
                         SimpleAttributeSet newNORMALS) {
        int wordBase, baseIndex0, baseIndex1, lineSize;

        this.seqStr = seqStr;
        this.wordIndex = wordIndex;
        this.stopIndex = stopIndex;
      this.width = width;
        // Estimates the pixel width of a line at 9 pixels per character for the line number,
        // spacing and bases, so width 64 gives 666; the preferred width is only ever increased.
        lineSize = (10 + this.width) * 9;
        Dimension doo = getPreferredSize();

        if (doo.width < lineSize) {
            doo.width = lineSize;
            this.setPreferredSize(doo);

        }
        // The header is written even when the sequence is empty.
        insertText("Frame " + frame + "\n\n", newNORMALS);

        if ((this.seqStr == null) || (this.seqStr.equals(""))){
            return;
        }

        baseIndex0 = 0;
        wordBase = 0;
        boolean wordFlag = false;
        lineSize = this.width;
        if (this.wordIndex.length > 0) {
            // The first boundary is the first range start; if it is above 0, the text before it is
            // plain.
            baseIndex1 = this.wordIndex[0];
        } else {
            // With no ranges, the boundary at 0 sends the first pass through case 1b, which moves
            // the boundary to the end of the string, so the whole frame is plain.
            baseIndex1 = 0;
        }

		insertText(formatLineNumber(baseIndex0+1)  + "   ", newNORMALS);
        // We step via three cases through the input string
        // (1) Its time for a new word
        // (2) Its time for a new line
        // (3) Its time for a new base pair
        //
        while (baseIndex0 < this.seqStr.length())
        {
          // Loops because the next range may start exactly where the last one ended: case 1b then
          // sets baseIndex1 back to baseIndex0, and the next pass enters case 1a. Ranges must be
          // ascending and must not overlap.
          while (baseIndex0 == baseIndex1){

          // (1) Its time for a new word
                        if ((wordBase < this.wordIndex.length) && (this.wordIndex[wordBase] == baseIndex0)) {
              // Case(1a) The start of first inframe word or an
              // inframe word on a new line
              wordFlag = true;
                            // The range length is stop minus start, so a range from 8 to 14 keeps
                            // wordFlag on up to position 14.
                            baseIndex1 = baseIndex0 + (this.stopIndex[wordBase] - this.wordIndex[wordBase]);
            }
            else
            {
              // Case(1b) the end of an inframe word of no word
              wordFlag = false;
              wordBase++;
                            if (wordBase < this.wordIndex.length)
                {
                 baseIndex1 = this.wordIndex[wordBase]; // set to start of next inframe word
                }
              else
                {
                 baseIndex1 = this.seqStr.length(); // set to end of string.
                }
            }
          }
          // lineSize holds the index where the current line ends; it starts at width and grows by
          // width at each break.
          if (baseIndex0 == lineSize){
            // (2) Its time for a new Line
            insertText("\n", newNORMALS);
            lineSize = lineSize + this.width;

			insertText(formatLineNumber(baseIndex0+1)  + "   ", newNORMALS);

          }

          // (3) Its time to set the next base pair
          // Set the textPane color changes.
          int endIndex = Math.min(lineSize, baseIndex1);
          // Each chunk ends at the nearer of the line end and the next range boundary, so colored
          // text never crosses a break: with width 10 and a range from 8 to 14, bases 8 to 10 are
          // colored, a newline and 000011 follow, then bases 10 to 14.
          if (wordFlag == true){
                        insertText(this.seqStr.substring(baseIndex0, endIndex), newORFS);
          }
          else{
                        insertText(this.seqStr.substring(baseIndex0, endIndex), newNORMALS);
          }
          // Advancing to endIndex makes the walk land exactly on each line end and each boundary,
          // which the equality tests above depend on.
          baseIndex0 = endIndex;
        }

        insertText("\n\n", newNORMALS);
        // finally scroll to end
        setEndSelection();
    }

    private void insertText(String chars, AttributeSet attr) {
        try {
            // Appends at the end; on BadLocationException the stack trace is printed and the text
            // is dropped.
            doc.insertString(doc.getLength(),chars,attr);
        }
        catch (BadLocationException ble) {ble.printStackTrace(); }

    }

    /**
       Sets the caret at the end of the document text
    */
    protected void setEndSelection() {
	     // A collapsed selection at the document end moves the caret there, which scrolls the pane
	     // to the last frame.
	     setSelectionStart(doc.getLength());
	     setSelectionEnd(doc.getLength());
    }

    /**
     * Changes the given set in place; because the sets are static, every pane sees the change.
     */
    public void changeStyle(SimpleAttributeSet newSa, Color newFg, Font newFont) {
        StyleConstants.setFontFamily(newSa, newFont.getFamily());
        StyleConstants.setFontSize(newSa, newFont.getSize());
        StyleConstants.setForeground(newSa, newFg);
    }

    public void changeStyle(SimpleAttributeSet newSa, Color newFg) {
        StyleConstants.setForeground(newSa, newFg);
    }


    public void changeWordColor(Color wordColor) {
        StyleConstants.setForeground(WORDS, wordColor);
    }


	private String formatLineNumber(int num){
		// Zero-pads to six digits; showORF passes a 1-based position, so base index 10 is printed
		// as 000011.
		DecimalFormat nf = new DecimalFormat("000000");

		return nf.format(new Integer(num));
	}

    public boolean getScrollableTracksViewportWidth() {
        // Returning false keeps the pane at its preferred width inside a scroll pane, so long
        // lines scroll horizontally instead of wrapping.
        return false;
    }


    public void createPrintView() {
        // The new pane's constructor runs resetFontOnMAC again. showORFs must have been called
        // first; otherwise inputFIndex is null and printORFs throws NullPointerException.
        this.printPanel = new SequenceShowORFs();
        this.printPanel.printORFs(inputSeq,inputRevSeq,
                            inputFIndex,
                            inputColumn, frameStarts, frameStops);
    }

    public void printORFS() {
        // Built only once; later showORFs calls are not reflected until clearPrintView resets it.
        if (printPanel == null) {
            createPrintView();
        }
        PrintUtility.printComponent(printPanel);
    }

    public void clearPrintView() {
        printPanel = null;
    }


}
