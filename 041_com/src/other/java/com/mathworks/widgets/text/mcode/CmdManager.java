package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Range;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.matlab.MatlabState;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/*
 * This routine keeps track of M code line handles on an "as needed basis." It guarantees
 * that the view-displayed code can have a line handle for each line. It also generates
 * "commandLineChange" events to signal line tokenizer info changes in the STP.
 * 
 * The first element of the MatlabState list holds the initial tokenizer state, so the
 * state after line i is stored at index i + 1. The STP view starts at line 0.
 */
public class CmdManager
{
    /**
     * Line numbers, offsets and text all come from this pane. Pause, restart and dispose detach or
     * reattach the listeners on this same pane.
     */
    private STPInterface fSyntaxPane;
    
    // We keep a line of state handles for the STP to use. We try to avoid
    // re-computing the states unless needed.
    private List fLineHandles;
    
    // This event list is supposed to contain only the CMDLINE_EVENT listeners
    private EventListenerList fEventListenerList = null;
    /**
     * These listeners are attached in the constructor and in restart, and detached in pause and
     * dispose. Dispose nulls them, so a later pause or restart skips them.
     */
    private CmdMgrTextEventHandler fTextEventHandler;
    private CmdMgrTextViewListener fTextViewListener;
    private CmdMgrMouseListener fMouseListener;
    
    // Used to set local vars to empty & back on pause/restart.
    private EventListenerList fSavedEventListenerList; 
    
    /* Create When a Class Attends to a CMD Line Event */
    
    /**
     *  <code>CmdLineListener</code> listens to change events for the CmdManager.
     */
    public interface CmdLineListener extends EventListener
    {
    	/**
    	 * The <code>commandLineChanged</code> method governs behavior in response to a change.
    	 * @param startLine The first <code>int</code> command line of the region that has changed.
    	 * @param endLine The last <code>int</code> command line of the region that has changed.
    	 * @param event The <code>DocumentEvent</code> that initiated the change.
    	 * @param bEdit A <code>boolean</code> indicating whether the event is an edit.
    	 */
    	void commandLineChanged(int startLine, int endLine, 
    							DocumentEvent event, boolean bEdit);
    }
    
    /* Main Class Code */

    private boolean bEnableJUnitTest = true;
    
    /**
     * All line handles are built before any listener is attached, so the first document or caret
     * event finds a list sized to the text. The bEnableJUnitTest initializer runs before this
     * body, so fJUnitHook is always created.
     */
    public CmdManager(STPInterface stp)
    {
        fSyntaxPane = stp;
        // This sets the initial capacity only. The list itself starts empty and is filled by
        // initializeLines.
        int cacheSize = Math.max(100,fSyntaxPane.getNumLines());
        fLineHandles = new ArrayList(cacheSize);
        initializeLines();
         
        // Create the object to handle text events
        fTextEventHandler = new CmdMgrTextEventHandler();
        PrintableDocument pDoc = (PrintableDocument)fSyntaxPane.getDocument();
        // The handler is registered through the first-listener method. Pause, restart and dispose
        // use the matching remove and add calls on the same document.
        pDoc.addFirstDocumentListener(fTextEventHandler);
        
        // Create a mouse listener
        fMouseListener = new CmdMgrMouseListener();
        fSyntaxPane.addMouseListener(fMouseListener);
        
        // Create a Text View listener
        fTextViewListener = new CmdMgrTextViewListener();
        fSyntaxPane.addCaretListener(fTextViewListener);
        
        // Create a JUnit test object, if appropriate.
        if(bEnableJUnitTest)
        {
            fJUnitHook = new JUnitExpose();
        }
        
    }
    
    /**
     * The method <code>isExecutableLine<code/> identifies whether or not a given line is executable. 
     * @param line This <code>int</code> indicates the line of interest.
     * @return This <code>boolean> indicates if the specified <code>line</code> can be executed.
     */
    public boolean isExecutableLine(int line)
    {
        // Lines outside the document report false instead of throwing.
        if (( line < 0 ) || (line >= fSyntaxPane.getNumLines()))
        {
            return false;
        }
        
        // A line with no handle means the list lags the text. It is reported as not executable,
        // with a warning.
        if(line + 1 >= fLineHandles.size())
        {
            System.out.println("Warning: line number " + line + " is inconsistent with internal array");
            return false;
        }
        
        // isStatementStart reads index line + 1, which holds the state after the line.
        return isStatementStart(line);
    }
    
    /**
     * The method <code>getNumAnonymousFunctions</code> finds the number of anonymous functions on a given line.
     * It searches for an @, followed by optional whitespace and then a ( or ...
     * @param line This <code>int</code> specifies the line of interest.
     * @return The <code>int</code> with the number of anonymous functions on the given line.
     */
    public int getNumAnonymousFunctions(int line)
    {
        // Get the Document support
        int nLineCount = 0;
        // A BadLocationException ends the count and returns what was counted so far. That is 0 if
        // it happens before the loop.
        try
        {
            BaseDocument doc = (BaseDocument) fSyntaxPane.getDocument();
            SyntaxSupport syntaxSupport = doc.getSyntaxSupport();
            
            int lineStart = fSyntaxPane.getLineStart(line);   // Get the absolute offset
            int lineEnd = fSyntaxPane.getLineEnd(line);       // Get the absolute offset
            
            // Search for all MTokenContext.AT tokens on the target line.
            int[] pBlocks = syntaxSupport.getTokenBlocks(lineStart, lineEnd, 
                    new TokenID[]{MTokenContext.AT});
            
            // pBlocks holds start/end offset pairs, one pair per AT token. This is why the loop
            // steps by 2 and reads each pair's end.
            if (pBlocks.length > 0)
            {
                // Get the token chain involved.
                TokenItem pToken = ((ExtSyntaxSupport) syntaxSupport).getTokenChain(lineStart, lineEnd);
                // Each pass examines what follows one @. Its window runs from the end of that @ to
                // the start of the next one, or to the line end for the last @.
                for (int iJ = 0; pToken != null && iJ < pBlocks.length-1; iJ+=2)
                {
                    int iPos = pBlocks[iJ+1];
                    int iEnd;
                    
                    if(iJ + 2 < pBlocks.length)
                    {
                        iEnd = pBlocks[iJ + 2];
                    }
                    else
                    {
                        iEnd = lineEnd;
                    }
                    
                    boolean bNonWhite = false;
                    
                    // Whitespace tokens after the @ are skipped. Example: "g = @ (x) x.^2" counts
                    // 1, while "h = @sin" counts 0 because text follows the @.
                    while(iPos < iEnd && !bNonWhite)
                    {
                        // pToken only ever moves forward, so one walk of the token chain serves
                        // every @ on the line.
                        while(pToken.getNext() != null && pToken.getNext().getOffset() <= iPos)
                        {
                            pToken = pToken.getNext();
                        }
                        // If no token starts at or before iPos, the search for this @ stops
                        // without counting.
                        if(pToken.getOffset() <= iPos)
                        {
                            // pToken is the token at iPos, which follows an MTokenContext.AT token.
                            
                            if( ((Object) pToken.getTokenID()).equals(MTokenContext.LPAREN) ||
                                ((Object) pToken.getTokenID()).equals(MTokenContext.DOTDOTDOT))
                            {
                                // iPos places us at something indicating we're an anon. fcn def,
                                // so terminate the search (but finish the count).
                                bNonWhite = true;
                            }
                            else if( ((Object) pToken.getTokenID()).equals(MTokenContext.WHITESPACE) && 
                                    (pToken.getNext() != null))
                            {
                                // This jumps past the whitespace. If the next token lies at or
                                // past iEnd, the while loop ends without counting.
                                iPos = pToken.getNext().getOffset();
                            }
                            else
                            {
                                // We have something else, like some text or a transposition
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    
                    if(bNonWhite)
                    {
                        nLineCount++;
                    }
                }
            }
        }
        catch (BadLocationException ble)
        {
            // Stack traces are printed only when the netbeans.debug.exceptions system property is
            // set.
            if(System.getProperty("netbeans.debug.exceptions") != null)
            {
                ble.printStackTrace();
            }
        }
        return nLineCount;
    }

    /**
     * @return the <code>STPInterface<code/> associated with this <code>CmdManager</code>.
     */
    protected STPInterface getSyntaxPane()
    {
        return fSyntaxPane;
    }
    
    /**
     * Every listener is detached and the CmdLineListener list is parked, so fireEvent does nothing
     * while paused. Handles are not maintained during a pause; restart rebuilds them.
     */
    public void pause()
    {
        if (fTextEventHandler != null)
        {
            ((PrintableDocument) fSyntaxPane.getDocument()).removeFirstDocumentListener(fTextEventHandler);
        }
        
        if (fTextViewListener != null)
        {
            fSyntaxPane.removeCaretListener(fTextViewListener);
        }
        
        if (fMouseListener != null)
        {
            fSyntaxPane.removeMouseListener(fMouseListener);
        }

        // A listener added or removed while paused changes the saved list when one exists, so
        // restart restores the list with those changes.
        fSavedEventListenerList = fEventListenerList;
        fEventListenerList = null;
    }
    
    public void restart()
    {
        // Re-initialize the lines in case some text has been changed
        // since listeners were removed by pause().
        initializeLines();
        
        // Lines are rebuilt before the document handler is reattached, so the first edit after
        // restart works against current handles.
        if (fTextEventHandler != null)
        {
            ((PrintableDocument) fSyntaxPane.getDocument()).addFirstDocumentListener(fTextEventHandler);
        }
        
        if (fTextViewListener != null)
        {
            fSyntaxPane.addCaretListener(fTextViewListener);
        }
        
        if (fMouseListener != null)
        {
            fSyntaxPane.addMouseListener(fMouseListener);
        }
        
        // If the saved list is null (no listeners at pause time), any list created during the
        // pause stays in place.
        if (fSavedEventListenerList != null)
        {
            fEventListenerList = fSavedEventListenerList;
        }
           
        fSavedEventListenerList = null;
    }

    public void dispose()
    {
        if (fTextEventHandler != null)
        {
            ((PrintableDocument) fSyntaxPane.getDocument()).removeFirstDocumentListener(fTextEventHandler);
        }
        
        if (fTextViewListener != null)
        {
            fSyntaxPane.removeCaretListener(fTextViewListener);
        }
        
        if (fMouseListener != null)
        {
            fSyntaxPane.removeMouseListener(fMouseListener);
        }
        
        if (fEventListenerList != null)
        {
            // getListenerList returns class/listener pairs, hence the stride of 2 and the listener
            // at i + 1.
            Object[] listeners = fEventListenerList.getListenerList();
            
            // Remove all of the CMDLINE_EVENT listeners
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if (listeners[i] == CmdLineListener.class)
                {
                    fEventListenerList.remove(CmdLineListener.class, (CmdLineListener) listeners[i+1]);
                }
            }
        }
        
        fTextEventHandler = null;
        fTextViewListener = null;
        fMouseListener = null;
        fEventListenerList = null;
    }
    
    /**
     * Duplicates are not filtered; a listener added twice is notified twice.
     */
    public void addListener(CmdLineListener listener)
    {
        // Add the listener of interest. If this is the first registering event,
        // create the event list as well. (By keeping null.)
        if (fSavedEventListenerList != null)
        {
            fSavedEventListenerList.add(CmdLineListener.class, listener);
            return;
        }
        if (fEventListenerList == null)
        {
            fEventListenerList = new EventListenerList();
        }
        fEventListenerList.add(CmdLineListener.class, listener);

    }

    public void removeListener(CmdLineListener listener)
    {
        if (fSavedEventListenerList != null && listener != null)
        {
            fSavedEventListenerList.remove(CmdLineListener.class, listener);
        }
        // If an event listener list exists, cull the listener of interest.
	    if (fEventListenerList != null)
	    {
	        if (listener != null)
	        {
	            fEventListenerList.remove(CmdLineListener.class, listener);
	        }
	    }
	        
	    // Clean up the event list object is all listeners have been removed.
	    if (fEventListenerList != null)
	    {
	        // Dropping an empty list lets fireEvent return early on null.
	        if (fEventListenerList.getListenerCount() == 0)
	        {
	            fEventListenerList = null;
	        }
	    }
    }

    /**
     * Keeps fLineHandles in step with lines being inserted or removed. Attribute-only changes are
     * ignored.
     */
    private class CmdMgrTextEventHandler implements DocumentListener
    {
    	public void changedUpdate(DocumentEvent docEvent)
    	{
    	    // Ignore changed updates
    	}
    	
    	public void insertUpdate(DocumentEvent docEvent)
    	{
    	    lineChange(docEvent, true);
    	}
    	
    	public void removeUpdate(DocumentEvent docEvent)
    	{
    	    lineChange(docEvent, false);
    	}
    	
    	// Extract the line changes, then handle a replace of the associated view (STP).
    	// We've taken a little more memory but made the insert operations "cheaper."
    	private void lineChange(DocumentEvent docEvent, boolean bInsert)
    	{
    	    // When the first and last lines are equal, no handle is added or removed and no event
    	    // fires. Otherwise [aStart, aEnd) is the block of lines inserted or removed.
    	    int aStart = fSyntaxPane.getMinLineFromDocEvent(docEvent);
    	    int aEnd = fSyntaxPane.getMaxLineFromDocEvent(docEvent);
    	    
    	    // If the line's unchanged, don't go any further.
    	    if(aStart == aEnd)
    	    {
    	        return;
    	    }
    	    
    	    int[] pNewRange = new int[]{-1,-1};
    	    
    	    if(bInsert)
    	    {
    	        pNewRange = insertLines(aStart, aEnd);
    	    }
    	    else
    	    {
    	        pNewRange = deleteLines(aStart, aEnd); 
    	    }
    	    
    	    // bInsert reaches the listeners as their bEdit flag.
    	    fireEvent(pNewRange[0], pNewRange[1], docEvent, bInsert);
    	}
    }
    
    /**
     * Re-tokenizes the lines of the previous selection when the caret moves to another line or the
     * selection spans several lines.
     */
    private class CmdMgrTextViewListener implements CaretListener
    {
    	Range oldSel = null;
    	
    	/**
    	 * Returns true when an update may be needed, and fills unchanged with the old selection's
    	 * lines. On the first call, or after a BadLocationException, unchanged stays at -1, so
    	 * nothing is re-tokenized.
    	 */
    	private boolean selectionLineChanged(Range oldRange, Range newRange, Range unchanged)
    	{
    	    if (oldRange == null) return true; // definitely changed!
    	    
    	    boolean bChanged = true;
    	    
    	    try
    	    {
        	    int oldMinLine;
        	    int oldMaxLine;
        	    
        	    // After a deletion the old offsets may lie past the end of the text. In that case
        	    // they are not converted, and the last line is used instead.
        	    if (oldRange.getMin() < fSyntaxPane.getLength() && oldRange.getMax() < fSyntaxPane.getLength())
        	    {
            	    oldMinLine = fSyntaxPane.getLineFromPos(oldRange.getMin());
            	    oldMaxLine = fSyntaxPane.getLineFromPos(oldRange.getMax());
        	    }
        	    else
        	    {
        	        // NOTE: this can cause problems when you remove a block with lots of comments (or since it
        	        // just uses the last line, any block where this line is not affected by the selection).
        	        // I also can't make it perfect when you delete a block where the selection is at the
        	        // end of the file and the last line of
        	        // the script is not commented or unexecutable, as it is hard to detect that.
        	        
        	        // Selection is beyond the end of the file and the file is changing, so just pick the last line
        	        oldMinLine = oldMaxLine = fSyntaxPane.getNumLines() - 1;
        	    }
        	    
        	    int newMinLine = fSyntaxPane.getLineFromPos(newRange.getMin());
        	    int newMaxLine = fSyntaxPane.getLineFromPos(newRange.getMax());
        	    
        	    if (oldMinLine == oldMaxLine && newMinLine == newMaxLine && oldMinLine == newMinLine)
        	    {
        	        bChanged = false;   // if old selection was on only one line and new selection is on
        	        // only one line and it's the same line as the old selection, then nothing changed.
        	    }
        	    else
        	    {
            	    // The lines of the old selection are the ones to update.
            	    unchanged.setStart(oldMinLine);
            	    unchanged.setEnd(oldMaxLine);
        	    }
    	    }
    	    catch (BadLocationException badLocation)
    	    {
    	        badLocation.printStackTrace();
    	    }
    	    
    	    return bChanged;
    	}
    	
    	public void caretUpdate(CaretEvent cEvent)
		{
		    // Note: MS Word checks for selection changes. Might not need that, I think
		    // this if statement (which is fast, because it's just a bunch of int comparisons)
		    // catches most things we would also care about (though I could be wrong).
		    Range newSel = new Range(fSyntaxPane.getCaret().getDot(), fSyntaxPane.getCaret().getMark());
		    Range unchanged = new Range(-1, -1);
		    
		    if (selectionLineChanged(oldSel, newSel, unchanged))
		    {  
		        // If the new handle count does not match the count of lines in the document, 
		        // we have to skip a chance to tokenize the selected lines. 
		        // This is considered a canary in the coal mine.
        	    int numLinesDoc = fSyntaxPane.getNumLines();
        	    // The list holds one state more than the document has lines. Any other count means
        	    // the handles lag the text, so the update is skipped.
        	    int numLinesMgr = fLineHandles.size() - 1;
        	    boolean bConsistent = false;
        	    if(numLinesDoc == numLinesMgr)
        	    {
        	        bConsistent = true;
        	    }
    		    
    		    if (unchanged.getMin() != -1 && bConsistent)
    		    {
	                updateLinesAndFire(unchanged.getMin(), unchanged.getMax());
    		    }
        	    
        	    // oldSel only advances when a change was reported.
        	    oldSel = newSel;
    		}
		}    
    }
    
    /**
     * Each time the mouse leaves the pane, the lines spanned by the current selection are
     * re-tokenized and listeners are notified.
     */
    private class CmdMgrMouseListener extends MouseAdapter
    {
    	public void mouseExited(MouseEvent e)
		{
		    try
		    {
                int posStart = fSyntaxPane.getSelectionStart();
                int posEnd = fSyntaxPane.getSelectionEnd();
                updateLinesAndFire(fSyntaxPane.getLineFromPos(posStart), 
        		            fSyntaxPane.getLineFromPos(posEnd));
		    }
		    catch (BadLocationException badLocation)
		    {
		        badLocation.printStackTrace();
		    }
		}
    }
    
    /**
     * The method <code>updateLinesAndFire</code> recomputes the line handles and fires an event.
     * @param startLine The <code>int</code> Line at which the event physically began.
     * @param endLine The <code>int</code> Line at which the event was last located.
     */
    public void updateLinesAndFire(int startLine, int endLine)
    {
        // updateLines returns equal values only when no state changed. With a null docEvent,
        // fireEvent then sends nothing.
        int[] pNewRange = {-1,-1};
        pNewRange = updateLines(startLine, endLine);
        fireEvent(pNewRange[0], pNewRange[1], null, false);
    }

    /**
     * Ranges arrive as [start, end) and listeners receive inclusive lines; for example, {4, 6} is
     * reported as lines 4 to 5. An empty range caused by an edit is sent as -1, -1, and an empty
     * range without an edit sends nothing.
     */
    private void fireEvent(int startLine, int endLine, DocumentEvent docEvent, boolean bInsert)
    {
        if(fEventListenerList == null)
        { // Don't fire anything if the list is empty.
            return;
        }
    
	    if (startLine == endLine)
	    {
	        if (docEvent == null)
	        {
	            return;  // The region did not actually change, and no change was from an event.
	        }
	        else
	        {
	            startLine = -1;    // An edit occurred without a changed line range, so pass -1.
	            endLine = -1;
	        }
	    }
	    else
	    {
	    	endLine -= 1;    // Sync up STP fence-post values with that of the CmdManager.
	    }

	    
	    // Turn the list into a list of CmdLineEvent-listeners.
	    Object[] listeners = fEventListenerList.getListenerList();
	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length-2; i>=0; i-=2)
	    {
	        // Listeners run from the last registered to the first.
	        if (listeners[i] == CmdLineListener.class)
	        {
	            ((CmdLineListener)listeners[i+1]).
	                commandLineChanged(startLine, endLine, docEvent, bInsert);
	        }
	    }
    }

    /**
     * The class <code>JUnitExpose</code> exposes internals of the
     * <code>CmdManager</code> class to unit tests.
     */
    public class JUnitExpose
    {
        /**
         * When <code>getHandles</code> is invoked, it returns the internal <code>List</code>
         * of the <code>MatlabState</code> objects.
         * @return The <code>List</code> of the <code>MatlabState</code> objects.
         */
        public List getHandles()
        {
            // This returns the live list, so a test that changes it changes this manager's state.
            return fLineHandles;
        }
        
        /**
         * The <code>getPane</code> method retrieves the syntax pane of the <code>CmdManager</code>.
         * @return The <code>STPInterface</code> of the peer <code>CmdManager</code>.
         */
        public STPInterface getPane()
        {
            return fSyntaxPane;
        }
        
        /**
         * The method <code>ripple</code> makes direct adjustments on the contents of the Line Handle array. 
         */
        public int ripple(int startLine, int endLine)
        {
            return rippleThroughLines(startLine, endLine);
        }
    }
    public JUnitExpose fJUnitHook;
    
    // Keep this code as a future reference. It depends on line handle caches.
    private void debug(boolean bIsOn, String aMessage)
    {
    	if(bIsOn)
    	{
    		if( (aMessage != null) && (aMessage.length() != 0))
    		{
	    		System.out.println(aMessage);
    		}
    		
    		// Prints the 1-based numbers of executable lines. size() - 1 is the number of lines
    		// tracked.
    		for(int lineCount = 0; lineCount < fLineHandles.size() - 1; lineCount++)
    	    {
    	    	if(isStatementStart(lineCount))
    	    	{
    	    		System.out.println(lineCount+1);
    	    	}
    	    }
    		System.out.println("\n");
    	}
    }
    
    // Tokenize every line from the start and rebuild the list of line handles.
    private void initializeLines()
    {
        // On success the list holds getNumLines() + 1 states. A BadLocationException stops the
        // rebuild early with fewer states, and caretUpdate then skips its updates until the counts
        // match.
        int numLines = fSyntaxPane.getNumLines();
        MatlabState stateHandle = MLexer.getInstance().getInitialTokenizerState();
        fLineHandles.clear();
        
        // Element 0 is the initial tokenizer state
        fLineHandles.add(stateHandle);
        
        try
        {
    	    for(int lineCount = 0; lineCount < numLines; lineCount++)
    	    {
    	        int lineStart = fSyntaxPane.getLineStart(lineCount);   // Get the absolute offset
    	        int lineEnd = fSyntaxPane.getLineEnd(lineCount);       // Get the absolute offset
    	        // Each line is tokenized from the state after the previous line, so states must be
    	        // built strictly in line order.
    	        stateHandle =   MLexer.getInstance().tokenizeLines(stateHandle, 
											                       fSyntaxPane.getChars(lineStart, lineEnd - lineStart), 
	    	                                                       0, 
	    			                                               lineEnd - lineStart).getNewState();
    	        
    	        fLineHandles.add(stateHandle);
    	    }
    	}
    	catch(BadLocationException e)
    	{
    	    e.printStackTrace();
    	}
            
    	debug(false, "from Initialize");
    }
    
    /**
     * Returns {start, exclusive end}, the form fireEvent expects.
     */
    private int[] updateLines(int start, int end)
    {
        int newStateStart = rippleThroughLines(start, end);

        int[] pLineArg = {start, newStateStart};
        
        // Debugging version.
        debug(false, "from updateLines ");
        return pLineArg;
    }

    /**
     * The method <code>rippleThroughLines</code> analyzes and repairs certain line handles.
     * @param start The <code>int</code> beginning line. This indicates where a physical event occured. 
     * @param end The <code>int</code> line after which the ripple may stop once a state matches.
     * @return This computes the ending location of the ripple through the lines.
     */
    private int rippleThroughLines(int start, int end)
    {
        int lineCount = start;
        boolean bFinished = false;
        int newStateStart = -1;
        MatlabState oneTimeHandle;
        int numLines = fSyntaxPane.getNumLines();
        boolean bEquivState = false;
        
        // Each line's starting state is read from the list, and a replaced state is written back
        // before the next line reads it, so a change carries down line by line. start must be
        // below getNumLines(): the loop ends only on a matching state past end, or on reaching
        // exactly the line count.
        do
        {
        	oneTimeHandle = createStateHandle(lineCount);
        	bEquivState = isStateEquivalent(lineCount, oneTimeHandle);
        	
        	if(!bEquivState)
        	{
        		newStateStart = lineCount;
        		replaceLineHandle(lineCount, oneTimeHandle);
        	}
        	// Past end, a matching state means every later line starts from the same state as
        	// before, so their stored states remain valid.
        	if( (lineCount > end) && bEquivState)
        	{
        		bFinished = true;
        	}
        	lineCount++;
        	if(lineCount == numLines)
        	{
        		bFinished = true;
        	}
        	

        	
        } while(!bFinished);
        
        // newStateStart holds the last line whose state changed, and adding 1 makes it the
        // exclusive end. Example: start 4, end 4, lines 4 and 5 change and line 6 matches, so 6 is
        // returned.
        if(newStateStart != -1)
        {
            newStateStart++;    // Get into the view's system of line numbers. (Kludge)
        }
        else
        {
            newStateStart = start; // Just pick something. The STP will now update 0..N lines, which
            // is less efficient, but no problem unless it interferes with "visible lines" (which it may
            // over-estimate, too).
        }
        
        return newStateStart;
    }
    
    /**
     * All new states are computed before any is inserted, because inserting shifts the entries
     * that createStateHandle(start) reads. tempHandleArray[k] ends up as the state after line
     * start + k.
     */
    private int[] insertLines(int start, int end)
    {
    	MatlabState[] tempHandleArray = new MatlabState[end - start];
    	
    	MatlabState seedHandle = createStateHandle(start);
    	for(int lineCount = start; lineCount < end; lineCount++)
    	{
    	    tempHandleArray[lineCount -start] = seedHandle;
    	    seedHandle = createStateHandle(lineCount+1, seedHandle);
    	}

    	for(int lineCount = start; lineCount < end; lineCount++)
    	{
    	    // Index lineCount + 1 is the slot for the state after line lineCount; existing later
    	    // states shift down.
    	    insertLineHandle(lineCount, tempHandleArray[lineCount - start]);
    	}
    	
    	// States below the block still describe the old text. Rippling from the last new line
    	// corrects them until one matches. Example: start 5, end 7 inserts at indices 6 and 7 and
    	// ripples from line 6.
    	int newStateStart = rippleThroughLines(end - 1, end);
    	
    	int[] pLineArg = {start, newStateStart};
    	return pLineArg;
    }

    private int[] deleteLines(int start, int end)
    {
	    // Removes end - start handles. Going from the highest index down keeps each remaining
	    // target at its original index.
	    for(int lineCount = end-1 ; lineCount >= start; lineCount--)
	    {
	    	removeLineHandle(lineCount);
	    }
    	
    	// If there's at least one line, ripple through the array.
    	int newStateStart = end; // A default value.
    	// When only the initial state is left, there are no lines to re-tokenize and end is
    	// returned as the range end.
    	if(fLineHandles.size() > 1)
    	{
    	    newStateStart = rippleThroughLines(start, start);
    	}
    	
	    int[] pLineArg = {start, newStateStart};
        
        // Debugging version.
        debug(false, new String("deleting " + start + " to " + end));
        return pLineArg;
    }

    /**
     * The method <code>createStateHandle</code> builds off the line to 
     * establish a functional line tokenized state object.
     * @param line The line for which the <code>handle</code> is computed.
     * @return The collected Tokenized State in the object <code>handle</code>.
     */
    private MatlabState createStateHandle(int line)
    {
        // Index line holds the state before that line.
        MatlabState handle = (MatlabState)fLineHandles.get(line);
        return createStateHandle(line, handle);
    }
    
    /**
     * The method <code>createStateHandle</code> estimates a functional line tokenized state object.
     * @param line The line for which the <code>handle</code> should be computed.
     * @param initialTokenizerState This intermediate <code>handle</code> is necessary as the list of Line Handles
     * may or may not have been updated with information based on Line Event changes.
     */
    private MatlabState createStateHandle(int line, MatlabState initialTokenizerState)
    {
        // Returns null if the line's offsets are invalid. isStatementStart treats a null state as
        // not executable.
        MatlabState handle = null;
        try
        {
            int lineStart = fSyntaxPane.getLineStart(line);   // Get the absolute offset
            int lineEnd = fSyntaxPane.getLineEnd(line);       // Get the absolute offset
            handle = MLexer.getInstance().tokenizeLines(initialTokenizerState,
                    fSyntaxPane.getChars(lineStart, lineEnd - lineStart),
                    0,lineEnd-lineStart).getNewState();
        }
        catch (BadLocationException ble)
        {
            ble.printStackTrace();
        }
        return handle;
    }
    
    private boolean isStateEquivalent(int line, MatlabState handle)
    {
    	// Compares against the stored state after the line.
    	return MLexer.areStatesEqual(handle, (MatlabState)fLineHandles.get(line+1));
    }

    private boolean isStatementStart(int line)
    {
    	if((MatlabState)fLineHandles.get(line +1) != null)
    	{
    		return ((MatlabState)fLineHandles.get(line +1)).isExecutable();
    	}
    	return false;
    }

    private void replaceLineHandle(int line, MatlabState handle)
    {
    	// The append branch yields the intended index only when line + 1 equals size().
    	if(line+1 < fLineHandles.size())
    	{
    		fLineHandles.set(line+1, handle);
    	}
    	else 
    	{
            fLineHandles.add(handle);
    	}
    }

    private void insertLineHandle(int line, MatlabState handle)
    {
    	if((line+1) < fLineHandles.size())
    	{
    		fLineHandles.add(line+1, handle);
    	}
    	else
    	{
            fLineHandles.add(handle);
    	}
    }
    
    private void removeLineHandle(int line)
    {
    	// Lines without a handle are ignored.
    	if(line+1 <fLineHandles.size() )
    	{
    		fLineHandles.remove(line +1);
    	}
    }
}
