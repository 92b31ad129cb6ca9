package com.mathworks.toolbox.rptgenxmlcomp.build.util;

import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;

import java.lang.reflect.InvocationTargetException;

/**
 * Provides a mechanism for generically instantiating objects via their class
 * name. Invoking the constructor of the Class represented by parameterization,
 * using the arguments provided.
 */
public class ObjectFactory {

    private ObjectFactory() {}

    /**
     * Create an instance of <tt>className</tt> using the constructor specified by
     * the types and number of <tt>args</tt>.
     * @param className fully-qualified class name to instantiate
     * @param args arguments to pass into reflected constructor
     * @return instance of the named class
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(final String className, final Object... args) {
        // The constructor is looked up by each argument's exact runtime class. Every argument must
        // be non-null, and a constructor declared with a supertype, interface or primitive
        // parameter is not matched.
        final Class[] argTypes = new Class[args.length];
        int i = 0;
        for (Object arg : args) {
            argTypes[i++] = arg.getClass();
        }

        return createObject(className, args, argTypes);
    }

    /**
     * Create an instance of <tt>className</tt> using a constructor taking an
     * <tt>Object[]</tt> (varargs) parameter, to which <tt>args</tt> will be passed.
     * @param className fully-qualified class name to instantiate
     * @param args arguments to pass into reflected constructor
     * @return instance of the named class
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstanceWithVarargs(final String className, final Object... args) {
        // The whole args array is passed as a single argument, so the target needs a public
        // constructor taking exactly Object[].
        return createObject(className, new Object[] { args }, new Class[] { Object[].class });
    }

    private static <T> T createObject(final String className, final Object[] args, final Class[] argTypes) {
        try {
            // Unlike the existence check in AlgorithmManager, Class.forName here also runs the
            // class's static initializers.
            return (T)Class.forName(className).getConstructor(argTypes).newInstance(args);
        }
        catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(LocalFormatter.format("exception.non.existent.class.name",
                                                                          className), e.getException());
        }
        catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(LocalFormatter.format("exception.wrong.arguments.for.constructor", className), e);
        }
        catch (InvocationTargetException | IllegalAccessException | InstantiationException e) {
            // Every failure surfaces as an unchecked UnsupportedOperationException. When a
            // constructor throws, its exception is kept as the cause.
            throw new UnsupportedOperationException(e.getMessage(), e);
        }
    }
}
