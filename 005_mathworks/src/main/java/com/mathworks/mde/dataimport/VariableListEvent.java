package com.mathworks.mde.dataimport;

import java.util.EventObject;

/**
 * A VariableListEvent is an event associated with
 * a change in the variable list.
 */

public class VariableListEvent extends EventObject
{
    /**
     * Package-private: only this package creates these events.
     */
    VariableListEvent(Object source)
    {
        super(source);
    }
}
