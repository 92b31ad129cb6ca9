/*
 * Declares the bean view of a primitive's initial state: its name, a set flag, its coordinate
 * position and velocity, and their units, each as a string getter and setter pair.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.TreeObject;

public interface PrimitiveStateInterface extends TreeObject {

    public String getPrimitiveName();
    public void setPrimitiveName(String value);

    /**
     * The set flag is text, not boolean. PrimitiveState writes "true" or "false" and reads it
     * case-insensitively.
     */
    public String getIsSet();
    public void setIsSet(String value);

    public String getCoordPosition();
    public void setCoordPosition(String value);

    public String getCoordPositionUnits();
    public void setCoordPositionUnits(String value);

    public String getAngleUnits();
    public void setAngleUnits(String value);

    public String getVelocity();
    public void setVelocity(String value);

    public String getVelocityUnits();
    public void setVelocityUnits(String value);

    public String getArcVelocityUnits();
    public void setArcVelocityUnits(String value);

}
