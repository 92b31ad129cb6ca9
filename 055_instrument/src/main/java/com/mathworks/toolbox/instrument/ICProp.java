package com.mathworks.toolbox.instrument;

/**
 * One property of an instrument object's class: its name, value type, constraint and the
 * constraint's values, default value and when it is read-only ("never", "whileOpen", "always").
 * The objects list theirs in a table and set the defaults that depend on the object.
 */
public class ICProp {

    public String name;

    public String type;

    public String constraint;

    public Object constraintValues;

    public Object defaultValue;

    public String readOnly;

    /** 1 for a property of the object's own interface, 0 for one that all objects have. */
    public int interfaceSpecific;

    public int flag;

    public ICProp(String name, String type, String constraint, Object constraintValues,
                  Object defaultValue, String readOnly, int interfaceSpecific, int flag) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
        this.constraintValues = constraintValues;
        this.defaultValue = defaultValue;
        this.readOnly = readOnly;
        this.interfaceSpecific = interfaceSpecific;
        this.flag = flag;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
