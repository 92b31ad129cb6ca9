/*
 * Passes a component and the Graphics to paint it with along the figure notification chain; both
 * are stored as given, may be null, and are read back unchanged.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Graphics;

public class FigurePaintNotification extends FigureNotification {

    /**
     * These fields are package-private, so classes in this package can read or replace them
     * without the getters.
     */
    Component fComponent = null;
    Graphics fGraphics = null;


    public FigurePaintNotification(Component component, 
                                   Graphics graphics) {
        fComponent = component;
        fGraphics = graphics;
    }

    /**
     * @return Component
     */
    public Component getComponent() {
        return fComponent;
    }


    /**
     * @return Graphics
     */
    public Graphics getGraphics() {
        return fGraphics;
    }


    public String toString() {
        String ret = null;
        StringBuffer text = new StringBuffer();

        text.append(getClass().getName() + " {");
        text.append(" Component: ");
        text.append(fComponent);
        text.append(", Graphics: ");
        text.append(fGraphics);
        text.append(" }");

        ret = text.toString();

        return ret;
    }
}
