package com.mathworks.matlab.api.editor;

import java.util.List;

import javax.swing.text.EditorKit;

import org.netbeans.editor.TokenContext;

/** The colours of a language's tokens. */
public interface EditorSyntaxHighlighting {
    EditorLanguage getLanguage();

    List<SyntaxHighlightingColor> getColors();

    TokenContext getTokenContext();

    Class<? extends EditorKit> getBaseKitClass();
}
