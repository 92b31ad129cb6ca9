/*
 * Forwards every HighlightActionData query unchanged to a wrapped instance, so a subclass that
 * overrides one getter still inherits the delegate's answers for all the others.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.highlight;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;

public class HighlightActionDataDecorator implements HighlightActionData {

    /**
     * The constructor stores this as given with no null check, so a null delegate only fails when
     * a getter is first called.
     */
    private final HighlightActionData fDelegate;

    public HighlightActionDataDecorator(HighlightActionData delegate) {
        this.fDelegate = delegate;
    }

    @Override
    public LightweightNode getNode() {
        return fDelegate.getNode();
    }

    @Override
    public File getFile() {
        return fDelegate.getFile();
    }

    @Override
    public String getPositionID() {
        return fDelegate.getPositionID();
    }

    @Override
    public boolean getAllowRename() {
        return fDelegate.getAllowRename();
    }

    @Override
    public String getNodeHighlightPath() {
        return fDelegate.getNodeHighlightPath();
    }

    @Override
    public String getHighlightType() {
        return fDelegate.getHighlightType();
    }

}
