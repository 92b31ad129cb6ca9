package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.physmod.PMData;

/**
 * Point-to-point joint focused object.
 */
public class JointPrimitive implements Cloneable
{
    /**
     * Revolute primitive identifier.
     */
    public final static int REVOLUTE_PRIMITIVE = 0;

    /**
     * Prismatic primitive identifier.
     */
    public final static int PRISMATIC_PRIMITIVE = 1;

    /**
     * Spherical primitive identifier.
     */
    public final static int SPHERICAL_PRIMITIVE = 2;

    /**
     * Weld primitive identifier.
     */
    public final static int WELD_PRIMITIVE = 3;


    /**
     * Not applicable placeholder, dependent on primitive type.
     */
    private final static String NOT_APPLICABLE = "NA";

    /**
     * Initial offset value. Applicable for Revolute and Prismatic.
     */
    private final static String DEFAULT_ZERO = "0";


    /**
     * Primitive type.
     */
    private int fType = REVOLUTE_PRIMITIVE;

    /**
     * Name of primitive.
     */
    private String fName = null;

    /**
     * Axes of primitive.
     */
    private String fAxes = "[0 0 1]";

    /**
     * Reference frame of primitive.
     */
    private String fReferenceFrame = "WORLD";

    /**
     * Offset of primitive.
     */
    private String fOffset = DEFAULT_ZERO;

    /**
     * Offset units of primitive.
     */
    private String fOffsetUnits = null;

    /**
     * Velocity of primitive.
     */
    private String fVelocity = "NaN";

    /**
     * Velocity units of primitive.
     */
    private String fVelocityUnits = null;

    /**
     * Cut joint flag of primitive.
     */
    private boolean fCutJoint = false;


    /**
     * Converts a primitive type to integer.
     *
     * @param      type  The primitive type (as a string).
     *
     * @return     the primitive type as a integer.
     */
    public static int convertPrimitiveString(String type)
    {
        // Unknown names leave -1, which matches none of the primitive constants. newPrimitive then
        // returns a primitive with no name, no units and the initial "0" offset.
        int result = -1;
        // Matching ignores case because both the argument and each localized label are lower-cased
        // before comparing. A null type throws here.
        type = type.toLowerCase();

        if (type.equals(PMData.getLabel("Joint.Choice.Revolute").toLowerCase()))
        {
            result = REVOLUTE_PRIMITIVE;
        }
        else if (type.equals(PMData.getLabel("Joint.Choice.Prismatic").toLowerCase()))
        {
            result = PRISMATIC_PRIMITIVE;
        }
        else if (type.equals(PMData.getLabel("Joint.Choice.Spherical").toLowerCase()))
        {
            result = SPHERICAL_PRIMITIVE;
        }
        else if (type.equals(PMData.getLabel("Joint.Choice.Weld").toLowerCase()))
        {
            result = WELD_PRIMITIVE;
        }

        return result;
    }


    /**
     * Creates a new joint primitive based on the specified type name.
     *
     * @param      name  The type of primitive.
     *
     * @return     the new joint primitive based on the specified type.
     */
    public static JointPrimitive newPrimitive(String name)
    {
        return newPrimitive(convertPrimitiveString(name));
    }


    /**
     * Creates a new joint primitive based on the specified primitive type.
     *
     * @param      type  The type of primitive.
     *
     * @return     the new joint primitive based on the specified type.
     */
    public static JointPrimitive newPrimitive(int type)
    {
        JointPrimitive newPrimitive = new JointPrimitive();
        // Assigned directly rather than through setType. fType already starts as
        // REVOLUTE_PRIMITIVE, so setType would skip resetDefaults for that type; resetDefaults is
        // called explicitly below for every type instead.
        newPrimitive.fType = type;

        switch (newPrimitive.fType){ 
            case REVOLUTE_PRIMITIVE:
                // Default names are one letter. JointSpringDamper classifies primitives by the
                // first character of the name, 'P' or 'R'.
                newPrimitive.setName("R");
            break;

            case PRISMATIC_PRIMITIVE:
                newPrimitive.setName("P");
            break;

            case SPHERICAL_PRIMITIVE:
                newPrimitive.setName("S");
            break;

            case WELD_PRIMITIVE:
                newPrimitive.setName("W");
            break;

            default:
            break;
        }

        resetDefaults(newPrimitive);
        return newPrimitive;
    }


    /**
     * Resets default values for the specified joint primitive based on the type of primitive.
     *
     * @param      primitive  The joint primitive.
     */
    private static void resetDefaults(JointPrimitive primitive)
    {
        switch (primitive.getType()){
            case REVOLUTE_PRIMITIVE:
                primitive.setOffsetUnits("deg");
                primitive.setVelocityUnits("deg/s");
                // Revolute and prismatic primitives keep an existing offset and only replace the
                // NA placeholder. Switching between these two types therefore keeps a user-entered
                // offset while its units change, for example from deg to m.
                if(NOT_APPLICABLE.equals(primitive.getOffset()))
                    primitive.setOffset(DEFAULT_ZERO);
            break;

            case PRISMATIC_PRIMITIVE:
                primitive.setOffsetUnits("m");
                primitive.setVelocityUnits("m/s");
                if(NOT_APPLICABLE.equals(primitive.getOffset()))
                    primitive.setOffset(DEFAULT_ZERO);
            break;

            case SPHERICAL_PRIMITIVE:
                primitive.setOffsetUnits("deg");
                primitive.setVelocityUnits("deg/s");
                // Spherical and weld primitives have no scalar offset, so any value is replaced by
                // NA. Angular units are still filled in.
                primitive.setOffset(NOT_APPLICABLE);
            break;

            case WELD_PRIMITIVE:
                primitive.setOffsetUnits("deg");
                primitive.setVelocityUnits("deg/s");
                primitive.setOffset(NOT_APPLICABLE);
            break;

            default:
            break;
        }
    }


    /**
     * Gets the primitive string for the specified primitive.
     *
     * @param      primitive  The joint primitive.
     *
     * @return     the string primitive based on the specified joint primitive type.
     */
    public static String getPrimitiveString(JointPrimitive primitive)
    {
        // Stays null for a type outside the four constants.
        String result = null;
        switch (primitive.getType()){
            case REVOLUTE_PRIMITIVE:
                result = PMData.getLabel("Joint.Choice.Revolute").toLowerCase();
            break;

            case PRISMATIC_PRIMITIVE:
                result = PMData.getLabel("Joint.Choice.Prismatic").toLowerCase();
            break;

            case SPHERICAL_PRIMITIVE:
                result = PMData.getLabel("Joint.Choice.Spherical").toLowerCase();
            break;

            case WELD_PRIMITIVE:
                result = PMData.getLabel("Joint.Choice.Weld").toLowerCase();
            break;

            default:
            break;
        }
        return result;
    }


    /**
     * JointPrimitive is not intended to be created via a constructor.
     */
    private JointPrimitive()
    {
        ;
    }


    /**
     * Clones this object and returns a not shared Object.
     *
     * @return The cloned object
     */
    public Object clone()
    {
        // Starting from newPrimitive applies the type defaults. Every field is then overwritten,
        // so the copy matches this object field for field. All fields are immutable strings or
        // primitives, so the two objects share no mutable state.
        JointPrimitive cloneObj = newPrimitive(fType);

        cloneObj.fName = fName;
        cloneObj.fAxes = fAxes;
        cloneObj.fReferenceFrame = fReferenceFrame;
        cloneObj.fOffset = fOffset;
        cloneObj.fOffsetUnits = fOffsetUnits;
        cloneObj.fVelocity = fVelocity;
        cloneObj.fVelocityUnits = fVelocityUnits;
        cloneObj.fCutJoint = fCutJoint;

        return cloneObj;
    }


    /**
     * Sets the axes.
     *
     * @param      axes  The axes.
     */
    public void setAxes(String axes)
    {
        fAxes = axes;
    }


    /**
     * Gets the axes.
     *
     * @return     the axes.
     */
    public String getAxes()
    {
        return fAxes;
    }


    /**
     * Sets the cut joint flag.
     *
     * @param      cutJoint  The cut joint flag.
     */
    public void setCutJoint(boolean cutJoint)
    {
        fCutJoint = cutJoint;
    }


    /**
     * Gets the cut joint flag.
     *
     * @return     the cut joint flag.
     */
    public boolean getCutJoint()
    {
        return fCutJoint;
    }


    /**
     * Sets the name.
     *
     * @param      name  The name.
     */
    public void setName(String name)
    {
        fName = name;
    }


    /**
     * Gets the name.
     *
     * @return     the name.
     */
    public String getName()
    {
        return fName;
    }


    /**
     * Sets the offset.
     *
     * @param      offset  The offset.
     */
    public void setOffset(String offset)
    {
        fOffset = offset;
    }


    /**
     * Gets the offset.
     *
     * @return    the offset.
     */
    public String getOffset()
    {
        return fOffset;
    }


    /**
     * Sets the offset units.
     *
     * @param      offsetUnits  The offset units.
     */
    public void setOffsetUnits(String offsetUnits)
    {
        fOffsetUnits = offsetUnits;
    }


    /**
     * Gets the offset units.
     *
     * @return     the offset units.
     */
    public String getOffsetUnits()
    {
        return fOffsetUnits;
    }


    /**
     * Sets the reference frame.
     *
     * @param      referenceFrame  The reference frame.
     */
    public void setReferenceFrame(String referenceFrame)
    {
        fReferenceFrame = referenceFrame;
    }


    /**
     * Gets the reference frame.
     *
     * @return     the reference frame.
     */
    public String getReferenceFrame()
    {

        /*
          A reference frame named INERTIAL is treated as WORLD.
        */
        if("INERTIAL".equals(fReferenceFrame))
            fReferenceFrame = "WORLD";

        // The mapping above is written back into the field. After one call INERTIAL is gone for
        // clone and serialization too.
        return fReferenceFrame;
    }


    /**
     * Get the primitive type.
     *
     * @return     the type.
     */
    public int getType()
    {
        return fType;
    }


    /**
     * Set the type.
     * This method will reset defaults if the types are different.
     *
     * @param      type  The type.
     */
    protected void setType(int type)
    {
        // Only a real change resets defaults. Setting the same type again keeps any customized
        // units and offset.
        if(fType != type)
        {
            fType = type;
            resetDefaults(this);
        }
    }


    /**
     * Set the velocity.
     *
     * @param     velocity  The Velocity.
     */
    public void setVelocity(String velocity)
    {
        fVelocity = velocity;
    }


    /**
     * Get the velocity.
     *
     * @return     the velocity.
     */
    public String getVelocity()
    {
        return fVelocity;
    }


    /**
     * Sets the velocity units.
     *
     * @param      velocityUnits  The velocity units.
     */
    public void setVelocityUnits(String velocityUnits)
    {
        fVelocityUnits = velocityUnits;
    }


    /**
     * Gets the velocity units.
     *
     * @return     the velocity units.
     */
    public String getVelocityUnits()
    {
        return fVelocityUnits;
    }


    /**
     * Sets the primitive interface.
     *
     * @param      primitiveInterface  The object that implements the PrimitiveInterface interface.
     */
    public void setPrimitiveInterface(PrimitiveInterface primitiveInterface)
    {
        // The name from the interface replaces the one-letter default set by newPrimitive.
        setName(primitiveInterface.getName());
        setReferenceFrame(primitiveInterface.getReferenceFrame());
        setAxes(primitiveInterface.getAxis());
        
        // Assigned directly without resetDefaults, so units and offset keep the values of the type
        // this object had before. fromString relies on newPrimitive having already applied the
        // defaults for the same type.
        fType = convertPrimitiveString(primitiveInterface.getType());
    }


    /**
     * Gets the primitive interface as an object that implements the PrimitiveInterface interface.
     *
     * @return     the primitive interface as an object that implements the PrimitiveInterface interface.
     */
    public PrimitiveInterface getPrimitiveInterface() 
    {
        PrimitiveInterface primitive = (PrimitiveInterface)PMSerializer.get().createPrimitive();

        primitive.setName(getName());
        primitive.setReferenceFrame(getReferenceFrame());
        primitive.setAxis(getAxes());
        // The type is written as the lower-cased label, which is what convertPrimitiveString reads
        // back.
        primitive.setType(getPrimitiveString(this));

        return primitive;
    }


    /**
     * Serializes an array of joint primitives.
     *
     * @param      primitives          The array of joint primitives.
     * @param      primitiveFrameData  The reference frame for each primitive.
     *
     * @return     a string of serialized data.
     */
    public static final String toString(JointPrimitive[] primitives, String[] primitiveFrameData)
    {
        // primitiveFrameData needs at least as many entries as primitives. Each entry replaces the
        // frame from getPrimitiveInterface. Only name, frame, axis and type reach the serialized
        // data; offset, velocity, units and the cut joint flag are not written.
        UDDObject[] data = new UDDObject[primitives.length];

        for(int i = 0; i < primitives.length; i++)
        {
            PrimitiveInterface primitive = primitives[i].getPrimitiveInterface();
            primitive.setReferenceFrame(primitiveFrameData[i]);
            data[i] = (UDDObject)primitive;
        }

        return PMSerializer.get().serializePrimitive(data);
    }


    /**
     * Deserializes the string to an object array of joint primitives.
     *
     * @param      primitiveFrameData  The string to deserialize.
     *
     * @return     the object array of joint primitives.
     */
    public static final JointPrimitive[] fromString(String primitiveFrameData)
    {
        UDDObject[] data = PMSerializer.get().deserializePrimitive(primitiveFrameData);
        JointPrimitive[] primitives = new JointPrimitive[data.length];

        for(int i = 0; i < primitives.length; i++)
        {
            PrimitiveInterface primitive  = (PrimitiveInterface)data[i];
            // Type defaults are applied first. setPrimitiveInterface then copies name, frame and
            // axes, so offset, velocity and units always come from the defaults for that type.
            primitives[i] = newPrimitive(primitive.getType());
            primitives[i].setPrimitiveInterface(primitive);
        }

        return primitives;
    }
}
