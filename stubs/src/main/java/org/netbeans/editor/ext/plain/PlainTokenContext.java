package org.netbeans.editor.ext.plain;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** Stands in for the early NetBeans editor library's PlainTokenContext: the tokens of plain text. */
public class PlainTokenContext extends TokenContext {
    public static final int TEXT_ID = 1;
    public static final int EOL_ID = 2;

    public static final BaseTokenID TEXT = new BaseTokenID("text", TEXT_ID);
    public static final BaseTokenID EOL = new BaseTokenID("EOL", EOL_ID);

    public static final PlainTokenContext context = new PlainTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private PlainTokenContext() {
        super("plain-");
        addTokenID(TEXT);
        addTokenID(EOL);
    }
}
