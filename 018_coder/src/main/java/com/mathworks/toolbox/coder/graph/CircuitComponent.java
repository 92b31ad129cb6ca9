/*
 * A ported object that also records its kind; the reader gives PORT to components created for a
 * network's own ports.
 */
package com.mathworks.toolbox.coder.graph;

public class CircuitComponent extends PortedObject {
    private final ComponentKind fType;

    public CircuitComponent(String refNum, String userName, ComponentKind type) {
        super(refNum, userName);
        fType = type;
    }

    public ComponentKind getType() {
        return fType;
    }
}
