package org.netbeans.editor.ext.java;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** Stands in for the early NetBeans editor library's JavaTokenContext: the tokens of Java source. */
public class JavaTokenContext extends TokenContext {
    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 100);
    public static final BaseTokenCategory OPERATORS = new BaseTokenCategory("operators", 101);
    public static final BaseTokenCategory NUMERIC_LITERALS = new BaseTokenCategory("numeric-literals", 102);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 103);

    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 1);
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 2);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 3);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 4);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 5);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 6);
    public static final BaseTokenID KEYWORD = new BaseTokenID("keyword", 7, KEYWORDS);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 8, OPERATORS);
    public static final BaseTokenID NUMBER = new BaseTokenID("number", 9, NUMERIC_LITERALS);
    public static final BaseTokenID INVALID_CHAR = new BaseTokenID("invalid-char", 10, ERRORS);

    public static final JavaTokenContext context = new JavaTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private JavaTokenContext() {
        super("java-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
