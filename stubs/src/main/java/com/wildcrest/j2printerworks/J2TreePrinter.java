package com.wildcrest.j2printerworks;

/*
 * Stand-in for J2PrinterWorks' J2TreePrinter (not served by Maven Central): prints the whole
 * component, scaled to the page width, over as many pages as needed.
 */
public class J2TreePrinter extends J2ComponentPrinter {
    public J2TreePrinter(javax.swing.JTree component) {
        super(component);
    }
}
