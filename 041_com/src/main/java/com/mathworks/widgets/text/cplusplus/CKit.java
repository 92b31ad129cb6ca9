package com.mathworks.widgets.text.cplusplus;

import javax.swing.text.Document;

import org.netbeans.editor.Syntax;
import org.netbeans.modules.cnd.editor.cplusplus.CSyntax;

/**
 * The editor kit of C files: the C/C++ lexer with the C keywords only.
 */
public class CKit extends CCKit {

    @Override
    public String getContentType() {
        return "text/x-c";
    }

    @Override
    public Syntax createSyntax(Document doc) {
        return new CSyntax();
    }
}
