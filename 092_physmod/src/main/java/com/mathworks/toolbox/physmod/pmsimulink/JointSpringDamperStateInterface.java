package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.TreeObject;

/**
 * Serializer-side counterpart of JointSpringDamperState. Every value, the on/off flag included, is
 * held as a String: getIsSet and setIsSet carry the text "true" or "false", and the spring, damper
 * and offset values are kept as entered text rather than numbers. Visibility and location of the
 * UI state have no field here and are not stored.
 */
public interface JointSpringDamperStateInterface extends TreeObject
{
    /**
     *  the primitive's name.
     */
    public String getPrimitiveName();

    /**
     *  the primitive's name.
     */
    public void setPrimitiveName(String v);


    /**
     *  If true, this spring-damper is part of the model.
     */
    public String getIsSet();

    /**
     *  If true, this spring-damper is part of the model.
     */
    public void setIsSet(String v);


    /**
     *  the primitive's spring constant (stiffness).
     */
    public String getSpring_k();

    /**
     *  the primitive's spring constant (stiffness).
     */
    public void setSpring_k(String v);


    /**
     *  the primitive's damping constant (damping).
     */
    public String getDamper_b();

    /**
     *  the primitive's damping constant (damping).
     */
    public void setDamper_b(String v);


    /**
     *  the primitive's offset constant (spring free length).
     */
    public String getOffset_x0();

    /**
     *  the primitive's offset constant (spring free length).
     */
    public void setOffset_x0(String v);


    /**
     *  the primitive's position units.
     */
    public String getPositionUnits();

    /**
     *  the primitive's position units.
     */
    public void setPositionUnits(String v);


    /**
     *  the primitive's velocity units.
     */
    public String getVelocityUnits();

    /**
     *  the primitive's velocity units.
     */
    public void setVelocityUnits(String v);


    /**
     *  the primitive's force units.
     */
    public String getForceUnits();

    /**
     *  the primitive's force units.
     */
    public void setForceUnits(String v);


    /**
     *  the primitive's angle units.
     */
    public String getAngleUnits();

    /**
     *  the primitive's angle units.
     */
    public void setAngleUnits(String v);


    /**
     *  the primitive's angular velocity units.
     */
    public String getAngleVelocityUnits();

    /**
     *  the primitive's angular velocity units.
     */
    public void setAngleVelocityUnits(String v);


    /**
     *  the primitive's torque units.
     */
    public String getTorqueUnits();

    /**
     *  the primitive's torque units.
     */
    public void setTorqueUnits(String v);

}
