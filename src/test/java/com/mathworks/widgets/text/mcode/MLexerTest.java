package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.netbeans.editor.TokenID;

/**
 * The M lexer as the editor's syntax scanner calls it (MLexer.tokenizeLines from a state, each
 * token's id read through MTokenContext): a line of code gives its keyword, identifier, string and
 * comment tokens, and a "%{" line hands the block comment on to the next line.
 */
class MLexerTest {

    @Test
    void aLineGivesItsTokensAndABlockCommentCarriesOn() {
        String line = "if total > 0, disp('positive'); end % report\n";
        MTokenInfo tokens = MLexer.tokenizeLines(MLexer.getInitialTokenizerState(), line.toCharArray(), 0, line.length());
        assertEquals(MTokenContext.IF, idOf(tokens, line, "if"));
        assertEquals(MTokenContext.IDENTIFIER, idOf(tokens, line, "total"));
        assertEquals(MTokenContext.STRING_LITERAL, idOf(tokens, line, "'positive'"));
        assertEquals(MTokenContext.END, idOf(tokens, line, "end"));
        assertEquals(MTokenContext.LINE_COMMENT, idOf(tokens, line, "% report"));

        String open = "%{\n";
        MState state = MLexer.tokenizeLines(MLexer.getInitialTokenizerState(), open.toCharArray(), 0, open.length()).getNewState();
        String next = "x = 1;\n";
        tokens = MLexer.tokenizeLines(state, next.toCharArray(), 0, next.length());
        assertEquals(MTokenContext.BLKCOM, idOf(tokens, next, "x = 1;"));
    }

    /** The id of the token that covers exactly the given text of the line. */
    private static TokenID idOf(MTokenInfo tokens, String line, String text) {
        int start = line.indexOf(text);
        for (int i = 0; i < tokens.getNumTokens(); i++) {
            if (tokens.getOffset(i) == start && tokens.getTokenLength(i) == text.length()) {
                return MTokenContext.getTokenID(tokens.getToken(i));
            }
        }
        return null;
    }
}
