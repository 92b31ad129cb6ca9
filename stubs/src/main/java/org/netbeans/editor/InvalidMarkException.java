package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's InvalidMarkException. */
public class InvalidMarkException extends Exception {
    public InvalidMarkException() {
    }

    public InvalidMarkException(String s) {
        super(s);
    }
}
