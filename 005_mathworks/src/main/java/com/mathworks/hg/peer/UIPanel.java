package com.mathworks.hg.peer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * Holds one Java component placed in a figure (through FigurePeer.add or a FigureChild): the panel
 * goes into the figure's component container and the component fills it, so moving or sizing the
 * panel moves or sizes the component.
 */
public class UIPanel extends JPanel implements HGContainer {
    private final FigurePeer fFigure;
    private final Component fComponent;
    private final FigureChild fOwner;

    public UIPanel(FigurePeer figure, Component component, FigureChild owner) {
        super(new BorderLayout());
        fFigure = figure;
        fComponent = component;
        fOwner = owner;
        setOpaque(false);
        add(component, BorderLayout.CENTER);
        setBounds(component.getBounds());
    }

    public Component getComponent() {
        return fComponent;
    }

    public FigurePeer getFigure() {
        return fFigure;
    }

    public FigureChild getOwner() {
        return fOwner;
    }

    /** Puts the panel in front of the other components of the container. */
    public void addTo(Container container) {
        container.add(this, null, 0);
        container.validate();
        container.repaint();
    }

    public void removeFrom(Container container) {
        container.remove(this);
        container.validate();
        container.repaint();
    }
}
