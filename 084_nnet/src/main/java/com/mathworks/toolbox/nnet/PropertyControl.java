/*
 * Interface for a named, typed dialog control holding a string value and default.
 */
package com.mathworks.toolbox.nnet;

public interface PropertyControl {
    public Object getNNValue();
    public String getName();
    public String getValue();
    public String getDefaultValue();
    public void setValue(String inValue);
    public int getType();
}
