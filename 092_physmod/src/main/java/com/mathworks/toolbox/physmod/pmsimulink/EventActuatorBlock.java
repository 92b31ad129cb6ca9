/*
 * Stores an event actuator's primitive, locking tolerance and the units for external and
 * frictional loads. Linear and rotational units are kept under separate properties, so switching
 * the primitive does not lose either set. Getters fall back to a default when a property is unset,
 * and setters ignore null, so a value can be replaced but never cleared through them. createDialog
 * attaches an EventActuatorPanel once.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class EventActuatorBlock extends MechanicalActuatorBlock {

    /**
     * Property names shared by the getters and setters below; changing one changes which block
     * property is read and written.
     */
    private final String fPrimitiveProp = "Primitive";
    private final String fLinExternalUnitsProp = "ExternalForceUnits";
    private final String fLinFrictionUnitsProp = "FrictionalForceUnits";
    private final String fArcExternalUnitsProp = "ExternalTorqueUnits";
    private final String fArcFrictionUnitsProp = "FrictionalTorqueUnits";
    private final String fLockingToleranceProp = "LockingTolerance";

    public EventActuatorBlock(double ver, String blockType,
            String blockPrettyName, String blockDescription, String[] keys,
            String[] vals) {
        super(ver, blockType, blockPrettyName, blockDescription, keys, vals);
    }

    // getters

    public String getPrimitive() {
        // Returns the stored value cast to String, or the default None when the property is
        // absent; a non-String value would fail the cast.
        return (String) ((getPropertyValue(fPrimitiveProp) == null) ? "None" : getPropertyValue(fPrimitiveProp));
    }

    public String getArcExternalUnits() {
        return (String) ((getPropertyValue(fArcExternalUnitsProp) == null) ? "N-m" : getPropertyValue(fArcExternalUnitsProp));
    }

    public String getArcFrictionUnits() {
        return (String) ((getPropertyValue(fArcFrictionUnitsProp) == null) ? "N-m" : getPropertyValue(fArcFrictionUnitsProp));
    }

    public String getLinExternalUnits() {
        return (String) ((getPropertyValue(fLinExternalUnitsProp) == null) ? "N" : getPropertyValue(fLinExternalUnitsProp));
    }

    public String getLinFrictionUnits() {
        return (String) ((getPropertyValue(fLinFrictionUnitsProp) == null) ? "N" : getPropertyValue(fLinFrictionUnitsProp));
    }

    /**
     * The tolerance is handled as text and never parsed, so any string stored earlier comes back
     * unchanged.
     */
    public String getLockingTolerance() {
        return (String) ((getPropertyValue(fLockingToleranceProp) == null) ? "1e-2" : getPropertyValue(fLockingToleranceProp));
    }

    // setters

    public void setPrimitive(String pri) {
        // A null argument leaves the current value in place rather than removing it, so the getter
        // default applies only to properties that were never set.
        if (pri != null)
            setPropertyValue(fPrimitiveProp, pri);
    }

    public void setArcExternalUnits(String un) {
        if (un != null)
            setPropertyValue(fArcExternalUnitsProp, un);
    }

    public void setArcFrictionUnits(String un) {
        if (un != null)
            setPropertyValue(fArcFrictionUnitsProp, un);
    }

    public void setLinExternalUnits(String un) {
        if (un != null)
            setPropertyValue(fLinExternalUnitsProp, un);
    }

    public void setLinFrictionUnits(String un) {
        if (un != null)
            setPropertyValue(fLinFrictionUnitsProp, un);
    }

    public void setLockingTolerance(String tol) {
        if (tol != null)
            setPropertyValue(fLockingToleranceProp, tol);
    }

    /**
     * Creates the panel only the first time.
     */
    public void createDialog() {
        if (getParamDialog() == null)
            createParamDialog(new EventActuatorPanel(this));
    }

    public static BlockDialogData create(double ver, String blockType,
            String blockPrettyName, String blockDescription, String[] keys,
            String[] vals) {
        return new EventActuatorBlock(ver, blockType, blockPrettyName,
                blockDescription, keys, vals);
    }

    public static void main(String[] args) {
        create(2.231, "EventActuator", "untitled/EventActuator", "Awesome block",
                new String[] { "LockingVTol" }, new String[] { "auto" });
    }
}
