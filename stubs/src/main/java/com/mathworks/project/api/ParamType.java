package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (ParamType): the kind of value a target's setting holds,
 * as its plug-in file names it ({@code type="boolean"}, ...). */
public enum ParamType {
    BOOLEAN, STRING, FILE, DIR, STRING_LIST, FILE_LIST, DIR_LIST;

    /** The kind a plug-in file names; text where it names none. */
    public static ParamType fromName(String name) {
        return name == null || name.isEmpty() ? STRING : valueOf(name.toUpperCase(java.util.Locale.ENGLISH).replace('.', '_'));
    }
}
