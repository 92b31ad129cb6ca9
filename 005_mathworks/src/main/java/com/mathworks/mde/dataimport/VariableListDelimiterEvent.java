package com.mathworks.mde.dataimport;

import java.util.EventObject;

/** A request for the variables of a text file read with a column separator and header lines. */
public class VariableListDelimiterEvent extends EventObject
{
    private final String fDelimiter;
    private final int fHeaderLines;

    VariableListDelimiterEvent(Object source, String delimiter, int headerLines)
    {
        super(source);
        fDelimiter = delimiter;
        fHeaderLines = headerLines;
    }

    public String getDelimiter()
    {
        return fDelimiter;
    }

    public int getHeaderLines()
    {
        return fHeaderLines;
    }
}
