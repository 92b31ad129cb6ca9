package org.netbeans.editor.ext.html;

import org.netbeans.editor.BaseTokenCategory;
import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** Stands in for the early NetBeans editor library's HTMLTokenContext: the tokens of HTML. */
public class HTMLTokenContext extends TokenContext {
    public static final BaseTokenCategory TAG_CATEGORY = new BaseTokenCategory("tag", 100);

    public static final BaseTokenID TEXT = new BaseTokenID("text", 1);
    public static final BaseTokenID WS = new BaseTokenID("ws", 2);
    public static final BaseTokenID ERROR = new BaseTokenID("error", 3);
    public static final BaseTokenID TAG_OPEN = new BaseTokenID("tag-open", 4, TAG_CATEGORY);
    public static final BaseTokenID TAG_CLOSE = new BaseTokenID("tag-close", 5, TAG_CATEGORY);
    public static final BaseTokenID ARGUMENT = new BaseTokenID("argument", 6);
    public static final BaseTokenID OPERATOR = new BaseTokenID("operator", 7);
    public static final BaseTokenID VALUE = new BaseTokenID("value", 8);
    public static final BaseTokenID BLOCK_COMMENT = new BaseTokenID("block-comment", 9);
    public static final BaseTokenID SGML_COMMENT = new BaseTokenID("sgml-comment", 10);
    public static final BaseTokenID DECLARATION = new BaseTokenID("sgml-declaration", 11);
    public static final BaseTokenID CHARACTER = new BaseTokenID("character", 12);
    public static final BaseTokenID EOL = new BaseTokenID("EOL", 13);

    public static final HTMLTokenContext context = new HTMLTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private HTMLTokenContext() {
        super("html-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
