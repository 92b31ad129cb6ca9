/*
 * Concrete parameter with no behavior beyond the base class.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

public class LightweightBasicParameter extends LightweightAbstractParameter {
    
    public LightweightBasicParameter(final String name,
                            final String value,
                            final boolean edited,
                            final boolean visible) {
        super(name, value, edited, visible);
    }

    /**
     * Copies name, value and flags from any LightweightParameter, nodes included; the id is new.
     */
    public LightweightBasicParameter(final LightweightParameter other) {
        this(other.getName(), other.getValue(), other.isEdited(), other.isVisible());
    }

    public LightweightBasicParameter copy() {
        return new LightweightBasicParameter(this);
    }
}
