package com.mathworks.jmi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's nntool, as far as the neural network
 * manager's data items go (com.mathworks.toolbox.nnet: NNManager, NNNewDataDialog, NNDataWindow).
 * It is no engine. It keeps each data item that newinput, newtarget, newinputstate, newlayerstate,
 * newoutput or newerror hands it (a name and its value's text) and that setdata changes, answers
 * getdata with the item's value as the engine shows a matrix ([0 1 -1;2 3 1]), and checkdata with
 * no message when the text is a matrix of numbers (a number, a bracketed matrix whose rows are
 * split by ; or new lines and hold as many numbers each, or a variable of the base workspace, also
 * in brackets), else
 * with the reason it is not. A reply goes into the Vector that the call passes last.
 */
public class NativeNeuralNetwork {

    private static final Map<String, double[][]> sData = new HashMap<String, double[][]>();

    private NativeNeuralNetwork() {
    }

    /** Answers nntool(event, ...); null (no output) for every event. */
    @SuppressWarnings("unchecked")
    static synchronized Object answer(String function, Object[] args) {
        if (!"nntool".equals(function) || args == null || args.length < 2 || !(args[0] instanceof String))
            return null;
        String event = (String) args[0];
        if (event.matches("new(input|target|inputstate|layerstate|output|error)|setdata") && args.length == 3) {
            try {
                sData.put(String.valueOf(args[1]), parse(String.valueOf(args[2])));
            } catch (IllegalArgumentException e) {
                // The engine keeps no item whose value it cannot read.
            }
        } else if (event.equals("getdata") && args.length == 3 && args[2] instanceof List) {
            double[][] value = sData.get(String.valueOf(args[1]));
            if (value != null)
                ((List<Object>) args[2]).add(text(value));
        } else if (event.equals("checkdata") && args.length == 3 && args[2] instanceof List) {
            try {
                parse(String.valueOf(args[1]));
            } catch (IllegalArgumentException e) {
                ((List<Object>) args[2]).add(e.getMessage());
            }
        }
        return null;
    }

    /**
     * The matrix that the text gives, as the engine reads a value typed in a tool (also for the
     * optimization and bit error rate tools' stand-ins), or IllegalArgumentException with the
     * reason it gives none.
     */
    static double[][] parse(String text) {
        String t = text.trim();
        Object variable = NativeWorkspace.value(t);
        if (variable instanceof Double)
            return new double[][] {{(Double) variable}};
        if (variable instanceof double[])
            return new double[][] {(double[]) variable};
        if (variable instanceof double[][])
            return (double[][]) variable;
        if (t.startsWith("[") != t.endsWith("]") || t.indexOf('[', 1) >= 0 || t.lastIndexOf(']', t.length() - 2) >= 0)
            throw new IllegalArgumentException("Unbalanced brackets: " + text);
        if (t.startsWith("[")) {
            t = t.substring(1, t.length() - 1);
            // [x] is the value of the workspace variable x
            if (NativeWorkspace.value(t.trim()) != null)
                return parse(t);
        }
        String[] rows = t.trim().split("\\s*[;\n]\\s*");
        double[][] value = new double[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] numbers = rows[i].trim().isEmpty() ? new String[0] : rows[i].trim().split("[\\s,]+");
            value[i] = new double[numbers.length];
            for (int j = 0; j < numbers.length; j++) {
                try {
                    value[i][j] = Double.parseDouble(numbers[j]);
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Not a number: " + numbers[j]);
                }
            }
            if (value[i].length != value[0].length)
                throw new IllegalArgumentException("The rows of the matrix differ in length.");
        }
        return value;
    }

    private static String text(double[][] value) {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < value.length; i++) {
            for (int j = 0; j < value[i].length; j++) {
                double d = value[i][j];
                b.append(j > 0 ? " " : "").append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            }
            b.append(i < value.length - 1 ? ";" : "");
        }
        return b.append(']').toString();
    }
}
