package com.mathworks.widgets.text.mcode;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Syntax scanner for M code that lexes whole buffers through MLexer up front, then hands out the
 * precomputed tokens one at a time from parseToken.
 */
public class MSyntax extends Syntax {
    public MSyntax() {
        tokenContextPath = MTokenContext.contextPath;
    }

    private MState fStartState;
    private MState fLoadStartState;
   
    // copy of the chars passed to load, null when nothing is pending
    private char[] fLoadBuffer = null;

    // whether we copy all modifications of the buffer or not
    private boolean fCopyLoadBuffer = true;
    
    // start offset of the loaded chars within the source array passed to load
    private int fStartLoadOffset = -1;
    
    // in the case of a relocation, this is the last offset scanned inside the buffer
    private int fScannedOffset = -1;
    
    // the index into the array can be used when looking for a token.  It should move forward or
    //  backward very small steps for each token.  This will make the indexing all that much quicker
    //  when we need to access a token.
    private int fNextArrayIndex = 0;
    
    // info for the current batch of tokens obtained from MLexer.tokenizeLines()
    private MTokenInfo fTokenInfo;
    
    private boolean fUseCommandLineInitialState = false;
    
    // set to true when load copies the buffer, reset to false once the buffer has been lexed
    //  or relocate is called
    private boolean fLoadDidntScan = false;

    /**
     * When false, load lexes at once instead of keeping a copy; any pending copy is lexed and
     * then dropped so relocate cannot lex from it.
     */
    public void setCopyLoadBufferState(boolean copyLoadBuffer) {
        fCopyLoadBuffer = copyLoadBuffer;
        if (fCopyLoadBuffer==false) {
            verifyLoadScanned();
            fLoadBuffer = null;
        }
    }
    
    public void setUseCommandLineInitialState(boolean useCommandLineInitState) {
        fUseCommandLineInitialState = useCommandLineInitState;
    }

    /**
     * fNextArrayIndex is only a search hint, so it is reset whenever the token batch it indexes
     * may change.
     */
    public void loadState(Syntax.StateInfo stateInfo) {
        super.loadState(stateInfo);
        fStartState = ((MStateInfo)stateInfo).getStateInfo();
        fNextArrayIndex = 0;
    }
    
    /**
     * With copying on, lexing is deferred: the chars and start state are kept until the first
     * parseToken or a relocate. An empty buffer clears the pending copy.
     */
    public void load(Syntax.StateInfo stateInfo, char[] chars, int offset, int length, boolean lastBuffer, int docOffset) {
        super.load(stateInfo, chars, offset, length, lastBuffer, docOffset);
        if (length > 0) {
            if (fCopyLoadBuffer) {
                fLoadStartState = fStartState;
                fLoadBuffer = new char[length];
                
                fStartLoadOffset = offset;
                fScannedOffset = -1;
                System.arraycopy(chars, offset, fLoadBuffer, 0, length);
                fLoadDidntScan = true;
            }
            else {
                // simply lex the line
                fTokenInfo = MLexer.tokenizeLines(fStartState, chars, offset, length);
                fStartState = fTokenInfo.getNewState();
                fNextArrayIndex = 0;
                fLoadDidntScan = false;
            }
        }
        else {
            // set this back to null because we won't be dealing with this buffer in stateInfo
            //  or relocate
            fLoadBuffer = null;
            fLoadDidntScan = false;
        }
    }
    
	/**
	 * If tokens of the copied buffer were already handed out, the scanned prefix of the old buffer
	 * is lexed together with the new buffer, so lexer state carries across the join.
	 */
	public void relocate(char[] buffer, int offset, int length, boolean lastBuffer, int docOffset) {
	    super.relocate(buffer, offset, length, lastBuffer, docOffset);
	    fLoadDidntScan = false;
	    if (length > 0) {
	        if (fLoadBuffer != null && fScannedOffset > fStartLoadOffset) {
	            fTokenInfo = MLexer.tokenizeLines(fLoadStartState, fLoadBuffer,
	                    0, fScannedOffset - fStartLoadOffset,
	                    buffer, offset, length);
	            int[] tokenOffset = fTokenInfo.getTokenOffset();
	            // the token offsets are relative to the start of the scanned part of
	            //  fLoadBuffer.  We need to relocate them.  scannedOffset - fStartLoadOffset
	            //  is where the new buffer starts in the lexed input.
	            for (int i = 0; i < tokenOffset.length; i++) {
	                // Shifts from lexed-input positions to positions in the new buffer. Example:
	                // fStartLoadOffset 10, fScannedOffset 30, offset 5 gives prefix length 20 and
	                // offsetDiff -15, so lexed position 20 maps to 5 and prefix tokens get
	                // negative offsets.
	                int offsetDiff = offset - (fScannedOffset - fStartLoadOffset);
	                tokenOffset[i] += offsetDiff;
	            }
	        }
	        else if (fLoadBuffer != null && fScannedOffset == -1) {
	            // scanned offset was never set (nothing was lexed), so lex the new
	            //  buffer starting from the state of the load
	            fTokenInfo = MLexer.tokenizeLines(fLoadStartState, buffer,
	                    offset, length);
	            fNextArrayIndex = 0;
	        }
	        else {
			    // we'll just lex the current buffer
			    fTokenInfo = MLexer.tokenizeLines(fStartState, buffer, offset, length);
			    fNextArrayIndex = 0;
			}
	        fLoadBuffer = null;
		    // The new state is the lexer state after the whole lexed batch, which is what
		    // storeState records.
		    fStartState = fTokenInfo.getNewState();
     	}
	}
    
	/**
	 * Lazily lexes the copy kept by load. It runs at most once per load because the flag is
	 * cleared here.
	 */
	private void verifyLoadScanned() {
	    if (fLoadDidntScan) {
	        fTokenInfo =
	            MLexer.tokenizeLines(fLoadStartState, fLoadBuffer, 0, fLoadBuffer.length);
	        int[] tokenOffset = fTokenInfo.getTokenOffset();
	        // the token offsets are relative to fLoadBuffer; shift them to the
	        //  positions in the source array passed to load.
	        for (int i = 0; i < tokenOffset.length; i++) {
	            // Base Syntax offsets index the array passed to load, so copy-relative offsets are
	            // shifted by the load start. Example: start 10 turns token offset 0 into 10.
	            tokenOffset[i] += fStartLoadOffset;
	        }
		    fStartState = fTokenInfo.getNewState();
		    fNextArrayIndex = 0;
		    fLoadDidntScan = false;
	    }
    }
	
    public void storeState(Syntax.StateInfo stateInfo) {
        super.storeState(stateInfo);
        ((MStateInfo)stateInfo).setStateInfo(fStartState);
        // The stored lexer state is the one after the whole batch, so it only matches the position
        // when the scan has reached stopOffset.
        if (offset != stopOffset) {
			System.out.println("Error case in store state.  Offset:" + offset + " StopOffset:" + stopOffset + " Please report.");
			Thread.dumpStack();
        }
    }

    /**
     * Returns 1 (different) when there is no state or the lexer states differ. Casting null is
     * legal, so the null check may follow the cast.
     */
    public int compareState(Syntax.StateInfo stateInfo) {
        // the states only match if the lexer states match too
        MStateInfo mstateInfo = (MStateInfo)stateInfo;
        if (stateInfo!=null && mstateInfo.getStateInfo().isEqual(fStartState)) {
            return super.compareState(stateInfo);
        }
        return 1;
    }
    
    public void loadInitState() {
        super.loadInitState();
        fStartState = MLexer.getInitialTokenizerState(fUseCommandLineInitialState);
        fNextArrayIndex = 0;
    }

    public Syntax.StateInfo createStateInfo() {
        return new MStateInfo();
    }

    /**
     * Carries the MLexer state alongside the base scanner state, so a restart resumes lexing in
     * the right mode.
     */
    public static class MStateInfo extends Syntax.BaseStateInfo {
        private MState fMStateInfo;

        public void setStateInfo(MState mstateInfo) {
            fMStateInfo = mstateInfo;
        }

        public MState getStateInfo() {
            return fMStateInfo;
        }
    }

    // once false, the error in parseToken is no longer printed.
    private static boolean sPrintError = true;
    
    /**
     * Returns the token at index i only if it covers offset, and then moves offset to its end.
     * Returns null when it does not cover offset, leaving offset unchanged.
     */
    private TokenID checkCurrentToken(int i) {
       int tokOffset = fTokenInfo.getTokenOffset()[i];
       
       int length = tokOffset + fTokenInfo.getTokenLength()[i];
       if (tokOffset <= offset && length > offset) {
           int tokenVal = fTokenInfo.getTokenArray()[i];
           offset = length;
           
           // Records progress through a copied buffer; relocate uses it to know how much of the
           // copy to lex again.
           if (fLoadBuffer != null) {
               fScannedOffset = offset;
           }
           fNextArrayIndex = i + 1;
           TokenID returnID = MTokenContext.getTokenID(tokenVal);
           // merge following bad chars into this token
           if (returnID == MTokenContext.BADCHAR && offset < stopOffset) {
               i++;
               if (i < fTokenInfo.getTokenArray().length) {
                   TokenID nextID = MTokenContext.getTokenID(fTokenInfo.getTokenArray()[i]);
                   int[] toks = fTokenInfo.getTokenArray();
                   int[] lengths = fTokenInfo.getTokenLength();
                   while (nextID == MTokenContext.BADCHAR && offset < stopOffset) {
                       offset += lengths[i];
                       if (fLoadBuffer != null) {
                           fScannedOffset = offset;
                       }
                       fNextArrayIndex = i + 1;
                       i++;
                       if (i < toks.length) {
                           nextID = MTokenContext.getTokenID(toks[i]);
                       }
                       else {
                           return returnID;
                       }
                   }
               }
           }
           return returnID;
       }
       return null;
   }
    
	/**
	 * Returns null once offset reaches stopOffset, which ends the buffer for the base scanner.
	 */
	protected TokenID parseToken() {
	    verifyLoadScanned();
	    if (offset < stopOffset) {
			if (fTokenInfo == null) {
			    throw new IllegalArgumentException("in parse token but fTokenInfo null");
			}
			boolean foundIt = false;
			int numTokens = fTokenInfo.getNumTokens();
			int bi = 0; //(monotonic) low bound index value (inclusive)
			// With no tokens this is -1, so both searches below are skipped.
			int bt = Math.min(offset, numTokens - 1);; // top index value (inclusive)
			// start from the guessed index if it is valid
			if (fNextArrayIndex >= 0 && fNextArrayIndex <= numTokens - 1) {
			    bt = fNextArrayIndex;
			}
			// Tries the hint first, then halves the index. Once a token ending at or before offset
			// is found, the linear scan starts just after it. Index 0 is never checked here; the
			// scan from bi covers it. Example: hint 8 not covering, ending after offset, tries 4,
			// 2, 1.
			while (foundIt == false && bt > 0) {
			    TokenID returnID = checkCurrentToken(bt);
			    if (returnID != null) {
			        return returnID;
			    }
			    int tokOffset = fTokenInfo.getTokenOffset()[bt];
				int lookOffset = tokOffset + fTokenInfo.getTokenLength()[bt];
				if (tokOffset <= offset && lookOffset <= offset) {
				    // the item we're looking for has to be on a value after bt
				    bi = bt + 1;
				    foundIt = true;
				}
				bt = bt / 2;
			}
			
			
			for (int index = bi; index < numTokens; index++) {
                TokenID returnID = checkCurrentToken(index);
                if (returnID != null) {
                    return returnID;
                }
			}
		    
			// Printed once per JVM because sPrintError is static.
			if (sPrintError) {
			    System.out.println("Error case in syntax highlighting-- please report this.");
			    if (fTokenInfo.getNumTokens() >= 1) {
			        System.out.println("Offset: " + offset + "  StopOffset: " + stopOffset +
			                "  Last token (offset, length, total num tokens): " +  fTokenInfo.getTokenOffset()[fTokenInfo.getNumTokens() - 1] + "," +  fTokenInfo.getTokenLength()[fTokenInfo.getNumTokens() - 1] + "," + fTokenInfo.getNumTokens());
			    }
			    else {
			        System.out.println("Offset: " + offset + "  StopOffset: " + stopOffset + " NO TOKENS! ");
			    }
			    Thread.dumpStack();
			    sPrintError = false;
			}
			// Advancing one char and returning a token keeps the scanner moving even when no token
			// covers offset.
			offset++;
			return MTokenContext.IDENTIFIER;
		}
		return null;
	}
}
