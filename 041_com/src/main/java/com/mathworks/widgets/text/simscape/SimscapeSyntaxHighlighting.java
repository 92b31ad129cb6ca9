/*
 * Binds the language to its highlighting by reusing the colour list of MSyntaxHighlighting and the
 * token context chosen by SimscapeFactory.
 */
package com.mathworks.widgets.text.simscape;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.matlab.api.editor.SyntaxHighlightingColor;
import com.mathworks.widgets.text.mcode.MSyntaxHighlighting;

import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

public class SimscapeSyntaxHighlighting implements EditorSyntaxHighlighting {
    public static final EditorSyntaxHighlighting INSTANCE = new SimscapeSyntaxHighlighting();

    public SimscapeSyntaxHighlighting() {
    }

    public EditorLanguage getLanguage() {
        return SimscapeLanguage.INSTANCE;
    }

    public List<SyntaxHighlightingColor> getColors() {
        // A new MSyntaxHighlighting is built on each call, so the list returned is whatever that
        // class supplies rather than one held here.
        return (new MSyntaxHighlighting()).getColors();
    }

    public TokenContext getTokenContext() {
        return SimscapeFactory.getTokenContext();
    }

    public Class<? extends EditorKit> getBaseKitClass() {
        return SimscapeKit.class;
    }
}
