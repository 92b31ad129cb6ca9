package org.netbeans.modules.cnd.editor.cplusplus;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/*
 * Stand-in for the C/C++ token context of the NetBeans C/C++ editor module (not served by any
 * registry): the token kinds that CSyntax gives, with the names the host's C/C++ colors name.
 */
public class CCTokenContext extends TokenContext {

    public static final BaseTokenCategory KEYWORDS = new BaseTokenCategory("keywords", 1);
    public static final BaseTokenCategory ERRORS = new BaseTokenCategory("errors", 2);

    public static final BaseTokenID WHITESPACE = new BaseTokenID("whitespace", 10);
    public static final BaseTokenID LINE_COMMENT = new BaseTokenID("line-comment", 11);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 12);
    public static final BaseTokenID STRING_LITERAL = new BaseTokenID("string-literal", 13);
    public static final BaseTokenID CHAR_LITERAL = new BaseTokenID("char-literal", 14);
    public static final BaseTokenID CPP = new BaseTokenID("preprocessor", 15);
    public static final BaseTokenID IDENTIFIER = new BaseTokenID("identifier", 16);
    public static final BaseTokenID NUMBER = new BaseTokenID("number", 17);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 18);
    public static final BaseTokenID RSSHIFT = new BaseTokenID("rsshift", 19);
    public static final BaseTokenID KEYWORD = new BaseTokenID("keyword", 20, KEYWORDS);
    public static final BaseTokenID INVALID_OPERATOR = new BaseTokenID("invalid-operator", 21, ERRORS);
    public static final BaseTokenID INVALID_COMMENT_END = new BaseTokenID("invalid-comment-end", 22, ERRORS);

    public static final CCTokenContext context = new CCTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CCTokenContext() {
        super("cc-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
