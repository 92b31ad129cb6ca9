/*
 * Lists the class names an input type may take, each with a listable flag, and keeps a static map
 * from class name back to constant.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration of matlab types that are supported for input signatures in Coder.
 */
public enum IDPClassEnum {
    DOUBLE("double", true),
    SINGLE("single", true),
    INT32("int32", true),
    INT16("int16", true),
    INT8("int8", true),
    INT64("int64", true),
    UINT32("uint32", true),
    UINT16("uint16", true),
    UINT8("uint8", true),
    UINT64("uint64", true),
    LOGICAL("logical", true),
    CHAR("char", true),
    STRUCT("struct", true),
    FI("embedded.fi", false),
    ENUM("enum", false),
    CELL("cell", true),
    OBJECT("object", false),
    STRING("string", true),
    UNDEFINED("<Undefined>", false);

    IDPClassEnum(String className, Boolean listable) {
        fClassName = className;
        fListable = listable;
    }

    public String getClassName() {
        return fClassName;
    }

    /**
     * FI ignores its stored false flag; its listability follows
     * IDPAttributes.supportsFixedPoint(), which is fixed when IDPAttributes loads.
     */
    public Boolean isListable() {
        if (this == FI) {
            return IDPAttributes.supportsFixedPoint();
        }
        return fListable;
    }

    /**
     * Gets an IDPClassEnum for a given class name, or null if no such
     * type could be found.
     */
    public static @Nullable IDPClassEnum getTypeClassByName(String name) {
        // The lookup is exact and case-sensitive, so "Double" returns null while "double" returns
        // DOUBLE.
        return TYPES_BY_NAME.get(name);
    }

    private final String fClassName;
    private final Boolean fListable;

    private static final Map<String, IDPClassEnum> TYPES_BY_NAME;
    static {
        // A capacity of ceil(19 / 0.75) = 26 keeps all 19 entries under HashMap's default 0.75
        // load factor, so the map never resizes.
        TYPES_BY_NAME = new HashMap<>((int)Math.ceil(IDPClassEnum.values().length / 0.75));
        for (IDPClassEnum classEnum : IDPClassEnum.values()) {
            TYPES_BY_NAME.put(classEnum.getClassName(), classEnum);
        }
    }
}
