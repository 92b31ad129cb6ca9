package com.mathworks.toolstrip.components;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * How a control is laid out in a section, as a set of properties: stacked VERTICALly (icon above
 * the text), in a HORIZONTAL row, without its label (NO_LABEL). A control's capabilities are the
 * set of properties it supports.
 */
public final class LayoutMode {
    public enum Property {
        VERTICAL, HORIZONTAL, NO_LABEL
    }

    public static final LayoutMode HORIZONTAL_LAYOUT = of(EnumSet.of(Property.HORIZONTAL));
    public static final LayoutMode HORIZONTAL_ONLY_CAPABILITIES = HORIZONTAL_LAYOUT;
    public static final LayoutMode VERTICAL_ONLY_CAPABILITIES = of(EnumSet.of(Property.VERTICAL));
    public static final LayoutMode HORIZONTAL_NO_LABELS_CAPABILITIES = of(EnumSet.of(Property.HORIZONTAL, Property.NO_LABEL));
    public static final LayoutMode VERTICAL_HORIZONTAL_NO_LABELS_CAPABILITIES =
            of(EnumSet.of(Property.VERTICAL, Property.HORIZONTAL, Property.NO_LABEL));

    private final Set<Property> fProperties;

    private LayoutMode(Set<Property> properties) {
        fProperties = Collections.unmodifiableSet(properties.isEmpty() ? EnumSet.noneOf(Property.class) : EnumSet.copyOf(properties));
    }

    public static LayoutMode of(Set<Property> properties) {
        return new LayoutMode(properties);
    }

    public Set<Property> getProperties() {
        return fProperties;
    }

    public boolean hasProperty(Property property) {
        return fProperties.contains(property);
    }

    public LayoutMode exclude(Property property) {
        Set<Property> properties = fProperties.isEmpty() ? EnumSet.noneOf(Property.class) : EnumSet.copyOf(fProperties);
        properties.remove(property);
        return of(properties);
    }

    public LayoutMode include(Property property) {
        Set<Property> properties = fProperties.isEmpty() ? EnumSet.noneOf(Property.class) : EnumSet.copyOf(fProperties);
        properties.add(property);
        return of(properties);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LayoutMode && ((LayoutMode) o).fProperties.equals(fProperties);
    }

    @Override
    public int hashCode() {
        return fProperties.hashCode();
    }

    @Override
    public String toString() {
        return fProperties.toString();
    }
}
