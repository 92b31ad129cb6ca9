package com.mathworks.hg.peer;

import javax.swing.JComponent;

/**
 * Holds the client area of a uicomponent container (a FigureComponentContainer), the component
 * its children go into; the container makes it when it is initialized.
 */
public class FigureComponentContainerProxy {
    private JComponent fComponent;

    public FigureComponentContainerProxy() {
    }

    void setJComponent(JComponent component) {
        fComponent = component;
    }

    public JComponent getJComponent() {
        return fComponent;
    }
}
