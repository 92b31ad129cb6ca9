package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's TokenCategory: a named, numbered group of tokens. */
public interface TokenCategory {
    String getName();
    int getNumericID();
}
