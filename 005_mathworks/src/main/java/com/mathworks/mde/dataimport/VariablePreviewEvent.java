package com.mathworks.mde.dataimport;

import java.util.EventObject;

/**
 * A VariablePreviewEvent carries a request for previewing a variable's contents:
 * the <code>IVariableContentsOwner</code> that should receive the data and a
 * <code>ValueSpecification</code> describing the value wanted.
 */

public class VariablePreviewEvent extends EventObject
{

    private IVariableContentsOwner fOwner;
    private ValueSpecification     fSpec;

    /**
     * The constructor always sets the owner, and the <code>ValueSpecification</code>
     * @param source Object that transmitted the event
     * @param owner the owner of the variable contents
     * @param spec the value we're really interested in (cell in a table represented by a VCV)
     */
    VariablePreviewEvent(Object source, IVariableContentsOwner owner, ValueSpecification spec)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        fOwner = owner;
        fSpec = spec;
    }

    /**
     * @return <code>IVariableContentsOwner</code> a pointer to the owner of the table cell 
     * preview text.
     */
    public IVariableContentsOwner getOwner()
    {
        // This owner is the one that should receive the preview data.
        return fOwner;
    }

    /**
     * @return <code>String</code> variable name as supplied by ValueSpecification
     */
    public String getVariableName()
    {
        // The row, column and name getters read through the spec, so the spec must be non-null.
        return fSpec.getVariableName();
    }

    /**
     * @return <code>int</code> row (offset into table) value is drawn from
     */
    public int getRow()
    {
        return fSpec.getRow();
    }

    /**
     * @return <code>int</code> column (offset into table) value is drawn from
     */
    public int getColumn()
{
        return fSpec.getColumn();
    }
}
