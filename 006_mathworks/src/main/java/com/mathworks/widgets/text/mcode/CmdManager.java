package com.mathworks.widgets.text.mcode;

import com.mathworks.util.Range;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPInterface;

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

/**
 * Keeps the lexer end state of every line so executable lines can be answered without
 * re-tokenizing. Edits re-tokenize from the changed line until a line's end state matches the
 * stored one.
 */
public class CmdManager 
{		
    /* private variables */
    private STPInterface fSyntaxPane;
    /**
     * Element i+1 holds the lexer state after line i, and element 0 holds the initial state. When
     * in step with the pane, size() == getNumLines() + 1, which caretUpdate checks before
     * updating.
     */
    private List/*MState*/ fLineHandles;    // each element corresponds to a line, but fLineHandles[0] is a dummy
    
    /* event listener/broadcaster */
    private EventListenerList fEventListenerList = null;  // event listener list. init to null until someone registers
    
    /* event handlers */
    private CmdMgrTextEventHandler fTextEventHandler = null;	// handler for text changed
    private CmdMgrTextViewListener fTextViewListener = null;	// handler for caret changed
    private CmdMgrMouseListener fMouseListener = null;		// handler for mouse exit
    

    // temporarily saves all listeners. Used when pause()/restart() is called
    private EventListenerList fSavedEventListenerList = null;
    
    /* for JUnit testing */
    private boolean bEnableJUnitTest = true;
    /**
     * Set only in the constructor, and only while bEnableJUnitTest is true.
     */
    public JUnitExpose fJUnitHook;
    
    /**
     * For some situations, such as indenting a whole file, we may not want to
     * use event listeners for updates.  This class allows for these situations
     * to stop commandline tracking and start it again.
     */
    public void pause(){  
        // disconnect all the listeners
        if(fTextEventHandler!=null){
            ((PrintableDocument)fSyntaxPane.getDocument()).removeFirstDocumentListener(fTextEventHandler);
        }
        if(fTextViewListener!=null){
            fSyntaxPane.removeCaretListener(fTextViewListener);
        }
        if(fMouseListener!=null){
            fSyntaxPane.removeMouseListener(fMouseListener);
        }
        // save event listeners
        fSavedEventListenerList = fEventListenerList;
        // With the list null, fireEvent returns at once, so nothing is broadcast while paused.
        fEventListenerList = null;
    }
    
    public void restart(){
        // Edits made while paused were not tracked, so every handle is rebuilt before the
        // listeners are reconnected.
        initializeLines();
        // reconnect listeners
        if(fTextEventHandler!=null){
            ((PrintableDocument)fSyntaxPane.getDocument()).addFirstDocumentListener(fTextEventHandler);
        }
        if(fTextViewListener!=null){
            fSyntaxPane.addCaretListener(fTextViewListener);
        }
        if(fMouseListener!=null){
            fSyntaxPane.addMouseListener(fMouseListener);
        } 
        // restore event listeners
        if(fSavedEventListenerList!=null){
            // addListener and removeListener change the saved list during the pause.
            fEventListenerList = fSavedEventListenerList;
        }
        fSavedEventListenerList = null;
    }
    
    
    // clients of CmdManager must implement this interface if they want to have commandline changes
    // notifications.
    public interface CmdLineListener extends EventListener
    {
        /**
         *commandLineChanged
         * This is the method every client of CmdManager must implement.
         * @param  startLine   the first line affected by event or start of edit
         * @param  endLine     the last line affected by event or end of edit
         * @param  edit        the DocumentEvent object of the edit;
         *                     NULL if updated not caused by text edit
         * @param  insert      true if the edit was an insertion, false if it was a removal;
         *                     ignored if edit==null
         */
        public void commandLineChanged(int startLine, int endLine, DocumentEvent edit, boolean insert); 
    }
    
    // list of commandchanged listeners.
    public void addListener(CmdLineListener l) {
        // while paused, the saved list takes the listener
        if (fSavedEventListenerList != null) {
            fSavedEventListenerList.add(CmdLineListener.class, l);
            return;
        }
        // the list is created lazily
        if (fEventListenerList == null) fEventListenerList = new EventListenerList();
        // now add the listener
        fEventListenerList.add(CmdLineListener.class, l);
    }
    
    // so we have our own remove
    public void removeListener(CmdLineListener l) {
        if (fSavedEventListenerList != null && l != null)
            fSavedEventListenerList.remove(CmdLineListener.class, l);
        if (fEventListenerList != null) {
            if (l != null)
                fEventListenerList.remove(CmdLineListener.class, l);
        }	
        // Dropping an empty list lets fireEvent skip all work through its null check.
        if (fEventListenerList != null)     // null out list as soon as it is empty
            if (fEventListenerList.getListenerCount() == 0)	
                fEventListenerList = null;
    }
    
    /**
     * Constructs a new CmdManager on the specified syntaxPane and starts it commit-ing and broadcasting.
     *
     * @param  syntaxPane Pane to construct on.
     */
    public CmdManager(STPInterface syntaxPane)	
    {
        // initialize pane
        fSyntaxPane = syntaxPane;
        // One handle per line plus the dummy entry, with at least 100 slots so small documents
        // don't regrow at once.
        int capacity = Math.max(100, fSyntaxPane.getNumLines());
        fLineHandles = new ArrayList(capacity);
        // Handles must exist before any listener is attached, because every handler indexes
        // fLineHandles.
        initializeLines();
        
        // connect listeners to the appropriate event sources
        fTextEventHandler = new CmdMgrTextEventHandler();
        ((PrintableDocument)fSyntaxPane.getDocument()).addFirstDocumentListener(fTextEventHandler);	
        //Be before others.
        
        fMouseListener = new CmdMgrMouseListener();
        // content broadcast on mouseExit only
        
        fSyntaxPane.addMouseListener(fMouseListener);
        fTextViewListener = new CmdMgrTextViewListener();
        fSyntaxPane.addCaretListener(fTextViewListener);
        
        if (bEnableJUnitTest) {
            // for JUnit testing
            fJUnitHook = new JUnitExpose();	// gives unit tester access to
            // private methods and variables
        }
    }
    
    /* used by FrontEnd client (the external world) */
    
    // determine if a line is executable, first column offset is 0
    public boolean isExecutableLine(int line)
    {
        // Lines outside the document are never executable.
        if (line < 0 || line >= fSyntaxPane.getNumLines())
            return false;
        
        // Handles can lag the pane, for example after a failed initializeLines, so warn rather
        // than index past the list.
        if (line + 1 >= fLineHandles.size()) {
            System.out.println("Warning: line number "+line+" is inconsistent with internal array");
            return false;
        } else
            return isStatementStart(line);	
    }
    
    /**
     * Returns the number of anonymous functions that begin on line.
     * @param  line
     */
    public int getNumAnonymousFunctions(int line) {
        // Counts @ signs followed, after optional whitespace, by '(' or '...'. For "f = @ (x) x+1"
        // the count is 1; for "@sin" it is 0.
        int numAnons = 0;
        try {
            SyntaxSupport syntaxSupport = ((BaseDocument) fSyntaxPane.getDocument()).getSyntaxSupport();
            int lineStartPos = fSyntaxPane.getLineStart(line);
            int lineEndPos = fSyntaxPane.getLineEnd(line);
            // Positions come in start/end pairs, one pair per @ token, so the loop steps by 2.
            int[] atSignPositions = syntaxSupport.getTokenBlocks(lineStartPos, lineEndPos, new TokenID[]{MTokenContext.AT});
            if (atSignPositions.length > 0) {
                TokenItem token = ((ExtSyntaxSupport) syntaxSupport).getTokenChain(lineStartPos, lineEndPos);
                for (int atSignToken = 0; token != null && atSignToken < atSignPositions.length - 1; atSignToken += 2) {
                    // there is a @ sign, test if followed by left paren
                    int index = atSignPositions[atSignToken+1];
                    // The search after each @ stops at the next @ or, for the last one, at the
                    // line end.
                    int nextAtSignPos;
                    if (atSignToken + 2 < atSignPositions.length)
                        nextAtSignPos = atSignPositions[atSignToken + 2];
                        else nextAtSignPos = lineEndPos;
                    boolean foundAnonymous = false;
                    while (index < nextAtSignPos && !foundAnonymous) {
                        // Moves to the last token starting at or before index. The chain is shared
                        // across all @ signs on the line and only moves forward.
                        while (token.getNext() != null && token.getNext().getOffset() <= index) {
                            token = token.getNext();
                        }
                        // No token covers index, so this @ cannot start an anonymous function.
                        if (token.getOffset() > index) {
                            break;
                        }
                        if (token.getTokenID().equals(MTokenContext.LPAREN) || token.getTokenID().equals(MTokenContext.DOTDOTDOT)) {
                            foundAnonymous = true;
                        } else if (token.getTokenID().equals(MTokenContext.WHITESPACE) && token.getNext() != null) {
                            // still possible anonymous func handle if WHITESPACE
                            index = token.getNext().getOffset();
                        } else {
                            // token is not whitespace, so can't be an anonymous func handle
                            break;
                        }
                    }
                    if (foundAnonymous) {
                        numAnons++;
                    }
                }
            }
        } catch (BadLocationException ble) {
            // On a bad position the count found so far is returned. The trace prints only when the
            // debug property is set.
            if (System.getProperty("netbeans.debug.exceptions") != null)
                ble.printStackTrace();
        }
        return numAnons;
    }
    
    /**
     * Detaches from the pane and drops every CmdLineListener. After this, fireEvent does nothing.
     */
    public void dispose() {
        // remove all listeners
        if(fTextEventHandler!=null){
            ((PrintableDocument)fSyntaxPane.getDocument()).removeFirstDocumentListener(fTextEventHandler);
        }
        if(fTextViewListener!=null){
            fSyntaxPane.removeCaretListener(fTextViewListener);
        }
        if(fMouseListener!=null){
            fSyntaxPane.removeMouseListener(fMouseListener);
        }
        
        if(fEventListenerList!=null){
            Object[] el = fEventListenerList.getListenerList();
            // Since order is from first-added to most recent, start at the end and go backwards
            for (int i = el.length - 2; i >= 0; i -= 2)
                if (el[i] == CmdLineListener.class)                             
                    fEventListenerList.remove(CmdLineListener.class, (CmdLineListener)el[i+1]);
        }
        fTextEventHandler = null;
        fTextViewListener = null;
        fMouseListener = null;
        fEventListenerList = null;
    }
    
    // for code-tree parsing, splits up contents into to functions or
    // non-function text blocks
    public boolean isFunctionLine(int line, boolean nestedFunctionsIncluded)
    throws BadLocationException
    {
        // easy test for executable lines
        if (isExecutableLine(line))
            return false;
        
        // now do more complex test
        int startPos = fSyntaxPane.getLineStart(line);
        int endPos = fSyntaxPane.getLineEnd(line);
        // A FUNCTION token, or also NESTED when requested, anywhere in the line makes it a
        // function line.
        if (getFunctionPositions(startPos, endPos, nestedFunctionsIncluded).length  > 0)
            return true;
        else
            return false;
        
    }
    
    // finds function token occurrences within the startPos and endPos range,
    // here we
    // can't reuse an mstate token chain because we're trying to avoid as much
    // TokenItem processing as possible
    public int[] getFunctionPositions(int startPos, int endPos, boolean nestedFunctionsIncluded) throws BadLocationException {
        TokenID[] tokenList;        
        if (nestedFunctionsIncluded) {
            tokenList =
                new TokenID[] { MTokenContext.FUNCTION,
                    MTokenContext.NESTED };
        }
        else {
            tokenList =
                new TokenID[] { MTokenContext.FUNCTION };
        }
        // Locations come as start/end pairs, and only the starts are kept. For example,
        // {10,18,40,48} becomes {10,40}.
        int[] tokenLocations = fSyntaxPane.getTokenLocations(startPos, endPos, tokenList);        
        if (tokenLocations.length == 0)
            return new int[0];
        
        int[] result = new int[tokenLocations.length / 2];
        int pos = 0;        
        for(int i=0; i != tokenLocations.length; i+=2) {
            result[pos++] = tokenLocations[i];            
        }
        return result;
    }
    
    // internal methods======================
    
    // we processed the document event, now notify listeners with summary information
    // called either by these inner event classes or by updateLinesAndFire,
    // the updates has already occurred
    // does nothing if startLine is the same as endLine and there is no edit
    private void fireEvent(int startLine, int endLine, DocumentEvent edit, boolean insert)
    {
        // With no listeners there is nothing to report.
        if (fEventListenerList == null) return;
        
        if (startLine == endLine) {
            if (edit == null)
                return;	// nothing changed, just get out
            else {
                // -1/-1 tells clients no lines were re-evaluated, so they must work from the edit
                // themselves.
                startLine = -1;   // pass all info
                endLine = -1;	  // to client, nothing processed in real-time
                
            }
        } else
            endLine--;	// end line is exclusive, report the last affected line
        
        // loop going backwards through listeners
        Object[] el = fEventListenerList.getListenerList();  // Since order is from first-added to most recent, start at the end and go backwards
        // Listeners are notified newest first.
        for (int i = el.length - 2; i >= 0; i -= 2)
            if (el[i] == CmdLineListener.class)
                ((CmdLineListener)el[i+1]).commandLineChanged(startLine, endLine, edit, insert);
    }
    
    /**
     * Prints the 1-based numbers of executable lines. The loop runs size()-1 times, once per line.
     */
    private void debug(boolean toDebug, String message) {
        if (toDebug) {
            if (message != null && message.length() != 0)
                System.out.println(message);
            // print it out
            for (int i = 0; i < fLineHandles.size() - 1; i++) {
                if (isStatementStart(i))
                    System.out.println(i + 1);
            }
            System.out.println("\n");
        }
    }
    
    // initializes the line handles for the entire contents of the pane
    private void initializeLines()
    {
        // get pane information that we need to iterate over
        int numLines = fSyntaxPane.getNumLines();
        
        // initialize state and line handles data structure
        MState tokState = MLexer.getInitialTokenizerState();
        // Each line is tokenized from the previous line's end state, so the list is rebuilt in
        // order from the start.
        fLineHandles.clear();
        fLineHandles.add(tokState);  // dummy entry holding the state before the first line
        
        // prepare to iterate through lines
        int lineStart;
        int lineEnd;
        try {
            // create a new MState and assign it's a line handle
            for (int i = 0; i < numLines; i++) {
                lineStart = fSyntaxPane.getLineStart(i);
                lineEnd = fSyntaxPane.getLineEnd(i);
                
                // tokenizes this line, which returns the current state of the tokenizer,
                // so add it to our array
                tokState = MLexer.tokenizeLines(tokState, fSyntaxPane.getChars(lineStart, lineEnd-lineStart), 0, lineEnd-lineStart).getNewState();
                fLineHandles.add(tokState);
            }

        } catch (BadLocationException e) {
            // On failure the list stays shorter than getNumLines()+1. caretUpdate then skips
            // updates until it is rebuilt.
            e.printStackTrace();
        }	
        
        debug(false, "from Initialize");
    }
    
    // called immediately after line, lineTo has been modified
    private int[] updateLines(int lineFrom, int lineTo)
    {
        //first we need to ripple through lines
        int endLine = rippleThroughLines(lineFrom, lineTo);
        
        // pass "real life" values back up, for exact reporting
        int[] result = {lineFrom, endLine}; 


        debug(false, "from updateLines ");
        return result;
    }
    
    /**
     * Re-tokenizes from lineFrom using the stored preceding state. It always covers
     * lineFrom..lineTo, then goes on until a line's new end state equals the stored one. For
     * example, lineFrom=lineTo=4, with lines 4 and 5 changed and line 6 equal, stops after line 6
     * and returns 6.
     */
    private int rippleThroughLines(int lineFrom, int lineTo) {
        int  line = lineFrom;
        int equalThroughLine = -1;
        boolean done = false;
        
        MState newState;
        int numLines = fSyntaxPane.getNumLines();

        boolean isEq;
        // ripple through lines
        while (!done) {
            newState = this.createStateHandle(line);  // create a new line handle
            isEq = isStateEquivalent(line, newState);
            if (!isEq) {  // if new state determined to be different from old...
                // Despite its name, equalThroughLine holds the last line whose state changed.
                equalThroughLine = line;  // ...remember the last changed line
                this.replaceLineHandle(line, newState);       // store new line handle
            }
            
            // stop testing if the 2 states are equal, and we've gone beyond the insert... 
            if (!(line <= lineTo || !isEq))
                done = true;
            
            // The document end also stops the ripple.
            if (++line == numLines) 	// line is 0 based
                done = true; // reached the last line
        }
        
        // Exclusive end: last changed line + 1, or lineFrom when nothing changed.
        int endLine;
        // equality probably means things haven't changed and we're done
        if (equalThroughLine != -1)	// if equalThroughLine was set ever, - end line = it
            endLine = equalThroughLine + 1;  // need to increment for its true value
            else	// never set it, no line changed
                endLine = lineFrom;
                
                return endLine;
    }
    
    // creates line handles for newly inserted lines and inserts them into the list
    private int[] insertLines(int lineFrom, int lineTo) {
        // lineChange returns early on equal lines, so this holds at least one slot.
        MState[] newLines = new MState[lineTo-lineFrom] ;  // declare handy new-lines array
        
        // Each new handle is tokenized from the one before it, starting from the stored state
        // preceding lineFrom.
        MState prevState = createStateHandle(lineFrom);
        for (int i = lineFrom; i < lineTo; i++) {
            newLines[i-lineFrom] = prevState;
            prevState = createStateHandle(i+1,prevState);
        }
        
        // now insert for real
        for (int i = lineFrom; i < lineTo; i++) 
            insertLineHandle(i, newLines[i-lineFrom]);
        
        // if inserting a single line, end up rippling anyway.
        int endLine = this.rippleThroughLines(lineTo - 1, lineTo);
        // The ripple starts at the last inserted line because the handle after it shifted down and
        // still holds its old state.
        int[] result = {lineFrom, endLine};
        return result;
    }
    
    // removes the line handles of deleted lines and ripples the change through
    private int[] deleteLines(int lineFrom, int lineTo)
    {
        // remove unused LineHandles
            for (int i = lineTo-1; i >= lineFrom; i--) {
                // Removing from the highest index down keeps the lower indexes from shifting
                // during the loop.
                removeLineHandle(i);
            }
            int endLine = lineTo;
        
            // With only the dummy entry left there are no lines to re-tokenize, and lineTo is
            // reported.
            if(fLineHandles.size()>1)
                endLine = this.rippleThroughLines(lineFrom, lineFrom);
        int[] result = {lineFrom, endLine};
        
        
        debug(false, new String("deleting " + lineFrom + " to " + lineTo));
        return result;
    }
    
    // creates a line handle from a preexisting line handle
    private MState createStateHandle(int lineNo)
    {
        // The handle at index lineNo is the end state of line lineNo-1, i.e. this line's start
        // state.
        return createStateHandle(lineNo, (MState)fLineHandles.get(lineNo));
    }
    
    private MState createStateHandle(int lineNo, MState prevState)
    {
        MState newState = null;
        try {
            int lineStart = fSyntaxPane.getLineStart(lineNo);
            int lineEnd = fSyntaxPane.getLineEnd(lineNo);
            // assume lineNo indicates a valid line
            newState = MLexer.tokenizeLines(prevState, fSyntaxPane.getChars(lineStart, lineEnd-lineStart), 0, lineEnd-lineStart).getNewState();
            
        } catch (BadLocationException e) {
            // A bad position yields null, which callers store as the handle.
            e.printStackTrace();
        }
        return newState;
    }
    
    // tests line's handle equivalent to the next-lines
    // this method assumes line is in fact valid.
    private boolean isStateEquivalent(int lineNo, MState newHandle)
    {
        // The stored end state of lineNo is at lineNo + 1.
        return MLexer.areStatesEqual(newHandle, (MState)fLineHandles.get(lineNo + 1));
        // when asking lineNo, the stateHandle should but lineNo + 1, because of a
        // dummy default first entry
    }
    
    // determines if the line begins a statement
    private boolean isStatementStart(int lineNo)
    {
        return ((MState)fLineHandles.get(lineNo + 1)).isExecutable();
        // when asking lineNo, the stateHandle should but lineNo + 1, because of a
        // dummy default first entry
    }
    
    // replaces an existing stateHandle entry, if there isn't a stateEntry for that
    // line, a new stateHandle is appended to the internal list
    private void replaceLineHandle(int lineNo, MState newLineHandle)
    {
        // Appends when the ripple reaches past the stored handles, so the list grows to match the
        // pane.
        if (lineNo + 1 < fLineHandles.size())
            fLineHandles.set(lineNo + 1, newLineHandle);
        else
            fLineHandles.add(newLineHandle);
    }
    
    // inserts a stateHandle entry for that line, if the line is beyond the
    // internal list, a new stateHandle is appended to the internal list
    private void insertLineHandle(int lineNo, MState newLineHandle)
    {
        // Inserting at lineNo + 1 shifts the handle of the old line lineNo and later lines down by
        // one.
        if (lineNo + 1 < fLineHandles.size())
            fLineHandles.add(lineNo + 1, newLineHandle);
        else
            fLineHandles.add(newLineHandle);
    }  
    
    // removes a stateHandle entry
    private void removeLineHandle(int lineNo)
    {
        // Out-of-range lines are ignored.
        if (lineNo + 1 < fLineHandles.size())
            fLineHandles.remove(lineNo + 1);
    }
    
    
    
    // inner listener classes
    private class CmdMgrTextEventHandler implements DocumentListener
    {
        /**
         * Attribute changes leave the text, and so the lexer states, as they are.
         */
        public void changedUpdate(DocumentEvent edit)
        {
        }
        
        public void insertUpdate(DocumentEvent edit)
        {
            lineChange(edit, true);
        }
        
        public void removeUpdate(DocumentEvent edit)
        {
            lineChange(edit, false);
        }
        
        private void lineChange(DocumentEvent edit, boolean insert)
        {
            // get change range
            int startLine = fSyntaxPane.getMinLineFromDocEvent(edit);
            int endLine = fSyntaxPane.getMaxLineFromDocEvent(edit);
            // The pane reports no line range here, so nothing is inserted or removed and no event
            // fires. These lines are re-tokenized later by caret or mouse updates.
            if (startLine == endLine) {
                return;
            }
            
            // update the line handles of the modified lines and
            // broadcast modified line results to listening clients
            int[] modifiedLines = {-1, -1};
            // Insertions add handles and deletions remove them, so the count keeps matching the
            // pane's line count.
            if (insert)
                modifiedLines = insertLines(startLine, endLine);
            else	{
                modifiedLines = deleteLines(startLine, endLine);
            }
            
            // now notify listeners
            fireEvent(modifiedLines[0], modifiedLines[1], edit, insert);
        }
    }
    
    private class CmdMgrTextViewListener implements CaretListener
    {
        /**
         * Stays null until the first caret event, which only records the selection.
         */
        Range oldSel = null;
        // determines whether the selection moved to other lines; if so, outputSel gets the previous selection's lines
        private boolean selectionLineChanged(Range prevSel, Range currentSel, Range outputSel) {
            
           // Without a previous selection, report a change but leave outputSel at -1, so no update
           // runs.
           if (prevSel == null) {
               return true;
           }
           
           try {
               
               boolean selectionLineNumsChanged = true;  
               int startLine;  
               int endLine;
               // The previous selection can lie past the end after text was deleted, so it is
               // clamped to the last line.
               if (prevSel.getMin() >= fSyntaxPane.getLength() || prevSel.getMax() >= fSyntaxPane.getLength())
                {
                    startLine = endLine = fSyntaxPane.getNumLines() - 1;
                } else {
               // get two selection's line start & end pos, but compare current with previous
               // if same, just return same data and skip work
               startLine = fSyntaxPane.getLineFromPos(prevSel.getMin());
                endLine = fSyntaxPane.getLineFromPos(prevSel.getMax());
                }
                
                int newStart = fSyntaxPane.getLineFromPos(currentSel.getMin());
                int newEnd = fSyntaxPane.getLineFromPos(currentSel.getMax());
                
                // check for same line from same, to same
               if (startLine == endLine && newStart == newEnd && startLine == newStart)
                  return false;                              
                
                // The lines being left are the ones re-tokenized, since edits there are complete.
                outputSel.setStart(startLine);
                outputSel.setEnd(endLine);
               return selectionLineNumsChanged;
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            }  // end try-catch/block
            
            // On failure report a change. outputSel stays -1 and no update runs.
            return true;
        }  // end method
        
        
        // called automatically by fSyntaxPane each time its caret moves (typing, mousing, shift+mousing)
        
        public void caretUpdate(CaretEvent edit)
        {
            // establish new and old selection range
            Range newSel = new Range(fSyntaxPane.getCaret().getDot(), fSyntaxPane.getCaret().getMark());
            Range visualLines = new Range(-1,-1);
            if (this.selectionLineChanged(oldSel, newSel, visualLines)) {
                int numlines = fSyntaxPane.getNumLines();
                int numstates = fLineHandles.size() - 1;
                // Lines are updated only while there is one handle per line.
                boolean docIsLineValid = (numlines == numstates);
                if (visualLines.getMin() != -1) {
                    if (docIsLineValid) {
                        CmdManager.this.updateLinesAndFire(visualLines.getMin(),visualLines.getMax());
                    }
                }
                // The old selection moves only when lines changed, so moves within a line keep the
                // earlier range.
                oldSel = newSel;
            }
        }
    }  // end CmdMgrTextViewListener
    
    private class CmdMgrMouseListener extends MouseAdapter
    {
        // special processing for Mouse exits, b/c if selection
        // was occuring while
        // mouse was outside pane border, it's possible that the
        // selection spans multiple lines w/o
        // having caret() event processed, we process startLine/endLine here

        @Override
        public void mouseExited(MouseEvent edit)
        {
            // A drag outside the pane can span lines without a caret event, so the current
            // selection's lines are updated here.
            int startLine, endLine;
            try {
                int selectionStart = fSyntaxPane.getSelectionStart();
                int selectionEnd = fSyntaxPane.getSelectionEnd();
                startLine = fSyntaxPane.getLineFromPos(selectionStart);
                endLine = fSyntaxPane.getLineFromPos(selectionEnd);
                
                CmdManager.this.updateLinesAndFire(startLine, endLine);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
            
        }
    } // end CmdMgrMouseListener    
    
    /**
     * Fires with a null edit, so nothing is broadcast when the ripple changes no lines.
     */
    public void updateLinesAndFire(int line1, int line2) {
        int[] unused = {-1, -1};
        // returns the range of lines that were updated
        int[] endLines = updateLines(line1,line2);
        CmdManager.this.fireEvent(endLines[0],endLines[1], null, false);
    }
    
    // for JUnit testing
    public class JUnitExpose
    {	
        /**
         * Returns the live list that CmdManager keeps updating.
         */
        public List getHandles()
        {
            return fLineHandles;
        }
        
        public STPInterface getPane()
        {
            return fSyntaxPane;
        }
        
        // forces the CmdManager to process an
        // update from lineFrom to lineTo, returning the real-life end-point
        // after all necessary rippling 
        public int ripple(int lineFrom, int lineTo)
        {
            return rippleThroughLines(lineFrom, lineTo);
        }
    }
}
