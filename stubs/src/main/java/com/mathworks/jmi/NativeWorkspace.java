package com.mathworks.jmi;

import com.mathworks.services.message.MWMessage;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the engine stand-in (see NativeMatlab): the base workspace that the engine reports to
 * the desktop's workspace tools. It is no engine: it holds the variables that the host (a test, an
 * example) assigns, as double scalars, double rows (double[]), double matrices (double[][]), char
 * rows (String) and scalar structs (a Map of the fields), and answers the questions the workspace browser asks, "whos" (the
 * variables' names, sizes, bytes and classes as text) and workspacefunc('getshortvalueobjectsj',
 * {a ,b}) (each variable's short value), builtin('clear', ...) (removes the named variables, or
 * all of them for 'variables'; a rename's copy before it; the workspace's interests hear of it), the Array
 * Editor's cell edits (x(2,3) = 5; a number into a numeric variable, s = 'text'; a char row; the
 * interests hear of them too), and the control tools' number fields' evalin; the
 * variable editor's questions are host.ArrayView's.
 */
public class NativeWorkspace {

    /** The workspace event of variables deleted. */
    private static final int WS_DELETE = 268435456;
    /** The workspace event of variables changed, that the browser and the Array Editor both hear. */
    private static final int WS_ARRAY_ALL = 1;

    private static final Map<String, Object> sVariables = new LinkedHashMap<String, Object>();

    private NativeWorkspace() {
    }

    /** Assigns the variable in the base workspace. */
    public static synchronized void assign(String name, Object value) {
        sVariables.put(name, value);
    }

    /** The names of the base workspace's variables. */
    public static synchronized String[] names() {
        return sVariables.keySet().toArray(new String[0]);
    }

    /** The variable's value, or null where the base workspace has no such variable. */
    public static synchronized Object value(String name) {
        return sVariables.get(name);
    }

    /** Clears the base workspace. */
    public static synchronized void clear() {
        sVariables.clear();
    }

    /** The answer to the evaluation, or null where the workspace has none. */
    static synchronized Object answer(String command, Object[] args) {
        if (command == null) {
            return null;
        }
        if (command.trim().equals("whos")) {
            return whos();
        }
        // The browser's Delete and Clear Workspace: builtin('clear', 'a', 'b'), 'variables' for all;
        // its rename copies first: b = a; builtin('clear', 'a'); a new name that is no variable name is
        // the engine's error, and nothing is copied or cleared.
        Matcher copy = Pattern.compile("^(.*?) = (\\w+); builtin\\('clear'").matcher(command);
        if (copy.find() && !copy.group(1).matches("[A-Za-z]\\w*")) {
            throw new IllegalArgumentException("Invalid variable name: " + copy.group(1));
        }
        if (copy.find(0) && sVariables.containsKey(copy.group(2))) {
            sVariables.put(copy.group(1), sVariables.get(copy.group(2)));
        }
        Matcher clear = Pattern.compile("builtin\\('clear'((?:, *'[^']*')*)\\)").matcher(command);
        boolean cleared = false;
        while (clear.find()) {
            cleared = true;
            for (String name : clear.group(1).replaceAll("[,' ]+", " ").trim().split(" ")) {
                if (name.equals("variables")) {
                    sVariables.clear();
                }
                sVariables.remove(name);
            }
        }
        if (cleared) {
            return changed(WS_DELETE);
        }
        // The Array Editor's cell edits: x(2,3) = 5; an element of a numeric variable (grown with
        // zeros past its size), s = 'text'; a char row; the workspace's interests hear of the change.
        Matcher element = Pattern.compile("^(\\w+)\\(([1-9]\\d*),([1-9]\\d*)\\) = *([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?) *;$").matcher(command.trim());
        Matcher chars = Pattern.compile("^(\\w+) = '((?:[^']|'')*)';$").matcher(command.trim());
        Object edited = element.matches() ? sVariables.get(element.group(1)) : null;
        if (edited instanceof Double || edited instanceof double[] || edited instanceof double[][]) {
            int[] size = size(edited);
            int row = Integer.parseInt(element.group(2)), column = Integer.parseInt(element.group(3));
            double[][] matrix = new double[Math.max(size[0], row)][Math.max(size[1], column)];
            double[][] old = edited instanceof double[][] ? (double[][]) edited
                    : edited instanceof double[] ? new double[][] { (double[]) edited } : new double[][] { { (Double) edited } };
            for (int i = 0; i < size[0]; i++) {
                System.arraycopy(old[i], 0, matrix[i], 0, size[1]);
            }
            matrix[row - 1][column - 1] = Double.parseDouble(element.group(4));
            sVariables.put(element.group(1), matrix.length > 1 ? matrix : matrix[0].length > 1 ? (Object) matrix[0] : (Object) matrix[0][0]);
            return changed(WS_ARRAY_ALL);
        } else if (chars.matches() && sVariables.get(chars.group(1)) instanceof String) {
            sVariables.put(chars.group(1), chars.group(2).replace("''", "'"));
            return changed(WS_ARRAY_ALL);
        }
        Object arrayViewAnswer = host.ArrayView.answer(command, args);
        if (arrayViewAnswer != null) {
            return arrayViewAnswer;
        }
        String prefix = "workspacefunc('getshortvalueobjectsj', {";
        if (command.equals("eval") && args != null && args.length == 1 && args[0] instanceof String
                && ((String) args[0]).startsWith(prefix)) {
            String list = (String) args[0];
            String[] names = list.substring(prefix.length(), list.lastIndexOf('}')).split(",");
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                Object value = sVariables.get(names[i].trim());
                values[i] = value == null ? "" : shortValue(value);
            }
            return values;
        }
        // The control tools' numeric fields: evalin('base', 'ctrluis.createJavaComplexNumber(x)'),
        // x a number or a scalar of the base workspace; anything else has no answer (refused).
        String complex = "ctrluis.createJavaComplexNumber(";
        if (command.equals("evalin") && args != null && args.length == 2 && "base".equals(args[0])
                && args[1] instanceof String && ((String) args[1]).startsWith(complex) && ((String) args[1]).endsWith(")")) {
            String x = ((String) args[1]).substring(complex.length(), ((String) args[1]).length() - 1).trim();
            Object value = sVariables.get(x);
            try {
                return ComplexScalarFactory.valueOf(value instanceof Double ? ((Double) value).doubleValue() : Double.parseDouble(x));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The engine tells the workspace's interests (family 3) of the event: variables changed or went. */
    private static String changed(int eventId) {
        for (Object[] interest : NativeMatlab.Debugger.interests()) {
            if (((Integer) interest[0]).intValue() == eventId && Integer.valueOf(3).equals(interest[3])) {
                MWMessage event = new MWMessage(Matlab.INTEREST_REPLY);
                event.addInteger(Matlab.INTEREST_STR, ((Integer) interest[1]).intValue());
                event.addInteger(Matlab.EVENTID_STR, eventId);
                event.addInteger(Matlab.FAMILYID_STR, 3);
                MatlabLooper.replyReceived(interest[2], event);
            }
        }
        return "";
    }

    private static String whos() {
        if (sVariables.isEmpty()) {
            return "";
        }
        int nameWidth = "Name".length();
        List<String[]> rows = new ArrayList<String[]>();
        long elements = 0;
        long total = 0;
        for (Map.Entry<String, Object> variable : sVariables.entrySet()) {
            int[] size = size(variable.getValue());
            boolean chars = variable.getValue() instanceof String;
            boolean struct = variable.getValue() instanceof Map;
            long bytes = (long) size[0] * size[1] * (chars ? 2 : 8);
            elements += (long) size[0] * size[1];
            total += bytes;
            rows.add(new String[] { variable.getKey(), size[0] + "x" + size[1], String.valueOf(bytes),
                                    chars ? "char array" : struct ? "struct array" : "double array" });
            nameWidth = Math.max(nameWidth, variable.getKey().length());
        }
        String format = "  %-" + (nameWidth + 2) + "s%-16s%5s  %s\n";
        StringBuilder text = new StringBuilder(String.format(format, "Name", "Size", "Bytes", "Class"));
        text.append('\n');
        for (String[] row : rows) {
            text.append(String.format(format, (Object[]) row));
        }
        text.append("\nGrand total is ").append(elements).append(" elements using ").append(total)
            .append(" bytes\n");
        return text.toString();
    }

    private static int[] size(Object value) {
        if (value instanceof String) {
            return new int[] { 1, ((String) value).length() };
        }
        if (value instanceof double[]) {
            return new int[] { 1, ((double[]) value).length };
        }
        if (value instanceof double[][]) {
            double[][] matrix = (double[][]) value;
            return new int[] { matrix.length, matrix.length == 0 ? 0 : matrix[0].length };
        }
        return new int[] { 1, 1 };
    }

    /** As the workspace shows a value: a scalar, a short row in brackets, else its size and class. */
    private static String shortValue(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value instanceof Double) {
            return number((Double) value);
        }
        if (value instanceof double[] && ((double[]) value).length <= 10) {
            StringBuilder row = new StringBuilder("[");
            for (double d : (double[]) value) {
                row.append(row.length() > 1 ? " " : "").append(number(d));
            }
            return row.append(']').toString();
        }
        int[] size = size(value);
        return "<" + size[0] + "x" + size[1] + (value instanceof Map ? " struct>" : " double>");
    }

    private static String number(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }
}
