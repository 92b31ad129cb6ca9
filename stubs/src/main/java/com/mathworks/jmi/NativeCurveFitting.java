package com.mathworks.jmi;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.image.MemoryImageSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the curve fitting tool's databases, which the
 * engine keeps and hands to Java (cftoolgetudd): the data sets, the fits and the exclusion rules,
 * each an engine object whose children are the entries. It is no fitting engine: it holds the data
 * sets and the fits' outcomes that the host (a test, an example) gives it, makes a new fit
 * (cfswitchyard('cftoolnewfit')), and applying a fit (cfswitchyard('cftoolapplyfit', ...)) sets
 * the fit's name, data set, exclusion rule and type and takes the outcome given for that data set
 * and type (its results text and goodness); where none was given, the fit has no results. From the
 * Data window it makes a data set of base workspace variables (cftool.dataset), draws the preview
 * of the chosen variables' points (cftoolmakepreview) and tells whether a data set's x values are
 * evenly spaced (cfsmoothuniform, 1 or 0); for Save to Workspace it gives names that the
 * workspace does not hold yet (cffitsavenames), checks the chosen names (cftoolchecknames) and
 * assigns a fit's model, goodness and output to them (cfsavefit) in the base workspace.
 */
public class NativeCurveFitting {

    private static UDDObject sDataSets;
    private static UDDObject sFits;
    private static UDDObject sOutliers;
    private static final Map<String, Map<String, ?>> sOutcomes = new HashMap<String, Map<String, ?>>();

    private NativeCurveFitting() {
    }

    private static synchronized void ensureDatabases() {
        if (sFits == null) {
            sDataSets = new UDDObject();
            sOutliers = new UDDObject();
            sFits = new UDDObject();
            sFits.setPropertyValue("newOptions", new UDDObject());
        }
    }

    /** The data set database; its children are the data sets. */
    public static UDDObject dataSets() {
        ensureDatabases();
        return sDataSets;
    }

    /** The fit database; its children are the fits. */
    public static UDDObject fits() {
        ensureDatabases();
        return sFits;
    }

    /** The exclusion rule database; its children are the rules. */
    public static UDDObject outliers() {
        ensureDatabases();
        return sOutliers;
    }

    /** Adds a data set of the given points to the data set database. */
    public static UDDObject addDataSet(String name, double[] x, double[] y) {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", name);
        p.put("x", x);
        p.put("y", y);
        p.put("xlength", Double.valueOf(x.length));
        p.put("plot", Integer.valueOf(1));
        UDDObject dataSet = new UDDObject(p);
        dataSets().connect(dataSet);
        return dataSet;
    }

    /**
     * What the engine's fit of the data set with the fit type gives: "results" (the text), "sse",
     * "rsquare", "dfe", "adjsquare", "rmse", "ncoeff" (doubles).
     */
    public static synchronized void giveOutcome(String dataSet, String type, Map<String, ?> outcome) {
        sOutcomes.put(dataSet + "\n" + type, outcome);
    }

    /** The answer to the call, or null where the databases have none. */
    static Object answer(String function, Object[] args) {
        if ("cftool.dataset".equals(function) && args != null && args.length == 4)
            return importDataSet(String.valueOf(args[0]), String.valueOf(args[1]), String.valueOf(args[2]),
                String.valueOf(args[3]));
        if ("cftoolgetudd".equals(function) && args != null && args.length == 1) {
            if ("getdsdb".equals(args[0]))
                return dataSets();
            if ("getfitdb".equals(args[0]))
                return fits();
            if ("getoutlierdb".equals(args[0]))
                return outliers();
            if ("findprop(getfitdb,'newOptions')".equals(args[0]))
                return fits().findProperty("newOptions");
            return null;
        }
        if (!"cfswitchyard".equals(function) || args == null || args.length == 0)
            return null;
        if ("cftoolnewfit".equals(args[0]))
            return newFit();
        if ("cftoolmakepreview".equals(args[0]) && args.length == 3)
            return preview(String.valueOf(args[1]), String.valueOf(args[2]));
        if ("cfsmoothuniform".equals(args[0]) && args.length == 2)
            return uniform((double[]) ((UDDObject) args[1]).getPropertyValue("x"));
        if ("cffitsavenames".equals(args[0]))
            return freeNames(args);
        if ("cftoolchecknames".equals(args[0]) && args.length == 3)
            return checkNames((String[]) args[1], Integer.valueOf(1).equals(args[2]));
        if ("cfsavefit".equals(args[0]) && args.length == 3)
            return saveFit((String[]) args[1], (UDDObject) args[2]);
        if ("cftoolapplyfit".equals(args[0]) && args.length >= 8)
            return applyFit((UDDObject) args[1], (String) args[2], String.valueOf(args[3]),
                String.valueOf(args[4]), String.valueOf(args[5]), Boolean.TRUE.equals(args[7]));
        return null;
    }

    /** A new fit, "fit N" with the first N no fit has: the fit, its name, whether it is good. */
    private static Object[] newFit() {
        int n = 1;
        while (hasFit("fit " + n))
            n++;
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("name", "fit " + n);
        p.put("dataset", "");
        p.put("outlier", "(none)");
        p.put("type", "poly1");
        p.put("isGood", Boolean.FALSE);
        p.put("plot", Integer.valueOf(0));
        UDDObject fit = new UDDObject(p);
        fits().connect(fit);
        return new Object[] {fit, "fit " + n, new boolean[] {false}};
    }

    private static boolean hasFit(String name) {
        for (UDDObject f = (UDDObject) fits().firstDown(); f != null; f = (UDDObject) f.right())
            if (name.equals(f.getPropertyValue("name")))
                return true;
        return false;
    }

    private static String applyFit(UDDObject fit, String name, String dataSet, String rule, String type,
                                   boolean refit) {
        fit.setPropertyValue("name", name);
        if (refit) {
            fit.setPropertyValue("dataset", dataSet);
            fit.setPropertyValue("outlier", rule);
            fit.setPropertyValue("type", type);
            Map<String, ?> outcome;
            synchronized (NativeCurveFitting.class) {
                outcome = sOutcomes.get(dataSet + "\n" + type);
            }
            String[] keys = {"results", "sse", "rsquare", "dfe", "adjsquare", "rmse", "ncoeff"};
            for (String key : keys)
                fit.setPropertyValue(key, outcome == null ? null : outcome.get(key));
            fit.setPropertyValue("isGood", Boolean.valueOf(outcome != null));
        }
        Object results = fit.getPropertyValue("results");
        return results instanceof String ? (String) results : "";
    }

    /** A workspace variable as a vector, or null where the workspace has no numeric variable of the name. */
    static double[] vector(String name) {
        Object v = NativeWorkspace.value(name);
        if (v instanceof Double)
            return new double[] {((Double) v).doubleValue()};
        if (v instanceof double[])
            return (double[]) v;
        if (v instanceof double[][]) {
            double[][] m = (double[][]) v;
            double[] out = new double[m.length * (m.length == 0 ? 0 : m[0].length)];
            for (int i = 0; i < out.length; i++)
                out[i] = m[i % m.length][i / m.length];
            return out;
        }
        return null;
    }

    /** The points of X and Y; where one is none (no such variable), its values are 1 to n. */
    private static double[][] points(String xName, String yName) {
        double[] x = vector(xName);
        double[] y = vector(yName);
        if (x == null && y == null)
            return null;
        double[][] xy = {x, y};
        for (int k = 0; k < 2; k++) {
            if (xy[k] == null) {
                xy[k] = new double[xy[1 - k].length];
                for (int i = 0; i < xy[k].length; i++)
                    xy[k][i] = i + 1;
            }
        }
        return xy;
    }

    /** cftool.dataset(x, y, weights, name): a data set of the workspace variables, in the database. */
    private static String importDataSet(String xName, String yName, String wName, String name) {
        double[][] xy = points(xName, yName);
        if (xy == null)
            return null;
        UDDObject dataSet = addDataSet(name, xy[0], xy[1]);
        double[] w = vector(wName);
        if (w != null)
            dataSet.setPropertyValue("weight", w);
        return "";
    }

    /** The preview of the points: a 150 by 150 image with a black mark at each point, on white. */
    private static MemoryImageSource preview(String xName, String yName) {
        int size = 150;
        int margin = 8;
        int[] pixels = new int[size * size];
        java.util.Arrays.fill(pixels, 0xffffffff);
        double[][] xy = points(xName, yName);
        if (xy != null) {
            double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE};
            double[] hi = {-Double.MAX_VALUE, -Double.MAX_VALUE};
            for (int k = 0; k < 2; k++) {
                for (double v : xy[k]) {
                    lo[k] = Math.min(lo[k], v);
                    hi[k] = Math.max(hi[k], v);
                }
            }
            for (int i = 0; i < Math.min(xy[0].length, xy[1].length); i++) {
                int px = margin + scale(xy[0][i], lo[0], hi[0], size - 2 * margin);
                int py = size - 1 - margin - scale(xy[1][i], lo[1], hi[1], size - 2 * margin);
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++)
                        pixels[(py + dy) * size + px + dx] = 0xff000000;
            }
        }
        return new MemoryImageSource(size, size, pixels, 0, size);
    }

    private static int scale(double v, double lo, double hi, int span) {
        return hi > lo ? (int) Math.round((v - lo) / (hi - lo) * (span - 1)) : span / 2;
    }

    /** {1} where the sorted values are evenly spaced (to a millionth of their range), else {0}. */
    private static double[] uniform(double[] x) {
        double[] sorted = x.clone();
        java.util.Arrays.sort(sorted);
        int n = sorted.length;
        double step = n > 1 ? (sorted[n - 1] - sorted[0]) / (n - 1) : 0;
        for (int i = 1; i < n; i++)
            if (Math.abs(sorted[i] - sorted[i - 1] - step) > 1e-6 * (sorted[n - 1] - sorted[0]))
                return new double[] {0};
        return new double[] {1};
    }

    /** For each name asked, the name, or the name with the first number that makes it new to the workspace. */
    private static Object[] freeNames(Object[] args) {
        Object[] names = new Object[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            String name = String.valueOf(args[i]);
            for (int n = 1; NativeWorkspace.value(name) != null; n++)
                name = args[i] + String.valueOf(n);
            names[i - 1] = name;
        }
        return names;
    }

    /**
     * The names' check: a refusal (a name that is no variable name, or one given twice where that is
     * not allowed), and the question whether to overwrite the variables the workspace holds already;
     * each is empty where there is none.
     */
    private static Object[] checkNames(String[] names, boolean duplicatesAllowed) {
        List<String> existing = new ArrayList<String>();
        List<String> seen = new ArrayList<String>();
        for (String name : names) {
            if (!name.matches("[A-Za-z][A-Za-z0-9_]*"))
                return new Object[] {"'" + name + "' is not a valid variable name.", ""};
            if (!duplicatesAllowed && seen.contains(name))
                return new Object[] {"The name '" + name + "' is given more than once.", ""};
            seen.add(name);
            if (NativeWorkspace.value(name) != null && !existing.contains(name))
                existing.add(name);
        }
        String question = existing.isEmpty() ? ""
            : "The workspace already holds " + String.join(", ", existing) + ". Overwrite?";
        return new Object[] {"", question};
    }

    /**
     * cfsavefit(names, fit): assigns, under each name that is not empty, the fit's model (its type and
     * results), its goodness (sse, rsquare, dfe, adjrsquare, rmse) and its output (numparam).
     */
    private static String saveFit(String[] names, UDDObject fit) {
        Map<String, Object> model = new LinkedHashMap<String, Object>();
        put(model, "type", fit.getPropertyValue("type"));
        put(model, "results", fit.getPropertyValue("results"));
        Map<String, Object> goodness = new LinkedHashMap<String, Object>();
        String[][] keys = {{"sse", "sse"}, {"rsquare", "rsquare"}, {"dfe", "dfe"}, {"adjrsquare", "adjsquare"},
            {"rmse", "rmse"}};
        for (String[] key : keys)
            put(goodness, key[0], fit.getPropertyValue(key[1]));
        Map<String, Object> output = new LinkedHashMap<String, Object>();
        put(output, "numparam", fit.getPropertyValue("ncoeff"));
        Object[] values = {model, goodness, output};
        for (int i = 0; i < Math.min(names.length, values.length); i++)
            if (names[i] != null && names[i].length() > 0)
                NativeWorkspace.assign(names[i], values[i]);
        return "";
    }

    private static void put(Map<String, Object> struct, String field, Object value) {
        if (value != null)
            struct.put(field, value);
    }
}
