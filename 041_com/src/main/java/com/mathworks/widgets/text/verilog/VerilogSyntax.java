/*
 * Splits Verilog source into NetBeans editor tokens with a hand-written character state machine.
 * Each parseToken call scans from the current offset, moving between the integer states below
 * until a token ends, and returns a VerilogTokenContext ID. The inherited state field carries a
 * half-read token across buffer boundaries. When an identifier ends, it is checked against a
 * static keyword table. Small predicates decide which characters start and continue identifiers.
 * When the last buffer runs out, any pending state is returned as a token of its kind.
 */
package com.mathworks.widgets.text.verilog;

import java.util.HashMap;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * The base Syntax class holds buffer, offset, tokenOffset, stopOffset, lastBuffer and state. This
 * subclass reads the buffer and moves offset and state. The span from tokenOffset to offset at the
 * moment of return is the token's text.
 */
public class VerilogSyntax extends Syntax {

    // --------------------------------------------------------------------------
    private static final HashMap<String, TokenID> sKeywordsMap;

    /**
     * Built once at class load and not changed afterwards. Lookups use exact, case-sensitive
     * String keys, so "Module" or "BEGIN" stay identifiers. Every entry maps to KEYWORD except
     * "or".
     */
    static
    {
        sKeywordsMap = new HashMap<>();
        sKeywordsMap.put("always", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("and", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("assign", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("begin", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("buf", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("bufif0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("bufif1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("case", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("casex", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("casez", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("cmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("deassign", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("default", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("defparam", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("disable", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("edge", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("else", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("end", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endcase", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endfunction", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endmodule", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endprimitive", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endspecify", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endtable", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("endtask", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("event", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("for", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("force", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("forever", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("fork", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("function", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("highz0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("highz1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("if", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("ifnone", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("initial", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("inout", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("input", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("integer", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("join", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("large", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("macromodule", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("medium", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("module", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("nand", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("negedge", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("nmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("nor", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("not", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("notif0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("notif1", VerilogTokenContext.KEYWORD);
        // Because "or" is mapped to OPERATOR, that word gets the operator colour instead of the
        // keyword colour.
        sKeywordsMap.put("or", VerilogTokenContext.OPERATOR);
        sKeywordsMap.put("output", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("parameter", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("pmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("posedge", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("primitive", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("pull0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("pull1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("pulldown", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("pullup", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rcmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("real", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("realtime", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("reg", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("release", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("repeat", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rnmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rpmos", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rtran", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rtranif0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("rtranif1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("scalared", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("small", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("specify", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("specparam", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("strong0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("strong1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("supply0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("supply1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("table", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("task", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("time", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tran", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tranif0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tranif1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tri", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tri0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("tri1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("triand", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("trior", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("trireg", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("vectored", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("wait", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("wand", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("weak0", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("weak1", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("while", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("wire", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("wor", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("xnor", VerilogTokenContext.KEYWORD);
        sKeywordsMap.put("xor", VerilogTokenContext.KEYWORD);

    }

    // --------------------------------------------------------------------------
    /* Internal State IDs */
    private static final int ISI_WHITE_SPACE = 1;          // white space
    /**
     * These values sit in the inherited state field while a token is still open at the end of a
     * buffer. Each must therefore stay distinct from the others and from INIT.
     */
    private static final int ISI_LINE_COMMENT = 2;         // line comment after '//'
    private static final int ISA_STAR_IN_BLOCK_COMMENT = 4;// single '*' inside block comment
    private static final int ISI_BLOCK_COMMENT = 5;        // block comment
    private static final int ISI_IDENTIFIER = 6;           // identifier
    private static final int ISA_FACTORIAL = 7;            // logical not
    private static final int ISA_FACT_EQ = 8;              // not equal
    private static final int ISA_AMPERSAND = 9;            // ampersand
    private static final int ISA_STAR = 10;                // star (multiplication operator)
    private static final int ISA_SLASH = 11;               // slash (division operator)
    private static final int ISA_LT = 12;                  // less than
    private static final int ISA_LT_LT = 13;               // shift left
    private static final int ISA_EQ = 14;                  // equal sign
    private static final int ISA_EQ_EQ = 15;               // equality comparison
    private static final int ISA_GT = 16;                  // greater than
    private static final int ISA_GT_GT = 17;               // shift right
    private static final int ISA_CARET = 18;               // Caret, xor or xnor
    private static final int ISA_VERTICAL = 19;            // Vertical, logical or
    private static final int ISA_TILDE = 20;               // Tilde
    private static final int ISI_STRING = 21;              // Double quoted string
    private static final int ISA_BSLASH_IN_STRING = 22;    // backslash inside string

    // --------------------------------------------------------------------------
    public VerilogSyntax() {
        // Ties the token IDs returned below to the Verilog token context path.
        tokenContextPath = VerilogTokenContext.contextPath;
    }

    // --------------------------------------------------------------------------
    protected TokenID parseToken() {

        // Two exit styles recur below. offset++ followed by return puts the current character
        // inside the token. A return without offset++ ends the token before that character, so the
        // next call rescans it from INIT. Breaking out of the switch instead keeps the token open,
        // and the loop bottom moves on one character.
        while (offset < stopOffset) {

            char actChar = buffer[offset];

            switch (state) {

                // Start of a token. The first character either completes a one-character token at
                // once or picks the state that reads the rest.
                case INIT:
                    switch (actChar) {
                        // A newline forms its own END_OF_LINE token only when it is the first
                        // character of a token. Newlines met while already in white space are
                        // absorbed into that white space token.
                        case '\n':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.END_OF_LINE;
                        case '=':
                            state = ISA_EQ;
                            break;
                        case '!':
                            state = ISA_FACTORIAL;
                            break;
                        case '&':
                            state = ISA_AMPERSAND;
                            break;
                        // Each of these yields a one-character VALID_CHAR token, digits included,
                        // so a number is never one token. For example, 4'b1010 gives VALID_CHAR
                        // '4', VALID_CHAR for the apostrophe, then the identifier b1010. Likewise
                        // $display gives '$' and then the identifier display.
                        case '$':
                        case '\'':
                        case '(':
                        case ')':
                        case ',':
                        case ';':
                        case '#':
                        case ':':
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case ']':
                        case '[':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.VALID_CHAR;
                        case '<':
                            state = ISA_LT;
                            break;
                        case '*':
                            state = ISA_STAR;
                            break;
                        case '/':
                            state = ISA_SLASH;
                            break;
                        case '>':
                            state = ISA_GT;
                            break;
                        case '"':
                            state = ISI_STRING;
                            break;

                        // Single-character operators that no following character extends.
                        case '{':
                        case '}':
                        case '+':
                        case '-':
                        case '%':
                        case '@':
                        offset++;
                        state = INIT;
                        return VerilogTokenContext.OPERATOR;
                    case 0x5E:
                        state = ISA_CARET;
                        break;
                    case 0x7E:
                        state = ISA_TILDE;
                        break;
                    case 0x7C:
                        state = ISA_VERTICAL;
                        break;
                    // Letters and backslash open an identifier, and white space opens a white
                    // space run. Any other character, such as '_', '.' or '?', leaves state at
                    // INIT. The offset++ below consumes it without ending a token, so it ends up
                    // inside whichever token is returned next.
                    default:
                        if (isIdentifierStart(actChar)) {
                            state = ISI_IDENTIFIER;
                        }else if (Character.isWhitespace(actChar)) {
                            state = ISI_WHITE_SPACE;
                        } else {
                            state = INIT;
                        }
                        break;
                    }
                    break;

                // Runs until the first non-white-space character, which is not consumed. Example:
                // for two spaces, a newline and x, the token covers the three white space
                // characters and x is rescanned from INIT.
                case ISI_WHITE_SPACE:
                    switch (actChar) {
                       default:
                            if (!Character.isWhitespace(actChar)) {
                                state = INIT;
                                return VerilogTokenContext.WHITE_SPACE;
                            }
                            break;
                    }
                    break;

                // The closing newline is not part of the comment. It is rescanned and becomes
                // END_OF_LINE.
                case ISI_LINE_COMMENT:
                    switch (actChar) {
                        default:
                            break;
                        case '\n':
                            state = INIT;
                            return VerilogTokenContext.LINE_COMMENT;
                    }
                    break;

                // A slash decides between division, a line comment after a second '/', and a block
                // comment after '*'. For a plain '/' the following character is left for the next
                // token.
                case ISA_SLASH:
                    switch (actChar) {
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        case '/':
                            state = ISI_LINE_COMMENT;
                            break;
                        case '*':
                            state = ISI_BLOCK_COMMENT;
                            break;
                    }
                    break;

                case ISI_BLOCK_COMMENT:
                    switch (actChar) {
                        default:
                            break;
                        case '*':
                            state = ISA_STAR_IN_BLOCK_COMMENT;
                            break;
                    }
                    break;

                case ISA_STAR_IN_BLOCK_COMMENT:
                    switch (actChar) {
                        case '/':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.BLOCK_COMMENT;
                        case '*':
                            break;
                        default:
                            state = ISI_BLOCK_COMMENT;
                            break;
                    }
                    break;

                // Builds '=', '==' or '==='. A second '=' moves on; anything else ends the single
                // '=' before that character.
                case ISA_EQ:
                    switch (actChar) {
                        case '=':
                            state = ISA_EQ_EQ;
                            break;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }
                    break;

                // A third '=' is included in the token; otherwise '==' ends before the current
                // character. Both branches return, so this case never falls into the next one.
                case ISA_EQ_EQ:
                    switch (actChar) {
                        case '=':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }


                // Same pattern as '=' for '!', '!=' and '!=='. For '!=x' the token is '!=' and x
                // is rescanned.
                case ISA_FACTORIAL:
                    switch (actChar) {
                        case '=':
                            state = ISA_FACT_EQ;
                            break;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }
                    break;

                case ISA_FACT_EQ:
                    switch (actChar) {
                        case '=':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '&' or '&&'. A third '&' starts a new token.
                case ISA_AMPERSAND:
                    switch (actChar) {
                        case '&':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '*' or '**'. A '*' outside a block comment has no link to the comment
                // states.
                case ISA_STAR:
                    switch (actChar) {
                        case '*':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }



                // Reads '<', '<=', '<<' or '<<<'. An '=' completes a two-character token at once,
                // while a second '<' waits for a possible third.
                case ISA_LT:
                    switch (actChar) {
                        case '=':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        case '<':
                            state = ISA_LT_LT;
                            break;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }
                    break;

                // A third '<' is included; otherwise the token is '<<' and the current character
                // is rescanned.
                case ISA_LT_LT:
                    switch (actChar) {
                        case '<':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '>' or '>=', ending a lone '>' before any other character.
                case ISA_GT:
                    switch (actChar) {
                        case '=':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        case '>':
                            state = ISA_GT_GT;
                            break;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }
                    // falls through: the second '>' is handled at once as part of '>>'

                case ISA_GT_GT:
                    switch (actChar) {
                        case '>':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '^' or '^~'.
                case ISA_CARET:
                    switch (actChar) {
                        case '~':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '~' alone or one of '~&', '~|' and '~^', each taken as a single
                // two-character token.
                case ISA_TILDE:
                    switch (actChar) {
                        case '&':
                        case '|':
                        case '^':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // Reads '|' or '||'.
                case ISA_VERTICAL:
                    switch (actChar) {
                        case '|':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                        default:
                            state = INIT;
                            return VerilogTokenContext.OPERATOR;
                    }

                // A string ends at the closing quote or at a newline, and either one is included
                // in the STRING token. An unterminated string therefore stops at the end of its
                // line.
                case ISI_STRING:
                    switch (actChar) {
                        case '\n':
                        case '"':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.STRING;
                        case '\\':
                            state = ISA_BSLASH_IN_STRING;
                            break;
                        default:
                            break;
                    }
                    break;

                // The char after a backslash is escaped and does not close the string.
                case ISA_BSLASH_IN_STRING:
                    // A backslash directly before a newline still ends the string at that newline,
                    // which is included in the token.
                    switch (actChar) {
                        case '\n':
                            offset++;
                            state = INIT;
                            return VerilogTokenContext.STRING;
                        default:
                            state = ISI_STRING;
                            break;
                    }
                    break;

                // The identifier ends before the first character that is not a letter, digit or
                // '_'. Its text from tokenOffset to offset is then looked up, so "wire" gives
                // KEYWORD and "wire_a" gives IDENTIFIER.
                case ISI_IDENTIFIER:
                    if (!isIdentifierPart(actChar)) {
                        state = INIT;
                        TokenID keyword = matchKeyword(buffer, tokenOffset, offset-tokenOffset);
                        return (keyword != null) ? keyword : VerilogTokenContext.IDENTIFIER;
                    }
                    break;
            }

            // Reached only while the token is still open; moves to the next character.
            offset++;

        }

        // If the buffer is exhausted and it is not the last one, null is returned with state
        // unchanged, so the next buffer continues the same token. On the last buffer the open
        // token is closed here instead.
        if (lastBuffer) {
            switch (state) {
                case INIT:
                    break;

                case ISI_WHITE_SPACE:
                    state = INIT;
                    return VerilogTokenContext.WHITE_SPACE;

                case ISI_LINE_COMMENT:
                    state = INIT;
                    return VerilogTokenContext.LINE_COMMENT;

                // A pending operator prefix is returned as it stands, so text ending in '<<' or
                // '!=' yields that operator.
                case ISA_SLASH:
                case ISA_EQ:
                case ISA_EQ_EQ:
                case ISA_FACTORIAL:
                case ISA_FACT_EQ:
                case ISA_AMPERSAND:
                case ISA_STAR:
                case ISA_LT:
                case ISA_LT_LT:
                case ISA_GT:
                case ISA_GT_GT:
                case ISA_CARET:
                case ISA_TILDE:
                case ISA_VERTICAL:
                    state = INIT;
                    return VerilogTokenContext.OPERATOR;

                // An unterminated string at the end of the text is returned as STRING, including a
                // trailing backslash.
                case ISI_STRING:
                case ISA_BSLASH_IN_STRING:
                    state = INIT;
                    return VerilogTokenContext.STRING;

                case ISI_BLOCK_COMMENT:
                case ISA_STAR_IN_BLOCK_COMMENT:
                    state = INIT;
                    return VerilogTokenContext.LINE_COMMENT;

                // An identifier that runs to the end of the text still gets the keyword check.
                case ISI_IDENTIFIER:
                    state = INIT;
                    TokenID keyword = matchKeyword(buffer, tokenOffset, offset - tokenOffset);
                    return (keyword != null) ? keyword : VerilogTokenContext.IDENTIFIER;
            }
        }

        // Reached in INIT on the last buffer, when nothing is left to return, or whenever the
        // buffer was not the last one.
        return null;

    }

    // --------------------------------------------------------------------------
    private static boolean isIdentifierStart(final char val) {
        // Only ASCII letters and backslash can start an identifier. Digits are handled as
        // VALID_CHAR in INIT, and '_' falls to the default branch there.
        return (val >= 'a' && val <= 'z') ||
               (val >= 'A' && val <= 'Z') ||
               val == '\\';
    }

    // --------------------------------------------------------------------------
    private static boolean isIdentifierPart(final char val) {
        // Backslash is not accepted after the first character. An identifier that starts with one
        // therefore ends at the next non-part character, and such text never matches the keyword
        // table.
        return (val >= 'a' && val <= 'z') ||
               (val >= 'A' && val <= 'Z') ||
               (val >= '0' && val <= '9') ||
               val == '_';
    }

    // --------------------------------------------------------------------------
    private static TokenID matchKeyword(final char[] buffer, final int offset, final int len) {
        // Creates a String from the token span for each lookup. It returns null when the word is
        // not in the table, which parseToken turns into IDENTIFIER.
        return sKeywordsMap.get(new String(buffer, offset, len));
    }
}
