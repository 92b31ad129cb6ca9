package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's BaseImageTokenID: a token with a fixed text. */
public class BaseImageTokenID extends BaseTokenID {
    private final String image;

    public BaseImageTokenID(String name) { this(name, 0, null, name); }

    public BaseImageTokenID(String name, int numericID) { this(name, numericID, null, name); }

    public BaseImageTokenID(String name, int numericID, TokenCategory category) {
        this(name, numericID, category, name);
    }

    public BaseImageTokenID(String name, int numericID, TokenCategory category, String image) {
        super(name, numericID, category);
        this.image = image;
    }

    public String getImage() { return image; }
}
