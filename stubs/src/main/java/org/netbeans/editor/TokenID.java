package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's TokenID: one kind of token, maybe in a category. */
public interface TokenID extends TokenCategory {
    TokenCategory getCategory();
}
