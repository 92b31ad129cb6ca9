package com.mathworks.ide.util;

/*
 * ClassLoaderDiagnostics
 *
 * These are a handful of utilities to help diagnose
 * class loading problems.
 */
public class ClassLoaderDiagnostics {

    /** Prints the class path.
     */
    public static void getClassPath() {
        // Throwable is caught so the diagnostic reports failures instead of propagating them.
        try {
            String s = System.getProperty("java.class.path");
            System.out.println(s);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    
    /** Attempts to load specified class, reporting status.
     */
    public static void loadClass(String s) {
        try {
            // Load failures, including linkage and initialization errors, surface as a stack trace
            // from the catch below.
            Class c = Class.forName(s);
            if (c != null)
                System.out.println("Class: " + c.getName() + " loaded successfully.");
            else    
                System.out.println("Unable to load: " + s);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }    
}
