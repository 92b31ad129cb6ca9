/*
 * Concrete parameter with no state of its own beyond the base class.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

/**
 * "Lightweight(er)" parameter used to encapsulate a dummy parameter used by
 * a visualization model
 */
public class LightweightArtificialParameter extends LightweightAbstractParameter {
    
    public LightweightArtificialParameter(final String name,
                            final String value,
                            final boolean edited,
                            final boolean visible) {
        super(name, value, edited, visible);
    }
    
    /**
     * Without the visible argument the parameter is created invisible.
     */
    public LightweightArtificialParameter(final String name,
                                          final String value,
                                          final boolean edited) {
        this(name, value, edited, false);
    }

    /**
     * Copies name, value and both flags but not the id, which the superclass constructor generates
     * afresh.
     */
    public LightweightArtificialParameter(final LightweightParameter other) {
        this(other.getName(), other.getValue(), other.isEdited(), other.isVisible());
    }

    /**
     * The copy equals this parameter, since equality is by name, yet carries a different id.
     */
    public LightweightArtificialParameter copy() {
        return new LightweightArtificialParameter(this);
    }
}
