package host;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.physmod.pmsimulink.JointSpringDamperStateInterface;
import com.mathworks.toolbox.physmod.pmsimulink.PMSerializerInterface;
import com.mathworks.toolbox.physmod.pmsimulink.PrimitiveInterface;
import com.mathworks.toolbox.physmod.pmsimulink.PrimitiveStateInterface;
import com.mathworks.toolbox.physmod.pmsimulink.WorkingFrameInterface;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the engine's serializer of the mechanical block library (an engine object that the
 * library hands to PMSerializer.setSerializer): it makes the engine objects of working frames,
 * joint primitives, primitive states and joint spring-damper states, and writes them as the text a
 * block parameter holds and reads them back. Its own plain format: each object in braces, its
 * properties in the order of its interface, separated by "!".
 */
public class MechSerializer extends UDDObject implements PMSerializerInterface {

    private static final String[] WORKING_FRAME = {"Port", "Name", "Position", "PositionOrigin",
        "PositionReference", "PositionUnits", "Orientation", "OrientationType", "OrientationUnits",
        "OrientationFrame", "ShowPort"};
    private static final String[] PRIMITIVE = {"Name", "ReferenceFrame", "Axis", "Type"};
    private static final String[] PRIMITIVE_STATE = {"PrimitiveName", "IsSet", "CoordPosition",
        "CoordPositionUnits", "AngleUnits", "Velocity", "VelocityUnits", "ArcVelocityUnits"};
    private static final String[] SPRING_DAMPER_STATE = {"PrimitiveName", "IsSet", "Spring_k", "Damper_b",
        "Offset_x0", "PositionUnits", "VelocityUnits", "ForceUnits", "AngleUnits", "AngleVelocityUnits",
        "TorqueUnits"};

    /** An engine object of the library: its properties by name, all text. */
    static class Item extends UDDObject implements WorkingFrameInterface, PrimitiveInterface,
            PrimitiveStateInterface, JointSpringDamperStateInterface {
        final String[] fNames;

        Item(String[] names) {
            fNames = names;
            for (String n : names)
                setPropertyValue(n, "");
        }

        private String get(String n) { return (String) getPropertyValue(n); }

        public String getPort() { return get("Port"); }
        public void setPort(String v) { setPropertyValue("Port", v); }
        public String getName() { return get("Name"); }
        public void setName(String v) { setPropertyValue("Name", v); }
        public String getPosition() { return get("Position"); }
        public void setPosition(String v) { setPropertyValue("Position", v); }
        public String getPositionOrigin() { return get("PositionOrigin"); }
        public void setPositionOrigin(String v) { setPropertyValue("PositionOrigin", v); }
        public String getPositionReference() { return get("PositionReference"); }
        public void setPositionReference(String v) { setPropertyValue("PositionReference", v); }
        public String getPositionUnits() { return get("PositionUnits"); }
        public void setPositionUnits(String v) { setPropertyValue("PositionUnits", v); }
        public String getOrientation() { return get("Orientation"); }
        public void setOrientation(String v) { setPropertyValue("Orientation", v); }
        public String getOrientationType() { return get("OrientationType"); }
        public void setOrientationType(String v) { setPropertyValue("OrientationType", v); }
        public String getOrientationUnits() { return get("OrientationUnits"); }
        public void setOrientationUnits(String v) { setPropertyValue("OrientationUnits", v); }
        public String getOrientationFrame() { return get("OrientationFrame"); }
        public void setOrientationFrame(String v) { setPropertyValue("OrientationFrame", v); }
        public String getShowPort() { return get("ShowPort"); }
        public void setShowPort(String v) { setPropertyValue("ShowPort", v); }
        public String getReferenceFrame() { return get("ReferenceFrame"); }
        public void setReferenceFrame(String v) { setPropertyValue("ReferenceFrame", v); }
        public String getAxis() { return get("Axis"); }
        public void setAxis(String v) { setPropertyValue("Axis", v); }
        public String getType() { return get("Type"); }
        public void setType(String v) { setPropertyValue("Type", v); }
        public String getPrimitiveName() { return get("PrimitiveName"); }
        public void setPrimitiveName(String v) { setPropertyValue("PrimitiveName", v); }
        public String getIsSet() { return get("IsSet"); }
        public void setIsSet(String v) { setPropertyValue("IsSet", v); }
        public String getCoordPosition() { return get("CoordPosition"); }
        public void setCoordPosition(String v) { setPropertyValue("CoordPosition", v); }
        public String getCoordPositionUnits() { return get("CoordPositionUnits"); }
        public void setCoordPositionUnits(String v) { setPropertyValue("CoordPositionUnits", v); }
        public String getAngleUnits() { return get("AngleUnits"); }
        public void setAngleUnits(String v) { setPropertyValue("AngleUnits", v); }
        public String getVelocity() { return get("Velocity"); }
        public void setVelocity(String v) { setPropertyValue("Velocity", v); }
        public String getVelocityUnits() { return get("VelocityUnits"); }
        public void setVelocityUnits(String v) { setPropertyValue("VelocityUnits", v); }
        public String getArcVelocityUnits() { return get("ArcVelocityUnits"); }
        public void setArcVelocityUnits(String v) { setPropertyValue("ArcVelocityUnits", v); }
        public String getSpring_k() { return get("Spring_k"); }
        public void setSpring_k(String v) { setPropertyValue("Spring_k", v); }
        public String getDamper_b() { return get("Damper_b"); }
        public void setDamper_b(String v) { setPropertyValue("Damper_b", v); }
        public String getOffset_x0() { return get("Offset_x0"); }
        public void setOffset_x0(String v) { setPropertyValue("Offset_x0", v); }
        public String getForceUnits() { return get("ForceUnits"); }
        public void setForceUnits(String v) { setPropertyValue("ForceUnits", v); }
        public String getAngleVelocityUnits() { return get("AngleVelocityUnits"); }
        public void setAngleVelocityUnits(String v) { setPropertyValue("AngleVelocityUnits", v); }
        public String getTorqueUnits() { return get("TorqueUnits"); }
        public void setTorqueUnits(String v) { setPropertyValue("TorqueUnits", v); }
    }

    private static String write(UDDObject[] objects) {
        StringBuilder text = new StringBuilder();
        for (UDDObject o : objects) {
            String[] names = ((Item) o).fNames;
            text.append('{');
            for (int i = 0; i < names.length; i++)
                text.append(i > 0 ? "!" : "").append(o.getPropertyValue(names[i]));
            text.append('}');
        }
        return text.toString();
    }

    private static UDDObject[] read(String text, String[] names) {
        List<UDDObject> objects = new ArrayList<UDDObject>();
        int open = text == null ? -1 : text.indexOf('{');
        while (open >= 0) {
            int close = text.indexOf('}', open);
            if (close < 0)
                break;
            String[] values = text.substring(open + 1, close).split("!", -1);
            Item item = new Item(names);
            for (int i = 0; i < names.length && i < values.length; i++)
                item.setPropertyValue(names[i], values[i]);
            objects.add(item);
            open = text.indexOf('{', close);
        }
        return objects.toArray(new UDDObject[0]);
    }

    public String serializeWorkingFrame(UDDObject[] o) { return write(o); }
    public UDDObject[] deserializeWorkingFrame(String s) { return read(s, WORKING_FRAME); }
    public UDDObject createWorkingFrame() { return new Item(WORKING_FRAME); }
    public String serializePrimitiveState(UDDObject[] o) { return write(o); }
    public UDDObject[] deserializePrimitiveState(String s) { return read(s, PRIMITIVE_STATE); }
    public UDDObject createPrimitiveState() { return new Item(PRIMITIVE_STATE); }
    public String serializePrimitive(UDDObject[] o) { return write(o); }
    public UDDObject[] deserializePrimitive(String s) { return read(s, PRIMITIVE); }
    public UDDObject createPrimitive() { return new Item(PRIMITIVE); }
    public String serializeJointSpringDamperState(UDDObject[] o) { return write(o); }
    public UDDObject[] deserializeJointSpringDamperState(String s) { return read(s, SPRING_DAMPER_STATE); }
    public UDDObject createJointSpringDamperState() { return new Item(SPRING_DAMPER_STATE); }
}
