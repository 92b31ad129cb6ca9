package com.mathworks.jmi.bean;

/**
 * Stand-in for the host's listener on an engine-side object's event (the host engine is not rebuilt):
 * the host calls execute when the named event of the target happens.
 */
public class UDDListener {
    protected final UDDObject target;
    protected final UDDObject property;
    protected final String eventName;

    public UDDListener(UDDObject target, UDDObject property, String eventName) {
        this.target = target;
        this.property = property;
        this.eventName = eventName;
    }

    public void execute(UDDObject source, UDDObject property) {
    }
}
