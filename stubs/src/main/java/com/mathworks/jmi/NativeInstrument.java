package com.mathworks.jmi;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the properties of the instrument objects that the
 * test and measurement property editor (com.mathworks.toolbox.testmeas.propertyeditor) sets and
 * reads back. It is no engine and no instrument: set(obj, name, value) and set(obj, {names},
 * {values}) keep the values for that object, and get(obj, name) hands back (as a new object) the value last set
 * (no answer for a property that was never set). It also makes the editor's number conversions:
 * str2num(text) (the numbers of the text, a matrix's column after column; with two outputs also
 * whether the text is numbers), num2str(x) and mat2str(x) (a number as text, a row in brackets).
 */
public class NativeInstrument {

    private static final Map<Object, Map<String, Object>> sProperties = new IdentityHashMap<Object, Map<String, Object>>();

    private NativeInstrument() {
    }

    /** The answer to set or get on an object's property, or null where there is none. */
    static synchronized Object answer(String function, Object[] args, int outputs) {
        if ("str2num".equals(function) && args != null && args.length == 1 && args[0] instanceof String) {
            double[] numbers = new double[0];
            try {
                double[][] m = NativeNeuralNetwork.parse((String) args[0]);
                numbers = new double[m.length * (m.length > 0 ? m[0].length : 0)];
                for (int j = 0, k = 0; m.length > 0 && j < m[0].length; j++)
                    for (int i = 0; i < m.length; i++)
                        numbers[k++] = m[i][j];
            } catch (IllegalArgumentException e) {
                return outputs == 2 ? new Object[] {numbers, new boolean[] {false}} : numbers;
            }
            return outputs == 2 ? new Object[] {numbers, new boolean[] {true}} : numbers;
        }
        if (("num2str".equals(function) || "mat2str".equals(function)) && args != null && args.length == 1
                && (args[0] instanceof double[] || args[0] instanceof Double)) {
            double[] x = args[0] instanceof Double ? new double[] {(Double) args[0]} : (double[]) args[0];
            StringBuilder text = new StringBuilder();
            for (double d : x)
                text.append(text.length() > 0 ? " " : "").append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
            return x.length != 1 && "mat2str".equals(function) ? "[" + text + "]" : text.toString();
        }
        if ("set".equals(function) && args != null && args.length == 3) {
            if (args[1] instanceof String) {
                properties(args[0]).put((String) args[1], args[2]);
            } else if (args[1] instanceof Object[] && args[2] instanceof Object[]) {
                Object[] names = (Object[]) args[1];
                for (int i = 0; i < names.length && i < ((Object[]) args[2]).length; i++)
                    properties(args[0]).put(String.valueOf(names[i]), ((Object[]) args[2])[i]);
            }
        } else if ("get".equals(function) && args != null && args.length == 2 && args[1] instanceof String
                && sProperties.containsKey(args[0])) {
            // A new value each time, as the engine hands back.
            Object value = sProperties.get(args[0]).get(args[1]);
            if (value != null && value.getClass().isArray()) {
                Object copy = java.lang.reflect.Array.newInstance(value.getClass().getComponentType(), java.lang.reflect.Array.getLength(value));
                System.arraycopy(value, 0, copy, 0, java.lang.reflect.Array.getLength(value));
                return copy;
            }
            return value;
        }
        return null;
    }

    private static Map<String, Object> properties(Object object) {
        Map<String, Object> properties = sProperties.get(object);
        if (properties == null) {
            properties = new HashMap<String, Object>();
            sProperties.put(object, properties);
        }
        return properties;
    }
}
