package com.mathworks.mde.dataimport;

import java.util.EventListener;

/**
 * An importer that is asked for the variables of the data source (for a text file, with a given
 * column separator and number of header lines) and for the contents of one of them.
 */
public interface VariableListListener extends EventListener
{
    void variableListEvent(VariableListEvent event);

    void variableListDelimiterEvent(VariableListDelimiterEvent event);

    void variablePreviewEvent(VariablePreviewEvent event);
}
