package com.mathworks.bde.diagram;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.util.Iterator;

/**
 * Writes a diagram for XMLEncoder: its bean properties, then one add(element) for each of its
 * elements, in z-order, so that decoding rebuilds the same diagram.
 */
public class DiagramPersistenceDelegate extends DefaultPersistenceDelegate {
    protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
        super.initialize(type, oldInstance, newInstance, out);
        Diagram diagram = (Diagram) oldInstance;
        for (Iterator i = diagram.getElements().iterator(); i.hasNext();) {
            out.writeStatement(new Statement(oldInstance, "add", new Object[] { i.next() }));
        }
    }
}
