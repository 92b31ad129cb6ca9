package com.mathworks.desktop.attr;

/*
 * Stand-in for the host desktop framework's attribute library (com.mathworks.desktop.attr), not
 * served by any registry: typed keys and their values on an object, with change events.
 */
public class EnumAttribute<E extends Enum<E>> extends Attribute<E> {
    private final Class<E> fType;

    public EnumAttribute(String name, Class<E> type) {
        this(name, type, type.getEnumConstants()[0]);
    }

    public EnumAttribute(String name, Class<E> type, E defaultValue) {
        super(name, defaultValue);
        fType = type;
    }

    public Class<E> getType() {
        return fType;
    }
}
