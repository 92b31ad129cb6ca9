package com.wildcrest.j2printerworks;

/*
 * Stand-in for J2PrinterWorks' J2Printer14 (the JDK 1.4 printing variant; not served by Maven
 * Central). Same behaviour as the J2Printer stand-in.
 */
public class J2Printer14 extends J2Printer {
}
