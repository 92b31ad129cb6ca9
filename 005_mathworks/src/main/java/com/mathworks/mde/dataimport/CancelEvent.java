package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** The user cancelled the import. */
public class CancelEvent extends EventObject
{
    CancelEvent(Object source)
    {
        super(source);
    }
}
