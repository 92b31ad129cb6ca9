package com.mathworks.widgets.text.ccode;

import com.mathworks.widgets.text.MWKit;

import javax.swing.Action;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.ExtSyntaxSupport;

/**
 * The kit of C and C++ source: the C++ lexer and formatter and "//" line comments.
 */
public class CPPKit extends MWKit {

    public static final String CPP_MIME_TYPE = "text/c-MATLAB";

    static {
        Settings.addInitializer(new CPPSettingsInitializer(CPPKit.class));
        Settings.addInitializer(new CPPEditorSettingsInitializer());
    }

    public String getContentType() {
        return CPP_MIME_TYPE;
    }

    public Syntax createSyntax(Document doc) {
        return new CPPSyntax();
    }

    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }

    public Formatter createFormatter() {
        return new CPPFormatter(this.getClass());
    }

    protected Action[] createActions() {
        Action[] cppActions = {
            new MWCommentAction("// "),
            new MWUncommentAction("// ", "//")
        };
        return TextAction.augmentList(super.createActions(), cppActions);
    }
}
