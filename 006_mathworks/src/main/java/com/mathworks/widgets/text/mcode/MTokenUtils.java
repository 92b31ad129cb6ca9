package com.mathworks.widgets.text.mcode;

import java.util.Map;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.FormatSupport;

public class MTokenUtils 
{
    /**
     * The start of the M line that holds the offset: the start of its row, or of the first of the
     * rows before it that continue onto it (a row continues when "..." stands before any comment).
     */
    public static int getMLineStart( BaseDocument doc, int offset )
    throws BadLocationException
    {
        int start = Utilities.getRowStart(doc, offset);
        while (start > 0)
        {
            int previousStart = Utilities.getRowStart(doc, start - 1);
            String previous = doc.getText(previousStart, start - 1 - previousStart);
            int comment = previous.indexOf('%');
            if (comment >= 0)
                previous = previous.substring(0, comment);
            if (!previous.contains("..."))
                break;
            start = previousStart;
        }
        return start;
    }

    /**
     * The end of the M line that holds the offset: the end of its row, or of the last of the rows
     * after it onto which it continues.
     */
    public static int getMLineEnd( BaseDocument doc, int offset )
    throws BadLocationException
    {
        int end = Utilities.getRowEnd(doc, offset);
        while (end < doc.getLength())
        {
            int start = Utilities.getRowStart(doc, end);
            String row = doc.getText(start, end - start);
            int comment = row.indexOf('%');
            if (comment >= 0)
                row = row.substring(0, comment);
            if (!row.contains("..."))
                break;
            end = Utilities.getRowEnd(doc, end + 1);
        }
        return end;
    }

    /*
        * These will be based on TokenIDs
        */
    public static int getTokenID( BaseDocument doc, int offset )
    throws BadLocationException
    {
        // Throws rather than returning a sentinel when no token lies at offset. The cast requires
        // the document's syntax support to be an MSyntaxSupport, else a ClassCastException is
        // thrown.
        if( ((MSyntaxSupport)doc.getSyntaxSupport()).getTokenID(offset) == null )
            throw new BadLocationException("There is no token at the specified position.", offset);
        else
            return ( ((MSyntaxSupport)doc.getSyntaxSupport()).getTokenID(offset) ).getNumericID();
    }

    public static TokenItem getToken( BaseDocument doc, int offset )
    throws BadLocationException
    {
        // Returns the chain of tokens from offset up to the end of that row, not to the end of the
        // document.
        return ( ((ExtSyntaxSupport)doc.getSyntaxSupport()).getTokenChain(offset, Utilities.getRowEnd(doc, offset) ) );
    }

    public static boolean isFunctionWithoutEnd( int tokenID, BaseDocument doc ) 
    {
        // Only FUNCTION_ID counts here, not NESTED_ID. A function lacks an end exactly when the
        // file is not lexed as new style.
        if( tokenID != MTokenContext.FUNCTION_ID )
            return false;
        else 
            return !isNewStyle( doc );
    }

    public static boolean isStatementBlockStart( int tokenID ) 
    {
        // FUNCTION_ID counts as a block start whatever the file style.
        return ( tokenID == MTokenContext.FOR_ID ||
                tokenID == MTokenContext.PARFOR_ID ||
                tokenID == MTokenContext.IF_ID ||
                tokenID == MTokenContext.WHILE_ID ||
                tokenID == MTokenContext.TRY_ID ||
                tokenID == MTokenContext.SWITCH_ID || 
                tokenID == MTokenContext.FUNCTION_ID ||
                tokenID == MTokenContext.CLASS_ID ||
                tokenID == MTokenContext.PROPERTIES_ID ||
                tokenID == MTokenContext.EVENTS_ID ||
                tokenID == MTokenContext.METHODS_ID );
    }

    public static boolean isMidStatementStart( int tokenID ) 
    {
        // These tokens continue an open block without closing it. findStatementStartForMid
        // dispatches on exactly this set.
        return ( tokenID == MTokenContext.ELSE_ID ||
                tokenID == MTokenContext.ELSEIF_ID ||
                tokenID == MTokenContext.CATCH_ID ||
                tokenID == MTokenContext.OTHERWISE_ID ||
                tokenID == MTokenContext.CASE_ID);
    }

    public static boolean isStatementBlockEnd( int tokenID ) 
    {
        return ( tokenID == MTokenContext.END_ID );
    }

    /**
     * Lexes the last line of this document from its syntax mark and asks the
     * lexer whether the resulting state marks a newer style m file, in which
     * functions are delimited by ends.
     */
    public static boolean isNewStyle( BaseDocument doc ) 
    {
        // An empty document is never new style.
        int length = doc.getLength();
        if( length == 0 )
            return false;

        // Lexing starts from the state saved at the nearest syntax mark left of the last
        // character. With no mark the answer is false.
        Utilities.MarkInfo stateMark = 
            Utilities.getLeftSyntaxMark( doc, length - 1 );
        if( stateMark == null )
            return false;

        try 
        {
            // Only the last row is lexed, from its start to the document end. E.g. with length 50
            // and the last row starting at 42, 8 characters are lexed.
            int lineStart = Utilities.getRowStart( doc, length - 1 );
            char[] text = doc.getText(lineStart,length-lineStart).toCharArray();
            MSyntax.MStateInfo stateInfo = 
                    (MSyntax.MStateInfo) stateMark.getStateInfo();
            MTokenInfo labels = MLexer.tokenizeLines(stateInfo.getStateInfo(), 
                                                            text, 0, length - lineStart);
            return MLexer.isNewStyle(labels.getNewState());
        } 
        catch(BadLocationException ble) 
        {
            // Any BadLocationException is reported only under netbeans.debug.exceptions, and the
            // method then returns false.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) 
            { 
                ble.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Given a token within the body (or middle) of a statement, this routine
     * searches backwards to find the start of the statement.  It properly
     * balances nested statements.  It starts from the PREVIOUS (i.e. not this) token.
     *
     * @return null if there is not statement start that matches the token
     */
    public static TokenItem findStatementStartForEnd( TokenItem token ) 
    {
        return findStatementStartForEnd( token, MTokenContext.contextPath, null );
    }

    /**
     * Internal carrier to use our own cache for find statement start on ends.
     */
    static TokenItem findStatementStartForEnd( TokenItem token, TokenContextPath contextPath, 
                                               Map<TokenItem, TokenItem> statementStartCache )
    {
        // Each end met while walking back requires one more block start before a start counts as
        // the match. Example: walking back over "if ... for ... end" meets the end (1), then the
        // for (back to 0), then returns the if. Mid tokens such as else come back from
        // findStatement but are neither counted nor returned.
        int nesting = 0; // number of ENDs to handle
        while( true ) {

            // Each step resumes from the token found in the previous step, so the walk moves
            // strictly backward and stops when findStatement returns null.
            token = findStatement(token, contextPath, statementStartCache);

            // don't find one
            if( token == null )
                return null;
            // when nesting  != 0, eliminate the END
            if( isStatementBlockStart( token.getTokenID().getNumericID() ) ) 
            {
                if( nesting == 0 )
                    return token;
                nesting--;
                if( nesting < 0 )  // The block can't have negative matching ends
                    return null;
            } 
            else 
            {
                if( isStatementBlockEnd( token.getTokenID().getNumericID() ) ) 
                {
                    nesting ++;
                }
            }
        }
    }

    /**
     * Through a token somewhere in the middle of a statement, find the beginning.
     * Starts from the PREVIOUS token.
     *
     * @return the (nearest) block start token or null if none is found
     */
    public static TokenItem findStatementStartForMid( TokenItem token ) 
    {
        return findStatementStartForMid( token, MTokenContext.contextPath, null );
    }

    /**
     * Internal carrier to use our own cache for find statement start on mids.
     */
    static TokenItem findStatementStartForMid( TokenItem token, TokenContextPath contextPath,
                                               Map<TokenItem, TokenItem> statementStartCache) 
    {
        TokenItem tmp = null;

        // Any token other than else, elseif, catch, case or otherwise yields null.
        switch( token.getTokenID().getNumericID() ) 
        {
            case MTokenContext.ELSE_ID :
            case MTokenContext.ELSEIF_ID :
                tmp = findIf( token, contextPath, statementStartCache );
                break;
                
            case MTokenContext.CATCH_ID :
                tmp = findTry( token, contextPath, statementStartCache );
                break;
                
            case MTokenContext.CASE_ID :
            case MTokenContext.OTHERWISE_ID :
                tmp = findSwitch( token, contextPath, statementStartCache );
                break;
        }
        return tmp;
    }

    /**
     * Search for the "end" token that corresponds to a particular statement block, handles nesting
     */
    public static TokenItem findEndForStatementStart( TokenItem token ) 
    {
        // Only tokens after the start are examined. The result is null when the chain runs out
        // first.
        assert( token != null ) : "Input tooken to findEndForStatementStart should not be null";

        int nesting = 0; // number of ENDs to handle
        TokenItem follower = token.getNext();
        
        while( follower != null ) 
        {
            if( isStatementBlockEnd( follower.getTokenID().getNumericID() ) ) 
            {
                if( nesting == 0 )
                    return follower;
                nesting++;
            } 
            else if( isStatementBlockStart(follower.getTokenID().getNumericID()) ) 
            {
                nesting--;
            }

            follower = follower.getNext();
        }
        return null;
    }

    /**
     * Locate a 'statement' token by examining the previous neighbors of the
     * starting token.
     *
     * @param token locating start for this token
     * @return the nearest preceding block start, mid or end token, or null if none is found
     */
    private static TokenItem findStatement( TokenItem token, TokenContextPath contextPath, 
                                            Map<TokenItem, TokenItem> statementStartCache )
    {
        assert( token != null ) : "Input token to findStatement should not be null";
       
        // ask for information from cache
        TokenItem result = (statementStartCache == null ? null : statementStartCache.get(token));

        // the cache doesn't know the answer, so solve the problem the hard way
        if (result == null) {
            TokenItem previous = token.getPrevious();

            // find the previous start block
            while( previous != null) 
            {
                // Context paths are compared by identity, so tokens under any other path are
                // skipped.
                if( previous.getTokenContextPath() == contextPath ) {
                    int id = previous.getTokenID().getNumericID();
                    if( isStatementBlockStart( id ) || isStatementBlockEnd( id )
                        || isMidStatementStart( id ) ) 
                    {
                        // tell the cache to remember the answer
                        if (statementStartCache != null) {
                            statementStartCache.put(token, previous);
                        }
                        return previous;
                    }
                }
                previous = previous.getPrevious();
            }
        }
        return result;
    }

    static TokenItem findTokenFromAcceptableSet( TokenItem token, int targetTokenID, 
                TokenID[] acceptableIDs, TokenContextPath contextPath, 
               Map<TokenItem, TokenItem> statementStartCache )
    {
        boolean accepted = false;
        // A null token, or one outside acceptableIDs, makes the call throw
        // IllegalArgumentException rather than return null.
        if (token != null) {
            for (int i = 0; (i != acceptableIDs.length) && !accepted; i++) 
            {
                if( FormatSupport.tokenEquals(token, acceptableIDs[i], contextPath))
                    accepted = true;
            }
        }

        if( !accepted ) 
        {
            throw new IllegalArgumentException("Cannot accept " + token + 
                                               " when searching for ID " + targetTokenID );
        }

        return findSpecialTokenID( targetTokenID, token,  contextPath, statementStartCache );
    }

    /**
     * Goes backwards from an ELSE or ELSEIF token to the IF statement
     * it belongs to.
     * @param token an ELSE or ELSEIF token
     * @return the matching IF token, or null if none matches
     */
    private static TokenItem findIf( TokenItem token, TokenContextPath contextPath, 
                                     Map<TokenItem, TokenItem> statementStartCache )
    {
        TokenID[] acceptableIDs = { MTokenContext.ELSE, MTokenContext.ELSEIF };
        return findTokenFromAcceptableSet( token, MTokenContext.IF_ID, 
                                           acceptableIDs, contextPath, statementStartCache );
    }

    private static TokenItem findTry( TokenItem token, TokenContextPath contextPath, 
                                     Map<TokenItem, TokenItem> statementStartCache )
    {
        TokenID[] acceptableIDs = { MTokenContext.CATCH };
        return findTokenFromAcceptableSet( token, MTokenContext.TRY_ID, 
                                           acceptableIDs, contextPath, statementStartCache );
    }

    private static TokenItem findSwitch( TokenItem token, TokenContextPath contextPath, 
                                        Map<TokenItem, TokenItem> statementStartCache )
    {
        TokenID[] acceptableIDs = { MTokenContext.CASE, MTokenContext.OTHERWISE };
        return findTokenFromAcceptableSet( token, MTokenContext.SWITCH_ID, 
                                           acceptableIDs, contextPath, statementStartCache );
    }

    private static TokenItem findSpecialTokenID( int targetTokenID, TokenItem token, 
                                                 TokenContextPath contextPath, 
                                                 Map<TokenItem, TokenItem> statementStartCache )
    {
        // Only the nearest unclosed block start is considered. If it is of another kind, e.g. a
        // for around an else, the result is null and no outer block is tried.
        TokenItem tmp = findStatementStartForEnd( token, contextPath, statementStartCache );
        if( tmp != null ) 
        {
            if( tmp.getTokenID().getNumericID() == targetTokenID )
                return tmp;
        }

        // a different statement start does not match
        return null;
    }
    
} // Class MTokenUtils
