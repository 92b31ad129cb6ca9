package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's BaseTokenID. */
public class BaseTokenID implements TokenID {
    private final String name;
    private final int numericID;
    private final TokenCategory category;

    public BaseTokenID(String name) { this(name, 0, null); }

    public BaseTokenID(String name, int numericID) { this(name, numericID, null); }

    public BaseTokenID(String name, TokenCategory category) { this(name, 0, category); }

    public BaseTokenID(String name, int numericID, TokenCategory category) {
        this.name = name;
        this.numericID = numericID;
        this.category = category;
    }

    public String getName() { return name; }

    public int getNumericID() { return numericID; }

    public TokenCategory getCategory() { return category; }

    public String toString() {
        return getName() + ((category != null) ? "/" + category.getName() : "");
    }
}
