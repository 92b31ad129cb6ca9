package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's BaseTokenCategory. */
public class BaseTokenCategory implements TokenCategory {
    private final String name;
    private final int numericID;

    public BaseTokenCategory(String name) {
        this(name, 0);
    }

    public BaseTokenCategory(String name, int numericID) {
        this.name = name;
        this.numericID = numericID;
    }

    public String getName() { return name; }

    public int getNumericID() { return numericID; }

    public String toString() { return getName(); }
}
