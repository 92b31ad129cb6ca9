package com.mathworks.jmi;

import host.Graphics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's basicfitdatastat as Basic Fitting
 * and Data Statistics call it, answered from the lines of the figure in the graphics layer
 * stand-in (host.Graphics: a line's XData, YData, DisplayName). It is no engine: bfitopen lists the
 * figure's lines (for Data Statistics with the statistics of the first one), bfitdatastatupdate
 * gives a line's statistics (min, max, mean, median, mode, std, range of X and of Y), and
 * bfitcheckfitbox / bfitcalcfit fit a line's data with the table row's polynomial (row 2 linear,
 * row r of degree r - 1, least squares) and answer its coefficients and norm of residuals as text,
 * with fit error 0 (1 where the line has too few points). Nothing is plotted. It keeps the fits checked
 * and made for each line, and bfitupdate (another data set chosen) answers that line's fits, its highest
 * checked fit in the numeric results, and shows the line in the figure's open Data Statistics.
 */
public class NativeBasicFitting {

    private static final String[] DEGREE_NAMES = { null, "Linear", "Quadratic", "Cubic" };

    /** The fit table's checks of each line (by its handle number), as bfitcheckfitbox set them. */
    private static final HashMap<Double, boolean[]> CHECKED = new HashMap<Double, boolean[]>();

    private NativeBasicFitting() {
    }

    /** The answer to basicfitdatastat(args), or null for any other call. */
    static Object answer(String command, Object[] args) {
        if (!"basicfitdatastat".equals(command) || args == null || args.length == 0) {
            return null;
        }
        String request = String.valueOf(args[0]);
        if (request.equals("bfitopen")) {
            Graphics.Handle figure = Graphics.find(number(args[1]));
            List<Graphics.Handle> lines = figure == null ? List.of() : Graphics.lines(figure);
            Object[] handles = new Object[lines.size()];
            String[] names = new String[lines.size()];
            for (int i = 0; i < handles.length; i++) {
                handles[i] = new double[] { lines.get(i).number };
                Object name = lines.get(i).get("DisplayName");
                names[i] = name != null ? (String) name : "data " + (i + 1);
            }
            if ("ds".equals(args[2])) {
                Object[] stats = lines.isEmpty() ? new Object[6] : statistics(lines.get(0));
                return new Object[] { handles, names, stats[0], stats[1], stats[2], stats[3], stats[4], stats[5] };
            }
            // one axes, no fit checked, 4 significant digits, no fit shown (row 12)
            return new Object[] { handles, names, new double[] { 1 }, new boolean[12],
                                  new double[] { 0, 0, 4, 0, 0, 0, 0, 0, 1 }, null, "", "", new double[] { 12 }, null };
        }
        if (request.equals("bfitupdate")) {
            Graphics.Handle line = Graphics.find(number(args[2]));
            boolean[] checked = CHECKED.getOrDefault(line.number, new boolean[12]).clone();
            int shown = 12;
            for (int row = 0; row < checked.length; row++) {
                shown = checked[row] ? row : shown;
            }
            followInDataStatistics(number(args[1]), line);
            return new Object[] { new double[] { 1 }, checked, new double[] { 0, 0, 4, 0, 0, 0, 0, 0, 1 }, null, "", "",
                                  new double[] { shown }, shown == 12 ? "" : fit(line, shown, 4)[0] };
        }
        if (request.equals("bfitdatastatupdate")) {
            return statistics(Graphics.find(number(args[2])));
        }
        if (request.equals("bfitcheckfitbox") && number(args[1]) == 0) {
            record(args, false);
            return new Object[] { "", new double[] { 0 } };
        }
        if (request.equals("bfitcheckfitbox") || request.equals("bfitcalcfit")) {
            boolean check = request.equals("bfitcheckfitbox");
            Graphics.Handle line = Graphics.find(number(args[check ? 2 : 1]));
            int row = (int) number(args[check ? 3 : 2]);
            int digits = check ? (int) number(args[5]) : 4;
            Object[] fit = line == null || row < 0 ? new Object[] { "", new double[] { 1 } } : fit(line, row, digits);
            if (check && number(fit[1]) == 0) {
                record(args, true);     // only a fit that was made is checked
            }
            return fit;
        }
        return null;
    }

    /** Records bfitcheckfitbox's row (args[3]) of the line (args[2]) as checked or not. */
    private static void record(Object[] args, boolean checked) {
        if (number(args[3]) >= 0 && number(args[3]) < 12) {
            CHECKED.computeIfAbsent(number(args[2]), h -> new boolean[12])[(int) number(args[3])] = checked;
        }
    }

    /** The figure's open Data Statistics (DataStatistics.showDataStats made it) shows the line. */
    private static void followInDataStatistics(double figure, Graphics.Handle line) {
        try {
            Class<?> c = Class.forName("com.mathworks.page.basicfit.DataStatistics");
            java.lang.reflect.Field figures = c.getDeclaredField("sFigHandles");
            java.lang.reflect.Field windows = c.getDeclaredField("sDataStats");
            figures.setAccessible(true);
            windows.setAccessible(true);
            int i = ((List<?>) figures.get(null)).indexOf(figure);
            Object stats = i < 0 ? null : ((List<?>) windows.get(null)).get(i);
            if (stats == null) {
                return;
            }
            List<Graphics.Handle> lines = Graphics.lines(Graphics.find(figure));
            Object[] handles = new Object[lines.size()];
            String[] names = new String[lines.size()];
            for (int k = 0; k < handles.length; k++) {
                handles[k] = lines.get(k).number;
                Object name = lines.get(k).get("DisplayName");
                names[k] = name != null ? (String) name : "data " + (k + 1);
            }
            Object[] s = statistics(line);
            c.getMethod("addData", Object[].class, String[].class, int.class, String[].class, String[].class,
                        boolean[].class, boolean[].class)
             .invoke(stats, handles, names, lines.indexOf(line) + 1, s[0], s[1], s[2], s[3]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static double number(Object value) {
        if (value instanceof double[]) {
            return ((double[]) value)[0];
        }
        return ((Number) value).doubleValue();
    }

    /** The line's statistics as Data Statistics reads them: X and Y texts, checks, column names. */
    private static Object[] statistics(Graphics.Handle line) {
        return new Object[] { statistics((double[]) line.get("XData")), statistics((double[]) line.get("YData")),
                              new boolean[6], new boolean[6], "X", "Y" };
    }

    private static String[] statistics(double[] values) {
        double[] v = values.clone();
        Arrays.sort(v);
        int n = v.length;
        if (n == 0) {
            return new String[] { "", "", "", "", "", "", "" };
        }
        double sum = 0;
        for (double d : v) {
            sum += d;
        }
        double mean = sum / n;
        double squares = 0;
        for (double d : v) {
            squares += (d - mean) * (d - mean);
        }
        double median = n % 2 == 1 ? v[n / 2] : (v[n / 2 - 1] + v[n / 2]) / 2;
        // the mode: the most frequent value, the smallest of equally frequent ones
        double mode = v[0];
        int best = 0;
        for (int i = 0; i < n; ) {
            int run = 1;
            while (i + run < n && v[i + run] == v[i]) {
                run++;
            }
            if (run > best) {
                best = run;
                mode = v[i];
            }
            i += run;
        }
        double std = n > 1 ? Math.sqrt(squares / (n - 1)) : 0;
        double[] stats = { v[0], v[n - 1], mean, median, mode, std, v[n - 1] - v[0] };
        String[] texts = new String[stats.length];
        for (int i = 0; i < stats.length; i++) {
            texts[i] = format(stats[i], 4);
        }
        return texts;
    }

    /** The fit of the table's row to the line's data: its text and its error (0, or 1 where it can't be made). */
    private static Object[] fit(Graphics.Handle line, int row, int digits) {
        double[] x = (double[]) line.get("XData");
        double[] y = (double[]) line.get("YData");
        if (row < 2) {
            String name = row == 0 ? "Spline interpolant" : "Shape-preserving interpolant";
            return new Object[] { name + ": the data's " + y.length + " points", new double[] { 0 } };
        }
        int degree = row - 1;
        if (x.length <= degree) {
            return new Object[] { "", new double[] { 1 } };
        }
        double[] p = polyfit(x, y, degree);
        double squares = 0;
        for (int i = 0; i < x.length; i++) {
            double r = y[i] - polyval(p, x[i]);
            squares += r * r;
        }
        StringBuilder text = new StringBuilder();
        text.append(degree < DEGREE_NAMES.length ? DEGREE_NAMES[degree] + " model" : "Degree " + degree + " polynomial")
            .append(":\ny = ");
        for (int k = 0; k <= degree; k++) {
            text.append(k == 0 ? "" : " + ").append('p').append(k + 1)
                .append(degree - k > 1 ? "*x^" + (degree - k) : degree - k == 1 ? "*x" : "");
        }
        text.append("\n\nCoefficients:\n");
        for (int k = 0; k <= degree; k++) {
            text.append("  p").append(k + 1).append(" = ").append(format(p[k], digits)).append('\n');
        }
        text.append("\nNorm of residuals = \n     ").append(format(Math.sqrt(squares), digits)).append('\n');
        return new Object[] { text.toString(), new double[] { 0 } };
    }

    /** Least squares polynomial coefficients, highest power first (normal equations). */
    private static double[] polyfit(double[] x, double[] y, int degree) {
        int m = degree + 1;
        double[][] a = new double[m][m + 1];
        for (int i = 0; i < x.length; i++) {
            for (int r = 0; r < m; r++) {
                for (int c = 0; c < m; c++) {
                    a[r][c] += Math.pow(x[i], 2 * degree - r - c);
                }
                a[r][m] += y[i] * Math.pow(x[i], degree - r);
            }
        }
        for (int c = 0; c < m; c++) {
            int pivot = c;
            for (int r = c + 1; r < m; r++) {
                if (Math.abs(a[r][c]) > Math.abs(a[pivot][c])) {
                    pivot = r;
                }
            }
            double[] t = a[c];
            a[c] = a[pivot];
            a[pivot] = t;
            for (int r = 0; r < m; r++) {
                if (r != c && a[c][c] != 0) {
                    double f = a[r][c] / a[c][c];
                    for (int k = c; k <= m; k++) {
                        a[r][k] -= f * a[c][k];
                    }
                }
            }
        }
        double[] p = new double[m];
        for (int r = 0; r < m; r++) {
            p[r] = a[r][m] / a[r][r];
        }
        return p;
    }

    private static double polyval(double[] p, double x) {
        double v = 0;
        for (double c : p) {
            v = v * x + c;
        }
        return v;
    }

    /** The number with the significant digits, without trailing zeros. */
    private static String format(double d, int digits) {
        if (Math.abs(d) < 1e-10) {
            return "0";
        }
        String s = String.format(Locale.US, "%." + digits + "g", d);
        if (s.contains("e")) {
            return s;
        }
        return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
    }
}
