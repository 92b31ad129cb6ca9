/*
 * Reflection helpers that create an object from a class name and look up an enum constant by its
 * string form.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.toolbox;

public class ProjectReflectionUtil {
    public static Object createInstance(String name, Object... args) throws Exception {
        Class<?> klass = Class.forName(name);
        if (args.length > 0) {
            Class<?>[] parameterTypes = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                // The constructor is looked up with each argument's exact runtime class, so the
                // declared parameter type must be that class itself, not a supertype.
                parameterTypes[i] = args[i].getClass();
            }
            return klass.getDeclaredConstructor(parameterTypes).newInstance(args);
        }
        return klass.newInstance();
    }

    public static Object getEnumConstant(String klazz, String enumNameString) throws ClassNotFoundException {
        Object[] enumConstants = Class.forName(klazz).getEnumConstants();
        for (Object obj : enumConstants) {
            // Constants are matched by toString; when none matches, ClassNotFoundException is
            // thrown.
            if (obj.toString().equals(enumNameString)) {
                return obj;
            }
        }
        throw new ClassNotFoundException();
    }
}
