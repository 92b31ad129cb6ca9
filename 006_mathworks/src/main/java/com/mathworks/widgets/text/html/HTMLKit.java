package com.mathworks.widgets.text.html;

import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.html.HTMLSyntax;

/**
 * The kit of HTML: the library's HTML lexer. HTML has no line comments, so the comment actions
 * stay disabled.
 */
public class HTMLKit extends MWKit {

    public static final String HTML_MIME_TYPE = "text/html-MATLAB";

    public String getContentType() {
        return HTML_MIME_TYPE;
    }

    public Syntax createSyntax(Document doc) {
        return new HTMLSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }
}
