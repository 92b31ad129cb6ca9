package com.mathworks.widgets.text.cplusplus;

import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.Syntax;
import org.netbeans.modules.cnd.editor.cplusplus.CSyntax;

/**
 * The editor kit of C++ files (and the base of the C and CUDA kits): the C/C++ lexer with the C++
 * keywords.
 */
public class CCKit extends MWKit {

    @Override
    public String getContentType() {
        return "text/x-c++";
    }

    @Override
    public Syntax createSyntax(Document doc) {
        return new CSyntax() {
            {
                lang = "C++";
            }
        };
    }
}
