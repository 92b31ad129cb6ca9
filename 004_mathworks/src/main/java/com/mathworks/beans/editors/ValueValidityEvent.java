package com.mathworks.beans.editors;

/**
 * Signifies that a source's validity has changed. The validityChanged
 * event contains the source, and the new validity of the source.
 *
 */
public class ValueValidityEvent {

    /**
     * Indicates: the value's validity changed.
     */
    public static final int VALUE_VALIDITY_CHANGED = 0;

    /**
     * The source of the event.
     */
    private ValueValiditySource fSource;

    /**
     * The value of the source.
     */
    private boolean fValueValid;

    /**
     * Create a new ValueValidityEvent object.
     * @param source The source of the event
     * @param valValid Whether the value is valid or not.
     */
    public ValueValidityEvent(ValueValiditySource source, boolean valValid) {
        // This is a plain class, not a java.util.EventObject subclass; getSource mirrors that
        // accessor by name.
        super();
        fSource = source;
        // Holds the new validity after the change, not the previous one.
        fValueValid = valValid;
    }

    /**
     * Gets the source of the event.
     * @return The source of the event.
     */
    public Object getSource() {
        return fSource;
    }

    /**
     * Gets the source as a ValueValiditySource.
     * @return The source as a ValueValiditySource.
     */
    public ValueValiditySource getValueValiditySource() {
        // Returns the same object as getSource, typed as the source interface.
        return fSource;
    }

    /**
     * Gets the validity state of the source's value.
     * @return The validity state of the source's value.
     */
    public boolean isValueValid() {
        return fValueValid;
    }

} // end ValueValidityEvent
