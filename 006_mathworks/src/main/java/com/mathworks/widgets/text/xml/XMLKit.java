package com.mathworks.widgets.text.xml;

import com.mathworks.widgets.text.MWKit;
import com.mathworks.widgets.text.html.HTMLKit;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.html.HTMLSyntax;

/**
 * The kit of XML. Its tags, attributes, values, comments and text are split by the library's
 * markup (HTML) lexer. XML has no line comments, so the comment actions stay disabled.
 */
public abstract class XMLKit extends MWKit {

    public static final String XML_MIME_TYPE = "text/xml-MATLAB";

    static {
        Settings.addInitializer(new HTMLKit.MarkupSettingsInitializer(XMLKit.class, true));
    }

    public Syntax createSyntax(Document doc) {
        return new HTMLSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }
}
