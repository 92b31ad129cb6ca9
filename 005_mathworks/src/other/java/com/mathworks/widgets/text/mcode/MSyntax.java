/*
 * Adapts a batch M-code lexer to the editor's one-token-per-call Syntax protocol. Each text window
 * from load or relocate goes to MLexer.tokenizeLines, which returns whole arrays of token kinds,
 * offsets and lengths. parseToken then answers each call by finding the entry that covers the
 * current offset. fStartState holds the lexer state carried between windows, and MStateInfo saves
 * and restores it. When copying is on, load only copies the window and defers lexing. Later,
 * relocate or the first parseToken picks up from the copied text and from how much of it was
 * already read.
 */
package com.mathworks.widgets.text.mcode;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

//
// Syntactical highlighting part of the editor
//
public class MSyntax extends Syntax {

    public MSyntax() {
        // Tags the tokens produced here with the M token context.
        tokenContextPath = MTokenContext.contextPath;
    }

    /**
     * Lexer state that the next tokenized window starts from; after each tokenization it becomes
     * the state at the end of that window.
     */
    private MState fStartState;
    /**
     * Value of fStartState when the current copy was loaded, so a deferred or continued scan of
     * the copy starts from the matching state.
     */
    private MState fLoadStartState;
    private char[] fLoadBuffer = null;
    private boolean fCopyLoadBuffer = true;
    /**
     * Buffer offset of the copy's first character; the copy itself starts at index 0, so its token
     * offsets are shifted by this value.
     */
    private int fStartLoadOffset = -1;
    /**
     * Furthest offset parseToken has reached inside the copied window, or -1 while none of it has
     * been read.
     */
    private int fScannedOffset = -1;
    /**
     * Index where the next token search starts, since consecutive parseToken calls usually want
     * the following entry.
     */
    private int fNextArrayIndex = 0;
    private MTokenInfo fTokenInfo;
    private boolean fUseCommandLineInitialState = false;
    /**
     * True while the copy holds text that has not yet been tokenized.
     */
    private boolean fLoadDidntScan = false;

    /**
     * Turning copying off lexes and then drops any saved copy.
     */
    public void setCopyLoadBufferState(boolean copyLoadBuffer) {
        fCopyLoadBuffer = copyLoadBuffer;
        // A pending copy is tokenized before it is dropped so its tokens are kept; later loads
        // then lex at once.
        if (!fCopyLoadBuffer) {
            verifyLoadScanned();
            fLoadBuffer = null;
        }
    }

    public void setUseCommandLineInitialState(boolean tf) {
        fUseCommandLineInitialState = tf;
    }

    public void loadState(StateInfo info) {
        super.loadState(info);
        // Restores the lexer state that storeState saved and restarts the token search at the
        // first entry.
        fStartState = ((MStateInfo)info).getStateInfo();
        fNextArrayIndex = 0;
    }

    public void load(StateInfo stateInfo,
                     char[] buffer,
                     int bufferOffset,
                     int bufferLength,
                     boolean lastBuffer,
                     int startPos) {

        super.load(stateInfo, buffer, bufferOffset, bufferLength,
                   lastBuffer, startPos);

        // An empty window keeps the current tokens and lexer state and only discards any copy.
        if(bufferLength > 0) {
            // Deferred path: remember the window and the state it began in; tokenizing waits for
            // relocate or for verifyLoadScanned in parseToken.
            if (fCopyLoadBuffer) {
                // save the args.
                fLoadStartState = fStartState;
                fLoadBuffer = new char[bufferLength];
                fStartLoadOffset = bufferOffset;
                fScannedOffset = -1;
                System.arraycopy(buffer,bufferOffset,fLoadBuffer,0,bufferLength);
                fLoadDidntScan = true;
            } else {
                // Immediate path: tokenize now and advance fStartState past this window so the
                // next one continues from it.
                fTokenInfo = MLexer.tokenizeLines(fStartState,
                                                  buffer,bufferOffset,bufferLength);
                fStartState = fTokenInfo.getNewState();
                fNextArrayIndex = 0;
                fLoadDidntScan = false;
            }
        } else {
            // reset all state information for an empty file
            fLoadBuffer = null;
            fLoadDidntScan = false;
            // keep offset, stopOffset, fStartState, fNextArrayIndex, fTokenInfo
        }

    }

    public void relocate(char[] buffer,
                         int bufferOffset,
                         int bufferLength,
                         boolean lastBuffer,
                         int startPos) {
        super.relocate(buffer, bufferOffset, bufferLength,
                       lastBuffer, startPos);
        // Any pending copy is folded in by one of the three branches below, so the deferred scan
        // must not run later.
        fLoadDidntScan = false;
        if (bufferLength > 0) {
            // cases:
            // fLoadBuffer not null and we've scanned some
            // fLoadBuffer not null and we haven't scanned anything
            // fLoadBuffer is null
            if (fLoadBuffer != null && fScannedOffset>fStartLoadOffset) {

                // continue starting with the fLoadBuffer args
                fTokenInfo = MLexer.tokenizeLines(fLoadStartState,
                                                  fLoadBuffer,0,fScannedOffset-fStartLoadOffset,
                                                  buffer,bufferOffset,bufferLength);
                // Fix up the offsets
                int[] toffsetArray = fTokenInfo.getTokenOffset();
                // Example: a copy loaded at offset 100 and read up to 130 puts 30 copied
                // characters before the new buffer at bufferOffset 10. A token the lexer places at
                // 30, the new buffer's first character, maps to 30 + 10 - 130 + 100 = 10. Tokens
                // from the copied prefix map below bufferOffset.
                for (int i=0; i<toffsetArray.length; i++) {
                    toffsetArray[i] = toffsetArray[i]
                        + bufferOffset
                        - fScannedOffset
                        + fStartLoadOffset;
                }

            } else if (fLoadBuffer != null && fScannedOffset == -1) {
                // must start at beginning of the fLoadBuffer from the relocate args
                fTokenInfo = MLexer.tokenizeLines(fLoadStartState,
                                                  buffer,bufferOffset,bufferLength);
                // Nothing of the copy was read, so the new buffer is lexed alone from the state
                // the copy began with.
                fNextArrayIndex = 0;
            } else {
                // Start with fStartState and relocate args
                fTokenInfo = MLexer.tokenizeLines(fStartState,
                                                  buffer,bufferOffset,bufferLength);
                // No pending copy: continue from the state the previous window ended in.
                fNextArrayIndex = 0;
            }
            // Each branch has already folded the copy into fTokenInfo.
            fLoadBuffer = null;
            // We must know know where to start from subsequent relocate calls
            fStartState = fTokenInfo.getNewState();
        }
    }


    /**
     * Tokenizes a deferred copy on first need; does nothing when no copy is pending.
     */
    private void verifyLoadScanned() {
        if (fLoadDidntScan) {
            // Start with fLoadStartState and scan the fLoadBuffer args
            fTokenInfo = MLexer.tokenizeLines(fLoadStartState,
                                              fLoadBuffer,0,fLoadBuffer.length);
            // Fix up the offsets
            int[] toffsetArray = fTokenInfo.getTokenOffset();
            // The copy was lexed from index 0, so adding fStartLoadOffset moves offsets back to
            // positions in the loaded buffer, where offset and stopOffset point.
            for (int i=0; i<toffsetArray.length; i++) {
                toffsetArray[i] += fStartLoadOffset;
            }
            // Start at fLoadStartState, reset fNextArrayIndex
            fStartState=fTokenInfo.getNewState();
            fNextArrayIndex = 0;
            fLoadDidntScan = false;
        }
    }

    public void storeState(StateInfo info) {
        super.storeState(info);
        ((MStateInfo)info).setStateInfo(fStartState);
        // The state is stored even when the window was not fully consumed; that case only prints a
        // diagnostic and a stack trace.
        if(offset != stopOffset) {
            System.out.println("Error case in store state.  " +
                               "Offset:" + offset +
                               " StopOffset:" + stopOffset +
                               " Please report.");
            Thread.dumpStack();
        }

    }

    public int compareState(StateInfo info) {
        if(info != null) {
            // Different lexer states count as different (1) without the base comparison; equal
            // ones defer to it.
            if(((MStateInfo)info).getStateInfo().isEqual(fStartState))
                return super.compareState(info);
        }
        return 1;
    }

    public void loadInitState() {
        super.loadInitState();
        // The command-line flag selects a different initial lexer state.
        fStartState = MLexer.getInitialTokenizerState(fUseCommandLineInitialState);
        fNextArrayIndex = 0;
    }

    public StateInfo createStateInfo() {
        return new MStateInfo();
    }

    // Inner class for state information tracking
    public static class MStateInfo extends BaseStateInfo {
        /**
         * Lexer state kept beside the base state info so storeState and loadState can carry it
         * across windows.
         */
        private MState fMStateInfo;

        public void setStateInfo(MState stateInfo) {
            fMStateInfo = stateInfo;
        }

        public MState getStateInfo() {
            return fMStateInfo;
        }
    }

    /**
     * Static, so the fallback diagnostic in parseToken prints once across all instances and then
     * stays silent.
     */
    private static boolean sPrintError = true;

    /**
     * Returns the kind of entry idx when it covers offset and moves offset to the token's end;
     * otherwise returns null and changes nothing.
     */
    private TokenID checkCurrentToken(final int idx) {
        int toff = fTokenInfo.getTokenOffset()[idx];
        int toff2 = toff + fTokenInfo.getTokenLength()[idx];
        if ( toff <= offset && toff2 > offset) {
            int ti = fTokenInfo.getTokenArray()[idx];
            offset = toff2;
            if (fLoadBuffer != null) {
                // Tracked only while a copy exists, so relocate knows how much of the copied
                // window was consumed.
                fScannedOffset = offset;
            }
            fNextArrayIndex = idx+1;
            TokenID result =  MTokenContext.getTokenID(ti);
            // A run of BADCHAR entries becomes one token: offset moves past each following BADCHAR
            // until another kind, stopOffset or the array end. BADCHAR lengths 1,1,1 from offset 5
            // give one token ending at 8.
            if (result == MTokenContext.BADCHAR &&
                offset < stopOffset) {
                // merge consecutive bad characters into one token
                int i = idx + 1;
                if (i<fTokenInfo.getTokenArray().length) {
                    TokenID nextId = MTokenContext.getTokenID(fTokenInfo.
                                                               getTokenArray()[i]);
                    int[] tarray = fTokenInfo.getTokenArray();
                    int[] tlength = fTokenInfo.getTokenLength();
                    while (nextId == MTokenContext.BADCHAR &&
                           offset < stopOffset) {
                        offset += tlength[i];
                        if (fLoadBuffer != null) fScannedOffset = offset;
                        fNextArrayIndex = i+1;
                        i = i+1;
                        if (i>=tarray.length) return result;
                        nextId = MTokenContext.getTokenID(tarray[i]);
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    protected TokenID parseToken() {

        // Before scanning for any tokens, make sure all of the
        // text for this offset and stopOffset
        // has been added to our state.
        verifyLoadScanned();

        if(offset < stopOffset) {

            if(fTokenInfo == null) {
                throw new IllegalArgumentException("in parse token but fTokenInfo null");
            }
            TokenID result = null;
            int idx = 0;

            int nt = fTokenInfo.getNumTokens();
            // The hint is used when it is a valid index; otherwise min(offset, nt - 1) is the
            // guess, which is -1 with no tokens, so both searches are skipped.
            if (fNextArrayIndex >= 0 && fNextArrayIndex <= nt - 1) {
                idx = fNextArrayIndex;
            } else {
                // The starting point we picked was illegal.  If the offset is
                // greater than the size of the number of tokens, we are at
                // the end.  Our best guess is the last token.  If the offset
                // is within the range of the tokens, then we'll start at what
                // typically is the beginning.
                idx = Math.min(offset, nt - 1);
            }

            // Backward probe: halve idx while its token starts after offset, and once a token ends
            // at or before offset, scan forward from the next entry. For example, 8 past offset,
            // then 4, then 2 ending before offset gives a scan from 3.
            boolean moveFwd = false;
            while (!moveFwd && idx > 0) {
                TokenID tid = checkCurrentToken(idx);
                if (tid != null ) return tid;
                int toff = fTokenInfo.getTokenOffset()[idx];
                int toff2 = toff + fTokenInfo.getTokenLength()[idx];
                if (toff <= offset && toff2 <= offset) {
                    moveFwd = true;
                    idx = idx + 1 ;
                    continue;
                }
                idx = idx / 2;
            }
            // Linear scan from the probe point, or from 0 when halving reached index 0.
            for (int i=(moveFwd ? idx : 0); i<nt; i++) {
                TokenID tid = checkCurrentToken(i);
                if (tid != null) return tid;
            }

            // No entry covers offset: report once, then step one character and return IDENTIFIER
            // so highlighting keeps advancing.
            if (sPrintError) {
                System.out.println("Error case in syntax highlighting-- please report this.");
                if (fTokenInfo.getNumTokens() >= 1 ) {
                    System.out.println("Offset: "+offset+"  "+
                                       "StopOffset: "+stopOffset+"  "+
                                       "Last token (offset, length, total num tokens): "+
                                       fTokenInfo.getTokenOffset()[fTokenInfo.getNumTokens()-1]+","+
                                       fTokenInfo.getTokenLength()[fTokenInfo.getNumTokens()-1]+","+
                                       fTokenInfo.getNumTokens());
                } else {
                    System.out.println("Offset: "+offset+"  "+
                                       "StopOffset: "+stopOffset+ " "+
                                       "NO TOKENS! ");
                }
                Thread.dumpStack();
                sPrintError = false;
            }

            // move past this character it...
            offset++;

            // Return default color.
            result = MTokenContext.IDENTIFIER;

            return result;
        } else {
            return null;
        }
    }

}
