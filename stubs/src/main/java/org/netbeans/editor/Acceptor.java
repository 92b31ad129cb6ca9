package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's Acceptor: a test on one character. */
public interface Acceptor {
    boolean accept(char ch);
}
