/*
 * Holds a Simulink block's description for listeners on the Swing event dispatch thread. The block
 * id, SID number and model flag are fixed at construction. Path, block name and model name change
 * only through setters, which assert the event dispatch thread and then fire named property change
 * events. The SID string is rebuilt from the current model name on each call, so it follows
 * renames. Equality and hash use only the block id, so a rename leaves an object's place in hash
 * sets and maps unchanged.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.SimulinkBlockInfo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Simple bean implementation of {@link SimulinkBlockInfo}.
 *
 */
public class SimpleSimulinkBlockInfo
    implements SimulinkBlockInfo
{
    /**
     * Created with this object as the source, so every event reports this block info.
     */
    private final PropertyChangeSupport fPropertyChangeSupport;

    private final BlockId fId;
    private final int fSidNumber;
    private final boolean fModel;

    /**
     * Volatile because writes happen on the event dispatch thread while getters may run elsewhere.
     */
    private volatile String fPath;
    private volatile String fBlockName;
    private volatile String fModelName;

    public SimpleSimulinkBlockInfo( final BlockId id,
                                    final String name,
                                    final String path,
                                    final String modelName,
                                    final int sidNumber,
                                    final boolean isModel )
    {
        fId = id;
        fBlockName = name;
        fPath = path;
        fModelName = modelName;
        fSidNumber = sidNumber;
        fModel = isModel;

        fPropertyChangeSupport = new PropertyChangeSupport( this );
    }

    @NotNull
    @Override
    public BlockId getBlockId()
    {
        return fId;
    }

    @Override
    public int getBlockSidNumber()
    {
        return fSidNumber;
    }

    @Override
    public boolean isModel()
    {
        return fModel;
    }

    @NotNull
    @Override
    public String getBlockSid()
    {
        // Not cached, so a later setModelName changes the result, for example after renaming the
        // model.
        return FunctionBlockUtils.generateSimulinkIdentifier( getModelName(), getBlockSidNumber(), isModel() );
    }

    @NotNull
    @Override
    public String getBlockPath()
    {
        return fPath;
    }

    @NotNull
    @Override
    public String getBlockName()
    {
        return fBlockName;
    }

    @NotNull
    @Override
    public String getModelName()
    {
        return fModelName;
    }

    public void setPath( @NotNull final String path )
    {
        // The assertion keeps each write and its listener callbacks on one thread. The old value
        // is read first so the event can carry it. No event is sent when old and new are equal.
        MJUtilities.assertEventDispatchThread();
        final String oldPath = fPath;
        fPath = path;

        fPropertyChangeSupport.firePropertyChange( "bm-prop-block-path", oldPath, path );
    }

    public void setBlockName( @NotNull final String blockName )
    {
        MJUtilities.assertEventDispatchThread();
        final String oldBlockName = fBlockName;
        fBlockName = blockName;

        fPropertyChangeSupport.firePropertyChange( "bm-prop-block-name", oldBlockName, blockName );

        // For a model, block name and model name are the same value. Listeners therefore get the
        // block-name event first and then the model-name event.
        if( isModel() )
        {
            setModelName( blockName );
        }
    }

    public void setModelName( @NotNull final String modelName )
    {
        MJUtilities.assertEventDispatchThread();
        final String oldModelName = fModelName;
        fModelName = modelName;

        fPropertyChangeSupport.firePropertyChange( "bm-prop-model-name", oldModelName, modelName );
    }

    @Override
    public void addPropertyChangeListener( final PropertyChangeListener l )
    {
        MJUtilities.assertEventDispatchThread();
        fPropertyChangeSupport.addPropertyChangeListener( l );
    }

    @Override
    public void removePropertyChangeListener( final PropertyChangeListener l )
    {
        MJUtilities.assertEventDispatchThread();
        fPropertyChangeSupport.removePropertyChangeListener( l );
    }

    /**
     * Lets subclasses fire events through this support; unlike the setters, it makes no thread
     * assertion.
     */
    protected void firePropertyChange( final String name,
                                       final Object oldValue,
                                       final Object newValue )
    {
        fPropertyChangeSupport.firePropertyChange( name, oldValue, newValue );
    }

    @Override
    public boolean equals( final Object o )
    {
        if( this == o ) return true;
        // Uses getClass rather than instanceof, so a base instance never equals a subclass
        // instance. This keeps equality symmetric with the subclass's stricter equals.
        if( o == null || getClass() != o.getClass() ) return false;

        final SimulinkBlockInfo that = ( SimulinkBlockInfo )o;
        // Only the block id decides equality; path, names and SID are ignored.
        if( !fId.equals( that.getBlockId() ) ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Matches equals by hashing the block id alone.
        return fId.hashCode();
    }

}
