package com.mathworks.toolbox.distcomp.mjs.peerrmi.messages;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.Log;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ObjectRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * The invocation message sent between instances of this VM to 
 * invoke methods on instances of a remote class.
 * 
 */
public final class InvocationMessage implements ObservableMessage {
    private static final String TAG = InvocationMessage.class.getSimpleName();

    private static final long serialVersionUID = -8685311226147189074L;

    /** name of the method to invoke */
    private final String fMethodName; 
    /** parameter types of the method to invoke */
    private final Class<?> /*@ nullable @*/[] fParameterTypes;
    /** id to identify the target object */
    private final ObjectRegistry.ID fObjectId; 
    /** arguments to use in the method invocation */
    private final Object /*@ nullable @*/[] fArguments;
    /** sequence number to identify the invocation message */
    private final long fSequenceNumber = ObservableMessage.SequenceGenerator.nextID();

    /**
     * Constructor.
     * 
     * @param objectId the id to identify the target object
     * @param methodName the name of the method to invoke
     * @param parameterTypes the parameter types of the method to invoke
     * @param arguments the arguments to use in the method invocation 
     */
    public InvocationMessage(ObjectRegistry.ID objectId,
                             String methodName, 
                             Class<?> /*@ nullable @*/[] parameterTypes,
                             Object /*@ nullable @*/[] arguments) {
        // The arrays are stored without copying, so changes the caller makes to them before the
        // message is sent show up in it.
        fMethodName = methodName;
        fParameterTypes = parameterTypes;
        fObjectId = objectId;
        fArguments = arguments;
    }

    /**
     * The number is taken from the generator when the message is constructed, so every message
     * gets its own.
     */
    public long getSequenceNumber() {
        return fSequenceNumber;
    }

    public ObjectRegistry.ID getObjectId() {
        return fObjectId;
    }

    /**
     * Invoke the method specified by this instance.
     * 
     * @param remote the object on which to invoke the method
     */
    protected Object invokeMethod(Remote remote) 
            throws InvocationTargetException, IllegalAccessException, NoSuchMethodException {
        // getMethod finds only public methods, inherited ones included, on the runtime class of
        // remote. A null type array means no parameters, and no match raises
        // NoSuchMethodException.
        final Method method =
            remote.getClass().getMethod(fMethodName, fParameterTypes);

        // The guard avoids building the log string when FINER is off.
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            Log.LOGGER.finer(TAG + ": Invoking " 
                             + method.getDeclaringClass().getSimpleName() 
                             + "." + fMethodName 
                             + " on " + remote);
        }
        // A null argument array is accepted for a method with no parameters. A wrong argument
        // count or wrong types raise IllegalArgumentException, which invoke does not catch.
        return method.invoke(remote, fArguments);
    }
    
    /**
     * Invoke the method and produce an InvocationReturnMessage from either the
     * value returned or any exceptions thrown during the invocation.
     * 
     * @param remote the object on which to invoke the method.
     * @param sequenceNumber the sequence number of this message
     */
    public InvocationReturnMessage invoke(Remote remote, long sequenceNumber) {
        // The return message carries the sequenceNumber passed in, not this message's own number.
        try {
            Object result = invokeMethod(remote);
            return new InvocationReturnMessage(sequenceNumber, result);
        } catch (InvocationTargetException e) {            
            // The exception is unwrapped so the caller receives what the target method threw
            // rather than the reflection wrapper.
            return new InvocationReturnMessage(sequenceNumber, e.getTargetException());
        } catch (IllegalAccessException e) {
            return new InvocationReturnMessage(sequenceNumber, e);
        } catch (NoSuchMethodException e) {
            return new InvocationReturnMessage(sequenceNumber, e);
        }
    }

    public String toString() {
        return "InvocationMessage{" +
               "fMethodName='" + fMethodName + '\'' +
               ", fParameterTypes=" + (fParameterTypes == null ? null : Arrays.asList(fParameterTypes)) +
               ", fObjectId=" + fObjectId +
               ", fArguments=" + (fArguments == null ? null : Arrays.asList(fArguments)) +
               ", fSequenceNumber=" + fSequenceNumber +
               '}';
    }
}
