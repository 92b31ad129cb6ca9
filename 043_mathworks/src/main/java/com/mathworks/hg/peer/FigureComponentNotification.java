package com.mathworks.hg.peer;

import java.awt.Component;

/**
 * Sent by a FigureComponentProxy about its drawing surface: type 1 when the component is made,
 * type 2 when it is to be taken out of its parent.
 */
public class FigureComponentNotification extends FigureNotification {
    private final Component fComponent;
    private final boolean fLightweight;

    public FigureComponentNotification(int type, Component component, boolean lightweight) {
        fType = type;
        fComponent = component;
        fLightweight = lightweight;
    }

    public Component getComponent() {
        return fComponent;
    }

    public boolean isLightweight() {
        return fLightweight;
    }
}
