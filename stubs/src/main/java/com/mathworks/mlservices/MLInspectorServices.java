package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLInspectorServices (not in
 * any part). Called members only. Like the host, it hands each call on to the inspector of the
 * registrar com.mathworks.mde.inspector.InspectorRegistrar; without that class the calls do
 * nothing.
 */
public class MLInspectorServices {
    private static final String REGISTRAR = "com.mathworks.mde.inspector.InspectorRegistrar";
    private static MLInspectorRegistrar sRegistrar;

    private static synchronized MLInspector getInspector() {
        if (sRegistrar == null) {
            try {
                sRegistrar = (MLInspectorRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return sRegistrar.getInspector();
    }

    public static void inspectObjectArray(Object[] objects) {
        MLInspector inspector = getInspector();
        if (inspector != null) inspector.inspectObjectArray(objects);
    }

    public static void inspectObject(Object object) {
        MLInspector inspector = getInspector();
        if (inspector != null) inspector.inspectObject(object);
    }

    public static void activateInspector() {
        MLInspector inspector = getInspector();
        if (inspector != null) inspector.activateInspector();
    }

    public static boolean isInspectorOpen() {
        MLInspector inspector = getInspector();
        return inspector != null && inspector.isInspectorOpen();
    }

    public static void closeWindow() {
        MLInspector inspector = getInspector();
        if (inspector != null) inspector.closeWindow();
    }
}
