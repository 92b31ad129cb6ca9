package com.mathworks.toolbox.shared.bigdata.spark;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;

/**
 * Wrapper for MException objects which may be thrown when running MATLAB on Spark workers.
 */
public final class MatlabErrorException extends RuntimeException {
    /**
     * Flag set by {@code initialize} function to indicate whether
     * a {@code MatlabErrorException} should be thrown when an exception needs
     * to be raised in Java. If this flag is set to false, a {@code RuntimeException} with
     * an encoded MATLAB error message parameters will be thrown
     * instead of a {@code MatlabErrorException}, when necessary.
     * The former defaults to {@code USE_CUSTOM_EXCEPTION_DEFAULT_VALUE}.
     */
    private static final AtomicBoolean SINGLETON_USE_CUSTOM_EXCEPTION_FLAG = new AtomicBoolean(MatlabErrorException.USE_CUSTOM_EXCEPTION_DEFAULT_VALUE);
    
    /**
     * If this boolean flag is set to {@code true}, a {@code MatlabErrorException} will be thrown
     * if an exception needs to be thrown.
     */
    static final String USE_CUSTOM_EXCEPTION_PROPERTY_NAME = "mathworks.UseCustomExceptionType";
    
    /**
     * Default value for {@code USE_CUSTOM_EXCEPTION_PROPERTY_NAME}.
     */
    static final boolean USE_CUSTOM_EXCEPTION_DEFAULT_VALUE = true;
    
    private final Object fSerializedError;
    private final List<String> fMessageArguments;
    
    /**
     * Converts the MATLAB exception specified by {@code serializedError} into a Java exception, by creating
     * an exception with the provided error message
     * and whose serialized error is embedded into the generated exception.
     * The exception may be a {@code RuntimeException} or a {@code MatlabErrorException}.
     * @param workerLocalizedMessage The error message of the exception generated on the worker.
     * @param serializedError A serialized representation of an MException which was thrown when running
     *                        a MATLAB task.
     * @return A {@code RuntimeException} or a {@code MatlabErrorException} with the provided {@code workerLocalizedMessage}
     *         and whose serialized error is encoded in the error message.
     *         Returned exception is always a {@code MatlabErrorException} if the singleton flag {@code SINGLETON_USE_CUSTOM_EXCEPTION_FLAG} is set to {@code true}.
     */
    public static RuntimeException createFromMatlabError(String workerLocalizedMessage, Object serializedError) {
        return new MatlabErrorException(workerLocalizedMessage, null, serializedError, new ArrayList<String>()).asTypeToThrow();
    }
    
    /**
     * Constructs a custom exception with the provided error message and error message arguments.
     * @param workerLocalizedMessage The error message of the exception generated on the worker.
     * @param messageArguments MATLAB message arguments that were responsible for generating the error message
     *                         {@code workerLocalizedMessage}.
     * @return A {@code RuntimeException} or a {@code MatlabErrorException} with the provided {@code workerLocalizedMessage}
     *         and whose error message arguments are the provided {@code messageArguments}.
     *         Returned exception is always a {@code MatlabErrorException} if the singleton flag {@code SINGLETON_USE_CUSTOM_EXCEPTION_FLAG} is set to {@code true}.
     */
    public static RuntimeException createFromMessageArguments(String workerLocalizedMessage, List<String> messageArguments) {
        return new MatlabErrorException(workerLocalizedMessage, null, null, messageArguments).asTypeToThrow();
    }

    /**
     * Handles an exception arising from using MATLAB workers.
     * <ul>
     *     <li>If the exception is a {@code MatlabErrorException}, that exception is thrown, as is.</li>
     *     <li>Otherwise, the method tries to parse the message of the input exception as a sequence
     *         of {@code MatlabErrorException}'s (see {@code parse(String)}).
     *         <ul>
     *             <li>If successful, the first exception in that sequence is thrown.</li>
     *             <li>Otherwise, an exception is thrown with an MException ID
     *                 of "MATLAB:bigdata:spark:InternalError" and its message arguments are the
     *                 input exception's message.</li>
     *         </ul>
     *     </li>
     * </ul>
     * @param e an exception arising from using MATLAB workers.
     * @throws MatlabErrorException
     */
    public static MatlabErrorException handleUnexpectedError( final Throwable e ) {
        if (e instanceof MatlabErrorException) {
            throw (MatlabErrorException) e;
        } else {
            final List<MatlabErrorException> errList = parse(e.getMessage() == null ? "" : e.getMessage());
            final MatlabErrorException output;
            if (errList.isEmpty()) {
                PackageLogger.LOGGER.log(Level.SEVERE, "Unexpected exception type thrown.", e);
                output = new MatlabErrorException(e.getMessage(), e, null, Arrays.asList("MATLAB:bigdata:spark:InternalError", e.getMessage()));
            } else {
                output = errList.get(0);
            }
            throw output.asTypeToThrow();
        }
    }
    
    /**
     * Wrapper for {@code handleUnexpectedError} which throws an {@code InterruptedException}
     * if the original thrown exception is an {@code InterruptedException}.
     * This method is needed because the {@code InterruptedException} is a checked type
     * and cannot be thrown from {@code handleUnexpectedError}.
     * @param e an exception arising from using MATLAB workers.
     * @throws InterruptedException
     */
    public static MatlabErrorException handleInterruptedOrUnexpectedError(final Throwable e) throws InterruptedException {
        if (e instanceof InterruptedException) {
            throw (InterruptedException) e;
        }
               
        throw handleUnexpectedError(e);
    }
    
    /**
     * Initializes the singleton flag determining what type of exception will be thrown
     * when this is necessary.
     * @param configuration The configuration provided to initialize the exception type.
     * The boolean value associated with key {@code USE_CUSTOM_EXCEPTION_PROPERTY_NAME} is used,
     * or {@code USE_CUSTOM_EXCEPTION_DEFAULT_VALUE} if there is none.
     */
    public static void initialize(final Configuration configuration) {
        final boolean flag = configuration.getBoolean(USE_CUSTOM_EXCEPTION_PROPERTY_NAME, USE_CUSTOM_EXCEPTION_DEFAULT_VALUE);
        SINGLETON_USE_CUSTOM_EXCEPTION_FLAG.set(flag);
    }
    
    private MatlabErrorException(final String workerLocalizedMessage, final Throwable cause, final Object serializedError, final List<String> messageArguments) {
        super(workerLocalizedMessage, cause);
        
        fMessageArguments = new ArrayList<>(messageArguments);
        fSerializedError = serializedError;
    }
    
    /**
     * Returns MATLAB message arguments that were responsible for generating the error message
     * of this exception.
     * Order of message arguments is kept.
     * @return The MATLAB message arguments of the exception, in the provided order.
     */
    public List<String> getMessageArguments() {
        return new ArrayList<>(fMessageArguments);
    }
    
    /**
     * Returns a serialized representation of the MException which was thrown when running MATLAB tasks.
     * @return The serialized representation of an MException which was thrown when running
     *         MATLAB tasks. If {@code null} was specified when creating the exception, {@code null}
     *         is returned.
     */
    public Object getSerializedError() {
        return fSerializedError;
    }

    private RuntimeException asTypeToThrow() {
        if( SINGLETON_USE_CUSTOM_EXCEPTION_FLAG.get() ) {
            return this;
        } else {
            return new RuntimeException(getMessage() + "\n" + generateEncodedMessage(fMessageArguments, fSerializedError));
        }
    }
    
    /**
     * Generates a string which embeds the serialized error and the MATLAB message arguments of the exception
     * such that the full information required to create
     * a {@code MatlabErrorException} is available in an exception's message.
     * @param messageArguments The MATLAB message arguments to encode.
     * @param errorObject The serialized error to encode.
     * @return The encoded String, or an empty String if encoding failed.
     */
    private static String generateEncodedMessage( final List<String> messageArguments, final Object errorObject ) {
        try {
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" MException{");
            stringBuilder.append(SerializationUtils.encodeToString(SerializationUtils.serialize(errorObject)));
            for (final String messageArgument : messageArguments) {
                stringBuilder.append(",").append(URLEncoder.encode(messageArgument, StandardCharsets.UTF_8.toString()));
            }
            stringBuilder.append("}");

            // Break the encoded message into lines of 64 characters
            String encodedMessage = stringBuilder.toString();
            encodedMessage = encodedMessage.replaceAll("(.{64})", "$1\n");

            return encodedMessage;
        } catch (final Throwable e) {
            PackageLogger.LOGGER.log(Level.WARNING, "Failed to serialize MATLAB error message parameters.", e);
            return "";
        }
    }

    private static MatlabErrorException parseEncodedError(final String encodedMessage) {
        final String encodedMessageParameters = encodedMessage.replaceAll("\n", "");

        final String[] serializedElements = encodedMessageParameters.split(",", -1); // negative limit keeps trailing empty elements
        if (serializedElements.length == 0) {
            return null;
        }

        final List<String> messageArguments = new ArrayList<>(serializedElements.length - 1);

        try {
            Object errorObject = SerializationUtils.deserialize(SerializationUtils.decodeFromString(serializedElements[0]));
            for (int parameterIndex = 0; parameterIndex < serializedElements.length - 1; parameterIndex++) {
                messageArguments.add(URLDecoder.decode(serializedElements[parameterIndex + 1], StandardCharsets.UTF_8.toString()));
            }

            return new MatlabErrorException(null, null, errorObject, messageArguments);
        } catch (final UnsupportedEncodingException | RuntimeException e) {
            PackageLogger.LOGGER.log(Level.WARNING, "Failed to parse MATLAB error message parameters.", e);
            return null;
        }
    }

    /**
     * Parses a String into a list of {@code MatlabErrorException}'s.
     * This method retrieves serialized errors and lists of message arguments
     * from encoded MATLAB exceptions.
     * @param text Text containing a list of serialized MATLAB exceptions.
     * @return The list of {@code MatlabErrorException}'s which are serialized in the specified String.
     */
    public static List<MatlabErrorException> parse( final String text ) {
        final List<MatlabErrorException> output = new ArrayList<>();

        final Pattern p = Pattern.compile("(?<=MException\\{)[^\\}]+(?=\\})"); // get only the non-"}" characters between "MException{" and "}"
        final Matcher m = p.matcher(text);

        while (m.find()) {
            final MatlabErrorException error = parseEncodedError(text.substring(m.start(), m.end()));
            if (error != null) {
                output.add(error);
            }
        }

        return output;
    }
}
