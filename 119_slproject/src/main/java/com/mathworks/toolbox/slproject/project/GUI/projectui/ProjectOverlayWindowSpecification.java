/*
 * Bundles a content component, a title, stretch flags and a close veto for an overlay window.
 * getComponent and dispose pass through to the wrapped content, and canClose passes through to the
 * veto, which allows closing until setVetoable replaces it.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import javax.swing.JComponent;

public class ProjectOverlayWindowSpecification implements DisposableComponent, Vetoable {

    private final DisposableComponent fRoot;
    private final String fTitle;
    private volatile Vetoable fVetoable = new Vetoable() {
        public boolean canClose() {
            return true;
        }
    };
    /**
     * Both stretch flags default to true.
     */
    private volatile boolean fStretchX = true;
    private volatile boolean fStretchY = true;

    public ProjectOverlayWindowSpecification(DisposableComponent root, String title) {
        fRoot = root;
        fTitle = title;
    }

    public ProjectOverlayWindowSpecification setVetoable(Vetoable vetoable) {
        fVetoable = vetoable;
        return this;
    }

    public ProjectOverlayWindowSpecification setStretchX(boolean stretchX) {
        fStretchX = stretchX;
        return this;
    }

    public ProjectOverlayWindowSpecification setStretchY(boolean stretchY) {
        fStretchY = stretchY;
        return this;
    }

    public boolean getStretchX() {
        return fStretchX;
    }

    public boolean getStretchY() {
        return fStretchY;
    }

    public String getTitle() {
        return fTitle;
    }

    public boolean canClose() {
        return fVetoable.canClose();
    }

    public void dispose() {
        fRoot.dispose();
    }

    public JComponent getComponent() {
        return fRoot.getComponent();
    }
}
