package com.mathworks.util;

import java.lang.reflect.Method;

/*
 * Stand-in for the host library class com.mathworks.util.FactoryUtilAdapter (not in any part).
 * Called members only: a FactoryUtilSupplier that does nothing until overridden.
 */
public class FactoryUtilAdapter implements FactoryUtilSupplier {

    public void callVoidMethod(Object owner) {
    }

    public boolean callBooleanMethod(Object args) {
        return false;
    }

    public Object getValue() {
        return null;
    }

    /**
     * A supplier that calls the named static method of the named class (with the owner when it
     * takes one argument), or null when the class or method is not there.
     */
    protected FactoryUtilSupplier getSupplier(String className, String methodName) {
        try {
            Class cls = Class.forName(className);
            Method found = null;
            Method[] methods = cls.getMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length <= 1) {
                    found = methods[i];
                }
            }
            if (found == null) {
                return null;
            }
            final Method method = found;
            return new FactoryUtilAdapter() {
                public void callVoidMethod(Object owner) {
                    try {
                        if (method.getParameterTypes().length == 1) {
                            method.invoke(null, owner);
                        } else {
                            method.invoke(null);
                        }
                    } catch (Exception e) {
                        Log.logException(e);
                    }
                }
            };
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
