package com.mathworks.widgets.text.ccode;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/**
 * The tokens found over the C and C++ tokens: method names (numeric id 1, drawn bold or italic
 * as the preferences ask).
 */
public class CPPLayerTokenContext extends TokenContext {

    public static final int METHOD_ID = 1;

    public static final BaseTokenID METHOD = new BaseTokenID("method", METHOD_ID);

    public static final CPPLayerTokenContext context = new CPPLayerTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private CPPLayerTokenContext() {
        super("cpp-layer-");
        try {
            addDeclaredTokenIDs();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
