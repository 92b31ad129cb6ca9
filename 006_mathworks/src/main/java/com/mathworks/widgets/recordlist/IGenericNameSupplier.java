package com.mathworks.widgets.recordlist;

/**
 * Supplies the words used for the records in messages, e.g. "variable" and "variables".
 */
public interface IGenericNameSupplier
{
    public String getGenericNameSingular();

    public String getGenericNamePlural();
}
