/*
 * Declares a tree-object bean with string name, reference frame, axis and type properties, each
 * exposed as a getter and setter pair.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.TreeObject;

public interface PrimitiveInterface extends TreeObject {

    public String getName();
    public void setName(String value);

    public String getReferenceFrame();
    public void setReferenceFrame(String value);

    public String getAxis();
    public void setAxis(String value);

    public String getType();
    public void setType(String value);

}
