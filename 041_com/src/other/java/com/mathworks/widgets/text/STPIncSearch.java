/*
 * Runs incremental search in the last active text component of a syntax text pane and keeps the
 * last match's offset and length between calls. startingIncSearch records the caret and selection.
 * incSearch runs the NetBeans FindSupport incremental search from that saved selection, overriding
 * its find properties for the one call. find steps on from the last match using
 * SyntaxTextPaneUtilities, and incSearchNextWord extends the match by a word. The end methods
 * reset FindSupport, notify the view and forget the match, while clearSearch puts the caret back
 * where the search began.
 */
package com.mathworks.widgets.text;

import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.incSearch.IncSearchData;
import com.mathworks.widgets.incSearch.IncSearchInterface;

import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.Utilities;

/**
 * Incremental search support for a syntax text pane view.
 */
public class STPIncSearch implements IncSearchInterface {

    /**
     * Offset and length of the most recent match, both UNSET (-1) when no match is held; callers
     * check both before using them.
     */
    private int fLastFindPos = -1;
    private int fLastFindLength = -1;

    private STPViewInterface fStp = null;
    private static final int UNSET = -1;
    
    /**
     * Caret offset captured when the search starts; clearSearch restores it.
     */
    private int fPosBeforeInc = UNSET;
    private int fSearchStartOffset;
    /**
     * Selection bounds at search start. incSearch re-anchors every call here, so each typed
     * character searches again from the same place rather than from the previous match.
     */
    private int fSelStartb4SearchStart;
    private int fSelEndb4SearchStart;
    /**
     * Constructs a new <code>STPIncSearch</code>
     */
    public STPIncSearch(STPViewInterface stp) {
	fStp = stp;
    }

    public void startingIncSearch() {
        fPosBeforeInc = fStp.getCaretPosition();
        initSearchContext();
    }

    private void initSearchContext(){
	JTextComponent comp = getLastActiveComponent();
	
	if(comp != null){
	    fSelStartb4SearchStart=comp.getSelectionStart();
	    fSelEndb4SearchStart=comp.getSelectionEnd();
	}
	fSearchStartOffset = fPosBeforeInc;
    }

    public IncSearchData find(String aSearchString, boolean forward) {

	JTextComponent comp = getLastActiveComponent();
	
	// Puts the caret at the end of the last match when going forward, or at its start when going
	// backward, so findString moves past it. For example, a match at 40 of length 3 puts the dot
	// at 43 for a forward step.
	if(fLastFindPos != UNSET && fLastFindLength != UNSET){
	    if(forward && comp.getCaret().getDot() != (fLastFindPos + fLastFindLength))
		comp.getCaret().setDot(fLastFindPos + fLastFindLength);
	    
	    else if(!forward && comp.getCaret().getDot() != fLastFindPos)
		comp.getCaret().setDot(fLastFindPos);
	}
	
	// Case is matched only when the string contains an upper-case letter: "abc" ignores case,
	// "aBc" does not.
	boolean foundMatch = SyntaxTextPaneUtilities.findString(aSearchString,!forward,false,true,
                                                                !aSearchString.equals(aSearchString.toLowerCase()));

	// The match is read back from the selection that findString leaves in the component.
	fLastFindPos = comp.getSelectionStart();
	fLastFindLength = comp.getSelectionEnd() - fLastFindPos;
	return new IncSearchData(aSearchString, foundMatch,fLastFindPos,fLastFindLength,forward);
    }

    public IncSearchData incSearch(String aSearchString, boolean forward){
    	Boolean backwardV = new Boolean(!forward);
    	FindSupport findSupport = FindSupport.getFindSupport();

    	// keep the default settings so they can be restored after the search
    	Map defaultFindProps = findSupport.getDefaultFindProperties();
    	
    	// These property overrides apply only to this call; the defaults saved above are put back
    	// before returning.
    	findSupport.putFindProperty("find-backward-search", backwardV);
    	findSupport.putFindProperty("find-highlight-search", new Boolean(false));
    	findSupport.putFindProperty("find-inc-search", new Boolean(true));
    	findSupport.putFindProperty("find-what", aSearchString);
    	findSupport.putFindProperty("find-wrap-search", new Boolean(true));

    	findSupport.putFindProperty("find-match-case",new Boolean(!aSearchString.equals(aSearchString.toLowerCase())));

    	Map findProps = findSupport.getFindProperties();
        
    	// A forward search starts from the lower selection bound and a backward one from the upper
    	// bound.
    	if(forward)
    		fSearchStartOffset = Math.min(fSelStartb4SearchStart, fSelEndb4SearchStart);
    	else
    		fSearchStartOffset = Math.max(fSelStartb4SearchStart, fSelEndb4SearchStart); 

    	FindSupport.IncSearchReturn ret = findSupport.incSearch(findProps, fSearchStartOffset);
    	if(ret.getFoundText()){
    		fLastFindPos = ret.getPos();
    		fLastFindLength = ret.getLength();
    		// On a hit the caret moves to the start of the match; on a miss the stored match is
    		// cleared.
    		getLastActiveComponent().getCaret().setDot(fLastFindPos);
    	}
    	else{
    		fLastFindPos = -1;
    		fLastFindLength = -1;
    	}
    	
    	findSupport.putFindProperties(defaultFindProps);

    	return new IncSearchData(aSearchString,ret.getFoundText(),ret.getPos(),ret.getLength(),forward);
    }

    public String incSearchNextWord(String aSearchString) {
        String searchStringToUse = aSearchString;
        
        try{
            if(fLastFindPos != UNSET && fLastFindLength != UNSET){                
                JTextComponent comp = Utilities.getLastActiveComponent();

                int offset = fLastFindPos + fLastFindLength;
                boolean debugTraceOn = false;
                

                // If the match already ends at a word end, the next word is appended. Otherwise
                // the match grows to the end of the current word; for example, "fo" at 0 in "foo
                // bar" becomes "foo".
                int tW1 = Utilities.getWordEnd(comp,offset);
                
                if (tW1== offset){
                    if (debugTraceOn)
                        System.out.println("Word2 (getNextWord) end offset is: " + Utilities.getNextWord(comp,offset));
                    
                    int tW2 = Utilities.getNextWord(comp, offset);
                    String newSearchWord = Utilities.getIdentifier((BaseDocument)comp.getDocument(),tW2);
                    
                    if (debugTraceOn)
                        System.out.println("Word3 (newsearchWord) end offset is: " + Utilities.getNextWord(comp,tW2));
                    
                    // skip over a non-identifier token to the following word
                    if (newSearchWord == null)
                        tW2 = Utilities.getNextWord(comp,tW2);                                    
                    
                    searchStringToUse = comp.getDocument().getText(fLastFindPos,Utilities.getWordEnd(comp,tW2) - fLastFindPos);
                    
                    if (debugTraceOn)
                        System.out.println("new searchstring: " + searchStringToUse);
                }
                else{                                    
                    searchStringToUse = comp.getDocument().getText(fLastFindPos,tW1 - fLastFindPos);
                }

                // Selects the extended text so it shows as the current match.
                comp.select(fLastFindPos,fLastFindPos + searchStringToUse.length());
            }  
        }
        catch(BadLocationException e){
            // If getText throws, the original search string is returned unchanged.
            e.printStackTrace();
        }
        
        return searchStringToUse;
    }

    public String incSearchEOL(String aSearchString) {
        // End-of-line extension is not supported; the string is returned as given.
        return aSearchString;
    }

    public void endIncSearch() {
	incSearchEnded();
    }

    public void endIncSearchMoveCaret(){
	JTextComponent comp = Utilities.getLastActiveComponent();
	
	if(comp != null && fLastFindPos!=UNSET && fLastFindLength!=UNSET){
	    // Leaves the caret just after the last match before the session is torn down.
	    comp.getCaret().setDot(fLastFindPos + fLastFindLength);
	}
	
	incSearchEnded();
    }

    private void incSearchEnded(){
    	JTextComponent comp = getLastActiveComponent();

    	FindSupport fs = FindSupport.getFindSupport();
    	// Resets FindSupport's incremental state before the view is told the search has ended.
    	fs.incSearchReset();

    	fStp.endIncSearch();

    	fLastFindPos = UNSET;
    	fLastFindLength = UNSET;
    	
    	// Repaints so leftover match painting is redrawn.
    	comp.repaint();
    }
    
    public JTextComponent getLastActiveComponent(){
	return SyntaxTextPaneUtilities.getLastActiveComponent();
    }

    public boolean getMacSupport(){
        return false;
    }

    public void clearSearch() {
        FindSupport.getFindSupport().incSearchReset();
	
	JTextComponent comp = getLastActiveComponent();
	
	// The caret is restored only if startingIncSearch recorded a position; only the match offset
	// is cleared, not its length.
	if(fPosBeforeInc != UNSET)
	    comp.setCaretPosition(fPosBeforeInc);
	
	fLastFindPos = UNSET;	
    }
}
