package com.mathworks.widgets.text.java;

import com.mathworks.widgets.text.MWKit;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.java.JavaSyntax;

/**
 * The kit of Java source: the library's Java lexer and "//" line comments.
 */
public class JavaKit extends MWKit {

    public static final String JAVA_MIME_TYPE = "text/java-MATLAB";

    public String getContentType() {
        return JAVA_MIME_TYPE;
    }

    public Syntax createSyntax(Document doc) {
        return new JavaSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }

    protected Action[] createActions() {
        Action[] javaActions = {
            new MWCommentAction("// "),
            new MWUncommentAction("// ", "//")
        };
        return TextAction.augmentList(super.createActions(), javaActions);
    }
}
