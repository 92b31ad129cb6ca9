package com.wildcrest.j2printerworks;

/*
 * Stand-in for J2PrinterWorks' J2TextPrinter (not served by Maven Central): prints the whole
 * component, scaled to the page width, over as many pages as needed.
 */
public class J2TextPrinter extends J2ComponentPrinter {
    public J2TextPrinter(javax.swing.text.JTextComponent component) {
        super(component);
    }
}
