package com.mathworks.toolbox.coder.proj.table;

/**
 * Anyone who is interested in being notified when a change occurs within {@link PropertyTableModel}
 * should implement {@code PropertyTableModelEventListener}.
 *
 */
public interface PropertyTableModelEventListener
{
    /**
     * Called synchronously from fireTableChanged, before the model's change listeners run.
     */
    void tableChanged(final PropertyTableModelEvent event);
}
