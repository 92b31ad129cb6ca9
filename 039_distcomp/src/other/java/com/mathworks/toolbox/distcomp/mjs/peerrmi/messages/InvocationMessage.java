/*
 * Carries one remote method call: the target object's ID, the method name, its parameter types and
 * the arguments. The receiver calls invoke with the object that ID stands for, and the method is
 * run by reflection. The result, or whatever was thrown, goes back as an InvocationReturnMessage,
 * so invoke itself never throws the checked reflection exceptions.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi.messages;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.Log;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Arrays;

public final class InvocationMessage implements ObservableMessage {
    private static final String TAG = InvocationMessage.class.getSimpleName();
    private static final long serialVersionUID = -8685311226147189074L;

    private final String fMethodName;
    private final Class<?>[] fParameterTypes;
    private final ObjectRegistry.ID fObjectId;
    private final Object[] fArguments;
    /**
     * Taken from SequenceGenerator when the instance is built, before the constructor body runs.
     */
    private final long fSequenceNumber = SequenceGenerator.nextID();

    public InvocationMessage(ObjectRegistry.ID objectId,
                             String methodName,
                             Class<?>[] parameterTypes,
                             Object[] arguments) {
        fMethodName = methodName;
        // Both arrays are kept as passed in, so later changes the caller makes to them show in
        // this message.
        fParameterTypes = parameterTypes;

        fObjectId = objectId;
        fArguments = arguments;
    }


    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public ObjectRegistry.ID getObjectId() {
        return fObjectId;
    }

    protected Object invokeMethod(Remote target) throws
        InvocationTargetException,
        IllegalAccessException,
        NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, on the target's runtime
        // class, and the parameter types must match exactly or NoSuchMethodException is thrown.
        Method method = target.getClass().getMethod(fMethodName, fParameterTypes);
        Log.LOGGER.info(TAG + ": Invoking " + method.getDeclaringClass().getSimpleName() +
            "." + fMethodName + " on " + target);
        return method.invoke(target, fArguments);
    }

    /**
     * Invoke the method call for the given object.
     *
     * @param target         The object on which to invoke.
     * @param invocationID   An id for this invocation.
     * @return A message holding the return value of the method call or the exception it threw.
     */
    public InvocationReturnMessage invoke(Remote target, final long invocationID)  {

        try {
            Object result = invokeMethod(target);
            return new InvocationReturnMessage(invocationID, result);
        } catch (InvocationTargetException e) {
            // The reflection wrapper is removed, so the caller gets the exception the remote
            // method itself threw.
            return new InvocationReturnMessage(invocationID, e.getTargetException());
        } catch (IllegalAccessException e) {
            // A failed lookup or access check is sent back as the exception itself.
            return new InvocationReturnMessage(invocationID, e);
        } catch (NoSuchMethodException e) {
            return new InvocationReturnMessage(invocationID, e);
        }
    }

    @Override
    public String toString() {
        // Arrays.asList makes the elements print, not the array's identity.
        return "InvocationMessage{" +
            "fMethodName='" + fMethodName + '\'' +
            ", fParameterTypes=" + (fParameterTypes == null ? null : Arrays.asList
            (fParameterTypes)) +
            ", fObjectId=" + fObjectId +
            ", fArguments=" + (fArguments == null ? null : Arrays.asList(fArguments)) +
            ", fSequenceNumber=" + fSequenceNumber +
            '}';
    }
}
