/*
 * Draws a narrow gutter beside a SyntaxTextPane. It puts a short dash on each executable line and
 * a round marker on each line with a run-time or build-time breakpoint, and lets the user toggle
 * breakpoints with the mouse or an F12 action. Breakpoints live in two vectors of zero-based line
 * numbers. Each change the user makes is sent to EMLMan with the line converted to one-based,
 * while arrays loaded through the set...Array methods are stored without being sent back. Painting
 * fills a cache of executable lines, and snapping a line to the next executable one uses that
 * cache, so it only knows lines already painted.
 */
package com.mathworks.toolbox.eml;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/**
 * Registered as a document state listener elsewhere; its emlStateChanged switches the debug mode
 * and the enabled flag, then repaints.
 */
class EMLEditorBreakpointDisplay extends MJPanel implements EMLStateListener {
	// Diameter of a breakpoint marker, in pixels.
	private static final int BREAKPOINT_WIDTH = 8; 
	private static final int BREAKPOINTS_REPLY = 1;
	/**
	 * Passed to repaint(long), where it is the longest delay in milliseconds before the repaint is
	 * carried out.
	 */
	private static final int INTEREST_MESSAGE = 5;
	private static final int BREAKPOINTS_RESET = 7;
	private static final int SET_BREAKPOINT = 8;
	// Debug Breakpoint Run Mode.	
	private int fDebugMode;
	/**
	 * Besides tracking the mode, these two values are sent to EMLMan as the timing argument of
	 * every breakpoint registration.
	 */
	static final int RUN_TIME_MODE = 0;
	static final int BUILD_TIME_MODE = 1;

	private SyntaxTextPane fSyntaxPane;            
	/**
	 * Holds Integer zero-based line numbers; the setters do not check for duplicates, so a line
	 * can appear more than once.
	 */
	private Vector         fRunBreakList;
	private Vector         fBuildBreakList;          
	/**
	 * Filled only by paintComponent, so it holds just the executable lines that have been painted
	 * at least once.
	 */
	private Vector         fExecutableList;
	private boolean        fEnabled;
    private BreakpointMouser fMouser;
    /**
     * Line under the last popup-trigger press, or -1 when there is none; reset after each release
     * that hits a line.
     */
    private int              fClickLine;
    private EMLDocumentApi   fDocumentApi;

	private boolean fListeningToMatlab = true;
	private static final Color DISABLED_COLOR    = Color.gray;
	private static final Color ENABLED_COLOR     = Color.red;
	private static final Color BUILD_TIME_COLOR  = Color.blue;

	private String fLastMessage = null;
	private boolean fSaveAsUnderway = false;
	private Color fBackColor;
    private Color fForeColor;
	private Hashtable                fHashTableBreakPoints = new Hashtable();

	EMLEditorBreakpointDisplay(final SyntaxTextPane syntaxPane, final EMLDocumentApi documentApi,
							   final EMLActionManager actionMan) {
		super();
        
		fSyntaxPane = syntaxPane;
		// The gutter colours are copied once here, so it matches the line-number column as it was
		// at construction.
		fBackColor = fSyntaxPane.getLineNumberBackgroundColor();
		fForeColor = fSyntaxPane.getLineNumberForeColor();

        fDocumentApi = documentApi;
 				
		fRunBreakList = new Vector();
		fBuildBreakList = new Vector();
		fExecutableList = new Vector();

	    fMouser = new BreakpointMouser();
	    addMouseListener(fMouser);
	    addMouseMotionListener(fMouser);
        // Repaints on every caret move, so the gutter follows edits that add or remove lines.
        fSyntaxPane.addCaretListener(
            new CaretListener()
		    {
			    public void caretUpdate(final CaretEvent e)
			    {
               	    repaint(INTEREST_MESSAGE);
			    }
		    }
        );
        
	    fClickLine = -1;
	    fDebugMode = RUN_TIME_MODE;
        fEnabled   = true;
        // Runs last so the action manager gets a fully set up display when it builds the
        // breakpoint actions.
        actionMan.createBreakpointActions(this);
	}

	public Dimension getPreferredSize() {
		// The width of 14 sets the marker column: (2 + 14 - 8) / 2 gives x = 4 in paintComponent.
		return new Dimension(14, 100);
	}

	public void  emlStateChanged(final EMLStateEvent e)
	{	    		
		final EMLState state = e.state();

		// A building state selects build-time mode; every other state counts as run-time.
		if (state.isBuilding())
			fDebugMode = BUILD_TIME_MODE;
		else
			fDebugMode = RUN_TIME_MODE;				

		fEnabled = state.isDebuggable();
		repaint();
	}

	private int lineNoToY(final int lineNo) {
		return lineNo * fSyntaxPane.getLineHeight();
	}

	private int pointToLineNo(final Point p) {
      Rectangle bounds = getBounds();

      // Points outside the gutter's width map to no line.
      if (p.x < 0 || p.x >= bounds.width) {
         return -1;
      }

      final int retVal = p.y / fSyntaxPane.getLineHeight();

      if (retVal >= fSyntaxPane.getNumLines()) {
         return -1;
      }
      return retVal;
   }

	private void drawBreakpoint(final Graphics g, final int x, final int y,
                                final int lineNo) {
		// Centres the marker in the line: a 16-pixel line with width 8 gives an offset of 4.
		final int begin = y + (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH) / 2;
        
        // Markers take their colour only when the active machine is debuggable and the state is
        // runnable; otherwise every marker is gray.
        final boolean isConfigSet =
            fDocumentApi.activeMachine().isDebuggable() &&
            fDocumentApi.state().isRunnable();
            
		if (isConfigSet) {
			// A line with both kinds of breakpoint is drawn red, since the run-time check comes
			// first.
			if (breakpointAt(lineNo))
			g.setColor(ENABLED_COLOR);
			else if (buildTimeBreakpointAt(lineNo))
			g.setColor(BUILD_TIME_COLOR);
		}
		else {
			g.setColor(DISABLED_COLOR);
		}

        // Moves the marker one pixel left of the dash column, so the width 14 puts it at x = 3.
        int newx = x - 1;
		g.fillOval(newx, begin, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
		g.setColor(fForeColor);
		g.drawOval(newx, begin, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
	}

    private void drawExecutableMarkAt(final int lineNo) {
       drawExecutableMark(getGraphics(),
                          (2 + getBounds().width - BREAKPOINT_WIDTH) / 2,
                          lineNoToY(lineNo));
    }

	private void drawExecutableMark(final Graphics g, final int x, final int y) {
		// Puts the dash about halfway down the text ascent, plus two pixels.
		final int begin = y + (fSyntaxPane.getLineAscent() / 2 + 2);

		g.setColor(fForeColor);
		g.drawLine(x, begin, x + 5, begin);
	}

	boolean breakpointAt(final int lineNo) {
		// indexOf compares Integers with equals, so a fresh Integer finds a stored one of the same
		// value.
		return fRunBreakList.indexOf(new Integer(lineNo)) != -1;
	}

	boolean buildTimeBreakpointAt(final int lineNo) {
		return fBuildBreakList.indexOf(new Integer(lineNo)) != -1;
	}

	private boolean executableLineAt(final int lineNo) {

		if (lineNo <= 0 || lineNo >= fSyntaxPane.getNumLines()) 
            return false;

		try {
		    final int first = fSyntaxPane.getFirstNonWhitespace(lineNo);
			final int len   = fSyntaxPane.getLineLengthNoEOL(lineNo);

			// -1 means the line is blank or only whitespace.
			if (first == -1) 
                return false;

			// A line whose first visible character is % is a comment.
			if (fSyntaxPane.getCharAt(first) == '%') 
                return false;
			
			// Lines starting with these keywords are not executable.
			final String keywords = "else|end|for|break|continue|while|case|otherwise|persistent";
			final String lineTxt = fSyntaxPane.getLineTextNoEOL(lineNo);

            //
            // <or>                   ::=   "|"
            // <word_terminator>      ::=   "\W"
            // <white-space>          ::=   "\s"
            // <line_beginning>       ::=   "^" | "\A"
            // <line_ending>          ::=   "$" | "\Z" | "\z"
            // <word_exactly>         ::=   "\b"
            //
           final Pattern p = Pattern.compile("^\\s*(" + keywords + ")(\\W|$)");
           final Matcher m = p.matcher(lineTxt);

           if (m.find()) 
                return false;
			
		} catch (BadLocationException e) { return false; }
    
        return true;
	}

	protected void 	paintComponent(final 	Graphics grfx)
	{
		super.paintComponent(grfx);

		// Only the clip area is repainted, so the loop starts at the line holding the clip's top
		// edge.
		final Rectangle r = grfx.getClipBounds();
		grfx.setColor(fBackColor);
		grfx.fillRect(r.x, r.y, r.width, r.height);

		grfx.setFont(getFont());
		grfx.setColor(fForeColor);

		final int lineHeight = fSyntaxPane.getLineHeight();
		int firstLineNo = (int)((float)r.y / lineHeight);
		int y = firstLineNo * lineHeight;
		final int x = (2 + getWidth() - BREAKPOINT_WIDTH) / 2;

		while (y < r.y + r.height) {
			if (breakpointAt(firstLineNo) && executableLineAt(firstLineNo)) 
                drawBreakpoint(grfx, x, y, firstLineNo);
			else if (buildTimeBreakpointAt(firstLineNo) && executableLineAt(firstLineNo)) 
                drawBreakpoint(grfx, x, y, firstLineNo);
			else if (executableLineAt(firstLineNo)) 
            {
                // This is the only place the executable-line cache grows; contains prevents
                // duplicate entries when a line is repainted.
                if (!fExecutableList.contains(new Integer(firstLineNo))) 
                     fExecutableList.addElement(new Integer(firstLineNo));
				drawExecutableMark(grfx, x, y);
			}
			
			y += lineHeight;
			firstLineNo++;
		}

		// Draw a white line at the boarder between the breakpoint display 
        // and debugging display.

		grfx.setColor(Color.white);
		grfx.drawLine(0, r.y, 0, r.y+r.height);
	}
    
	// Moves a non-executable line to the next known executable line.
	private int nextExecutableLine(final int lineNo) {
		// Returns the smallest cached executable line after lineNo; with lineNo 5 and a cache of
		// {2, 9, 7} it returns 7. If no cached line follows, lineNo is returned unchanged, even if
		// it is not executable.
		if (!executableLineAt(lineNo)) {
			int best = -1;
			for (int i = 0; i < fExecutableList.size(); i++) {
				final Integer intLineNo = (Integer)fExecutableList.elementAt(i);
				if (intLineNo.intValue() > lineNo && executableLineAt(intLineNo.intValue())
						&& (best == -1 || intLineNo.intValue() < best)) 
					best = intLineNo.intValue();						
            }
			if (best != -1)
				return best;
		}
		return lineNo;
	}

	private int currY() {
	    int y;

	    try {
		// The caret's selection dot gives the line; -1 marks a failed lookup so that no toggle
		// happens.
		final int dot = fSyntaxPane.getSelectionDot();

		y = fSyntaxPane.getLineFromPos(dot);
	    } catch(BadLocationException exc) {
		    y = -1;
	    }

		if (y == -1) return y;
        
	    return nextExecutableLine(y);
	}
    
	void clearBreakpoint(final int lineNo) {
			
		// Snaps the same way setBreakpoint does, so clearing a comment line removes the breakpoint
		// that was stored on the following executable line.
		final int nLineNo = nextExecutableLine(lineNo);
		// removeElement drops only the first matching entry.
		fRunBreakList.removeElement(new Integer(nLineNo));
		// Type 0 tells EMLMan to clear; EMLMan is told even if the list held no such line.
		registerBreakpointWithEmlMan(nLineNo, 0, RUN_TIME_MODE);
	}

	void setBreakpoint(final int lineNo, final boolean prompt, final boolean buildTime) {
			
		final int nLineNo = nextExecutableLine(lineNo);
		if (buildTime) {
			fBuildBreakList.addElement(new Integer(nLineNo));	
		}else {
			fRunBreakList.addElement(new Integer(nLineNo));	
		}			
		// When prompt is false, only the local list changes; array loaders use this so data
		// received from EMLMan is not sent back.
		if (prompt) {
			if (buildTime) {
				registerBreakpointWithEmlMan(nLineNo, 1, BUILD_TIME_MODE);
			}else {
				registerBreakpointWithEmlMan(nLineNo, 1, RUN_TIME_MODE);
			}											
		}			
	}

	void toggleBreakpointForCurrentLine() {
		final int lineNo = currY();

       	if (lineNo >= 0) {
			if (breakpointAt(lineNo))
				clearBreakpoint(lineNo);
			else
				setBreakpoint(lineNo, true, false);			
		}
		repaint(INTEREST_MESSAGE);
    }

	void clearAllBreakpoints()
	{
		// Clears both lists locally, then asks EMLMan to drop every breakpoint for this document.
		fRunBreakList.removeAllElements();
		fBuildBreakList.removeAllElements();
		repaint(INTEREST_MESSAGE);
		removeAllBreakpointWithEmlMan();
	}

	void removeAllBreakpointWithEmlMan()
	{
    		EMLMan.clear_all_infer_and_runtime_breakpoints(fDocumentApi.id());
	}

	void registerBreakpointWithEmlMan(final int lineNo, final int type, final int timing)
	{
		EMLMan.register_breakpoint(fDocumentApi.id(), new Integer(lineNo + 1),
									   new Integer(type), new Integer(timing));
	}
    
	// lineNumber start from 1;
	void setBreakpointArray(final int[] brkArray, final int timing) 
	{	
		// Replaces the whole list for the given timing; a null array just empties it. Each entry
		// is one-based, so 5 is stored as 4 after snapping.
		if (timing == BUILD_TIME_MODE ) {
			fBuildBreakList.removeAllElements();
			if (brkArray != null) 
				for (int i = 0; i < brkArray.length; i++) 
					setBuildTimeBreakpoint(brkArray[i] - 1, false, true);
		}else {
			fRunBreakList.removeAllElements();
			if (brkArray != null) 
				for (int i = 0; i < brkArray.length; i++) 
					setBreakpoint(brkArray[i] - 1, false, false);	
		}
		repaint(INTEREST_MESSAGE);
    }

    // LineNumber start from 1;
	int[] getBreakpointArray() 
	{
		int[] retVal = null;
		// Returns one-based lines in insertion order; zero-based 4 comes back as 5.
		final int size = fRunBreakList.size();

		retVal = new int[size];

		for (int i = 0; i < size; i++) {
			retVal[i] = ((Integer)fRunBreakList.elementAt(i)).intValue() + 1;
		}		
		return retVal;
	}

	void clearBuildTimeBreakpoint(final int lineNo)
	{
		// Unlike clearBreakpoint, this does not snap, so lineNo must be the stored line itself.
		fBuildBreakList.removeElement(new Integer(lineNo));
		registerBreakpointWithEmlMan(lineNo, 0, BUILD_TIME_MODE);
	}

	void unRegisterBuildTimeBreakPoints()
	{
		// Sends a clear for each build-time breakpoint but keeps the local list, so
		// registerBuildTimeBreakPoints can send them again later.
		final int size = fBuildBreakList.size();
		for (int i = 0; i < size; i++) {
			registerBreakpointWithEmlMan(((Integer)fBuildBreakList.elementAt(i)).intValue(),
										 0, BUILD_TIME_MODE);
		}
	}

	void registerBuildTimeBreakPoints()
	{
		final int size = fBuildBreakList.size();
		for (int i = 0; i < size; i++) {
			registerBreakpointWithEmlMan(((Integer)fBuildBreakList.elementAt(i)).intValue(),
										 1, BUILD_TIME_MODE);
		}
	}

	void disabledRunTimeBrkpts()
	{

	}

	void setBuildTimeBreakpoint(final int lineNo, final boolean prompt, final boolean buildTime) {
    
		int nLineNo = lineNo;

		// Adjust line number to the next executable line.
		if (!executableLineAt(nLineNo))
			for (int i = 0; i < fExecutableList.size(); i++) {
				final Integer intLineNo = (Integer)fExecutableList.elementAt(i);

				// Takes the first cache entry after nLineNo in insertion order, not the smallest
				// one; the cache is in paint order, so this is the nearest line only when painting
				// went top to bottom.
				if (intLineNo.intValue() > nLineNo && executableLineAt(intLineNo.intValue())) {
					nLineNo = intLineNo.intValue();
					break;
				}
			}

		if (buildTime) {
			fBuildBreakList.addElement(new Integer(nLineNo));
		}else {
			fRunBreakList.addElement(new Integer(nLineNo));
		}			
			
		if (prompt) {
			if (buildTime) {
				registerBreakpointWithEmlMan(nLineNo, 1, BUILD_TIME_MODE);
			}else {
				registerBreakpointWithEmlMan(nLineNo, 1, RUN_TIME_MODE);
			}										
		}		
	}

    void setBuildTimeBreakpointArray(final int[] brkArray) 
	{
		// Same loading path as the build-time branch of setBreakpointArray: the list is replaced
		// without notifying EMLMan.
		fBuildBreakList.removeAllElements();
		if (brkArray != null) 
			for (int i = 0; i < brkArray.length; i++) 
				setBuildTimeBreakpoint(brkArray[i] - 1, false, true);
		repaint(INTEREST_MESSAGE);
    }

	int[] getBuildTimeBreakpointArray() 
	{
		int[] retVal = null;
		final int size = fBuildBreakList.size();

		retVal = new int[size];

		for (int i = 0; i < size; i++)
			retVal[i] = ((Integer)fBuildBreakList.elementAt(i)).intValue() + 1;
		return retVal;
	}

	int[] getExecutableLines() 
	{
		int[] retVal = null;
		// Reports only lines painted so far, one-based and in paint order.
		final int size = fExecutableList.size();

		retVal = new int[size];

		for (int i = 0; i < size; i++) 
			retVal[i] = ((Integer)fExecutableList.elementAt(i)).intValue() + 1;
		return retVal;
    }

	class ToggleBkptAction extends MJAbstractAction implements EMLStateListener 
    {	
		ToggleBkptAction()
		{
			setTip(EMLEditorApi.getResourceString("tooltips.setclear"));
			setEnabled(true);
			// F12 with no modifiers toggles the breakpoint on the caret line.
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(final ActionEvent e) {
			toggleBreakpointForCurrentLine();
		}

		public void emlStateChanged(final EMLStateEvent e) 
		{
			final EMLState state = e.state();
				
			// The action is enabled only when the state is both debuggable and runnable.
			if (state.isDebuggable()) {
				setEnabled(state.isRunnable());
			}else {
				setEnabled(false);
			}				
		}
	}
	
	MJAbstractAction getToggleBkptAction() {
		// Each call builds a new action that registers itself as a state listener in its
		// constructor.
		final ToggleBkptAction toggleAction = new ToggleBkptAction();

		fDocumentApi.state().addListener(toggleAction);
		return toggleAction;
	}

	class ClearAllBkptAction extends MJAbstractAction implements EMLStateListener {
			
		ClearAllBkptAction()
		{
			setTip(EMLEditorApi.getResourceString("tooltips.clearallbkpt"));
			setEnabled(true);
			fDocumentApi.state().addListener(this);
		}

		public void actionPerformed(final ActionEvent e)
		{
			clearAllBreakpoints();
		}

		public void emlStateChanged(final EMLStateEvent e) 
		{
			final EMLState state = e.state();
				
			// Same enabling rule as the toggle action: debuggable and runnable.
			if (state.isDebuggable()) {
				setEnabled(state.isRunnable());
			}else {
				setEnabled(false);
			}				
		}
	}  
    
	MJAbstractAction getClearAllBkptAction() {
		final ClearAllBkptAction clearAction = new ClearAllBkptAction();

		fDocumentApi.state().addListener(clearAction);
		return clearAction;
    }
    
    
    private class BreakpointMouser implements MouseListener, MouseMotionListener
    {
	public void mousePressed(final MouseEvent e)
        {
	    // Only a popup-trigger press records the line; releases handle the actual toggling.
	    if (e.isPopupTrigger()) {
		final int lineNo = pointToLineNo(e.getPoint());
		
		fClickLine = lineNo;

		if (lineNo == -1) {
		    return;
		}
		repaint(INTEREST_MESSAGE);
	    }
    	}

	public void mouseReleased(final MouseEvent e) 
        {
	    final int lineNo = pointToLineNo(e.getPoint());
	    if (lineNo == -1) 
		return;

	    // Exact equality means the right-button branch runs only when no other modifier is held; a
	    // right click with Shift, for example, falls through to the left-click logic.
	    if (e.getModifiers() == InputEvent.BUTTON3_MASK) 
         { // Right mouse click
		    // A right click clears whichever breakpoint is present, build-time first; on an empty
		    // line it sets a build-time breakpoint and notifies EMLMan.
		    if (buildTimeBreakpointAt(lineNo))
			clearBuildTimeBreakpoint(lineNo);
		    else if (breakpointAt(lineNo))
			clearBreakpoint(lineNo);
		    else
			setBuildTimeBreakpoint(lineNo, true, true);

		    repaint(INTEREST_MESSAGE);
		    return;
	    }

 	    // A left click clears a build-time breakpoint, then a run-time one, and only sets a
 	    // run-time breakpoint when neither is present.
 	    if (buildTimeBreakpointAt(lineNo)) {
		clearBuildTimeBreakpoint(lineNo);
	    } 
        else if (breakpointAt(lineNo)) {
		clearBreakpoint(lineNo);
	    } 
        else {
		setBreakpoint(lineNo, true, false);
	    }
            
	    if (lineNo == fClickLine) {
    	}
	    
	    repaint(INTEREST_MESSAGE);
	    // Reset after every release that hits a line, so a stale popup line never carries over to
	    // the next click.
	    fClickLine = -1;
	}

    public void mouseClicked(final MouseEvent e) { }
	public void mouseEntered(final MouseEvent e) { }
	public void mouseExited(final MouseEvent e) { }
	public void mouseDragged(final MouseEvent e) { }
	public void mouseMoved(final MouseEvent e) { }
	
    }
}
