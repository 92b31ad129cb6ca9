/*
 * Wraps a disposable component as a card-stack element under a fixed name. getComponent and
 * dispose forward straight to the wrapped component, and getName returns the name given at
 * construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.cmlinkutils.widgets.cards.CardStackElement;

import javax.swing.JComponent;

abstract class ComponentContainingCardStackElement<T extends DisposableComponent> implements CardStackElement {
    private final T fComponent;
    private final String fName;

    ComponentContainingCardStackElement(T component, String name) {
        fComponent = component;
        fName = name;
    }

    @Override
    public void dispose() {
        // Disposing the card disposes the wrapped component too, so the component is not usable
        // once the card is gone.
        fComponent.dispose();
    }

    @Override
    public JComponent getComponent() {
        return fComponent.getComponent();
    }

    @Override
    public String getName() {
        return fName;
    }
}
