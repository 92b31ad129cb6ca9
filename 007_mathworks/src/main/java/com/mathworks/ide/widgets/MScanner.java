package com.mathworks.ide.widgets;

/**
 * The M code scanner of the highlighter and the indenter: each call reads one token.
 * <code>MHighlighter</code> maps the token types to categories, <code>MIndenter</code> reads the
 * block keywords, whitespace and continuations.
 */
final class MScanner {
    static final int EOF = 0;
    static final int SYSTEM_COMMAND = 33;
    static final int NUMBER = 34;
    static final int IDENTIFIER = 35;
    static final int STRING = 36;
    static final int BREAK = 37;
    static final int CASE = 38;
    static final int ELSE = 39;
    static final int ELSEIF = 40;
    static final int END = 41;
    static final int FOR = 42;
    static final int FUNCTION = 43;
    static final int GLOBAL = 44;
    static final int IF = 45;
    static final int OTHERWISE = 46;
    static final int PERSISTENT = 47;
    static final int SWITCH = 48;
    static final int TRY = 49;
    static final int WHILE = 50;
    static final int CATCH = 51;
    static final int RETURN = 52;
    static final int OPERATOR = 53;
    static final int WHITESPACE = 54;
    static final int COMMENT = 55;
    static final int CONTINUATION = 56;
    static final int NEWLINE = 57;
    static final int BAD_CHARACTER = 58;
    static final int UNTERMINATED_STRING = 60;
    static final int CONTINUE = 64;

    private static final String[] KEYWORDS = {
        "break", "case", "else", "elseif", "end", "for", "function", "global", "if",
        "otherwise", "persistent", "switch", "try", "while", "catch", "return", "continue",
    };
    private static final int[] KEYWORD_TYPES = {
        BREAK, CASE, ELSE, ELSEIF, END, FOR, FUNCTION, GLOBAL, IF,
        OTHERWISE, PERSISTENT, SWITCH, TRY, WHILE, CATCH, RETURN, CONTINUE,
    };

    private MScanner() {
    }

    static void getNextToken(MScannerState state) {
        char[] buf = state.getBuf();
        int pos = state.getPos();
        int end = state.getEnd();
        if (pos >= end) {
            state.setEndOfFile();
            return;
        }
        char c = buf[pos];
        boolean lineStart = state.isAtLineStart();
        state.setAtLineStart(false);
        if (c == ' ' || c == '\t' || (c == '\r' && state.isCRWhiteSpace())) {
            int e = pos;
            while (e < end && (buf[e] == ' ' || buf[e] == '\t' || (buf[e] == '\r' && state.isCRWhiteSpace()))) {
                ++e;
            }
            state.setAtLineStart(lineStart);
            state.setToken(WHITESPACE, e);
            return;
        }
        if (c == '\n' || c == '\r') {
            int e = pos + 1;
            if (c == '\r' && e < end && buf[e] == '\n') {
                ++e;
            }
            state.setAtLineStart(true);
            state.setNesting(0);
            state.setAfterOperand(false);
            state.setToken(NEWLINE, e);
            return;
        }
        if (c == '%') {
            state.setAfterOperand(false);
            state.setToken(COMMENT, lineEnd(buf, pos, end));
            return;
        }
        if (c == '!' && lineStart) {
            state.setToken(SYSTEM_COMMAND, lineEnd(buf, pos, end));
            return;
        }
        if (c == '.' && pos + 2 < end && buf[pos + 1] == '.' && buf[pos + 2] == '.') {
            state.setAfterOperand(false);
            state.setToken(CONTINUATION, lineEnd(buf, pos, end));
            return;
        }
        if (c == '\'' && !state.isAfterOperand()) {
            int e = pos + 1;
            while (e < end && buf[e] != '\n' && buf[e] != '\r') {
                if (buf[e] == '\'') {
                    if (e + 1 < end && buf[e + 1] == '\'') {
                        e += 2;
                        continue;
                    }
                    state.setAfterOperand(true);
                    state.setToken(STRING, e + 1);
                    return;
                }
                ++e;
            }
            state.setAfterOperand(false);
            state.setToken(UNTERMINATED_STRING, e);
            return;
        }
        if (Character.isLetter(c)) {
            int e = pos + 1;
            while (e < end && (Character.isLetterOrDigit(buf[e]) || buf[e] == '_')) {
                ++e;
            }
            int type = keywordType(new String(buf, pos, e - pos));
            // Inside an index "end" is the last index, not a block end; a field name is no keyword.
            boolean field = pos > 0 && buf[pos - 1] == '.';
            if (field || (type == END && state.getNesting() > 0)) {
                type = IDENTIFIER;
            }
            state.setAfterOperand(type == IDENTIFIER || type == END);
            state.setToken(type, e);
            return;
        }
        if (Character.isDigit(c) || (c == '.' && pos + 1 < end && Character.isDigit(buf[pos + 1]))) {
            int e = pos + 1;
            while (e < end && (Character.isLetterOrDigit(buf[e]) || buf[e] == '.'
                || ((buf[e] == '+' || buf[e] == '-') && (buf[e - 1] == 'e' || buf[e - 1] == 'E')))) {
                ++e;
            }
            state.setAfterOperand(true);
            state.setToken(NUMBER, e);
            return;
        }
        if (c == '(' || c == '[' || c == '{') {
            state.setNesting(state.getNesting() + 1);
            state.setAfterOperand(false);
        } else if (c == ')' || c == ']' || c == '}') {
            state.setNesting(state.getNesting() - 1);
            state.setAfterOperand(true);
        } else if (c == '\'') {
            // a transpose
            state.setAfterOperand(true);
        } else if (c == '.' && pos + 1 < end && buf[pos + 1] == '\'') {
            state.setAfterOperand(true);
            state.setToken(OPERATOR, pos + 2);
            return;
        } else if ("+-*/\\^=<>~&|:;,.@".indexOf(c) >= 0) {
            state.setAfterOperand(false);
        } else {
            state.setAfterOperand(false);
            state.setToken(BAD_CHARACTER, pos + 1);
            return;
        }
        state.setToken(OPERATOR, pos + 1);
    }

    private static int keywordType(String word) {
        for (int i = 0; i < KEYWORDS.length; ++i) {
            if (KEYWORDS[i].equals(word)) {
                return KEYWORD_TYPES[i];
            }
        }
        return IDENTIFIER;
    }

    private static int lineEnd(char[] buf, int pos, int end) {
        while (pos < end && buf[pos] != '\n' && (buf[pos] != '\r')) {
            ++pos;
        }
        return pos;
    }
}
