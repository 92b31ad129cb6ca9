package com.wildcrest.j2printerworks;

/*
 * Stand-in for J2PrinterWorks' J2ListPrinter (not served by Maven Central): prints the whole
 * component, scaled to the page width, over as many pages as needed.
 */
public class J2ListPrinter extends J2ComponentPrinter {
    public J2ListPrinter(javax.swing.JList component) {
        super(component);
    }
}
