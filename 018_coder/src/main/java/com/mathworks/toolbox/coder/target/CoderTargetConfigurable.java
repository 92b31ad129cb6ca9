package com.mathworks.toolbox.coder.target;

import org.jetbrains.annotations.Nullable;

/**
 * Setter/getter interface for the configuration values of a coder target.
 */
public interface CoderTargetConfigurable
{
    /**
     * Clear all settings from memory and storage.
     */
    public void reset();

    /**
     * True if successful, false otherwise (eg, validation error).
     */
    public boolean setValue(final String tag, @Nullable final Object value);
    
    /**
     * CoderTarget.setStorageValue reads this before each set, to report the old value in its
     * change event.
     */
    @Nullable
    public Object getValue(final String tag);

    public interface ConfigurableFactory
    {
        public CoderTargetConfigurable newConfigurable(final CoderTarget coderTarget);
    }
}
