package com.mathworks.toolbox.coder.proj.textfield;

/**
 * One piece of the text of a {@link FormattedTextField}: its text and the type that its tokenizer
 * gave it. Each token is its own piece of the field, so two tokens of the same text stay apart.
 */
public final class Token {
    private final int fType;
    private final String fText;

    public Token(int type, String text) {
        fType = type;
        fText = text;
    }

    public int getType() {
        return fType;
    }

    public String getText() {
        return fText;
    }

    @Override
    public String toString() {
        return fText;
    }
}
