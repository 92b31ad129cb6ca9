/*
 * Turns one line of text into token offsets and color names using MTokenizer, keeping the
 * tokenizer state between lines in static fields shared by every instance. getTokens records the
 * last token of each call, saveState makes that token the starting state for later getTokens
 * calls, and cleanState drops it so tokenizing starts fresh.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.widgets.MTokenizer;

public class
    CmdWinSyntaxWrapper
{
    private static CmdWinSyntaxWrapper  sWrapper;

    /**
     * Last token of the most recent tokenized line; it only affects tokenizing once saveState
     * copies it into fLineState.
     */
    private static MTokenizer.MTokenInfo fStateInfo = null;
    private static MTokenizer.MTokenInfo fLineState = null;
    
    static CmdWinSyntaxWrapper getInstance()
    {
        if (sWrapper == null) {
            sWrapper = new CmdWinSyntaxWrapper();
        }
        return sWrapper;
    }

    /**
     * Clean the saved tokenizer state so that the next line is
     * tokenized from scratch.
     */
    static void cleanState()
    {
        fLineState = null;
    }

    /**
     * Tokenize the given text and return the token offsets and their
     * color names.
     *
     * @return the tokens found as {offsets, color names}, or null
     */
    public Object[] getTokens(String tokens, int lineStart)
    {
        MTokenizer.MTokenInfo[] paraTokens;
        Object[]     retval = null;

        if (fLineState == null) {
            paraTokens = MTokenizer.tokenizeText(tokens.toCharArray());
        } else {
            paraTokens = MTokenizer.tokenizeText(tokens.toCharArray(), 
                                                 fLineState);
        }
        

        if (paraTokens != null && paraTokens.length > 0) {
            int[]       tokOffsets;
            String[]    colors;

            tokOffsets = new int[paraTokens.length];
            colors = new String[paraTokens.length];
            for (int i = 0; i < paraTokens.length; i++) {
                tokOffsets[i] = paraTokens[i].getOffset();
                // A token with no color gets a null name, which getColorFromPrefs maps to the
                // default text color.
                if (paraTokens[i].getColor() == null) {
                    colors[i] = null;
                } else {
                    colors[i] = paraTokens[i].getColorName();
                }
            }

            fStateInfo = paraTokens[paraTokens.length - 1];
            retval = new Object[2];
            retval[0] = tokOffsets;
            retval[1] = colors;
        }

        // Null when the tokenizer found no tokens; fStateInfo then keeps its earlier value.
        return retval;
    }

    static void saveState()
    {
        fLineState = fStateInfo;
    }
}
