/*
 * Static helpers for the message bus. They include an executor that hands work to
 * MJUtilities.runOnEventDispatchThread, reflective checks of subscriber interfaces against their
 * @MessagingMethod parameter keys, lookup and invocation of a subscriber method by its name alone,
 * and a counter-based message id generator. Name-only lookup works only because
 * assertValidSubscriberType rejects overloaded methods. That check has to pass for a subscriber
 * type before findMethodByName and invokeMessagingMethod can pick the right method.
 */
package com.mathworks.toolbox.coder.mb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.util.ClassLoaderBridge;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessagingUtils
{
    /**
     * Shared by all callers of generateMessageId; being atomic, concurrent callers never receive
     * the same counter value.
     */
    private static final AtomicLong MESSAGE_ID_COUNTER = new AtomicLong();

    public static final Executor SWING_EXECUTOR = new Executor()
    {
        public void execute(@NotNull final Runnable command)
        {
            // Each command is wrapped in a new Runnable and passed to
            // MJUtilities.runOnEventDispatchThread, which decides which thread runs it.
            MJUtilities.runOnEventDispatchThread(new Runnable()
            {
                public void run()
                {
                    command.run();
                }
            });
        }
    };

    @Nullable
    public static String[] getAndValidateParamKeys(Method method)
    {
        // Returns null when the method has no @MessagingMethod annotation, or when the
        // annotation's parameters are null.
        String[] result = null;
        MessagingMethod annotation = method.getAnnotation(MessagingMethod.class);
        if(annotation != null) {
            result = annotation.parameters();
            if(result == null)
                return null;

            // The number of keys must equal the number of method parameters; for example, keys
            // {"a", "b"} on a method with one parameter throw IllegalStateException.
            if(result.length != method.getParameterTypes().length)
                throw new IllegalStateException(String.format("MessagingMethod parameter list and subscriber method mismatch: %s", method));
        }
        return result;
    }

    public static void describeSubscriberType(MessageTopic<?> topic)
    {
        StringBuilder builder = new StringBuilder(256);
        // Prints one line per declared method to standard output, such as "update (name, value)".
        // Each parameter is listed as UNKNOWN when the method has no annotation.
        for(Method subscriberMethod : topic.getSubscriberType().getDeclaredMethods()) {
            builder.append(subscriberMethod.getName()).append(" (");
            String[] keys = getAndValidateParamKeys(subscriberMethod);
            for(int idx = 0; idx < subscriberMethod.getParameterTypes().length; ++idx) {
                if(keys == null)
                    builder.append("UNKNOWN");
                else
                    builder.append(keys[idx]);
                if(idx + 1 < subscriberMethod.getParameterTypes().length)
                    builder.append(", ");
            }
            builder.append(")\n");
        }
        System.out.println(builder);
    }

    public static void assertValidSubscriberType(Class<?> subscriberType)
    {
        // Only methods declared on the type itself are checked; inherited methods are not.
        Method[] declaredMethods = subscriberType.getDeclaredMethods();
        // we don't support overloaded methods...
        Set<String> declaredMethodNames = new HashSet<String>((int)Math.ceil(declaredMethods.length / 0.75));
        for(Method subscriberMethod : declaredMethods) {
            if(!declaredMethodNames.add(subscriberMethod.getName()))
                throw new IllegalStateException(String.format(
                        "A subscriber type should not use overloaded methods: method '%s' of '%s' is overloaded.",
                        subscriberMethod.getName(), subscriberType.getName()));
            // ...and the @MessagingMethod parameter keys of annotated methods must match their parameters.
            getAndValidateParamKeys(subscriberMethod);
        }
    }

    /**
     * Looks up a method by its name.
     * <p> This method assumes that the receiver class does not use method name overloading.
     */
    @NotNull
    public static Method findMethodByName(@NotNull Class<?> receiverType, @NotNull String methodName) throws NoSuchMethodException
    {
        // Returns the first declared method with a matching name. Inherited methods are not
        // searched, and getDeclaredMethods has no fixed order, so an overloaded name would make
        // the result arbitrary.
        for(Method candidate : receiverType.getDeclaredMethods()) {
            if(candidate.getName().equals(methodName))
                return candidate;
        }
        throw new NoSuchMethodException(String.format("Could not find a method named '%s' in %s", methodName, receiverType));
    }

    static void invokeMessagingMethod(@NotNull Class<?> receiverType,
                                      @NotNull Object receiver,
                                      @NotNull String messageMethod,
                                      @NotNull Object... parameters) throws ReflectiveOperationException
    {
        // Make sure the receiver is an instance of receiverType
        assert receiverType.isInstance(receiver);
        // Because lookup uses receiverType, the method must be declared on that type itself. Any
        // exception thrown by the subscriber arrives wrapped in InvocationTargetException, which
        // is a ReflectiveOperationException.
        Method receiverMethod = findMethodByName(receiverType, messageMethod);
        // "Dynamic dispatch": the receiver instance could override the method "messageMethod".
        receiverMethod.invoke(receiver, parameters);
    }

    /** Returns a unique message identifier. */
    @NotNull
    static String generateMessageId()
    {
        // The counter is incremented before use, so the first id is "0000000000000001". Ids are
        // the hex value left-padded with '0' to 16 characters; for example, the 255th id is
        // "00000000000000ff".
        return StringUtils.leftPad(Long.toHexString(MESSAGE_ID_COUNTER.incrementAndGet()), 16, '0');
    }

    /**
     * Forces the initialization of the specified class, i.e.
     * causes loading, linking, and initialization to occur.
     */
    public static void forceClassInitialization(@NotNull Class<?> c)
    {
        try {
            // Look the class up through the MATLAB class loader bridge.
            ClassLoaderBridge.findClass(c.getName());
        }
        catch(ClassNotFoundException e) {
            // A class that cannot be found is rethrown unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private MessagingUtils() {}
}
