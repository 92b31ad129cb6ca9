package com.mathworks.mlservices;

import java.lang.reflect.Method;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLInspectorServices (not in
 * any part). Called members only. Like the host, it hands each call on to the inspector of the
 * registrar com.mathworks.mde.inspector.InspectorRegistrar; without that class the calls do
 * nothing.
 */
public class MLInspectorServices {
    private static final String REGISTRAR = "com.mathworks.mde.inspector.InspectorRegistrar";

    public static void inspectObjectArray(Object[] objects) {
        try {
            Object registrar = Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            Object inspector = registrar.getClass().getMethod("getInspector").invoke(registrar);
            Method inspect = inspector.getClass().getMethod("inspectObjectArray", Object[].class);
            inspect.invoke(inspector, new Object[] { objects });
        } catch (ReflectiveOperationException | LinkageError e) {
            // no inspector in this build
        }
    }
}
