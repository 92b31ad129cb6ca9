package org.netbeans.editor.ext.java;

import org.netbeans.editor.BaseTokenID;
import org.netbeans.editor.TokenContext;
import org.netbeans.editor.TokenContextPath;

/** Stands in for the early NetBeans editor library's JavaLayerTokenContext: tokens found over the Java tokens (method names). */
public class JavaLayerTokenContext extends TokenContext {
    public static final BaseTokenID FIELD = new BaseTokenID("field", 1);
    public static final BaseTokenID METHOD = new BaseTokenID("method", 2);

    public static final JavaLayerTokenContext context = new JavaLayerTokenContext();
    public static final TokenContextPath contextPath = context.getContextPath();

    private JavaLayerTokenContext() {
        super("java-layer-");
        addTokenID(FIELD);
        addTokenID(METHOD);
    }
}
