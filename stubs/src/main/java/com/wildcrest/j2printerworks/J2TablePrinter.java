package com.wildcrest.j2printerworks;

/*
 * Stand-in for J2PrinterWorks' J2TablePrinter (not served by Maven Central): prints the whole
 * component, scaled to the page width, over as many pages as needed.
 */
public class J2TablePrinter extends J2ComponentPrinter {
    public J2TablePrinter(javax.swing.JTable component) {
        super(component);
    }

    /**
     * Kept for the callers; this stand-in always prints the whole table.
     */
    public void setMaximumPages(int wide, int tall) {
    }
}
