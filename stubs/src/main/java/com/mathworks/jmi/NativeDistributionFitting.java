package com.mathworks.jmi;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.image.MemoryImageSource;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the distribution fitting tool's databases, which
 * the engine keeps and hands to Java (dfswitchyard('dftoolgetudd', ...)): the data sets, the fits
 * and the exclusion rules, each an engine object whose children are the entries. It is no fitting
 * engine. For the Data dialog it draws the preview of the chosen data (dfpreview: a histogram of
 * the values, each counted by its frequency) and makes a data set of base workspace variables
 * (dfcreatedataset) in the data set database.
 */
public class NativeDistributionFitting {

    private static UDDObject sDataSets;
    private static UDDObject sFits;
    private static UDDObject sOutliers;

    private NativeDistributionFitting() {
    }

    private static synchronized void ensureDatabases() {
        if (sDataSets == null) {
            sDataSets = new UDDObject();
            sFits = new UDDObject();
            sOutliers = new UDDObject();
        }
    }

    /** The answer to the call, or null where it is none of the tool's. */
    static Object answer(String function, Object[] args) {
        if (!"dfswitchyard".equals(function) || args == null || args.length == 0)
            return null;
        if ("dftoolgetudd".equals(args[0]) && args.length == 2) {
            ensureDatabases();
            if ("getdsdb".equals(args[1]))
                return sDataSets;
            if ("getfitdb".equals(args[1]))
                return sFits;
            if ("getoutlierdb".equals(args[1]))
                return sOutliers;
            return null;
        }
        if ("dfpreview".equals(args[0]) && args.length == 6)
            return preview(String.valueOf(args[1]), String.valueOf(args[2]), String.valueOf(args[3]),
                ((Number) args[4]).intValue(), ((Number) args[5]).intValue());
        if ("dfcreatedataset".equals(args[0]) && args.length == 5)
            return createDataSet(String.valueOf(args[1]), String.valueOf(args[2]), String.valueOf(args[3]),
                String.valueOf(args[4]));
        return null;
    }

    /**
     * The values a name gives: a workspace variable, or one column "v(:,k)" or row "v(k,:)" of a
     * matrix; null where the workspace has no such numeric values.
     */
    private static double[] values(String name) {
        int open = name.indexOf('(');
        if (open < 0)
            return NativeCurveFitting.vector(name);
        Object v = NativeWorkspace.value(name.substring(0, open));
        String[] index = name.substring(open + 1, name.length() - 1).split(",");
        if (!(v instanceof double[][]) || index.length != 2)
            return null;
        double[][] m = (double[][]) v;
        try {
            if (index[0].trim().equals(":")) {
                int k = Integer.parseInt(index[1].trim()) - 1;
                double[] column = new double[m.length];
                for (int i = 0; i < m.length; i++)
                    column[i] = m[i][k];
                return column;
            }
            return m[Integer.parseInt(index[0].trim()) - 1].clone();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The data, censoring and frequency values, or the error text: the data must be numeric, and
     * censoring and frequency, where given (a name the workspace holds), as long as the data.
     */
    private static Object chosen(String data, String censoring, String frequency) {
        double[] y = values(data);
        if (y == null || y.length == 0)
            return "Data must be a numeric vector: " + data;
        double[][] out = {y, values(censoring), values(frequency)};
        String[] what = {"Censoring", "Frequency"};
        for (int k = 1; k < 3; k++) {
            if (out[k] != null && out[k].length != y.length)
                return what[k - 1] + " must be a vector as long as the data.";
        }
        return out;
    }

    /** dfpreview: {error text, the histogram image} of the chosen values, width by height. */
    private static Object[] preview(String data, String censoring, String frequency, int width, int height) {
        Object chosen = chosen(data, censoring, frequency);
        if (chosen instanceof String)
            return new Object[] {chosen, null};
        double[][] v = (double[][]) chosen;
        double lo = Arrays.stream(v[0]).min().getAsDouble();
        double hi = Arrays.stream(v[0]).max().getAsDouble();
        int bins = Math.max(1, Math.min(20, (int) Math.ceil(Math.sqrt(v[0].length))));
        double[] counts = new double[bins];
        for (int i = 0; i < v[0].length; i++) {
            int b = hi > lo ? (int) Math.min(bins - 1, (v[0][i] - lo) / (hi - lo) * bins) : 0;
            counts[b] += v[2] == null ? 1 : v[2][i];
        }
        double top = Math.max(1e-12, Arrays.stream(counts).max().getAsDouble());
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xffffffff);
        int margin = 8;
        int span = width - 2 * margin;
        for (int b = 0; b < bins; b++) {
            int x0 = margin + b * span / bins;
            int x1 = margin + (b + 1) * span / bins - 1;
            int y0 = height - margin - (int) Math.round(Math.max(0, counts[b]) / top * (height - 2 * margin));
            for (int y = y0; y < height - margin; y++)
                for (int x = x0; x <= x1; x++)
                    pixels[y * width + x] = x == x0 || x == x1 || y == y0 ? 0xff000000 : 0xff8080ff;
        }
        return new Object[] {"", new MemoryImageSource(width, height, pixels, 0, width)};
    }

    /** dfcreatedataset: {the new data set, error text}; "datanamethesame" where the name is taken. */
    private static Object[] createDataSet(String data, String censoring, String frequency, String name) {
        Object chosen = chosen(data, censoring, frequency);
        if (chosen instanceof String)
            return new Object[] {null, chosen};
        ensureDatabases();
        for (UDDObject o = (UDDObject) sDataSets.firstDown(); o != null; o = (UDDObject) o.right())
            if (name.equals(o.getPropertyValue("name")))
                return new Object[] {null, "datanamethesame"};
        double[][] v = (double[][]) chosen;
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", name);
        p.put("y", v[0]);
        p.put("censored", v[1]);
        p.put("frequency", v[2]);
        p.put("plot", Integer.valueOf(1));
        p.put("showbounds", Integer.valueOf(0));
        p.put("plotok", Integer.valueOf(1));
        UDDObject dataSet = new UDDObject(p);
        sDataSets.connect(dataSet);
        return new Object[] {dataSet, ""};
    }
}
