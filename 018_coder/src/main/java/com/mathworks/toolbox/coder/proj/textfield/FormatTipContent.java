/*
 * Pairs a tip component with the token it describes; FormatTip centers on that token, or uses the
 * text's end when it is null.
 */
package com.mathworks.toolbox.coder.proj.textfield;

import java.awt.Component;

public final class FormatTipContent {

    private final Component fComponent;
    private final Token fToken;

    public FormatTipContent(final Component component, final Token token) {
        fComponent = component;
        fToken = token;
    }

    public Component getComponent() {
        return fComponent;
    }

    public Token getToken() {
        return fToken;
    }
}
