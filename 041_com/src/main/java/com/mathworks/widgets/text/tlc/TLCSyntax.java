/*
 * Splits TLC text into tokens with a character state machine: the state field holds the construct
 * being read, each loop pass looks at one character, and a token is returned when the construct
 * ends. State -1 picks the construct from its first character, where a percent sign leads to
 * commands, comments or token expansions, a slash may open a block comment, quotes open strings,
 * and anything else is whitespace or C code. Block comments and continued commands keep their
 * state past a line end so the next call carries on.
 */
package com.mathworks.widgets.text.tlc;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

public class TLCSyntax extends Syntax {
    private static final int ISI_WHITE_SPACE = 2;
    private static final int ISI_C_CODE = 3;
    private static final int ISI_LINE_COMMENT = 4;
    private static final int ISI_BLOCK_COMMENT = 5;
    private static final int ISI_TOKEN_EXPANSION = 6;
    private static final int ISI_COMMAND = 7;
    private static final int ISA_PERCENT = 8;
    private static final int ISA_FORWARD_SLASH = 9;
    private static final int ISA_PERCENT_I_BLOCK_COMMENT = 10;
    private static final int ISI_SINGLE_QUOTE_STRING = 11;
    private static final int ISI_DOUBLE_QUOTE_STRING = 12;
    private static final int ISA_DOT = 13;
    private static final int ISA_DOT_DOT = 14;
    private static final int ISA_DOT_DOT_DOT = 15;

    public TLCSyntax() {
        this.tokenContextPath = TLCTokenContext.contextPath;
    }

    protected TokenID parseToken() {
        while(true) {
            char c;
            // Each pass reads one character, and unless a case returns first, offset advances by
            // one at the bottom of the loop.
            if (this.offset < this.stopOffset) {
                c = this.buffer[this.offset];
                switch(this.state) {
                case -1:
                    switch(c) {
                    // A newline seen in this state is a one-character token of its own.
                    case '\n':
                        ++this.offset;
                        this.state = -1;
                        return TLCTokenContext.END_OF_LINE;
                    case '"':
                        this.state = 12;
                        break;
                    case '%':
                        this.state = 8;
                        break;
                    case '\'':
                        this.state = 11;
                        break;
                    case '/':
                        this.state = 9;
                        break;
                    default:
                        // Whitespace includes later newlines, so "  \n  x" yields one whitespace
                        // token of five characters, ending before the x.
                        if (Character.isWhitespace(c)) {
                            this.state = 2;
                        } else {
                            this.state = 3;
                        }
                    }
                    break;
                case 2:
                    if (!Character.isWhitespace(c)) {
                        this.state = -1;
                        return TLCTokenContext.WHITE_SPACE;
                    }
                    break;
                case 3:
                    // Plain text runs until a newline, quote or percent sign, none of which is
                    // consumed, so that character starts the next token.
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    case '"':
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    case '%':
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    case '\'':
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    }
                    break;
                case 4:
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.LINE_COMMENT;
                    }
                    break;
                case 5:
                    switch(c) {
                    // The line end closes this token but the state stays block comment, so the
                    // next line continues the comment.
                    case '\n':
                        ++this.offset;
                        return TLCTokenContext.BLOCK_COMMENT;
                    case '%':
                        this.state = 10;
                    }
                    break;
                case 6:
                    // For "%<x>" this state returns one token of four characters, ending after the
                    // '>'; a line end before '>' gives an incomplete expansion without the
                    // newline.
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_TOKEN_EXPANSION;
                    case '>':
                        ++this.offset;
                        this.state = -1;
                        return TLCTokenContext.TOKEN_EXPANSION;
                    }
                    break;
                default:
                    break;
                case 7:
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.COMMAND;
                    // Three dots in a row lead to state 15, which treats the rest of the line as a
                    // continuation.
                    case '.':
                        this.state = 13;
                    }
                    break;
                case 8:
                    // After a percent sign, "%%" opens a line comment and "%<" opens a token
                    // expansion.
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.COMMAND_ESCAPE;
                    case '%':
                        this.state = 4;
                        break;
                    case '<':
                        this.state = 6;
                        break;
                    default:
                        // Any other character makes the percent sign alone a command escape;
                        // offset is not advanced, so for "%if a" the next call reads "if a" as a
                        // command.
                        this.state = 7;
                        return TLCTokenContext.COMMAND_ESCAPE;
                    }
                    break;
                case 9:
                    switch(c) {
                    case '%':
                        this.state = 5;
                        break;
                    default:
                        // The character after the slash is taken into the C code run without being
                        // checked.
                        this.state = 3;
                    }
                    break;
                case 10:
                    switch(c) {
                    case '/':
                        ++this.offset;
                        this.state = -1;
                        return TLCTokenContext.BLOCK_COMMENT;
                    default:
                        // Stepping back cancels the increment below, so the character is read
                        // again in state 5; thus "%%/" still closes the comment at its second
                        // percent sign.
                        --this.offset;
                        this.state = 5;
                    }
                    break;
                case 11:
                    switch(c) {
                    // A line end before the closing quote gives an incomplete literal and leaves
                    // the newline for the next token.
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_STRING_LITERAL;
                    case '\'':
                        this.state = -1;
                        ++this.offset;
                        return TLCTokenContext.STRING_LITERAL;
                    // A backslash skips the next character as well, so an escaped quote does not
                    // end the string.
                    case '\\':
                        ++this.offset;
                    }
                    break;
                case 12:
                    switch(c) {
                    case '\n':
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_STRING_LITERAL;
                    case '"':
                        this.state = -1;
                        ++this.offset;
                        return TLCTokenContext.STRING_LITERAL;
                    case '\\':
                        ++this.offset;
                    }
                    break;
                case 13:
                    switch(c) {
                    case '.':
                        this.state = 14;
                        break;
                    default:
                        // Fewer than three dots returns to command state, and the step back makes
                        // state 7 read this character again.
                        this.state = 7;
                        --this.offset;
                    }
                    break;
                case 14:
                    switch(c) {
                    case '.':
                        this.state = 15;
                        break;
                    default:
                        this.state = 7;
                        --this.offset;
                    }
                    break;
                case 15:
                    switch(c) {
                    // After three dots the rest of the line is skipped; the newline is included
                    // and the state becomes 7, so the next line is read as part of the command.
                    case '\n':
                        this.state = 7;
                        ++this.offset;
                        return TLCTokenContext.COMMAND;
                    }
                }

                ++this.offset;
            } else {
                // At the end of the final buffer the pending construct is flushed as a token; both
                // block comment states keep their state, while the others reset to -1.
                if (this.lastBuffer) {
                    switch(this.state) {
                    case 2:
                        this.state = -1;
                        return TLCTokenContext.WHITE_SPACE;
                    case 3:
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    case 4:
                        this.state = -1;
                        return TLCTokenContext.LINE_COMMENT;
                    case 5:
                        return TLCTokenContext.BLOCK_COMMENT;
                    case 6:
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_TOKEN_EXPANSION;
                    case 7:
                        this.state = -1;
                        return TLCTokenContext.COMMAND;
                    case 8:
                        this.state = -1;
                        return TLCTokenContext.COMMAND_ESCAPE;
                    case 9:
                        this.state = -1;
                        return TLCTokenContext.C_CODE;
                    case 10:
                        return TLCTokenContext.BLOCK_COMMENT;
                    case 11:
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_STRING_LITERAL;
                    case 12:
                        this.state = -1;
                        return TLCTokenContext.INCOMPLETE_STRING_LITERAL;
                    // State -1 has nothing pending, so null reports that no token remains.
                    default:
                        return null;
                    }
                }

                // Not the final buffer: null is returned with the state kept, so scanning resumes
                // in the same state once more text is supplied.
                return null;
            }
        }
    }
}
