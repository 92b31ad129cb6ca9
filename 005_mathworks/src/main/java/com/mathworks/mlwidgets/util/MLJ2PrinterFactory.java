package com.mathworks.mlwidgets.util;

import com.wildcrest.j2printerworks.J2Printer14;

/**
 * Gives the tools their printer (of the printing library), one for each print job.
 */
public class MLJ2PrinterFactory {

    private MLJ2PrinterFactory() {
    }

    /** @return a new printer; callers cast it to the printing library's J2Printer */
    public static Object getPrinter() {
        return new J2Printer14();
    }
}
