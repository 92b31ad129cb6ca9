package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLInspector (not in any part): the
 * property inspector that the host's inspector services drive
 * (com.mathworks.mde.inspector.InspectorRegistrar). Members its implementer defines.
 */
public interface MLInspector {
    void invoke();

    void inspectObject(Object object);

    void inspectObjectArray(Object[] objects);

    void inspectObject(Object object, boolean toFront);

    void inspectObjectArray(Object[] objects, boolean toFront);

    void selectProperty(String name);

    void refreshIfOpen();

    void inspectIfOpen(Object object);

    void activateInspector();

    boolean isInspectorOpen();

    void toFront();

    void closeWindow();

    void setShowReadOnly(boolean showReadOnly);
}
