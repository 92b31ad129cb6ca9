/*
 * Defines the token vocabulary of the M language for the NetBeans editor: numeric ID constants,
 * token categories, and one BaseTokenID or BaseImageTokenID object per token, all held by the
 * single MTokenContext instance. Callers holding a bare integer ID turn it into a token object
 * through getTokenID, which falls back to PLAIN for any number it has no case for. A keyword table
 * built once in a static block lets callers test a word with isType and fetch its token with
 * getKeyword. Static fields initialize in textual order, so the categories, then the token
 * objects, then the singleton and its context path must keep that sequence.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.MWSettingsNames;

import java.util.HashMap;

import org.netbeans.editor.BaseImageTokenID;
import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;

/**
* Token contexts for the Matlab source language.
*/

public class MTokenContext extends TokenContext 
{
    /**
     * getTokenID matches literal numbers rather than these constants, so changing any value here
     * also means changing the matching case there; for example NESTED_ID 2 is matched only by case
     * 2.
     */
    public static final int NESTED_ID = 2;              // nested function
    public static final int CLASS_ID = 25;              // classdef feature
    public static final int PROPERTIES_ID = 28;         // classdef feature
    public static final int METHODS_ID = 30;            // classdef feature
    public static final int EVENTS_ID = 31;             // classdef feature

    // customized keywords
    public static final int END_ID = 8;
    public static final int DUAL_ID = 45;
    public static final int BANG_ID = 46;

    // comments = 100 series
    public static final int SEOL_ID = 101;  // statement comment
    public static final int CEOL_ID = 102;  // complete line comment between code
    public static final int IEOL_ID = 103;  // incomplete line comment
    public static final int BLKSTART_ID = 106;  
    public static final int BLKCOM_ID = 107;  
    public static final int BLKEND_ID = 108;
    public static final int CPAD_ID = 109;
    public static final int PRAGMA_ID = 110;
    public static final int DOTDOTDOT_ID = 111;

    // supported errors = 118+
    public static final int AT_ID = 63 ;       
    /**
     * IDs 118, 119, 120 and 123 have no token object and no case in getTokenID, so they come back
     * as PLAIN; only 125 (RES_ERR_ID) maps to the ERROR token.
     */
    public static final int NEGERR_ID = 118;
    public static final int SEMERR_ID = 119;
    public static final int EOLERR_ID = 120;
    public static final int DEEP_PAREN_ID = 123;
    public static final int RES_ERR_ID = 125; // reserved errors
    public static final int CNE_ID = 96; // cannot evaluate
    public static final int DOTDOT_ID = 112;
    
    // all "deep" (needs special error highlighting)
    public static final int DEEP_NEST_ID = 113; // nesting violation (orphan case, otherwise)
    /**
     * The deep IDs 113, 114 and 126 likewise have no case in getTokenID and resolve to PLAIN.
     */
    public static final int DEEP_STMT_ID = 114; // statement violation (orphan end)
    public static final int DEEP_COM_ID = 126;  // hidden comment

    // token categories
    public static final int KEYWORDS_ID = 333;
    /**
     * KEYWORDS_ID, OPERATORS_ID, ERRORS_ID, INCOMPLETE_STRINGS_ID and SYSTEM_COMMAND_ID number the
     * categories below, while PLAIN_ID numbers the PLAIN token that getTokenID returns by default.
     */
    public static final int OPERATORS_ID = 334;
    public static final int NUMERIC_LITERALS_ID = 335;
    public static final int ERRORS_ID = 336;
    public static final int INCOMPLETE_STRINGS_ID = 337;
    public static final int SYSTEM_COMMAND_ID = 338;
    public static final int PLAIN_ID = 339;

    // basic tokens
    public static final int WHITESPACE_ID = 116;
    public static final int NEWLINE_ID = 100;
    public static final int IDENTIFIER_ID = 40;
    public static final int LINE_COMMENT_ID = 105;
    public static final int STRING_LITERAL_ID = 44;
    /**
     * These two have no token object in this class, so getTokenID(42) and getTokenID(43) return
     * PLAIN.
     */
    public static final int INT_LITERAL_ID = 42;
    public static final int FLOAT_LITERAL_ID = 43;

    // operators
    public static final int LPAREN_ID = 52;
    public static final int RPAREN_ID = 53;
    public static final int LBRACKET_ID = 54;
    public static final int RBRACKET_ID = 55;
    public static final int LBRACE_ID = 56;
    public static final int RBRACE_ID = 57;
    /**
     * Maps to INCOMPLETE_STRING_LITERAL, the only token in the INCOMPLETE_STRINGS category.
     */
    public static final int INCOMPLETE_STRING_LITERAL_ID = 121;

    // keywords
    public static final int BREAK_ID = 11;
    /**
     * MTokenUtils compares numeric IDs against these constants: FOR, PARFOR, IF, WHILE, TRY,
     * SWITCH and FUNCTION, plus CLASS, PROPERTIES, EVENTS and METHODS, open a block; END closes
     * one; ELSE, ELSEIF, CATCH, OTHERWISE and CASE continue one and are matched back to IF, TRY or
     * SWITCH.
     */
    public static final int CASE_ID = 22;
    public static final int CATCH_ID = 20;
    public static final int CONTINUE_ID = 21;
    public static final int ELSE_ID = 9;
    public static final int ELSEIF_ID = 10;
    public static final int FOR_ID = 7;
    public static final int PARFOR_ID = 13;
    public static final int FUNCTION_ID = 1;
    public static final int GLOBAL_ID = 15;
    public static final int IF_ID = 3;
    public static final int OTHERWISE_ID = 23;
    public static final int PERSISTENT_ID = 16;
    public static final int RETURN_ID = 12;
    public static final int SWITCH_ID = 4;
    public static final int TRY_ID = 5;
    public static final int WHILE_ID = 6;

    // bad characters
    public static final int BADCHAR_ID = 122;
    /**
     * DOLLAR through SHARP each get their own case in getTokenID and an image token in the
     * BADCHARS category, while BADCHAR_ID returns the generic BADCHAR token.
     */
    public static final int DOLLAR_ID = 64;
    public static final int BACKQUOTE_ID = 65;
    public static final int DOUBLEQUOTE_ID = 66;
    public static final int SHARP_ID = 67;

    // Context related token ID getter
    public static TokenID getTokenID( int id )
    {
        // Any value without a case, whether unknown, negative or a category ID such as 333,
        // reaches the default; for example getTokenID(111) returns DOTDOTDOT but getTokenID(118)
        // returns PLAIN.
        switch( id ) 
        {
        case 1 :
            return FUNCTION;
        case 2 :
            return NESTED;
        case 3 :
            return IF;
        case 4 :
            return SWITCH;
        case 5 :
            return TRY;
        case 6 :
            return WHILE;
        case 7 :
            return FOR;
        case 8 :
            return END;
        case 9 :
            return ELSE;
        case 10 :
            return ELSEIF;
        case 11 :
            return BREAK;
        case 12 :
            return RETURN;
        case 13 :
            return PARFOR;
        case 15 :
            return GLOBAL;
        case 16 :
            return PERSISTENT;
        case 20 :
            return CATCH;
        case 21 :
            return CONTINUE;
        case 22 :
            return CASE;
        case 23 :
            return OTHERWISE;
        case 25 :
            return CLASS;
        case 28 :
            return PROPERTIES;
        case 30 :
            return METHODS;
        case 31 :
            return EVENTS;
            
        case 40 :
            return IDENTIFIER;
        case 44 :
            return STRING_LITERAL;

            // customized keywords
        case 45 :
            return DUAL;
        case 46 :
            return BANG;

            // Operators
        case 52 :
            return LPAREN;
        case 53 :
            return RPAREN;
        case 54 :
            return LBRACKET;
        case 55 :
            return RBRACKET;
        case 56 :
            return LBRACE;
        case 57 :
            return RBRACE;
        case 63 :
            return AT;
        case 64 :
            return DOLLAR;
        case 65 :
            return BACKQUOTE;
        case 66 :
            return DOUBLEQUOTE;
        case 67 :
            return SHARP;

            // 100 Series
            // comments 
        case 100 :
            return NEWLINE;
        case 101 :
            return SEOL;
        case 102 :
            return CEOL;
        case 103 :
            return IEOL;            
        case 105 :
            return LINE_COMMENT;
        case 106 :
            return BLKSTART;
        case 107 :
            return BLKCOM;
        case 108 :
            return BLKEND;
        case 109 :
            return CPAD;            
        case 110 :
            return PRAGMA;                
        case 111 :
            return DOTDOTDOT;
        case 116 :
            return WHITESPACE;
        case 121 :
            return INCOMPLETE_STRING_LITERAL;
        case 122 :
            return BADCHAR;
        case 125 :
            // 125 is RES_ERR_ID, the numeric ID the ERROR token is built with.
            return ERROR;

        default : 
            return PLAIN;
        }
    } // getTokenID

    // Token categories
    public static final BaseTokenCategory KEYWORDS = 
            new BaseTokenCategory(MWSettingsNames.KEYWORDS, KEYWORDS_ID); // Keywords
    /**
     * These categories must stay declared above the token fields, because each token constructor
     * receives one of them and a field read before its initializer has run would still be null.
     */
    public static final BaseTokenCategory OPERATORS = 
            new BaseTokenCategory("operators", OPERATORS_ID); // Operators
    public static final BaseTokenCategory ERRORS = 
            new BaseTokenCategory(MWSettingsNames.KEYWORDS, ERRORS_ID);
    public static final BaseTokenCategory BADCHARS = 
            new BaseTokenCategory(MWSettingsNames.ERRORS, BADCHAR_ID);
    public static final BaseTokenCategory INCOMPLETE_STRINGS = 
            new BaseTokenCategory(MWSettingsNames.UNTERMINATED_STRINGS, INCOMPLETE_STRINGS_ID); // Errors
    public static final BaseTokenCategory SYSTEM_COMMAND = 
            new BaseTokenCategory(MWSettingsNames.SYSTEM_COMMANDS, SYSTEM_COMMAND_ID); // Cmds issued to OS

    // Token IDs
    /** Error when scanning.
    */
    public static final BaseTokenID ERROR = 
            new BaseTokenID("error", RES_ERR_ID, ERRORS); // Errors
    public static final BaseTokenID BADCHAR = 
            new BaseTokenID("bad char", BADCHAR_ID, BADCHARS); // Errors
    public static final BaseTokenID BANG =
            new BaseTokenID("system command", BANG_ID, SYSTEM_COMMAND); // !...EOL when acting as system cmd
    public static final BaseTokenID PLAIN = 
            new BaseTokenID("plain", PLAIN_ID); // Anything else, value is not important
    public static final BaseTokenID WHITESPACE = 
            new BaseTokenID("whitespace",WHITESPACE_ID); // Longest ws string between other tokens
    public static final BaseTokenID NEWLINE = 
            new BaseTokenID("newline", NEWLINE_ID);
    public static final BaseTokenID IEOL = 
            new BaseTokenID("IEOL", IEOL_ID);
    public static final BaseTokenID CEOL = 
            new BaseTokenID("CEOL", CEOL_ID);
    public static final BaseTokenID SEOL = 
            new BaseTokenID("SEOL", SEOL_ID);
    public static final BaseTokenID IDENTIFIER = 
            new BaseTokenID("identifier", IDENTIFIER_ID); // variable and function names
    public static final BaseTokenID LINE_COMMENT = 
            new BaseTokenID(MWSettingsNames.COMMENTS, LINE_COMMENT_ID); // Beginning of a comment
    public static final BaseTokenID BLKSTART = 
            new BaseTokenID(MWSettingsNames.COMMENTS, BLKSTART_ID); // block comment starter
    public static final BaseTokenID BLKCOM = 
            new BaseTokenID(MWSettingsNames.COMMENTS, BLKCOM_ID); // block comment interior
    public static final BaseTokenID CPAD = 
            new BaseTokenID(MWSettingsNames.COMMENTS, CPAD_ID);
    public static final BaseTokenID PRAGMA = 
            new BaseTokenID(MWSettingsNames.COMMENTS, PRAGMA_ID); // %#...
    public static final BaseTokenID BLKEND = 
            new BaseTokenID(MWSettingsNames.COMMENTS, BLKEND_ID);  
    /**
     * STRING_LITERAL and DUAL share the MWSettingsNames.STRINGS name in the same way, differing
     * only by numeric ID 44 versus 45.
     */
    public static final BaseTokenID STRING_LITERAL = 
            new BaseTokenID(MWSettingsNames.STRINGS, STRING_LITERAL_ID); // Beginning of a string
    public static final BaseTokenID DUAL = 
            new BaseTokenID(MWSettingsNames.STRINGS, DUAL_ID); // "'"
    /**
     * Operator tokens pass their exact source text as the fourth argument, their image; the
     * keyword tokens below pass none, so their name serves as their image.
     */
    public static final BaseImageTokenID LPAREN = 
            new BaseImageTokenID("lparen", LPAREN_ID, OPERATORS, "("); // (
    public static final BaseImageTokenID RPAREN = 
            new BaseImageTokenID("rparen", RPAREN_ID, OPERATORS, ")"); // )
    public static final BaseImageTokenID LBRACKET = 
            new BaseImageTokenID("lbracket", LBRACKET_ID, OPERATORS, "["); // [
    public static final BaseImageTokenID RBRACKET = 
            new BaseImageTokenID("rbracket", RBRACKET_ID, OPERATORS, "]"); // ]
    public static final BaseImageTokenID LBRACE = 
            new BaseImageTokenID("lbrace", LBRACE_ID, OPERATORS, "{"); // {
    public static final BaseImageTokenID RBRACE = 
            new BaseImageTokenID("rbrace", RBRACE_ID, OPERATORS, "}"); // }
    public static final BaseImageTokenID AT = 
            new BaseImageTokenID("at", AT_ID, OPERATORS, "@"); // @

    // Keywords
    public static final BaseImageTokenID BREAK = 
            new BaseImageTokenID("break", BREAK_ID, KEYWORDS); // break
    public static final BaseImageTokenID CASE = 
            new BaseImageTokenID("case", CASE_ID, KEYWORDS); // case
    public static final BaseImageTokenID CATCH = 
            new BaseImageTokenID("catch", CATCH_ID, KEYWORDS); // catch
    public static final BaseImageTokenID CONTINUE = 
            new BaseImageTokenID("continue", CONTINUE_ID, KEYWORDS); // continue
    public static final BaseImageTokenID ELSE = 
            new BaseImageTokenID("else", ELSE_ID, KEYWORDS); // else
    public static final BaseImageTokenID ELSEIF = 
            new BaseImageTokenID("elseif", ELSEIF_ID, KEYWORDS); // elseif
    public static final BaseImageTokenID END = 
            new BaseImageTokenID("end", END_ID, KEYWORDS); 
    public static final BaseImageTokenID FOR = 
            new BaseImageTokenID("for", FOR_ID, KEYWORDS); // for
    public static final BaseImageTokenID PARFOR = 
            new BaseImageTokenID("parfor", PARFOR_ID, KEYWORDS); // parfor
    public static final BaseImageTokenID FUNCTION = 
            new BaseImageTokenID("function", FUNCTION_ID, KEYWORDS); // function
    public static final BaseImageTokenID GLOBAL = 
            new BaseImageTokenID("global", GLOBAL_ID, KEYWORDS); // global
    public static final BaseImageTokenID IF = 
            new BaseImageTokenID("if", IF_ID, KEYWORDS); // if
    public static final BaseImageTokenID OTHERWISE = 
            new BaseImageTokenID("otherwise", OTHERWISE_ID, KEYWORDS); // otherwise
    public static final BaseImageTokenID PERSISTENT = 
            new BaseImageTokenID("persistent", PERSISTENT_ID, KEYWORDS); // persistent
    public static final BaseImageTokenID RETURN = 
            new BaseImageTokenID("return", RETURN_ID, KEYWORDS); // return
    public static final BaseImageTokenID SWITCH = 
            new BaseImageTokenID("switch", SWITCH_ID, KEYWORDS); // switch
    public static final BaseImageTokenID TRY = 
            new BaseImageTokenID("try", TRY_ID, KEYWORDS); // try
    public static final BaseImageTokenID WHILE = 
            new BaseImageTokenID("while", WHILE_ID, KEYWORDS); // while

    //special keywords
    public static final BaseImageTokenID NESTED = 
            new BaseImageTokenID("function", NESTED_ID, KEYWORDS); // nested function
    /**
     * NESTED shares the word "function" with FUNCTION but carries numeric ID 2, so getTokenID(2)
     * and getTokenID(1) return different objects for the same text.
     */
    public static final BaseImageTokenID CLASS = 
            new BaseImageTokenID("classdef", CLASS_ID, KEYWORDS); // beginning of class definition
    public static final BaseImageTokenID PROPERTIES = 
            new BaseImageTokenID("properties", PROPERTIES_ID, KEYWORDS); // property attributes
    public static final BaseImageTokenID METHODS = 
            new BaseImageTokenID("methods", METHODS_ID, KEYWORDS); // member attributes
    public static final BaseImageTokenID EVENTS = 
            new BaseImageTokenID("events", EVENTS_ID, KEYWORDS); // member attributes
    /**
     * Although it is punctuation, DOTDOTDOT sits in KEYWORDS and is entered in the keyword table,
     * so isType("...") is true.
     */
    public static final BaseImageTokenID DOTDOTDOT = 
            new BaseImageTokenID("...", DOTDOTDOT_ID, KEYWORDS); // ellipsis "..." to continue matlab command
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL = 
            new BaseTokenID("incomplete-string-literal",
                    INCOMPLETE_STRING_LITERAL_ID, INCOMPLETE_STRINGS);

    /**
     * Each of these four characters keeps its own numeric ID, 64 to 67, while sharing the BADCHARS
     * category with BADCHAR.
     */
    public static final BaseImageTokenID DOLLAR = 
            new BaseImageTokenID("$", DOLLAR_ID, BADCHARS);
    public static final BaseImageTokenID BACKQUOTE = 
            new BaseImageTokenID("`", BACKQUOTE_ID, BADCHARS);
    public static final BaseImageTokenID DOUBLEQUOTE = 
            new BaseImageTokenID("\"", DOUBLEQUOTE_ID, BADCHARS);
    public static final BaseImageTokenID SHARP = 
            new BaseImageTokenID("#", SHARP_ID, BADCHARS);

    /** maintain Singleton */
    public static final MTokenContext context = new MTokenContext();

    /** cached context path of the singleton */
    public static final TokenContextPath contextPath = context.getContextPath();

    /** support isType items.  If you use this, make sure that they are the
     * same items that appear in the grammar
     */

    private static final HashMap str2kwd = new HashMap();
    static {
        // Only these 24 image tokens enter the table; operators, bad characters, DUAL and BANG are
        // left out, so isType("(") and isType("$") are false.
        BaseImageTokenID[] ids = {
            BREAK, CASE, CATCH, CONTINUE, ELSE, ELSEIF, END,
            FOR, PARFOR, FUNCTION, GLOBAL, IF, OTHERWISE, PERSISTENT,
            RETURN, SWITCH, TRY, WHILE, NESTED, CLASS, PROPERTIES, METHODS,
            EVENTS, DOTDOTDOT};
        // Filling from the last entry to the first means that when two entries share an image the
        // earlier one wins: NESTED (index 18) is stored under "function" first and FUNCTION (index
        // 9) then replaces it, leaving 23 keys and getKeyword("function") returning FUNCTION.
        for (int i = ids.length-1; i>=0; i--) {
            str2kwd.put(ids[i].getImage(), ids[i]);
        }
    }

    /**
     * The lookup is exact and case-sensitive, as String keys compare with equals: "End" or " end"
     * is not a keyword, and null gives false because no null key is ever stored.
     */
    public static boolean isType(String s) {
        return str2kwd.containsKey(s);
    }

    /**
     * Returns null for any string not in the table, so callers must check the result; the cast
     * holds because only BaseImageTokenID values are stored.
     */
    public static TokenID getKeyword(String s) {
        return (TokenID) str2kwd.get(s);
    }

    /**
     * Private, so the static field context is the only instance built here; it is declared after
     * every token field, so all of them are already set when the constructor registers the
     * declared token IDs.
     */
    private MTokenContext() {
        super("m-"); // MUST have a prefix-hyphen
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            // A registration failure is swallowed and construction still completes; the stack
            // trace is printed only when the system property netbeans.debug.exceptions is true.
            if (Boolean.getBoolean("netbeans.debug.exceptions")) { // NOI18N
                e.printStackTrace();
            }
        }
    }

}
