package org.netbeans.editor.ext;

import javax.swing.text.JTextComponent;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.Utilities;

/** Stands in for the early NetBeans editor library's ExtUtilities. */
public class ExtUtilities {
    private ExtUtilities() {
    }

    public static ExtEditorUI getExtEditorUI(JTextComponent c) {
        EditorUI ui = Utilities.getEditorUI(c);
        return (ui instanceof ExtEditorUI) ? (ExtEditorUI) ui : null;
    }

    public static ExtSyntaxSupport getExtSyntaxSupport(JTextComponent c) {
        org.netbeans.editor.BaseDocument doc = Utilities.getDocument(c);
        return (doc != null && doc.getSyntaxSupport() instanceof ExtSyntaxSupport)
            ? (ExtSyntaxSupport) doc.getSyntaxSupport() : null;
    }
}
