package org.netbeans.editor.ext.plain;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/** Stands in for the early NetBeans editor library's PlainSyntax: a line of text is one token, its end another. */
public class PlainSyntax extends Syntax {
    public PlainSyntax() {
        tokenContextPath = PlainTokenContext.contextPath;
    }

    protected TokenID parseToken() {
        if (offset >= stopOffset) return null;
        if (buffer[offset] == '\n') {
            offset++;
            return PlainTokenContext.EOL;
        }
        while (offset < stopOffset && buffer[offset] != '\n') offset++;
        return PlainTokenContext.TEXT;
    }
}
