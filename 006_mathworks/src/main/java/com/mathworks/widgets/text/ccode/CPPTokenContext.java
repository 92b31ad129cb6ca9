package com.mathworks.widgets.text.ccode;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/**
 * The tokens of C and C++ source. The numeric ids are those the colorings of
 * <code>CPPSettingsDefaults</code> read: 1 keywords, 5 errors, 8 and 9 comments, 10 character
 * literals, 11 string literals, 119 preprocessor lines; 2, 3, 6 and 7 (operators, numbers,
 * whitespace, identifiers) are drawn in the plain text coloring. The formatter reads 52 as
 * "(" and 56 as "{".
 */
public class CPPTokenContext extends TokenContext {

    public static final int KEYWORDS_ID = 1;
    public static final int OPERATORS_ID = 2;
    public static final int NUMERIC_LITERALS_ID = 3;
    public static final int ERRORS_ID = 5;
    public static final int WHITESPACE_ID = 6;
    public static final int IDENTIFIER_ID = 7;
    public static final int LINE_COMMENT_ID = 8;
    public static final int BLOCK_COMMENT_ID = 9;
    public static final int CHAR_LITERAL_ID = 10;
    public static final int STRING_LITERAL_ID = 11;
    public static final int KEYWORD_ID = 12;
    public static final int NUMBER_ID = 13;
    public static final int OPERATOR_ID = 14;
    public static final int LPAREN_ID = 52;
    public static final int RPAREN_ID = 53;
    public static final int LBRACE_ID = 56;
    public static final int RBRACE_ID = 57;
    public static final int LBRACKET_ID = 54;
    public static final int RBRACKET_ID = 55;
    public static final int SEMICOLON_ID = 21;
    public static final int COMMA_ID = 22;
    public static final int INVALID_CHAR_ID = 23;
    public static final int INCOMPLETE_STRING_LITERAL_ID = 24;
    public static final int INCOMPLETE_CHAR_LITERAL_ID = 25;
    public static final int PREPROCESOR_LINE_ID = 119;

    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", KEYWORDS_ID);
    public static final BaseTokenCategory OPERATORS = new BaseTokenCategory("operators", OPERATORS_ID);
    public static final BaseTokenCategory NUMERIC_LITERALS = new BaseTokenCategory("numeric-literals", NUMERIC_LITERALS_ID);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", ERRORS_ID);

    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", WHITESPACE_ID);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", IDENTIFIER_ID);
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", LINE_COMMENT_ID);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", BLOCK_COMMENT_ID);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", CHAR_LITERAL_ID);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", STRING_LITERAL_ID);
    public static final BaseTokenID PREPROCESOR_LINE = new BaseTokenID("preprocessor-line", PREPROCESOR_LINE_ID);

    public static final BaseTokenID KEYWORD = new BaseTokenID("keyword", KEYWORD_ID, KEYWORDS);
    public static final BaseTokenID NUMBER = new BaseTokenID("number", NUMBER_ID, NUMERIC_LITERALS);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", OPERATOR_ID, OPERATORS);
    public static final BaseTokenID LPAREN = new BaseTokenID("lparen", LPAREN_ID, OPERATORS);
    public static final BaseTokenID RPAREN = new BaseTokenID("rparen", RPAREN_ID, OPERATORS);
    public static final BaseTokenID LBRACE = new BaseTokenID("lbrace", LBRACE_ID, OPERATORS);
    public static final BaseTokenID RBRACE = new BaseTokenID("rbrace", RBRACE_ID, OPERATORS);
    public static final BaseTokenID LBRACKET = new BaseTokenID("lbracket", LBRACKET_ID, OPERATORS);
    public static final BaseTokenID RBRACKET = new BaseTokenID("rbracket", RBRACKET_ID, OPERATORS);
    public static final BaseTokenID SEMICOLON = new BaseTokenID("semicolon", SEMICOLON_ID, OPERATORS);
    public static final BaseTokenID COMMA = new BaseTokenID("comma", COMMA_ID, OPERATORS);
    public static final BaseTokenID INVALID_CHAR = new BaseTokenID("invalid-char", INVALID_CHAR_ID, ERRORS);
    public static final BaseTokenID INCOMPLETE_STRING_LITERAL =
        new BaseTokenID("incomplete-string-literal", INCOMPLETE_STRING_LITERAL_ID, ERRORS);
    public static final BaseTokenID INCOMPLETE_CHAR_LITERAL =
        new BaseTokenID("incomplete-char-literal", INCOMPLETE_CHAR_LITERAL_ID, ERRORS);

    public static final CPPTokenContext context = new CPPTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CPPTokenContext() {
        super("cpp-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
