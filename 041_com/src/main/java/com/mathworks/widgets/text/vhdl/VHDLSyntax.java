/*
 * Splits VHDL text into tokens with a state machine over the buffer, offset, tokenOffset,
 * stopOffset, state and lastBuffer fields inherited from Syntax. Each parseToken call scans from
 * offset through ISA states (just after a character that may begin a two-character operator) and
 * ISI states (inside a longer token), and returns a TokenID once the token ends, leaving offset
 * just past it and state back at INIT. Words are upper-cased and looked up in a static map that
 * sorts VHDL reserved words into keywords and word operators. If the buffer runs out mid-token,
 * null is returned with the state kept, unless it is the last buffer, where the open token is
 * closed.
 */
package com.mathworks.widgets.text.vhdl;

import java.util.HashMap;
import java.util.Locale;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

public class VHDLSyntax extends Syntax {


    /**
     * Filled once in the static block and only read afterwards; word operators such as AND, MOD,
     * SLL and XOR map to OPERATOR, the rest to KEYWORD, and a word missing from the map is
     * returned as IDENTIFIER.
     */
    private static final HashMap<String, TokenID> sKeywordsMap = new HashMap<String, TokenID>();

    static {
        // populate map of keywords and their TokenID; keys are upper case
        sKeywordsMap.put("ABS", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("ACCESS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("AFTER", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ALIAS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ALL", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("AND", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("ARCHITECTURE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ARRAY", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ASSERT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ATTRIBUTE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("BEGIN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("BLOCK", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("BODY", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("BUFFER", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("BUS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("CASE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("COMPONENT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("CONFIGURATION", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("CONSTANT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("DISCONNECT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("DOWNTO", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ELSE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ELSIF", VHDLTokenContext.KEYWORD);     
        sKeywordsMap.put("END", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ENTITY", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("EXIT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("FILE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("FOR", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("FUNCTION", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("GENERATE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("GENERIC", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("GROUP", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("GUARDED", VHDLTokenContext.KEYWORD);    
        sKeywordsMap.put("IF", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("IMPURE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("IN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("INERTIAL", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("INOUT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("IS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("LABEL", VHDLTokenContext.KEYWORD); 
        sKeywordsMap.put("LIBRARY", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("LINKAGE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("LITERAL", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("LOOP", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("MAP", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("MOD", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("NAND", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("NEW", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("NEXT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("NOR", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("NOT", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("NULL", VHDLTokenContext.KEYWORD);        
        sKeywordsMap.put("OF", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ON", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("OPEN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("OR", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("OTHERS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("OUT", VHDLTokenContext.KEYWORD); 
        sKeywordsMap.put("PACKAGE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("PORT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("POSTPONED", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("PROCEDURE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("PROCESS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("PURE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("RANGE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("RECORD", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("REGISTER", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("REJECT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("REM", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("REPORT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("RETURN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("ROL", VHDLTokenContext.OPERATOR);    
        sKeywordsMap.put("ROR", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("SELECT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("SEVERITY", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("SIGNAL", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("SLA", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("SLL", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("SRA", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("SRL", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("SUBTYPE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("THEN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("TO", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("TRANSPORT", VHDLTokenContext.KEYWORD); 
        sKeywordsMap.put("TYPE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("UNAFFECTED", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("UNITS", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("UNTIL", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("USE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("VARIABLE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("WAIT", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("WHEN", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("WHILE", VHDLTokenContext.KEYWORD);
        sKeywordsMap.put("WITH", VHDLTokenContext.KEYWORD); 
        sKeywordsMap.put("XNOR", VHDLTokenContext.OPERATOR);
        sKeywordsMap.put("XOR", VHDLTokenContext.OPERATOR);
        
    }

    /**
     * Scanner states; their values must stay distinct from each other and from the inherited INIT
     * state, since all are kept in the same state field.
     */
    private static final int ISI_WHITE_SPACE = 1;
    private static final int ISI_LINE_COMMENT = 2;
    private static final int ISI_IDENTIFIER = 3;
    private static final int ISA_SLASH = 4;
    private static final int ISA_GT = 5;
    private static final int ISA_LT = 6;
    private static final int ISA_MINUS = 7;
    private static final int ISA_STAR = 8;
    private static final int ISI_STRING = 9;
    private static final int ISA_COLUMN = 10;    

    public VHDLSyntax() {
        // Tags every token this syntax returns with the VHDL context path.
        tokenContextPath = VHDLTokenContext.contextPath;
    }

    /**
     * Returns the next token type; the token text runs from tokenOffset to the offset left on
     * return. A character is consumed by the offset++ at the loop bottom or by an explicit
     * offset++ before a return; a return without one leaves the current character to start the
     * next token.
     */
    protected TokenID parseToken() {

        char actChar;

        bigloop:
            while (offset < stopOffset) {
                actChar = buffer[offset];

                switch (state) {

                case INIT:
                    // In INIT the current character starts a new token.
                    switch (actChar) {
                    // subtract 
                    case '-':
                        // May be a minus operator or the first character of a "--" comment.
                        state = ISA_MINUS;
                        break;

                    case '/':
                        state = ISA_SLASH;
                        break;

                    case '>':
                        state = ISA_GT;
                        break;

                    case '<':
                        state = ISA_LT;
                        break;

                    case ':':
                        // May be ":" alone or the start of ":=".
                        state = ISA_COLUMN;
                        break;

                    case '*':
                        // May be "*" alone or the start of "**".
                        state = ISA_STAR;
                        break;

                        // operators, should return immediately
                    case '&':
                    case '+':
                    case '=':
                        // Single-character operators are consumed and returned at once.
                        offset++;
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;

                        // valid chars (VALID_CHAR for now) 
                    case '.':
                    case '(':
                    case ')':
                    case ';':
                    case ',': 
                    case '#':
                    case '\'':   //  single quote

                    // Digits are not grouped: "42" comes back as two VALID_CHAR tokens of one
                    // character each.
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

                        offset++;
                        state = INIT;
                        return VHDLTokenContext.VALID_CHAR;

                        // strings
                    case '\"':
                        // The opening quote is consumed at the loop bottom and stays part of the
                        // string token.
                        state = ISI_STRING;
                        break;

                        // newline (ends the parseToken and returns a (EOL)
                    case '\n':
                        // A newline met in INIT is a token of its own.
                        offset++;
                        state = INIT;
                        return VHDLTokenContext.END_OF_LINE;

                    default:
                        // Only ASCII letters or a backslash start an identifier, so a leading
                        // digit or underscore does not.
                        if (isIdentifierStart(actChar)) {
                            state = ISI_IDENTIFIER;
                        } else if (Character.isWhitespace(actChar)) {
                            // Character.isWhitespace also accepts '\n', so a run that begins with
                            // a space or tab goes on through any newline that follows it.
                            state = ISI_WHITE_SPACE;
                        } else {
                            // Any other character, such as '@' or '[', becomes a one-character
                            // VALID_CHAR token.
                            offset++;
                            state = INIT;
                            return VHDLTokenContext.VALID_CHAR;
                        }

                        break;
                    }
                    break;


                // Reached with the character after ':'; for "a:=b" the '=' is consumed and ":=" is
                // one operator, while for "a:b" only ':' is returned and 'b' starts the next
                // token.
                case ISA_COLUMN:
                    switch (actChar) {
                    case '=':
                        offset++;
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;

                    default:
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    }

                    // end of line / end of state = string
                case ISI_STRING:
                    // The string ends at the closing quote or at a newline, and both are included
                    // in the token; no escape is recognized inside the string.
                    switch (actChar) {
                    case '\"':
                    case '\n':
                        offset++;  // include current into matched string
                        state = INIT;
                        return VHDLTokenContext.STRING;
                    }
                    break;

                // "**" is one operator; otherwise '*' alone is returned and the current character
                // is not consumed.
                case ISA_STAR:
                    switch (actChar) {
                    case '*':                        
                        offset ++;  // eat the second '*'
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    default:
                        state =  INIT;
                        return VHDLTokenContext.OPERATOR;                     
                    }               
                // A second '-' moves into the comment state, and the loop bottom consumes it; for
                // "a-b" only '-' is returned.
                case ISA_MINUS:
                    switch (actChar) {
                    case '-':
                        state = ISI_LINE_COMMENT;
                        break;

                    default:
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    }
                    break;

                // The comment stops before the newline, which is not consumed, so the next call
                // returns it as END_OF_LINE.
                case ISI_LINE_COMMENT:
                    switch (actChar) {
                    case '\n':
                        // end of line ends line comment
                        state = INIT;
                        return VHDLTokenContext.LINE_COMMENT;
                    }
                    break;

                // ">=" is one operator; otherwise '>' alone is returned.
                case ISA_GT:
                    switch (actChar) {
                    case '=':
                        offset ++;
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    default:
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    }

                // "<=" is one operator; otherwise '<' alone is returned.
                case ISA_LT:
                    switch (actChar) {
                    case '=':
                        offset++;
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    default:
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    }
                // "/=" is one operator; otherwise '/' alone is returned.
                case ISA_SLASH:
                    switch (actChar) {
                    case '=':
                        offset++;
                        state = INIT;
                        return VHDLTokenContext.OPERATOR;
                    default:
                        state = INIT; // forgiving 
                        return VHDLTokenContext.OPERATOR;
                    }

                // The identifier ends at the first character that cannot continue it, and that
                // character is not consumed; for "Signal;" the text "Signal" becomes "SIGNAL" and
                // maps to KEYWORD, "xor" maps to OPERATOR, and "clk_1" is not in the map, so
                // IDENTIFIER.
                case ISI_IDENTIFIER:
                    if (!isIdentifierPart(actChar)) {

                        state = INIT;                   

                        // check for keywords/ operators                         
                        TokenID tid = matchKeyword(buffer, tokenOffset, offset - tokenOffset);
                        return (tid != null) ? tid : VHDLTokenContext.IDENTIFIER;
                    }
                    break;

                case ISI_WHITE_SPACE:
                    if (!Character.isWhitespace(actChar)) {
                        state = INIT;
                        return VHDLTokenContext.WHITE_SPACE;
                    }
                    break;

                default:
                    break;

                } // end of switch

                // Consumes the current character for states that keep scanning.
                offset++;

            } // bigloop



        // at the end of the buffer we need to return the token we just started
        if (lastBuffer) {
            // The final buffer is exhausted with a token still open, so it is closed with the
            // characters read so far; an unterminated string or a comment without a newline is
            // returned as it stands.
            switch (state) {
            case ISA_COLUMN:
                state = INIT;
                return VHDLTokenContext.OPERATOR;
            case ISI_LINE_COMMENT:
                state = INIT;
                return VHDLTokenContext.LINE_COMMENT;

            case ISA_LT:
                state = INIT;
                return VHDLTokenContext.OPERATOR;
            case ISI_IDENTIFIER:                
                state = INIT;                
                // check for keywords                
                TokenID tid = matchKeyword(buffer, tokenOffset, offset - tokenOffset);
                return (tid != null) ? tid : VHDLTokenContext.IDENTIFIER;

            case ISI_WHITE_SPACE:
                state = INIT;
                return VHDLTokenContext.WHITE_SPACE;
            case ISA_MINUS:                
                state = INIT;
                return VHDLTokenContext.OPERATOR;
            case ISA_GT:
                state = INIT;
                return VHDLTokenContext.OPERATOR;
            case ISI_STRING:
                state = INIT;
                return VHDLTokenContext.STRING;
            case ISA_STAR:
                state = INIT;
                return VHDLTokenContext.OPERATOR;
            case ISA_SLASH:
                state = INIT;
                return VHDLTokenContext.OPERATOR;

            default:
                break;
            }
        }

        // Null means nothing is left to scan, or the open token goes on into the next buffer, with
        // state kept for resuming.
        return null;
    }   


    /*
     * 
     * Private set of methods, mostly helpers for parseToken
     * 
     */

    private static boolean isIdentifierStart(char c) {
        // Letters outside ASCII do not start an identifier; they fall to the VALID_CHAR branch one
        // character at a time.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '\\');
    }

    private static boolean isIdentifierPart(char c) {
        // Digits and '_' may follow the first character, but a backslash may not, so a second
        // backslash ends the identifier.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '_');
    }

    private static TokenID matchKeyword(char[] buffer, int start, int length) {       
        // The slice is copied into a String and upper-cased with Locale.ENGLISH, so the lookup
        // does not depend on the default locale's case rules.
        String s = new String(buffer, start, length);
        return sKeywordsMap.get(s.toUpperCase(Locale.ENGLISH));
    }
}
