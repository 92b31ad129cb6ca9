package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.actions.BDEAppContext;

import java.util.Vector;

/** Prints the diagram of the focus view alone: it has no parent or child diagrams to add. */
public class CurrentViewPrintUtil extends PrintUtil {
    public CurrentViewPrintUtil(BDEAppContext context, DiagramPrintPreferences printPreferences) {
        super(context, printPreferences);
    }

    public Vector getAllAncestors() {
        return new Vector();
    }

    public Vector getAllDescendents() {
        return new Vector();
    }
}
