/*
 * Lists the four C struct naming attributes of an input type, each with a PropertyBinder built
 * once when the enum initialises.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

/**
 * (Internal)
 */
enum CStructProperty
{
    C_NAME      (String.class,      "CStructNameTypeName",      "typename"),
    EXTERNAL    (boolean.class,     "CStructNameExtern",        "extern"),
    HEADER_FILE (String.class,      "CStructNameHeaderFile",    "headerfile"),
    ALIGNMENT   (int.class,         "CStructNameAlignment",     "alignment");

    private final PropertyBinder fBinder;

    private CStructProperty(Class<?> type, String id, String propName)
    {
        // The binder takes the attribute id, a name of the form "cstructname.propname." plus
        // propName (for example "cstructname.propname.alignment" for ALIGNMENT), the value type
        // and IDPAttributes.class.
        fBinder = PropertyBinderFactory.createBinder(id, "cstructname.propname." + propName, type, IDPAttributes.class);
    }

    public PropertyBinder getBinder()
    {
        return fBinder;
    }
}
