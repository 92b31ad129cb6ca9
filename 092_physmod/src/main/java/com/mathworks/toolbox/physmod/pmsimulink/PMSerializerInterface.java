/*
 * Declares a matching trio of methods for each of four kinds of UDD object: working frames,
 * primitive states, primitives and joint spring-damper states. One method turns an array into a
 * single String, one turns a String back into an array, and one creates a new object of that kind.
 * Implementations must also be TreeObjects.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.jmi.bean.TreeObject;
import com.mathworks.jmi.bean.UDDObject;

/**
 * Interface for serializing/deserializing working frames, primitives
 * and their states.
 */
public interface PMSerializerInterface extends TreeObject {
	
    //WorkingFrame
    public String serializeWorkingFrame(final UDDObject[] workingFrames);
    
    /**
     * Each deserialize method takes one String and returns an array, so a single message can carry
     * several objects of its kind.
     */
    public UDDObject[] deserializeWorkingFrame(final String message);
    
    public UDDObject createWorkingFrame();
    
    //PrimitiveState
    public String serializePrimitiveState(final UDDObject[] primitiveStates);

    public UDDObject[] deserializePrimitiveState(final String message);

    public UDDObject createPrimitiveState();

    //Primitive
    public String serializePrimitive(final UDDObject[] primitives);
    
    public UDDObject[] deserializePrimitive(final String message);

    public UDDObject createPrimitive();
    
    //JointSpringDamperState
    public String serializeJointSpringDamperState(final UDDObject[] jskStates);
    
    public UDDObject[] deserializeJointSpringDamperState(final String message);

    public UDDObject createJointSpringDamperState();
};
