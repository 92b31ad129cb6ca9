/*
 * Wraps a reflective method call in a Runnable so it can be handed to code that runs Runnables,
 * such as the Swing event queue in main. The method is either given directly or looked up by name.
 * The lookup takes the runtime classes of the arguments, maps wrapper classes to primitives
 * through the static tables, and picks a public method whose parameters accept them, using a
 * widening order for primitives. The tables are filled once in the static initializer and only
 * read afterwards, and run invokes the chosen method on the client with the stored arguments.
 */
package com.mathworks.toolbox.ecoder.utils;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Runnable that invokes a method on a client object by reflection.
 */
public class RunnableWrapper implements Runnable {
    private Object client;
    private Method method;
    /**
     * Null means the method is invoked with no arguments.
     */
    private Object[] args = null;

    /**
     * Ranks the numeric primitives from narrowest to widest; isAssignableFrom treats a higher rank
     * as a widening target. char and boolean are absent, so typeIndex gives -1 for them.
     */
    private static Hashtable primitiveClasses = new Hashtable();
    private static Hashtable wrapper2PrimitiveMap = new Hashtable();

    static Class byteWrapperClass;
    static Class shortWrapperClass;
    static Class characterWrapperClass;
    static Class integerWrapperClass;
    static Class longWrapperClass;
    static Class floatWrapperClass;
    static Class doubleWrapperClass;

    static {
        primitiveClasses.put(byte.class , new Integer(0));
        primitiveClasses.put(short.class , new Integer(1));
        primitiveClasses.put(int.class , new Integer(2));
        primitiveClasses.put(long.class , new Integer(3));
        primitiveClasses.put(float.class , new Integer(4));
        primitiveClasses.put(double.class , new Integer(5));

        // Maps each wrapper class to its primitive, so boxed arguments are matched as primitive
        // parameters.
        wrapper2PrimitiveMap.put(classForName("java.lang.Boolean"), boolean.class);
        // The cache fields are still null when this block runs, so each ternary loads the wrapper
        // class and stores it in its field.
        wrapper2PrimitiveMap.put(byteWrapperClass == null
                                 ? (byteWrapperClass = classForName("java.lang.Byte"))
                                 : byteWrapperClass,
                                 byte.class);
        wrapper2PrimitiveMap.put(shortWrapperClass == null
                                 ? (shortWrapperClass = classForName("java.lang.Short"))
                                 : shortWrapperClass,
                                 short.class);
        wrapper2PrimitiveMap.put(characterWrapperClass == null
                                 ? (characterWrapperClass = classForName("java.lang.Character"))
                                 : characterWrapperClass,
                                 char.class);
        wrapper2PrimitiveMap.put(integerWrapperClass == null
                                 ? (integerWrapperClass = classForName("java.lang.Integer"))
                                 : integerWrapperClass,
                                 int.class);
        wrapper2PrimitiveMap.put(longWrapperClass == null
                                 ? (longWrapperClass = classForName("java.lang.Long"))
                                 : longWrapperClass,
                                 long.class);
        wrapper2PrimitiveMap.put(floatWrapperClass == null
                                 ? (floatWrapperClass = classForName("java.lang.Float"))
                                 : floatWrapperClass,
                                 float.class);
        wrapper2PrimitiveMap.put(doubleWrapperClass == null
                                 ? (doubleWrapperClass = classForName("java.lang.Double"))
                                 : doubleWrapperClass,
                                 double.class);
    }

    /**
     * The method is taken as given, with no check that it belongs to the client's class or fits
     * args; a mismatch surfaces only when run invokes it.
     */
    public RunnableWrapper( Object client , Method method , Object[] args ) {
        this.client = client;
        this.method = method;
        this.args   = args;
    }

    /**
     * Throws NoSuchMethodException when no public method of the client's class accepts the
     * arguments; a null element in args throws NullPointerException during lookup.
     */
    public RunnableWrapper( Object client , String methodName , Object[] args ) throws NoSuchMethodException {
        this.method = findMethod(client , methodName , args );
        this.client = client;
        this.args   = args;
    }

    public String toString() {
        return client.toString() + " : " + method.toString();
    }

    public void run() {
        // Any exception, including an InvocationTargetException wrapping one thrown by the target
        // method, is only printed to standard error, so callers of run never see a failure.
        try{
            method.invoke( client , args );

        }catch(Exception e){
            System.err.println("Could not throw error > " + e);

        }
    }

    static Method findMethod( final Object client , final String methodName , final Object[] args )
    throws NoSuchMethodException {
        if( args == null ){
            // With null args only a public method taking no parameters can be found; getMethod
            // throws NoSuchMethodException itself when there is none.
            final Method method = client.getClass().getMethod( methodName ,  null);
            if( method == null )
                throw new NoSuchMethodException( methodName );

            return method;
        }

        final Class[] argTypes = new Class[ args.length ];
        // Uses each argument's runtime class, so an Integer argument is seen as Integer here and
        // only mapped to int in the helper below.
        for(int i = 0 ; i < args.length ; i++)
            argTypes[i] = args[i].getClass();

        final Method[] methods = client.getClass().getMethods();

        final int index = findMethod( methodName , argTypes ,  methods  );
        if( index >= 0 )
            return methods[ index ];
        else
            throw new NoSuchMethodException( methodName );
    }

    private static int findMethod( final String methodName , final Class[] argTypes , final Method[] methods ){
        Class[] matchingParameterTypes = null;
        int matchingMethodIndex = -1;

        // The clone keeps the wrapper types for the second pass, because the loop below overwrites
        // argTypes in place with primitives.
        final Class[] boxedTypes = argTypes.clone();
        for(int i = 0 ; i < argTypes.length ; i++){
            final Class type = getPrimitiveClass( argTypes[i] );
            if( type != null )
                argTypes[i] = type;
        }

        // First pass: the first method with the right name whose parameters accept the
        // primitive-mapped types wins, in the order getMethods returns them.
        for(int i = 0 ; i < methods.length ; i++){
            final String name = methods[i].getName();
            final boolean isMatched = methodName.equals( name );
            if( isMatched){
                final Class[] parameterTypes =  methods[i].getParameterTypes();
                if( doesMethodMatch( parameterTypes , argTypes ) ){
                    matchingMethodIndex = i;
                    matchingParameterTypes = parameterTypes;
                    break;
                }
            }
        }


        // If no method fits the primitive types, the boxed types are tried as they are.
        for(int i = 0 ; matchingParameterTypes == null && i < methods.length ; i++){
            if( methodName.equals( methods[i].getName() )
                    && doesMethodMatch( methods[i].getParameterTypes() , boxedTypes ) ){
                // Unlike the first pass there is no break, so the last matching method in
                // getMethods order is kept.
                matchingMethodIndex = i;
                matchingParameterTypes = methods[i].getParameterTypes();
            }
        }

        if( matchingParameterTypes != null )
            return matchingMethodIndex;
        else
            return -1;
    }

    /**
     * Two null arrays match; otherwise the lengths must agree and every argument type must be
     * accepted by the parameter at the same position, with a null on either side failing.
     */
    static boolean doesMethodMatch( final Class[] parameterTypes , final Class[] argTypes ) {

        if( parameterTypes == null && argTypes == null )
            return true;

        else if( parameterTypes == null || argTypes == null)
            return false;

        else if( parameterTypes.length != argTypes.length )
            return false;

        for(int i = 0 ; i < parameterTypes.length ; i++){
            final Class parameterType = parameterTypes[i];
            final Class argType = argTypes[i];

            if( argType == null || parameterType == null )
                return false;

            if( !isAssignableFrom( parameterType , argType ) )
                return false;
        }
        return true;
    }

   /**
    * Returns -1 for any class not in the rank table, including char and boolean.
    */
   private static int typeIndex(Class type) {
       final Integer index = (Integer)primitiveClasses.get(type);
       return index == null ? -1 : index.intValue();
   }

   private static Class getPrimitiveClass(Class wrapperType) {
        return (Class)wrapper2PrimitiveMap.get(wrapperType);
   }

    static boolean isAssignableFrom(final Class parameterTypes , final Class argTypes) {
        if(parameterTypes.isPrimitive() && argTypes.isPrimitive()) {
            if (parameterTypes == argTypes) return true;
            if (parameterTypes == boolean.class || argTypes == boolean.class) return false;
            // A char may widen only to int or above, because bumpChar 1 makes the target rank need
            // to exceed 1. Example: char to int gives 2 > max(1, -1) and matches; char to short
            // gives 1 > 1 and fails; short to long gives 3 > 1 and matches. A char parameter has
            // rank -1, so it accepts only char through the equality test above.
            int bumpChar = (argTypes == char.class) ? 1 : 0;
            if (typeIndex(parameterTypes) > Math.max(bumpChar, typeIndex(argTypes))) {
                return true;
            } else {
                return false;
            }
        } else if (argTypes.isPrimitive()) {
            // A primitive argument never fits a reference parameter, so an Integer mapped to int
            // cannot match an Object parameter in the first pass; the second pass with boxed types
            // covers that case.
            return false;
        }else if (parameterTypes.isAssignableFrom(argTypes)) {
                return true;
        } else {
                return false;
            }
    }
    
    public static void main( final String[] args) throws Exception {
        final JFrame frame= new JFrame();
        frame.show();
        final JButton test=new JButton("hello");
        // Worked example: the arguments JButton and Integer become JButton and int, so the first
        // pass picks add(Component, int) on the content pane; add(Component, Object) is rejected
        // there because int is primitive and Object is not.
        SwingUtilities.invokeLater(new RunnableWrapper( frame.getContentPane() , "add" , new Object[]{test, new Integer(0) } ));
    }

    // resolves a class by name, used to fill the wrapper class cache
    static Class classForName(final String name){
        // A missing class becomes NoClassDefFoundError, an Error, so a failure inside the static
        // initializer stops RunnableWrapper from loading.
        try{
            return Class.forName( name );

        }catch(ClassNotFoundException e){
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

}
