/*
 * Runs a named MATLAB function in an MCR instance by turning each argument into a Java-serialized,
 * string-encoded MWCharArray and decoding the single string result back into an object. feval
 * builds the argument list, invokes the fixed entry point through the MCR, then passes the
 * returned text to deserialize. serialize and deserialize are the static Java serialization
 * helpers it relies on. Failures during the call are logged and yield null, and the call's MCR
 * arrays are disposed whether or not it succeeded.
 */
package com.mathworks.toolbox.compiler.tall;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.shared.bigdata.spark.MatlabWorker;
import com.mathworks.toolbox.shared.bigdata.spark.PackageLogger;
import com.mathworks.toolbox.shared.bigdata.spark.SerializationUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Runs Matlab functions in a deployed MCR instance.
 */
public class InProcessDeployedWorker implements MatlabWorker {
    /**
     * Entry point the MCR invokes on every feval; the requested function name is passed to it as
     * the first argument rather than invoked directly.
     */
    private static final String CALL_WITH_STRING_SERIALIZED_DATA = "callWithStringSerializedData";
    private MWMCR fMCR;

    public InProcessDeployedWorker(final MWMCR instance) {
        fMCR = instance;
    }

    @Override
    public Object feval(final String functionName, final Object ... args) throws InterruptedException {
        // Slot 0 holds the function name, so arguments shift by one: with two args, callArgs has
        // length 3 and args[1] lands at index 2.
        final Object[] callArgs = new Object[1 + args.length];
        callArgs[0] = functionName;

        for(int i=0; i<args.length; i++) {
            // This runs before the try, so an argument that cannot be serialized throws a
            // RuntimeException to the caller instead of being logged.
            final byte[] bytes = serialize(args[i]);
            callArgs[i+1] = new MWCharArray(SerializationUtils.encodeToString(bytes));
        }

       
        // Set up the expected parameters and return value
        final MWFunctionSignature signature = new MWFunctionSignature(1, false, CALL_WITH_STRING_SERIALIZED_DATA, 1, true);
        // Single-element holder that invoke fills with the one return value, read back as an
        // MWCharArray holding the encoded, serialized result.
        final Object[] results = new Object[1];
        Object retval = null;
        
        try {
            fMCR.invoke(Arrays.asList(results), Arrays.asList(callArgs), signature);

            // Reverses the argument encoding, string to bytes to object; a result that is not an
            // MWCharArray raises ClassCastException, which the catch below turns into a null
            // return.
            retval = deserialize(SerializationUtils.decodeFromString(((MWCharArray)results[0]).toString()));

        } catch(Exception e) {
            PackageLogger.LOGGER.log(Level.SEVERE,
                                     "Exception caught while running Matlab function in the worker.",
                                     e);
        } finally {
            // Runs on both success and failure, releasing the arrays built for this call.
            MWArray.disposeArray(callArgs);
            MWArray.disposeArray(results);
        }

        return retval;
    }

    /**
     * Writes obj with Java serialization into an in-memory buffer and returns its bytes; obj and
     * everything it references must be Serializable, otherwise the IOException is rethrown
     * unchecked.
     */
    public static byte[] serialize(Object obj)
    {
        try {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(obj);
                // Flushing before toByteArray makes sure data still buffered in the object stream
                // has reached bos.
                out.flush();
                out.close();
                return bos.toByteArray();
            }
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Inverse of serialize; any failure, including ClassNotFoundException when the class is not on
     * this JVM's classpath, is wrapped in a RuntimeException.
     */
    public static Object deserialize(byte[] data) 
    {
        try {
            try (ByteArrayInputStream bis = new ByteArrayInputStream(data)) {
                ObjectInputStream in = new ObjectInputStream(bis);
                return in.readObject();
            }
        } catch (Exception ioe) {
            throw new RuntimeException(ioe);
        }
    }

}
