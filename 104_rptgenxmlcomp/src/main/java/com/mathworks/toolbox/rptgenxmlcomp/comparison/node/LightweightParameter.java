/*
 * Contract for one named, serializable, copyable node parameter: a string value, display text,
 * UUID identity, and edited and visible flags that callers read and set.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.comparisons.util.Copyable;

import java.io.Serializable;
import java.util.UUID;

public interface LightweightParameter extends Serializable, Copyable<LightweightParameter> {
    boolean isEdited();

    void setEdited(boolean isEdited);

    boolean isVisible();

    void setVisible(boolean isVisible);

    String getName();

    String getDisplayString();

    String getValue();

    void setValue(String value);
    
    UUID getID();
    
    void setID(UUID pID);
}
