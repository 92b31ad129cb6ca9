package com.mathworks.toolbox.gads;

import java.util.Locale;

/**
 * Formats a number the way C's printf does for one conversion. The tools use "%g": six significant
 * digits, exponent form below 1e-4 or from 1e6 on, trailing zeros dropped.
 */
public class PrintfFormat {
    private final String fFormat;

    public PrintfFormat(String format) {
        fFormat = format;
    }

    public String sprintf(double x) {
        if (!fFormat.endsWith("g"))
            return String.format(Locale.US, fFormat, x);
        if (Double.isNaN(x))
            return "NaN";
        if (Double.isInfinite(x))
            return x > 0 ? "Inf" : "-Inf";
        if (x == 0)
            return "0";
        String p = fFormat.substring(1, fFormat.length() - 1);
        int precision = p.contains(".") ? Integer.parseInt(p.substring(p.indexOf('.') + 1)) : 6;
        if (precision == 0)
            precision = 1;
        String e = String.format(Locale.US, "%." + (precision - 1) + "e", x);
        int exp = Integer.parseInt(e.substring(e.indexOf('e') + 1));
        if (exp < -4 || exp >= precision) {
            String mant = stripZeros(e.substring(0, e.indexOf('e')));
            return mant + "e" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
        }
        return stripZeros(String.format(Locale.US, "%." + (precision - 1 - exp) + "f", x));
    }

    public String sprintf(Double x) {
        return sprintf(x.doubleValue());
    }

    private static String stripZeros(String s) {
        if (s.indexOf('.') < 0)
            return s;
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }
}
