package com.mathworks.bde.elements.blocks;

/**
 * This interface will allow an object to listen for property changed events from
 * any open element.
 */
public interface BlockPropertyChangedListener {
    /**
     * Called when a property of the block changes.
     * @param source The element source of the event.
     * @param propertyName The name of the property.
     */
    public void propertyChanged(Block source, String propertyName);
}
