/*
 * Parameter with a name, a string value, edited and visible flags and a random UUID. equals and
 * hashCode use the name alone, so parameters with the same name count as the same in lists and
 * hash sets whatever their values or ids. Flags are stored as bytes, 1 for true, and the
 * changeable fields are volatile so reads on other threads see the latest write.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.UUID;

import org.apache.commons.lang.builder.HashCodeBuilder;

public abstract class LightweightAbstractParameter implements LightweightParameter {

    private volatile UUID fId;
    private volatile byte fEdited;
    private final String fName;
    private volatile String fValue;
    private volatile byte fVisible;

    protected LightweightAbstractParameter(final String name,
                                           final String value,
                                           final boolean edited,
                                           final boolean visible) {
        // A fresh id per instance, so copies made through the subclass copy constructors get new
        // ids.
        fId = UUID.randomUUID();
        fName = name;
        fValue = value;
        fEdited = (byte) (edited ? 1 : 0);
        fVisible = (byte) (visible ? 1 : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof LightweightParameter) {
            // Also true against any other LightweightParameter implementation, nodes included,
            // whenever the names match.
            return ((LightweightParameter) object).getName().equals(getName());
        }
        return false;
    }

    public String getDisplayString() {
        return fName;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    @Override
    public int hashCode() {
        // Hashes the name alone, in line with equals.
        return new HashCodeBuilder(17, 37).append(fName).toHashCode();
    }

    public boolean isEdited() {
        return fEdited == 1;
    }

    public boolean isVisible() {
        return fVisible == 1;
    }

    public void setEdited(boolean edited) {
        fEdited = (byte) (edited ? 1 : 0);
    }

    public void setValue(String value) {
        fValue = value;
    }

    public void setVisible(final boolean visible) {
        fVisible = (byte) (visible ? 1 : 0);
    }

    public String toString() {
        return fName + ": " + fValue;
    }

    public UUID getID() {
        return fId;
    }
    
    public void setID(UUID id) {
        fId = id;
    }
}
