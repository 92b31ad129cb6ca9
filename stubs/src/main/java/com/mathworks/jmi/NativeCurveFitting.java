package com.mathworks.jmi;

import com.mathworks.jmi.bean.UDDObject;

import java.util.HashMap;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the curve fitting tool's databases, which the
 * engine keeps and hands to Java (cftoolgetudd): the data sets, the fits and the exclusion rules,
 * each an engine object whose children are the entries. It is no fitting engine: it holds the data
 * sets and the fits' outcomes that the host (a test, an example) gives it, makes a new fit
 * (cfswitchyard('cftoolnewfit')), and applying a fit (cfswitchyard('cftoolapplyfit', ...)) sets
 * the fit's name, data set, exclusion rule and type and takes the outcome given for that data set
 * and type (its results text and goodness); where none was given, the fit has no results.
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
}
