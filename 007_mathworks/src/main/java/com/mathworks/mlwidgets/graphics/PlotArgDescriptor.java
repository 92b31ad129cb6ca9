package com.mathworks.mlwidgets.graphics;

/**
 * One piece of data that a plot command can take: a workspace variable with its dimensions.
 */
public class PlotArgDescriptor
{
    private static final String[] NUMERIC_CLASSES = { "double", "single", "int8", "uint8", "int16",
        "uint16", "int32", "uint32", "int64", "uint64", "logical" };

    /** Whether a plot function needs the argument. */
    public enum RequiredType { REQUIRED, OPTIONAL }

    /** Whether the argument is an independent (X) or a dependent (Z) variable of the plot. */
    public enum DependentType { INDEPENDENT, DEPENDENT }

    private final String fName;
    private final int[] fDims;
    private final String fLabel;
    private final RequiredType fRequired;

    public PlotArgDescriptor(String name, int[] dims)
    {
        this(name, name, name, RequiredType.REQUIRED, DependentType.INDEPENDENT, dims);
    }

    /**
     * An argument of a plot function's signature: its name (the data source property is the name
     * and "DataSource"), the symbol, the label shown beside it, and its dimensions.
     */
    public PlotArgDescriptor(String name, String symbol, String label, RequiredType required,
                             DependentType dependent, int[] dims)
    {
        fName = name;
        fDims = dims;
        fLabel = label;
        fRequired = required;
    }

    /** The dimensions the argument may have (for a signature's argument, e.g. { 1 } for a vector). */
    public int[] getNumDimensions()
    {
        return fDims;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public RequiredType getRequired()
    {
        return fRequired;
    }

    public String getName()
    {
        return fName;
    }

    public int[] getDims()
    {
        return fDims;
    }

    /** @return true for a vector: all dimensions but one are 1 */
    public boolean isVector()
    {
        int nonSingleton = 0;
        for (int i = 0; i < fDims.length; i++) {
            if (fDims[i] != 1) nonSingleton++;
        }
        return nonSingleton <= 1;
    }

    /** @return the number of elements */
    public int getNumel()
    {
        int n = 1;
        for (int i = 0; i < fDims.length; i++) n *= fDims[i];
        return n;
    }

    /**
     * Describes the selected variables from the workspace listing: sizes like "3x4", classes like
     * "double".
     * @return the descriptors, or null when there is nothing to plot (no variable, a variable of
     *         a class that is not numeric, an empty one or a size that cannot be read)
     */
    public static PlotArgDescriptor[] createFromVarInfo(String[] varNames, String[] varSizes,
                                                        String[] varClasses)
    {
        if (varNames == null || varNames.length == 0 || varSizes == null || varClasses == null
            || varSizes.length < varNames.length || varClasses.length < varNames.length) {
            return null;
        }
        PlotArgDescriptor[] result = new PlotArgDescriptor[varNames.length];
        for (int i = 0; i < varNames.length; i++) {
            if (!isNumericClass(varClasses[i])) return null;
            int[] dims = parseDims(varSizes[i]);
            if (dims == null) return null;
            result[i] = new PlotArgDescriptor(varNames[i], dims);
            if (result[i].getNumel() == 0) return null;
        }
        return result;
    }

    private static boolean isNumericClass(String className)
    {
        if (className == null) return false;
        String c = className.trim();
        for (int i = 0; i < NUMERIC_CLASSES.length; i++) {
            if (NUMERIC_CLASSES[i].equals(c)) return true;
        }
        return false;
    }

    private static int[] parseDims(String size)
    {
        if (size == null) return null;
        String[] parts = size.trim().split("[x\u00d7]");
        int[] dims = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) dims[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return dims.length < 2 ? null : dims;
    }
}
