package com.mathworks.widgets.desk;

/**
 * A client or group property provider that computes some of its properties only when they are
 * asked for. A non-null lazy value takes precedence over the stored one.
 */
public interface DTLazyPropertyProvider {

    /** @return the property's value, or null if this provider does not compute it */
    Object getLazyProperty(DTProperty property);
}
