package com.mathworks.widgets.text.mcode.variables;

import java.util.EventObject;

/**
 * Event carrying the {@link Variable} it refers to.
 */
class VariableEvent extends EventObject {
    private final Variable fVariable;

    /**
     * The source must not be null, since EventObject rejects it with IllegalArgumentException. The
     * variable is stored as given.
     */
    VariableEvent(final Object source, final Variable variable) {
        super(source);
        fVariable = variable;
    }

    /**
     * @return {@link Variable} this event refers to
     */
    public Variable getVariable() {
        return fVariable;
    }
}
