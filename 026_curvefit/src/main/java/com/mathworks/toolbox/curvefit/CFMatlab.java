/*
 * Sends a MATLAB command name plus up to fourteen arguments through one shared Matlab instance.
 * Each send overload differs only in how many arguments it takes. Each one packs its arguments
 * into an Object array in the order given and calls fevalConsoleOutput on the static matlab field,
 * with the constant 1 as the third argument and the caller's listener last. Other classes, such as
 * CFHelpButton, call that field directly when they need a different third argument or no listener.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;

/**
 * Every method here is static and none uses this class's own instance state; all calls go through
 * the static field.
 */
class CFMatlab extends Matlab {

    /**
     * This instance is created once when the class is initialized and is shared by every caller,
     * including CFHelpButton. Because the field is public and not final, assigning to it changes
     * where all later sends go.
     */
    public static Matlab matlab = new Matlab ();

    /**
     * With no arguments an empty array is passed, so the command receives zero inputs.
     */
    public static void send(String command, MatlabListener l) {
        matlab.fevalConsoleOutput (command, new Object [] {}, 1, l);
    }
    
    /**
     * A null argument is placed in the array as it is. The array always has exactly as many slots
     * as the overload has Object parameters.
     */
    public static void send(String command, Object o1, MatlabListener l) {
        matlab.fevalConsoleOutput (command, new Object [] {o1}, 1, l);
    }
    
    public static void send(String command, Object o1, Object o2, 
                            MatlabListener l) {
        matlab.fevalConsoleOutput (command, new Object [] {o1, o2}, 1, l);
    }
    
    public static void send(String command, Object o1, Object o2, Object o3, 
                            MatlabListener l) {
        matlab.fevalConsoleOutput (command, new Object [] {o1, o2, o3}, 1, l);
    }
    
    /**
     * Arguments keep their positions: o1 lands at index 0 and o4 at index 3, so callers must pass
     * them in the order the MATLAB command expects.
     */
    public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, MatlabListener l) {
        matlab.fevalConsoleOutput (command, new Object [] {o1, o2, o3, o4}, 
                                   1, l);
    }
    
    public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5}, 
                                   1, l);
    }
    
    public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6}, 
                                   1, l);
    }
    
    /**
     * Each call builds a fresh array that holds references to the caller's objects.
     */
    public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7}, 
                                   1, l);
    }

    public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8}, 
                                   1, l);
    }
    
        /**
         * There is no varargs form, so each extra argument count needs its own overload. A call
         * with more than fourteen values has no matching overload.
         */
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9}, 
                                   1, l);
    }
    
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, Object o10, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9, o10}, 
                                   1, l);
    }
    
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, Object o10, Object o11, 
                            MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9, o10, o11}, 
                                   1, l);
    }
    
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, Object o10, Object o11, 
                            Object o12, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9, o10, o11, o12}, 
                                   1, l);
    }
    
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, Object o10, Object o11, 
                            Object o12, Object o13, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9, o10, o11, o12, o13}, 
                                   1, l);
    }
    
        /**
         * This is the largest form: fourteen values give a fourteen-element array, with o14 at
         * index 13.
         */
        public static void send(String command, Object o1, Object o2, Object o3, 
                            Object o4, Object o5, Object o6, Object o7, 
                            Object o8, Object o9, Object o10, Object o11, 
                            Object o12, Object o13, Object o14, MatlabListener l) {
        matlab.fevalConsoleOutput (command, 
                                   new Object [] {o1, o2, o3, o4, o5, o6, o7, 
                                                  o8, o9, o10, o11, o12, o13, 
                                                  o14}, 
                                   1, l);
    }
    
}
