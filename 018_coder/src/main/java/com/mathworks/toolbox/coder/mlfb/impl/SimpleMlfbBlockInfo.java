/*
 * Describes a MATLAB Function block by adding fixed machine, chart and function ids and a mutable
 * lock flag to the base block info. Lock changes are announced through the base class's property
 * change support, so listeners registered on the base see them. Two instances are equal only when
 * the base block ids and all three ids match.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;

/**
 * Simple bean implementation of {@link MlfbBlockInfo}.
 *
 */
public final class SimpleMlfbBlockInfo extends SimpleSimulinkBlockInfo
    implements MlfbBlockInfo
{
    private final int fMachineId;
    private final int fChartId;
    private final int fFunctionId;
    /**
     * Volatile, so isBlockLocked on any thread sees the last value written by setLocked.
     */
    private volatile boolean fLocked;

    public SimpleMlfbBlockInfo( final BlockId id,
                                final String path,
                                final String name,
                                final String modelName,
                                final int chartId,
                                final int functionId,
                                final int machineId,
                                final int sidNumber )
    {
        // The base constructor takes name before path, the reverse of this constructor's order.
        // The model flag is fixed to false, so renaming this block never renames the model.
        super( id, name, path, modelName, sidNumber, false );

        fMachineId = machineId;
        fFunctionId = functionId;
        fChartId = chartId;
    }

    @Override
    public int getMachineId()
    {
        return fMachineId;
    }

    @Override
    public int getChartId()
    {
        return fChartId;
    }

    @Override
    public int getFunctionId()
    {
        return fFunctionId;
    }

    @Override
    public boolean isBlockLocked()
    {
        return fLocked;
    }

    public void setLocked( final boolean locked )
    {
        // The old value is captured before the overwrite so the event carries both. When old and
        // new are equal, PropertyChangeSupport sends no event.
        final boolean oldLocked = fLocked;
        fLocked = locked;

        firePropertyChange( "bm-prop-block-locked", oldLocked, locked );
    }

    @Override
    public boolean equals( final Object o )
    {
        if( this == o ) return true;
        if( o == null || getClass() != o.getClass() ) return false;
        // The class check above ensures the cast is valid; the base comparison covers the block
        // id.
        if( !super.equals( o ) ) return false;

        final SimpleMlfbBlockInfo that = ( SimpleMlfbBlockInfo )o;

        return fChartId == that.fChartId &&
               fFunctionId == that.fFunctionId &&
               fMachineId == that.fMachineId;
    }

    @Override
    public int hashCode()
    {
        // Each field compared in equals feeds the hash, so equal objects hash alike.
        int result = super.hashCode();
        result = 31 * result + fMachineId;
        result = 31 * result + fChartId;
        result = 31 * result + fFunctionId;
        return result;
    }

}
