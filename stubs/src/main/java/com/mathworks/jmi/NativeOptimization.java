package com.mathworks.jmi;

import java.util.HashMap;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the optimization tool's runs,
 * optimguiswitchyard('optimguirun', problem, options) (com.mathworks.toolbox.optim). It is no
 * engine and runs no solver. It keeps the problem's fields (each run hands over only those
 * changed since the last) and answers a run with the start point x0 as the final point: no
 * message, x0 column after column, no objective value (count -1), the exit text, and the counts
 * 1 (one point), the number of variables and -1. A start point that is no matrix of numbers (or
 * variable of the base workspace) ends the run with that message.
 */
public class NativeOptimization {

    private static final Map<Object, Object> sProblem = new HashMap<Object, Object>();

    private NativeOptimization() {
    }

    /** The seven results of a run, or null where the call is none. */
    static synchronized Object answer(String function, Object[] args) {
        if (!"optimguiswitchyard".equals(function) || args == null || args.length < 2
                || !"optimguirun".equals(args[0]) || !(args[1] instanceof Map))
            return null;
        sProblem.putAll((Map<?, ?>) args[1]);
        double[][] x0;
        try {
            x0 = NativeNeuralNetwork.parse(String.valueOf(sProblem.get("x0")));
        } catch (IllegalArgumentException e) {
            return new Object[] {"Start point x0: " + e.getMessage(), null, null, "", new double[] {0}, new double[] {-1}, new double[] {-1}};
        }
        int rows = x0.length;
        int columns = rows > 0 ? x0[0].length : 0;
        double[] x = new double[rows * columns];
        for (int j = 0; j < columns; j++)
            for (int i = 0; i < rows; i++)
                x[i + j * rows] = x0[i][j];
        return new Object[] {"", x, null, "The start point is returned: the engine stand-in runs no solver.",
            new double[] {1}, new double[] {x.length}, new double[] {-1}};
    }
}
