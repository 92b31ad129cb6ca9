package com.mathworks.mlwidgets.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Which plot functions fit which data: one numeric variable, two vectors of the same length, or
 * three of them.
 */
public class PlotMetadata
{
    /** Functions taking one vector or matrix. */
    private static final String[] ONE_ARG = { "plot", "bar", "area", "pie", "hist", "stem",
        "stairs", "barh" };

    /** Functions taking one matrix that draw a surface or an image. */
    private static final String[] MATRIX_ARG = { "surf", "mesh", "contour", "imagesc", "pcolor" };

    /** Functions taking two vectors of the same length. */
    private static final String[] TWO_ARGS = { "plot", "scatter", "bar", "area", "stem", "stairs",
        "semilogx", "semilogy", "loglog" };

    /** Functions taking three vectors of the same length. */
    private static final String[] THREE_ARGS = { "plot3", "scatter3", "stem3" };

    private PlotMetadata()
    {
    }

    /**
     * Whether the expression makes an independent variable: a colon range such as "1:10" or
     * "0:0.1:1", or a call of linspace or logspace.
     */
    public static boolean isIndependent(String expression)
    {
        if (expression == null) return false;
        String e = expression.trim();
        if (e.startsWith("linspace(") || e.startsWith("logspace(")) return true;
        int depth = 0;
        for (int i = 0; i < e.length(); i++) {
            char c = e.charAt(i);
            if (c == '(' || c == '[' || c == '{') depth++;
            else if (c == ')' || c == ']' || c == '}') depth--;
            else if (c == ':' && depth == 0) return true;
        }
        return false;
    }

    /**
     * The signature of a plot function: its data arguments, as the property editor shows their
     * data sources; null for a function it does not know.
     */
    public static PlotSignature getPlotSignature(String command)
    {
        String[][] args = null;   // name, required, dependent
        if ("plot".equals(command) || "bar".equals(command) || "area".equals(command)
            || "stairs".equals(command) || "stem".equals(command) || "errorbar".equals(command)) {
            args = new String[][] { { "X", "o", "i" }, { "Y", "r", "d" } };
        } else if ("surf".equals(command) || "contour".equals(command)) {
            args = new String[][] { { "X", "o", "i" }, { "Y", "o", "i" }, { "Z", "r", "d" } };
        } else if ("scatter3".equals(command)) {
            args = new String[][] { { "X", "r", "i" }, { "Y", "r", "i" }, { "Z", "r", "d" } };
        } else if ("quiver3".equals(command)) {
            args = new String[][] { { "X", "o", "i" }, { "Y", "o", "i" }, { "Z", "o", "i" },
                { "U", "r", "d" }, { "V", "r", "d" }, { "W", "r", "d" } };
        }
        if (args == null) return null;
        PlotArgDescriptor[] descriptors = new PlotArgDescriptor[args.length];
        for (int i = 0; i < args.length; i++) {
            String name = args[i][0];
            String key = "PlotMetadata." + name.toLowerCase() + "datasource";
            String label = PlotWidgetsResources.getBundle().containsKey(key)
                ? PlotWidgetsResources.getBundle().getString(key) : name;
            descriptors[i] = new PlotArgDescriptor(name, name, label,
                "r".equals(args[i][1]) ? PlotArgDescriptor.RequiredType.REQUIRED : PlotArgDescriptor.RequiredType.OPTIONAL,
                "d".equals(args[i][2]) ? PlotArgDescriptor.DependentType.DEPENDENT : PlotArgDescriptor.DependentType.INDEPENDENT,
                new int[] { 1 });
        }
        String label = command.substring(0, 1).toUpperCase() + command.substring(1);
        return new PlotSignature(label, command, descriptors);
    }

    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] args)
    {
        return possibleCommandsForData(args, false);
    }

    /**
     * @param plotTileAvailable whether the commands may add to the current figure; otherwise
     *        each command opens its drawing in the current figure and raises it
     */
    public static PlotCommandDescriptor[] possibleCommandsForData(PlotArgDescriptor[] args,
                                                                  boolean plotTileAvailable)
    {
        List result = new ArrayList();
        if (args != null && args.length > 0) {
            String[] functions = null;
            if (args.length == 1) {
                if (args[0].isVector()) {
                    functions = ONE_ARG;
                } else {
                    List both = new ArrayList();
                    for (int i = 0; i < ONE_ARG.length; i++) both.add(ONE_ARG[i]);
                    for (int i = 0; i < MATRIX_ARG.length; i++) both.add(MATRIX_ARG[i]);
                    functions = (String[]) both.toArray(new String[both.size()]);
                }
            } else if (sameLengthVectors(args)) {
                if (args.length == 2) functions = TWO_ARGS;
                else if (args.length == 3) functions = THREE_ARGS;
            }
            if (functions != null) {
                String argList = argList(args);
                for (int i = 0; i < functions.length; i++) {
                    String call = functions[i] + "(" + argList + ")";
                    String cmd = plotTileAvailable ? call + ";" : call + ";figure(gcf)";
                    result.add(new PlotCommandDescriptor(call, cmd));
                }
            }
        }
        return (PlotCommandDescriptor[]) result.toArray(new PlotCommandDescriptor[result.size()]);
    }

    private static boolean sameLengthVectors(PlotArgDescriptor[] args)
    {
        for (int i = 0; i < args.length; i++) {
            if (!args[i].isVector() || args[i].getNumel() != args[0].getNumel()) return false;
        }
        return true;
    }

    private static String argList(PlotArgDescriptor[] args)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(args[i].getName());
        }
        return sb.toString();
    }
}
