package org.netbeans.editor.ext;

/** Stands in for the early NetBeans editor library's FormatLayer: one pass of a formatter over a FormatWriter's tokens. */
public interface FormatLayer {
    String getName();

    void format(FormatWriter fw);
}
